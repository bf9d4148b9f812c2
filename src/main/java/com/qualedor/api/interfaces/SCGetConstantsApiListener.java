/*
 * Reports the constants fetch as success, as a failure, or as an unknown error with its message.
 */
package com.qualedor.api.interfaces;

public interface SCGetConstantsApiListener {

	public void getConstantsSuccessful();

	public void getConstantsFailed(String errorMessage);

	public void getConstantsErrorUnknown(String errorMessage);
}
