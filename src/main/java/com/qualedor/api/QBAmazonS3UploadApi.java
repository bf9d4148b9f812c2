/*
 * Starts an S3 upload by handing a file name and local path to a QBAmazonTask that calls back into
 * this object, then relays success, or the task's failure message, to the
 * QBAmazonS3UploadApiListener given at construction.
 */
package com.qualedor.api;

import com.qualedor.api.interfaces.QBAmazonApiListener;
import com.qualedor.api.interfaces.QBAmazonS3UploadApiListener;

public class QBAmazonS3UploadApi implements QBAmazonApiListener {

	private QBAmazonS3UploadApiListener _listener;
	public QBAmazonS3UploadApi(QBAmazonS3UploadApiListener listener) {
		_listener = listener;
	}
	
	public void uploadFile(String fileName, String filePath) {

		QBAmazonTask task = new QBAmazonTask(this);
		task.setFileNameWithLocalPath(fileName, filePath);
		task.execute(buildRequest());

	}

	@Override
	public void onResponseReceived() {
		_listener.s3UploadSuccessful();
		
	}

	@Override
	public void onFailedToGetResponse(String errorMessage) {
		_listener.s3UploadFailed(errorMessage);
		
	}

	@Override
	public String buildRequest() {
		return null;
	}

}
