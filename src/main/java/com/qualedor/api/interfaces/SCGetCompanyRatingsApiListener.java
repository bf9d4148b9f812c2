/*
 * Success hands back the new rating, its source type and its company; failure hands back only a
 * message.
 */
package com.qualedor.api.interfaces;

import com.qualedor.models.SCCompanyDetails;
import com.qualedor.models.SCRatings;

public interface SCGetCompanyRatingsApiListener {

	public void getCompanyRatingsSuccessful(SCRatings updatedRating, String type,
			SCCompanyDetails companyToBeUpdated);

	public void getCompanyRatingsFailed(String errorMessage);
}
