/*
 * Reports company status updates in several shapes: the list with the raw reply, the final list
 * with its call count, the list plus a list of updated companies, one company with its rating, or
 * an error message.
 */
package com.qualedor.api.interfaces;

import com.qualedor.models.SCCompanyDetails;

import java.util.ArrayList;

public interface SCUpdateCompanyStatusApiListener {

	public void updateCompanyStatusSuccess(ArrayList<SCCompanyDetails> response, String responseString);

	public void updateCompanyStatusCompleted(ArrayList<SCCompanyDetails> response, int callCount);

	public void updateCompanyStatusSuccesWithMapUpdated(ArrayList<SCCompanyDetails> response,
			String responseString, ArrayList<SCCompanyDetails> updatedCompanyDetails);

	public void updateCompanyStatusSuccesWithRating(SCCompanyDetails updatedCompanyDetails, String responseString);

	public void updateCompanyStatusFailed(String errorResponse);
}
