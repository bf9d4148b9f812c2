/*
 * Plain value holder in which both numbers read 0 and the strings read null until set, so an unset
 * rating looks like a zero average from zero ratings.
 */
package com.qualedor.models;

/**
 * One rating source's score for a company, as getRating.php sends it.
 */
public class SCRatings {

	private float avgRating;
	private float ratingCount;
	private String ratingUrl;
	private String ratingImageUrlSmall;
	private String ratingImageUrlLarge;

	/**
	 * Returned as stored, with no range check here.
	 */
	public float getAvgRating() {
		return avgRating;
	}

	public void setAvgRating(float avgRating) {
		this.avgRating = avgRating;
	}

	public float getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(float ratingCount) {
		this.ratingCount = ratingCount;
	}

	public void setRatingUrl(String ratingUrl) {
		this.ratingUrl = ratingUrl;
	}

	/**
	 * Returns null until setRatingImageUrlSmall is called.
	 */
	public String getRatingImageUrlSmall() {
		return ratingImageUrlSmall;
	}

	public void setRatingImageUrlSmall(String ratingImageUrlSmall) {
		this.ratingImageUrlSmall = ratingImageUrlSmall;
	}

	public void setRatingImageUrlLarge(String ratingImageUrlLarge) {
		this.ratingImageUrlLarge = ratingImageUrlLarge;
	}
}
