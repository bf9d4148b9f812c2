/*
 * Runs the first step of a service search, where the user picks a category from a spinner and
 * enters or detects a location before the search web service is called. onCreate and onResume fill
 * the app-wide QualedorApp state: saved user details, the search location and location listeners.
 * onClickNextButton validates both fields and starts SCStep1SearchOperationApi, which reports back
 * through the listener callbacks. Success opens SCStep2DetailsActivity. Each failure dismisses the
 * progress dialog and shows either an OK dialog or a retry/notify alert, which can call the search
 * again, send a notification, open an email chooser or close the screen.
 */
package com.qualedor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.api.SCSendNotificationApi;
import com.qualedor.api.SCStep1SearchOperationApi;
import com.qualedor.api.interfaces.SCSendNotificationApiListener;
import com.qualedor.api.interfaces.SCStep1SearchOperationApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.AppRater;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.helpers.location.GPSListener;
import com.qualedor.models.SCUserInfo;
import com.qualedor.utilities.SCUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SCStep1HomeActivity extends SCBaseActivity implements SCStep1SearchOperationApiListener, SCSendNotificationApiListener {
	/**
	 * Display name of the selected spinner item; static, so it is shared by every instance of this
	 * screen. It feeds validation, the notification call and the TITLE extra for step 2.
	 */
	public static String _selectedCategoryKey;
	ArrayAdapter<String> _adapter;
	private Spinner _allCategoriesSpinner;
	private EditText _whereEditText;
	/**
	 * Value mapped from _selectedCategoryKey in the category map; this, not the display name, is
	 * sent to the search API.
	 */
	private String _selectedCategory;
	private ProgressDialog _loadingDialog;
	private Button _myLocButton;
	private boolean _userDetailsSavedStatus;
	private TextView _whatPlaceholder;
	/**
	 * Counts Retry presses after service failures; it is set to 0 only in onCreate, so it keeps
	 * growing across searches on the same screen.
	 */
	private int _retryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step1_home);
		AppRater.app_launched(this);
		QBAnalytics.logEvent(this.getString(R.string.STEP1_SCREEN_OPENED));
		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		
		// Views must be found before setupViews attaches the adapter and listeners to them.
		_retryCount =0;
		initViews();
		setupViews();

		// A location saved earlier in the app state is shown again, so the user need not re-enter
		// it.
		if (QualedorApp.getSharedApplication().getSearchLocation() != null) {

			_whereEditText.setText(QualedorApp.getSharedApplication().getSearchLocation());
		}

		startGPSListener();
		TextView details  = (TextView) findViewById(R.id.textView3);
		details.setText(getDetails());
		Log.e("Details Text",details.getText().toString());
		
	}
	public void onClickInfoButton(View V)
	{
		QBAnalytics.logEvent(this.getString(R.string.STEP1_INFO_BUTTON_PRESSED));
		super.onClickInfoButton(V);
	}
	public void onClickSettingsButton(View V)
	{
		QBAnalytics.logEvent(this.getString(R.string.STEP1_SETTINGS_BUTTON_PRESSED));
		super.onClickSettingsButton(V);
	}
	/**
	 * Returns null when the app constants or their list are not loaded yet; otherwise returns the
	 * configured subheading, or "" as the lookup's default.
	 */
	private String getDetails()
	{
		String detailsMessage = null;
		if(QualedorApp.getSharedApplication().getAppConstants() != null && QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() !=null)
		{
			detailsMessage =SCUtility.getValueForKey("STEP1_SUBHEADING_MESSAGE", "");
		}
		return detailsMessage;
	}
	public void hideSoftKeyboard(View v)
    {
    // Any focused EditText closes the keyboard; the where field's token serves because all views
    // here share one window.
    if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText ) {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_whereEditText.getWindowToken(), 0);
    }
    }

	@Override
	protected void onResume() {
		super.onResume();
		SCUtility.setRecordFileKey(false);
		QBAnalytics.logPageViews();

		Log.i("BEFORE_ENTERED_THE_LOO", "start");
		// When the app-wide user info was lost, it is rebuilt from default shared preferences, but
		// only if the saved-details flag was stored as true.
		if (QualedorApp.getSharedApplication().getUserInfo() == null) {
			Log.i("ENTERED_THE_LOO", "end");
			SharedPreferences appSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			if (appSharedPrefs.getBoolean("is_user_details_saved", false)) {
				SCUserInfo userInfo = new SCUserInfo();
				userInfo.setUserName(appSharedPrefs.getString(
						"qualedor_username", null));

				userInfo.setPhonenumber(appSharedPrefs
						.getString("qualedor_phone", null));
				userInfo.setEmailid(appSharedPrefs.getString("savacall_email", null));
				userInfo.setFacebookAccessToken(appSharedPrefs.getString("savacall_token", null));
				QualedorApp.getSharedApplication().setUserInfo(userInfo);
				// Constants are requested before setupViews, which only fills the spinner if
				// constants are present when it runs.
				SCUtility.retrieveAppConstants();
				setupViews();
				QualedorApp.getSharedApplication().setUserDetailsSaved(true);

			} else {
				QualedorApp.getSharedApplication().setUserDetailsSaved(false);
			}
			// The search location is restored from preferences even when no user details were
			// saved; it may be null.
			String searchLocation = appSharedPrefs.getString("search_location",
					null);
			QualedorApp.getSharedApplication().setSearchLocation(
					searchLocation);

		}

		if (QualedorApp.getSharedApplication().getReadyToQuit())
			this.finish();

		// Clears any service time chosen in a later step, so each return to this screen starts
		// without one.
		QualedorApp.getSharedApplication().setServiceTimeChoosed(null);

		// Registers the listener again on each resume, with a minimum time of 0 ms and a minimum
		// distance of 1 m for both providers.
		startGetGPSListener();
	}


	protected void onDestroy() {
		super.onDestroy();
	}

	private void startGetGPSListener() {
		// The listener of onCreate or of the last resume is removed first, so only one stays registered.
		locationManager.removeUpdates(GPSLocationListener);
		GPSLocationListener = new GPSListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				1, GPSLocationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 1, GPSLocationListener);
		
	}

	private void startGPSListener() {
		locationManager.removeUpdates(GPSLocationListener);
		GPSLocationListener = new GPSListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				1, GPSLocationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 1, GPSLocationListener);
	}

	private void initViews() {
		_allCategoriesSpinner = (Spinner) findViewById(R.id.all_category_spinner);
		_whereEditText = (EditText) findViewById(R.id.where_edit_text);
		_myLocButton = (Button) findViewById(R.id.get_location_button);
		_whatPlaceholder =  (TextView)findViewById(R.id.what_placeholder);
	}

	public void onClickNextButton(View v) {
		QBAnalytics.logEvent(this.getString(R.string.STEP1_NEXT_BUTTON_PRESSED));
		 callSearchOperationApi();
		 QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_SERVICE_NAME_WITH_LOCATION_SELECTED_PART1)+_selectedCategory+ QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_SERVICE_NAME_WITH_LOCATION_SELECTED_PART2)+_whereEditText.getText().toString());

		
		
	}

	/**
	 * Old sound files are deleted before every attempt, retries included; the API is only called
	 * when validation returns an empty message.
	 */
	private void callSearchOperationApi() {
		SCUtility.deleteAllSoundFile();
		String msg = this.callValidationOfAllFields();
		if (msg.equalsIgnoreCase("")) {
			// Starts a timed analytics event that searchConfirmationError ends.
			QBAnalytics.logTimedEvent("Step 1 web service call");
			_loadingDialog = SCUtility.showProgressDialog(this);
			SCStep1SearchOperationApi api = new SCStep1SearchOperationApi(this);
			api.searchWithDetails(_selectedCategory,_whereEditText.getText()
					.toString().trim());
		} else {
			SCUtility.showDialogOk("", msg, this);
		}
	}

	/**
	 * Sends notification type 1 with the display key and the raw, untrimmed location text.
	 */
	private void callNotificationApi() {
		SCSendNotificationApi api = new SCSendNotificationApi(this);

			api.sendNotificationForStep1(1, _selectedCategoryKey, _whereEditText.getText().toString());
		

	}

	private void setupViews() {
		// Without app constants, the spinner gets no adapter and neither listener is attached.
		if (QualedorApp.getSharedApplication().getAppConstants() != null) {
			ArrayList<String> categoryList = QualedorApp
					.getSharedApplication().getAppConstants()
					.getCategoryArrayList();

			_adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, categoryList);
			_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_allCategoriesSpinner.setAdapter(_adapter);

			_whereEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						Resources res = QualedorApp.getSharedApplication().getResources();
						// A location is stored only if it is non-empty and is not the "unable to
						// find location" text that errorInUpdaingLoc writes into the field.
						if (_whereEditText.getText().length() >= 1 && !_whereEditText.getText().toString().equalsIgnoreCase(res.getString(R.string.unable_to_find_loc))) {
							SCUtility.storeLocationInfo(_whereEditText.getText().toString());
							Log.i("IS_VALID_LOCATION", _whereEditText.getText().toString());
						} else {
							Log.i("INVALID_LOCATION", _whereEditText.getText().toString());
						}
					}
					// Returning false leaves the Done action unconsumed, so the default IME
					// handling still runs.
					return false;
				}
			});

			_allCategoriesSpinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {


					_selectedCategoryKey = _adapter.getItem(position);
					
					SCUtility.setSelectedcategory(_selectedCategoryKey);

					Log.i("ssa", QualedorApp.getSharedApplication().getAppConstants().getCategoryHashMap().toString());

					// The category map is a list indexed by spinner position, and each entry maps
					// the display name to its value. For example, position 2 looks up entry 2
					// using the name shown at position 2.
					_selectedCategory = QualedorApp.getSharedApplication().getAppConstants().getCategoryHashMap().get(position).get(_selectedCategoryKey);

					// An empty mapped value marks an invalid category, and the placeholder prompt
					// is shown again.
					if(!_selectedCategory.equalsIgnoreCase(""))
					{
					_whatPlaceholder.setVisibility(View.INVISIBLE);
					}
					else
					{
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP1_INVALID_CATEGORY_NOTIFICATION));
					_whatPlaceholder.setVisibility(View.VISIBLE);
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {

				}

			});

		}
	}

	/**
	 * Checks the category first and the trimmed location second, returning the first non-empty
	 * message; "" means both passed.
	 */
	private String callValidationOfAllFields() {
		String msg = SCUtility.ValidateFields(_selectedCategoryKey,"Service Category", "WHAT");
		if (msg.equalsIgnoreCase("")) {
			msg = SCUtility.ValidateFields(_whereEditText
					.getText().toString().trim(), "Location", "WHERE");
		}

		return msg;
	}

	public void onClickMyLoc(View view) {
		QBAnalytics.logEvent(this.getString(R.string.STEP1_LOCATE_BUTTON_PRESSED));
		Log.i("LOC_BUTTON", "CLICKED");

		

		if (GPSListener.isGPSEnabled())
		{
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.LOCATION_PERMISSION_GRANTED));

		
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.LOCATION_UPDATE_DELEGATE_SUCCESS));
			// The button is disabled while the lookup runs and re-enabled on every outcome below.
			_myLocButton.setEnabled(false);
			try {
				Location myLoc = GPSListener.getCurrentGPSLocation();

				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				try {
					// Asks for at most one address for the current fix. A null location lands in
					// the outer catch, and a geocoder I/O failure lands in the inner one.
					List<Address> addresses = geocoder.getFromLocation(myLoc
							.getLatitude(), myLoc.getLongitude(), 1);
					if (addresses != null && addresses.size() > 0) {
						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.REVERSE_GEOCODING_DELEGATE_SUCCESS));

						if (addresses.get(0).getAddressLine(0) != null) {
							String postCode;
							// A postal code is preferred. Without one, "adminArea, locality" is
							// used, and if either part is missing the "unable" text is shown and
							// nothing is stored.
							if (addresses.get(0).getPostalCode() == null) {
								if (addresses.get(0).getAdminArea() != null
										&& addresses.get(0).getLocality() != null) {
									postCode = addresses.get(0).getAdminArea()
											+ ", "
											+ addresses.get(0).getLocality();
									SCUtility.storeLocationInfo(postCode);
								} else {
									postCode = QualedorApp
											.getSharedApplication()
											.getResources()
											.getString(
													R.string.unable_to_find_loc);
								}
							} else {
								postCode = addresses.get(0).getPostalCode();
								SCUtility.storeLocationInfo(postCode);
							}
							QualedorApp.getSharedApplication()
									.setSearchLocation(postCode);
							_whereEditText.setText(postCode);

							// Once an address line has been resolved, location updates stop until
							// the next startGetGPSListener call in onResume.
							locationManager.removeUpdates(GPSLocationListener);

						}

						_myLocButton.setEnabled(true);
					} else {
						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.REVERSE_GEOCODING_DELEGATE_FAILED));

						_myLocButton.setEnabled(true);
						errorInUpdaingLoc();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("GEOCoder", "Exception" + e);
					_myLocButton.setEnabled(true);
					errorInUpdaingLoc();
				}
			} catch (Exception e) {
				Log.i("location", e.toString());
				_myLocButton.setEnabled(true);
				errorInUpdaingLoc();
			}

		} 
		else
		{
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.LOCATION_PERMISSION_DENIED));
		

			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.LOCATION_UPDATE_DELEGATE_FAILED));
			_myLocButton.setEnabled(true);	
			errorInUpdaingLoc();
		}
	}

	/**
	 * Writes the "unable" text into the field; the Done handler and searchSuccessful both refuse
	 * to store that text.
	 */
	private void errorInUpdaingLoc() {

		QBAnalytics.logEvent("Location Updated Failed");
		Resources res = QualedorApp.getSharedApplication().getResources();
		_whereEditText.setText(res
				.getString(R.string.unable_to_find_loc));

	}

	/**
	 * Stores the field as the location using the same non-empty and not-"unable" rule as the Done
	 * handler, then moves on to step 2.
	 */
	public void searchSuccessful() {
		SCUtility.dismissProgressDialog(_loadingDialog);
		Log.i("DISMISS","searchSuccessful Dismiss loading dialog");

		Resources res = QualedorApp.getSharedApplication().getResources();
		if (_whereEditText.getText().length() >= 1 && !_whereEditText.getText().toString().equalsIgnoreCase(res.getString(R.string.unable_to_find_loc))) {
			SCUtility.storeLocationInfo(_whereEditText.getText().toString());
			Log.i("IS_VALID_LOCATION", _whereEditText.getText().toString());
		} else {
			Log.i("INVALID_LOCATION", _whereEditText.getText().toString());
		}
		checkUserDetailsSavedStatus();
	}

	/**
	 * Both branches open SCStep2DetailsActivity with the category name as TITLE; only when details
	 * were saved is DETAILSSAVEDSTATUS added, set to true.
	 */
	private void checkUserDetailsSavedStatus() {
		if (!QualedorApp.getSharedApplication().getUserDetailsSavedStatus()) {
			Intent myInfoIntent = new Intent(this,
					SCStep2DetailsActivity.class);
			
			myInfoIntent.putExtra("TITLE",_selectedCategoryKey);
			startActivity(myInfoIntent);
		} else {
			_userDetailsSavedStatus = true;

			Intent step2Intent = new Intent(this,
					SCStep2DetailsActivity.class);
		
			step2Intent.putExtra("TITLE",_selectedCategoryKey);

			step2Intent.putExtra("DETAILSSAVEDSTATUS", _userDetailsSavedStatus);
			startActivity(step2Intent);
		}
	}

	/**
	 * With a network, the first three failures offer Retry (type 1) and later ones offer Close
	 * (type 2). For example, after three retries _retryCount is 3 and the next failure shows type
	 * 2. With no network, the API's message is shown in an OK dialog.
	 */
	public void searchFailed(String errorMessage) {
		QBAnalytics.logEvent("Service Search Operation Failed");
		SCUtility.dismissProgressDialog(_loadingDialog);
		if(SCUtility.isNetworkAvailable(this))
		{
		if(_retryCount <3)
		{
		showNotificationWebserviceAlert(1);
		}
		else
		{
			showNotificationWebserviceAlert(2);
		}
		}
		else
		{
		SCUtility.showDialogOk("", errorMessage, this);
		}
		
	}

	/**
	 * Handled exactly like searchFailed.
	 */
	public void searchErrorUnknown(String errorMessage) {
		QBAnalytics.logEvent("Service Search Operation Failed");
		SCUtility.dismissProgressDialog(_loadingDialog);
		if(SCUtility.isNetworkAvailable(this))
		{
			if(_retryCount <3)
			{
		showNotificationWebserviceAlert(1);
			}
			else
			{
				showNotificationWebserviceAlert(2);
			}
		}
		else
		{
		SCUtility.showDialogOk("", errorMessage, this);
		}
		
	}

	/**
	 * An invalid location offers no retry; only the API's message is shown.
	 */
	public void searchErrorInvalidLocation(String errorMessage) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP1_INVALID_LOCATION_NOTIFICATION));
		SCUtility.dismissProgressDialog(_loadingDialog);
		SCUtility.showDialogOk("", errorMessage, this);
		Log.i("DISMISS","searchErrorInvalidLocationDismiss loading dialog");
	}

	/**
	 * Too few businesses always gets the type 0 alert, whatever _retryCount is.
	 */
	public void searchErrorNotEnoughBusiness(String errorMessage) {
		QBAnalytics.logEvent("Service Search Operation Failed");
		SCUtility.dismissProgressDialog(_loadingDialog);
		showNotificationWebserviceAlert(0);
		Log.i("DISMISS","searchErrorNotEnoughBusinessDismiss loading dialog");
	}

	public void searchConfirmationError(String errorMessage) {
		QBAnalytics.endTimedEvent("Step 1 web service call");
		SCUtility.dismissProgressDialog(_loadingDialog);
		SCUtility.showDialogOk("", errorMessage, this);
		Log.i("DISMISS","searchConfirmationErrorDismiss loading dialog");
	}
	
	/**
	 * Type 0 offers Notify (email chooser) or OK (nothing). Type 1 offers Notify (notification
	 * API) or Retry. Type 2 offers Close (finish) or Notify. Any other value shows the type-2
	 * text, but its Close button does nothing.
	 */
	private void showNotificationWebserviceAlert(final int type) {
		String msg, title, negativeButtonTitle, positiveButtonTitle;
		if (type == 0) {
			msg = "Too few companies in that area";
			title = "Search Result";
			positiveButtonTitle = "Notify";
			negativeButtonTitle = "OK";
			
		} else if(type == 1){
			QBAnalytics.logEvent(this.getString(R.string.STEP1_SERVICE_NOT_RESPONDING_NOTIFICATION));
			msg = "Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle = "Retry";
			positiveButtonTitle = "Notify";
			
		}
		else
		{
			QBAnalytics.logEvent(this.getString(R.string.STEP1_SERVICE_NOT_RESPONDING_NOTIFICATION));
			msg = "Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle = "Notify";
			positiveButtonTitle = "Close";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		builder.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				if (type == 0) {
					sendNotificationEmail();
				} else if(type == 1){
					callNotificationApi();
				}
				else if(type ==2)
				{
					finish();
				}
			}
		}).setNegativeButton(negativeButtonTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(type == 1)
						{
							// The counter is raised before the new attempt, so searchFailed sees
							// the new count if that attempt fails too.
							_retryCount++;
							
							callSearchOperationApi();
						}
						else if(type == 2)
						{
							callNotificationApi();
						}
							
						
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Builds a plain-text send intent addressed to the contact address from resources, with the
	 * location in the subject and lines in the body separated by HTML break tags. The chooser lets
	 * the user pick the mail app.
	 */
	public void sendNotificationEmail() {
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { QualedorApp.getSharedApplication().getResources()
				.getString(R.string.contact_email) });
		String emailBody;
		
		String WHERE_KEY = "Location";
		String SUBJECT = "Too few businesses- [" + _whereEditText.getText() + "]";
		emailBody = "Consumer Category: [" + _selectedCategory + "]<br />" +
				WHERE_KEY + ": [" + _whereEditText.getText() + "]<br /><br />" +
				"Consumer searched for [" + _selectedCategory + "] in [" + _whereEditText.getText() + "] and resulted in error, please add companies" +
				"<br /><br /><br /><br />Thanks!<br />Seva Call iPhone App Consumer";
		
		intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		startActivity(Intent.createChooser(intent, "Send Email"));
	}
	/**
	 * Constant-loading callbacks leave this screen unchanged.
	 */
	public void getConstantsSuccessful() {
		
	}
	public void getConstantsFailed(String errorMessage) {
		
	}
	
	/**
	 * Notification results are only logged to analytics; the user sees nothing.
	 */
	public void sendNotificationSuccessful() {
		QBAnalytics.logEvent("Notification sent Succesfully");
	}
	public void sendNotificationFailed(String errorMessage) {
		QBAnalytics.logEvent("Notification sent Failed");
	}

}
