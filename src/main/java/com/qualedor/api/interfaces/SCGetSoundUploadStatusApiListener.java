/*
 * Reports a sound upload status check as success, or as failure with a message.
 */
package com.qualedor.api.interfaces;

public interface SCGetSoundUploadStatusApiListener {

	public void soundUploadStatusSuccessful();

	public void soundUploadStatusFailed(String errorMessage);
}
