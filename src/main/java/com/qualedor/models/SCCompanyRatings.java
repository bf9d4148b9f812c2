/*
 * Each source is held by reference, so a rating returned here and changed later shows the change
 * through this holder as well.
 */
package com.qualedor.models;

/**
 * A company's ratings, one per source. A source stays null until its reply arrives.
 */
public class SCCompanyRatings {

	/**
	 * Four separate slots; setting one leaves the others as they were.
	 */
	private SCRatings yelpRatings;
	private SCRatings yahooRatings;
	private SCRatings citySearchRatings;
	private SCRatings googleRatings;

	public SCRatings getYelpRatings() {
		return yelpRatings;
	}

	public void setYelpRatings(SCRatings yelpRatings) {
		this.yelpRatings = yelpRatings;
	}

	public SCRatings getYahooRatings() {
		return yahooRatings;
	}

	public void setYahooRatings(SCRatings yahooRatings) {
		this.yahooRatings = yahooRatings;
	}

	public SCRatings getCitySearchRatings() {
		return citySearchRatings;
	}

	public void setCitySearchRatings(SCRatings citySearchRatings) {
		this.citySearchRatings = citySearchRatings;
	}

	public void setGoogleRatings(SCRatings googleRatings) {
		this.googleRatings = googleRatings;
	}
}
