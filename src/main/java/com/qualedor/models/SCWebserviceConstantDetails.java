/*
 * Plain holder passed with a call request, with an unchecked getter and setter for each field. The
 * phone number is kept as three separate parts and the chosen time slots as a list.
 */
package com.qualedor.models;

import java.util.ArrayList;

/**
 * The contact details, job description and chosen time slots sent with a call request.
 */
public class SCWebserviceConstantDetails {

	private String contactName;
	private String contactEmail;
	private String contactDescription;
	/**
	 * The three parts are stored apart and never joined here, so whoever reads them decides how
	 * they form the number.
	 */
	private String contactPhoneComponent1;
	private String contactPhoneComponent2;
	private String contactPhoneComponent3;
	// Each entry reads "key=value"
	private ArrayList<String> serviceTimeArrayList;

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactDescription() {
		return contactDescription;
	}

	public void setContactDescription(String contactDescription) {
		this.contactDescription = contactDescription;
	}

	public String getContactPhoneComponent1() {
		return contactPhoneComponent1;
	}

	public void setContactPhoneComponent1(String contactPhoneComponent1) {
		this.contactPhoneComponent1 = contactPhoneComponent1;
	}

	public String getContactPhoneComponent2() {
		return contactPhoneComponent2;
	}

	public void setContactPhoneComponent2(String contactPhoneComponent2) {
		this.contactPhoneComponent2 = contactPhoneComponent2;
	}

	public String getContactPhoneComponent3() {
		return contactPhoneComponent3;
	}

	public void setContactPhoneComponent3(String contactPhoneComponent3) {
		this.contactPhoneComponent3 = contactPhoneComponent3;
	}

	/**
	 * Returns the stored list itself, so adding a slot through it changes this object; null until
	 * set.
	 */
	public ArrayList<String> getServiceTimeArrayList() {
		return serviceTimeArrayList;
	}

	/**
	 * Keeps the caller's list without copying, so the caller's later changes show here.
	 */
	public void setServiceTimeArrayList(ArrayList<String> serviceTimeArrayList) {
		this.serviceTimeArrayList = serviceTimeArrayList;
	}
}
