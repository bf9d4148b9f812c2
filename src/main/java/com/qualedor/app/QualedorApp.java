/*
 * Holds process-wide state in the single Application instance, which a static getter exposes:
 * restored user details, the search location, request and service-time choices, app constants
 * built from string-array resources, and the activity currently on top. onCreate publishes the
 * static instance first. It then restores user details and the search location from the default
 * SharedPreferences, creates the application state handler, and builds and stores the constants.
 * Other code reads and changes this state through the accessors. applicationDidEnterForeground
 * uses the recorded top activity to start the home step again.
 */
package com.qualedor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.activities.SCSplashScreenActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCAppConstants;
import com.qualedor.models.SCUserInfo;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class QualedorApp extends Application implements SCApplicationStateListener {
	
	/**
	 * Assigned in onCreate, so getSharedApplication returns null if called before the Application
	 * has been created.
	 */
	private static QualedorApp _sharedApplication;
	private static boolean     _debugMode;
	
	private SCUserInfo  _userInfo;
	private boolean     _isUserDetailsSaved;
	private SCAppConstants  _appConstants;
		
	private  String _requestId;
	private  String _searchLocation;
	private ArrayList<String> _serviceTimeChoosed;
	private boolean _readyToQuit;

	//reference to the activity which is currently on top , and visible on screen
	private static Activity _currentActivityOnTop;
	
	private SCApplicationStateHandler _appHandler = null;

	@Override
	public void onCreate() {
		// Initialised before the rest of onCreate so that exceptions thrown during the remaining
		// startup can be reported.
		ACRA.init(this);
		super.onCreate();
		
		// Must run before setAppConstantAndCategories, which reaches resources and constants
		// through getSharedApplication().
		_sharedApplication = this;
		setDebugMode(true);
		setReadyToQuit(false);  //By default app is not ready to quit
		
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		
		// User details are rebuilt only when the saved flag is true; any individual key missing
		// from preferences leaves that field null rather than failing.
		if(appSharedPrefs.getBoolean("is_user_details_saved", false)){
			_userInfo         = new SCUserInfo();
			_userInfo.setUserName(appSharedPrefs.getString("qualedor_username", null));
			_userInfo.setPhonenumber(appSharedPrefs.getString("qualedor_phone",null));
			_userInfo.setEmailid(appSharedPrefs.getString("savacall_email",null));
			_userInfo.setFacebookAccessToken(appSharedPrefs.getString("savacall_token",null));
			_isUserDetailsSaved = true;
		} else {
			_isUserDetailsSaved = false;
		}
		
		_appHandler = new SCApplicationStateHandler(this);

		// Read regardless of the saved-user flag; it stays null until some search location has
		// been stored under this key.
		_searchLocation = appSharedPrefs.getString("search_location", null);
		setAppConstantAndCategories();
	}
	
	@Override
	public void onTerminate() {
		QBAnalytics.endSession(this);
		super.onTerminate();
	}

	private String getinvalidServiceMessage()
	{
		String invalidServiceMessage = "";
		// Returns an empty string unless a constants list exists and the lookup gives a non-null
		// value; it is called only after storeAppConstants has run.
		if(QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList()!=null && SCUtility.getValueForKey("INVALID_SERVICE","")!=null)
		{
		  invalidServiceMessage = SCUtility.getValueForKey("INVALID_SERVICE","");
		}
		return invalidServiceMessage;
	}
	// Created to set AppConstants and Category for the first time
		public void setAppConstantAndCategories()
		{
			// Each call builds a fresh SCAppConstants and replaces the previous one, so calling
			// this again discards any constants set through setAppConstants.
			_appConstants =  new SCAppConstants();
			
			Resources res = QualedorApp.getSharedApplication().getResources();
			ArrayList<String> _categoryList = new ArrayList<String>();
			for (String category : res.getStringArray(R.array.category_default_key_array))
			{
			    _categoryList.add(category);
			}	    
			_appConstants.setCategoryArrayList(_categoryList);
			
			ArrayList<HashMap<String, String>> appConstantsList = new ArrayList<HashMap<String, String>>();
			// Keys and values are paired by index into one single-entry map per key, e.g. keys [A,
			// B] with values [x, y] give [{A=x}, {B=y}]; the value array must be at least as long
			// as the key array or indexing throws.
			for(int position=0; position< res.getStringArray(R.array.app_constants_key__array).length; position++){
				HashMap<String, String> selectedConstantMap = new HashMap<String, String>();
				selectedConstantMap.put(res.getStringArray(R.array.app_constants_key__array)[position], res.getStringArray(R.array.app_constants_value_array)[position]);
				appConstantsList.add(selectedConstantMap);
			}
			_appConstants.setAppConstantsList(appConstantsList);

			ArrayList<HashMap<String, String>> appcategoryList = new ArrayList<HashMap<String, String>>();
			// Categories are paired the same way, key array index to value array index, producing
			// one single-entry map per category.
			for(int position=0; position< res.getStringArray(R.array.category_default_key_array).length; position++){
				HashMap<String, String> selectedCategoryMap = new HashMap<String, String>();
				selectedCategoryMap.put(res.getStringArray(R.array.category_default_key_array)[position], res.getStringArray(R.array.category_default_value_array)[position]);
				appcategoryList.add(selectedCategoryMap);
			}
			_appConstants.setCategoryHashMap(appcategoryList);

			SCUtility.storeAppConstants(_appConstants);
			String msg = getinvalidServiceMessage();
			Log.e("Value",msg);
		}

	/**
	 * Synchronized only for the read; the instance is written once in onCreate.
	 */
	public static synchronized QualedorApp getSharedApplication(){
		return _sharedApplication;		
	}

	public static boolean isDebugMode() {
		return _debugMode;
	}

	public static void setDebugMode(boolean _debugMode) {
		QualedorApp._debugMode = _debugMode;
	}

	public SCUserInfo getUserInfo() {
		return _userInfo;
	}

	public void setUserInfo(SCUserInfo _userInfo) {
		this._userInfo = _userInfo;
	}
	
	public boolean getUserDetailsSavedStatus(){
		return _isUserDetailsSaved;
	}
	
	/**
	 * Writes only the flag to preferences (commit is synchronous) and leaves the stored user
	 * fields untouched, so clearing the flag stops onCreate from restoring them on the next start.
	 */
	public void setUserDetailsSaved(boolean value){
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp
						.getSharedApplication()
						.getApplicationContext());
		
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		
		prefsEditor.putBoolean("is_user_details_saved",value);
		prefsEditor.commit();
		
		_isUserDetailsSaved = value;
	}

	public void setAppConstants(SCAppConstants _appConstants) {
		this._appConstants = _appConstants;
	}

	public SCAppConstants getAppConstants() {
		return _appConstants;
	}

	public void setRequestId(String _requestId) {
		this._requestId = _requestId;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setSearchLocation(String _searchLocation) {
		this._searchLocation = _searchLocation;
	}

	public String getSearchLocation() {
		return _searchLocation;
	}

	public void setServiceTimeChoosed(ArrayList<String> _serviceTimeChoosed) {
		this._serviceTimeChoosed = _serviceTimeChoosed;
	}

	public ArrayList<String> getServiceTimeChoosed() {
		return _serviceTimeChoosed;
	}

	public void setReadyToQuit(boolean _readyToQuit) {
		this._readyToQuit = _readyToQuit;
	}

	public boolean getReadyToQuit() {
		return _readyToQuit;
	}

	/**
	 * Passing null clears the recorded activity, because null fails the instanceof check and is
	 * therefore stored.
	 */
	public static void setCurrentTopActivity(Activity currentTopActivity) {
		//The splash screen is never kept as the top activity
		if(!(currentTopActivity instanceof SCSplashScreenActivity)){
			_currentActivityOnTop = currentTopActivity;
		}
	}

	public static Activity getCurrentTopActivity() {
		return _currentActivityOnTop;
	}
	
	public SCApplicationStateHandler getAppHandler() {
		return _appHandler;
	}

	@Override
	public void applicationDidEnterBackground() {
		//do nothing
	}

	@Override
	public void applicationDidEnterForeground() {
		//When the app comes back into the foreground, bring the Step1Home activity
		//to the front on top of a cleared stack.
		if(_currentActivityOnTop != null){
			// The recorded top activity serves only as the Context for the launch; nothing happens
			// if no non-splash activity has been recorded.
			Intent launchTopActivityIntent = new Intent(_currentActivityOnTop, SCStep1HomeActivity.class);
			// setFlags replaces any existing flags, and addFlags then adds NEW_TASK on top of
			// CLEAR_TOP.
			launchTopActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchTopActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_currentActivityOnTop.startActivity(launchTopActivityIntent);
		} 
	}
	
	public static int getVersionCode() {
		// Falls back to 1 when the package lookup fails, so callers that compare version codes
		// still get a number.
		int versionCode = 1;
		try {
			versionCode = QualedorApp.getSharedApplication().getPackageManager()
					.getPackageInfo(
							QualedorApp.getSharedApplication().getPackageName(),
							0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Version Number", "Package name not found", e);
		}
		return versionCode;
	}
}
