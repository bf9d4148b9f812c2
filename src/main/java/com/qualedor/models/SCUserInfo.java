/*
 * Plain holder of four strings, all null until set; the settings screen builds one on Save from
 * its fields and reads one back to fill them.
 */
package com.qualedor.models;

/**
 * The user's saved contact details.
 */
public class SCUserInfo {

	private String userName;
	/**
	 * Holds the field text as typed, so the settings screen's formatting is saved with it.
	 */
	private String phonenumber;
	private String emailid;
	private String facebookAccessToken;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getEmailid() {
		return emailid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}
}
