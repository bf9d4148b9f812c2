/*
 * Plain holder of three lists whose getters hand out the stored lists themselves, so changing a
 * returned list changes this object and what is later stored.
 */
package com.qualedor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constants and service categories of the app. SCUtility stores it with Java serialization,
 * so it and everything it holds are Serializable.
 */
public class SCAppConstants implements Serializable {

	/**
	 * Stored copies are read back only while this number matches, and changing it makes earlier
	 * saved copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	// One single-entry map per constant, e.g. [{API_URL=...}, {NETWORK_ERROR=...}]
	private ArrayList<HashMap<String, String>> appConstantsList;
	// Category names in spinner order
	private ArrayList<String> categoryArrayList;
	// One single-entry map per spinner position: category name to category id
	private ArrayList<HashMap<String, String>> categoryHashMap;

	public ArrayList<HashMap<String, String>> getAppConstantsList() {
		return appConstantsList;
	}

	/**
	 * Keeps the given list without copying, so later changes by the caller show here too.
	 */
	public void setAppConstantsList(ArrayList<HashMap<String, String>> appConstantsList) {
		this.appConstantsList = appConstantsList;
	}

	public ArrayList<String> getCategoryArrayList() {
		return categoryArrayList;
	}

	public void setCategoryArrayList(ArrayList<String> categoryArrayList) {
		this.categoryArrayList = categoryArrayList;
	}

	public ArrayList<HashMap<String, String>> getCategoryHashMap() {
		return categoryHashMap;
	}

	public void setCategoryHashMap(ArrayList<HashMap<String, String>> categoryHashMap) {
		this.categoryHashMap = categoryHashMap;
	}
}
