/*
 * Delivers a fetched company list as SCCompanyDetails objects, or an error message on failure.
 */
package com.qualedor.api.interfaces;

import com.qualedor.models.SCCompanyDetails;

import java.util.ArrayList;

public interface SCGetCompanyListApiListener {

	public void getCompanyListSuccess(ArrayList<SCCompanyDetails> response);

	public void getCompanyListFailed(String errorResponse);
}
