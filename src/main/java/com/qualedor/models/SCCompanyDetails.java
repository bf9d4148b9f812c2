/*
 * Plain holder for one company whose fields are set either by name through the setters or by
 * position through setValueAtIndex, which lets a parser walk the server's fields in order. Every
 * value, coordinates and phone included, is kept as the string it arrived as.
 */
package com.qualedor.models;

/**
 * One company of a request: its pin number, the fields getCompaniesList.php sends, its latest
 * call status and its ratings.
 */
public class SCCompanyDetails {

	// Index set by SCUpdateCompanyStatusApi for the call status
	public static final int INDEX_STATUS = 58;

	private String companyLabel;
	private String companyId;
	private String companyName;
	private String companyAddress1;
	private String companyAddress2;
	private String companyAddress3;
	private String companyZip;
	private String companyPhone;
	/**
	 * Latitude and longitude stay strings and must be parsed before any use as numbers.
	 */
	private String companyLat;
	private String companyLong;
	// Empty until a status arrives; callers compare it with equalsIgnoreCase
	private String companyStatus = "";
	/**
	 * Null until set; SCCompanyRatings itself holds one SCRatings per source.
	 */
	private SCCompanyRatings companyRatings;

	/**
	 * Index 0 is the pin number. 1 to 9 are the fields of one company in the order the server
	 * sends them: id, name, address 1, address 2, address 3, zip, phone, latitude, longitude.
	 * 58 is the call status. Other indexes are ignored.
	 */
	public void setValueAtIndex(int index, String value) {
		// For example, index 2 with "Acme" sets the name, while index 10 matches no case and
		// changes nothing.
		switch (index) {
		case 0:
			companyLabel = value;
			break;
		case 1:
			companyId = value;
			break;
		case 2:
			companyName = value;
			break;
		case 3:
			companyAddress1 = value;
			break;
		case 4:
			companyAddress2 = value;
			break;
		case 5:
			companyAddress3 = value;
			break;
		case 6:
			companyZip = value;
			break;
		case 7:
			companyPhone = value;
			break;
		case 8:
			companyLat = value;
			break;
		case 9:
			companyLong = value;
			break;
		// INDEX_STATUS must stay outside 0 to 9, or this switch would have a duplicate case label
		// and not compile.
		case INDEX_STATUS:
			// A later status replaces the earlier one, and null is stored as given, replacing the
			// empty default.
			companyStatus = value;
			break;
		}
	}

	public String getCompanyLabel() {
		return companyLabel;
	}

	public void setCompanyLabel(String companyLabel) {
		this.companyLabel = companyLabel;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddress1() {
		return companyAddress1;
	}

	public void setCompanyAddress1(String companyAddress1) {
		this.companyAddress1 = companyAddress1;
	}

	public String getCompanyAddress2() {
		return companyAddress2;
	}

	public void setCompanyAddress2(String companyAddress2) {
		this.companyAddress2 = companyAddress2;
	}

	public String getCompanyAddress3() {
		return companyAddress3;
	}

	public void setCompanyAddress3(String companyAddress3) {
		this.companyAddress3 = companyAddress3;
	}

	public String getCompanyZip() {
		return companyZip;
	}

	public void setCompanyZip(String companyZip) {
		this.companyZip = companyZip;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getCompanyLat() {
		return companyLat;
	}

	public void setCompanyLat(String companyLat) {
		this.companyLat = companyLat;
	}

	public String getCompanyLong() {
		return companyLong;
	}

	public void setCompanyLong(String companyLong) {
		this.companyLong = companyLong;
	}

	public String getCompanyStatus() {
		return companyStatus;
	}

	public void setCompanyStatus(String companyStatus) {
		this.companyStatus = companyStatus;
	}

	public SCCompanyRatings getCompanyRatings() {
		return companyRatings;
	}

	public void setCompanyRatings(SCCompanyRatings companyRatings) {
		this.companyRatings = companyRatings;
	}
}
