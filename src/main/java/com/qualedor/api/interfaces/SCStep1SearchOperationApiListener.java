/*
 * Reports a search as success or as one of four failures: general, unknown, invalid location or
 * too few businesses.
 */
package com.qualedor.api.interfaces;

public interface SCStep1SearchOperationApiListener {

	public void searchSuccessful();

	public void searchFailed(String errorMessage);

	public void searchErrorUnknown(String errorMessage);

	public void searchErrorInvalidLocation(String errorMessage);

	public void searchErrorNotEnoughBusiness(String errorMessage);
}
