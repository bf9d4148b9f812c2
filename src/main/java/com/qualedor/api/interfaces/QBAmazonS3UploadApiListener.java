/*
 * Reports an S3 upload's result: success without data, or failure with a message.
 */
package com.qualedor.api.interfaces;

public interface QBAmazonS3UploadApiListener {

	public void s3UploadSuccessful();

	public void s3UploadFailed(String errorMessage);
}
