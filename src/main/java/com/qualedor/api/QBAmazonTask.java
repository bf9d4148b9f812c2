/*
 * Uploads one local file to S3 on a background thread and reports the outcome to a
 * QBAmazonApiListener. setFileNameWithLocalPath must be called before execute: it stores the file
 * name and path, loads bucket, key prefix and credentials from SCUtility's stored values, and
 * resets the error message. doInBackground checks for a network and, if one is present, sends a
 * put request. onPostExecute turns the upload flag and the error message into one listener
 * callback.
 */
package com.qualedor.api;

import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.qualedor.activities.R;
import com.qualedor.api.interfaces.QBAmazonApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.io.File;

public class QBAmazonTask extends AsyncTask<String, Void, String> {
	private QBAmazonApiListener _apiListener;

	private boolean _uploadStatus;
	private String _fileName, _filePath;

	private String _errorMessage, _bucketName, _subFolderPath, _secretKey,_accessKeyId;

	public QBAmazonTask(QBAmazonApiListener apiListener) {
		_apiListener = apiListener;
	}

	/**
	 * Must precede execute, because the empty error message set here is what onPostExecute reads
	 * as success.
	 */
	public void setFileNameWithLocalPath(String fileName, String filePath) {
		_fileName = fileName;
		_filePath = filePath;
		setS3Credentials();
		_errorMessage = "";
	}

	private void setS3Credentials() {
		_secretKey = SCUtility.getValueForKey("SECRET_KEY", "");
		_accessKeyId = SCUtility.getValueForKey("ACCESS_KEY_ID", "");
		_bucketName = SCUtility.getValueForKey("BUCKET_NAME", "");
		_subFolderPath = SCUtility.getValueForKey("SUB_FOLDER_PATH", "");
	}

	protected String doInBackground(String... params) {

		if (SCUtility.isNetworkAvailable(QualedorApp.getSharedApplication())) {
				try {
					// An empty path skips the upload, so _uploadStatus stays false while the
					// message stays empty, and onPostExecute then reports failure.
					if(_filePath.length() > 0) {
						AmazonS3Client s3Client = new AmazonS3Client(
								new BasicAWSCredentials(_accessKeyId,_secretKey));
						s3Client.setEndpoint(SCUtility.getValueForKey("S3_ENDPOINT", "https://s3.amazonaws.com"));
						// The object key joins the prefix and file name with no separator added,
						// e.g. "rec/" and "a.aiff" give "rec/a.aiff".
						PutObjectRequest por = new PutObjectRequest(_bucketName,_subFolderPath+_fileName,new File(_filePath));
						ObjectMetadata metaData = new ObjectMetadata();
						metaData.setContentType("audio/aiff");
						por.setMetadata(metaData);
						s3Client.putObject(por);
						_uploadStatus = true;
					}
					
				} catch (Exception exception) {
					_uploadStatus = false;
					_errorMessage = exception.getMessage();
				}
		} else {
			_errorMessage = getNetworkErrorMessage();
		} 

		return _errorMessage;
	}	
	
	/**
	 * Returns the NETWORK_ERROR value and logs an analytics event once the stored constants list
	 * exists and has entries. Otherwise it returns the empty string. The loop ends on its first
	 * pass.
	 */
	public static String getNetworkErrorMessage() {
		String errorMessage = "";
		if (QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList() != null) {
			for (int j = 0; j < QualedorApp.getSharedApplication()
					.getAppConstants().getAppConstantsList().size(); j++) {
				if (SCUtility.getValueForKey(
						"NETWORK_ERROR", "") != null) {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					errorMessage = SCUtility.getValueForKey("NETWORK_ERROR", "");
					break;
				} 
			}
		}
		return errorMessage;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Success needs both a finished put and an empty message. Otherwise the listener gets the
		// FAILED_DESCRIPTION_RECORDING_MESSAGE value.
		if (result != null) {
			if (_uploadStatus && _errorMessage.length() < 1) {
				_apiListener.onResponseReceived();
			} else {
				if(_errorMessage.equals(SCUtility.getValueForKey("NETWORK_ERROR", "")))
					_errorMessage = SCUtility.getValueForKey(
						"FAILED_DESCRIPTION_RECORDING_MESSAGE", "");
				 else
					_errorMessage = SCUtility
						.getValueForKey("FAILED_DESCRIPTION_RECORDING_MESSAGE", "");
				_apiListener.onFailedToGetResponse(_errorMessage);
			}
		} else {
			_apiListener.onFailedToGetResponse(_errorMessage);
		}
	}
}
