/*
 * Decides on each launch whether to ask the user to rate the app, using counters in a private
 * "apprater" preferences file. Declining or rating stores the current version code, which
 * suppresses prompts until the version code rises. "Remind me later" stores a timestamp that
 * pauses counting for one day. Otherwise the dialog appears once enough days have passed since the
 * first counted launch and the launch count exceeds the threshold. The dialog writes its choice
 * back through the editor that app_launched passes in.
 */
package com.qualedor.helpers.analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.app.QualedorApp;
import com.qualedor.utilities.SCUtility;

public class AppRater {
	
	private final static String APP_TITLE = "Seva Call";
	private final static String APP_PNAME = "com.qualedor.activities";
	private final static int REMIND_LATER_TIME_LIMIT = 1;
	
	/**
	 * Both thresholds are read once, when the class is first loaded, with 1 as the fallback; later
	 * changes to the stored constants do not affect them in the same process.
	 */
	private final static int DAYS_UNTIL_PROMPT=	SCUtility.getValueForKey("APPIRATER_DAYS_UNTIL_PROMPT",1);//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT =SCUtility.getValueForKey("APPIRATER_USES_UNTIL_PROMPT",1);//Min number of launches
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private final static long ONE_DAY=  86400000L;
	private static String DONOT_SHOW_AGAIN = "dontshowagain";
	private static String REMIND_LATER = "remindLater";
	private static String RATED_VERSION = "ratedVersion";
	private static String FIRST_LAUNCH_DATE = "first_launch_date";
		
		public static void app_launched(Context mContext) {
		    SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
		    
		    int reratingVersion = -1;
		    reratingVersion = prefs.getInt(DONOT_SHOW_AGAIN, 0);
		    // The decline records a version code, so prompting resumes after an update; e.g.
		    // declined at code 5, now running 6, gives 5 >= 6 false and counting continues. While
		    // suppressed, counters are reset to zero.
		    if (reratingVersion >= QualedorApp.getVersionCode()) {
				editor.putLong("launch_count", 0);
				editor.putLong(FIRST_LAUNCH_DATE, 0);
				editor.commit();
				return;
			}
		    
		    int ratedVersion = -1;
		    ratedVersion = prefs.getInt(RATED_VERSION, 0);
		    // Rating is handled the same way as declining: a recorded code at or above the current
		    // one resets the counters and stops.
		    if (ratedVersion >= QualedorApp.getVersionCode()) {
				editor.putLong("launch_count", 0);
				editor.putLong(FIRST_LAUNCH_DATE, 0);
				editor.commit();
				return;
			}
		    
			//Check whether he said to be remined later	 		
			Long remindLater = prefs.getLong(REMIND_LATER, 0);
			//If he has clicked remind me later, check for remind me later condition 
			if (!(remindLater==0))
			{
				//If the number of days since he clicked remind me has passed , remind him again.
				Long remindAgainTime = remindLater + ONE_DAY;
				// Within a day of choosing "remind me later" the method returns before
				// incrementing, so those launches are not counted.
				if (remindAgainTime > System.currentTimeMillis()) {
					return;
				}
			}
		    
		    	// Increment launch counter
		    	long launch_count = prefs.getLong("launch_count", 0) + 1;
		    	// Committed at once so the count survives even when no prompt follows.
		    	editor.putLong("launch_count", launch_count);
		    	editor.commit();
			    
		    	// Get date of first launch
		    	Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH_DATE, 0);
		    	// Zero means no first-launch date yet, including after a reset by the decline or
		    	// rated checks, so the clock restarts from this launch.
		    	if (date_firstLaunch == 0) {
		    		date_firstLaunch = System.currentTimeMillis();
		    		editor.putLong(FIRST_LAUNCH_DATE, date_firstLaunch);
		    		editor.commit();
		    	}

		    	// Check conditions for prompt the user
		    	Log.i("DAYS_UNTIL_PROMPT", DAYS_UNTIL_PROMPT+"");
		    	// With both thresholds at 1, the prompt needs at least one full day since the
		    	// first counted launch and a count of at least 2, because the count must be
		    	// strictly greater.
		    	if (System.currentTimeMillis() >= date_firstLaunch + 
		    			(DAYS_UNTIL_PROMPT * ONE_DAY))
		    	{
		    		Log.i("launch_count", launch_count+"");
		    		if (launch_count > LAUNCHES_UNTIL_PROMPT) 
		    		{
		    			showRateDialog(mContext, editor);
		    		}
		    	}    	
		    
		}

	public static void showRateDialog(final Context mContext,
		final SharedPreferences.Editor editor) {
		String appTitle = SCUtility.getValueForKey("APPIRATER_MESSAGE1","");
		String appMessage = SCUtility.getValueForKey("APPIRATER_MESSAGE2","");
		// Not cancelable, so the dialog closes only through one of its three buttons, each of
		// which records its choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(appTitle);
		builder.setMessage(appMessage)
		.setCancelable(false)
		.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.RATING_OPTION_SELECTED));		        			   
		        	// Saving the current version code makes the rated check in app_launched skip
		        	// prompts until the version code increases.
		        	editor.putInt(RATED_VERSION, QualedorApp.getVersionCode());
		        	editor.commit();
		        	mContext.startActivity(new Intent(Intent.ACTION_VIEW,
		                Uri.parse("market://details?id=" + APP_PNAME)));				   
		           }
		       })
		.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.RATE_LATER_OPTION_SELECTED));
				// Stores the click time; app_launched compares it with the current time plus one
				// day.
				editor.putLong(REMIND_LATER, System.currentTimeMillis());
				editor.commit();
			}
		})
		.setNegativeButton("No, Thanks \n", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {         
		        	   	if (editor != null) {
		        	   		// Stored as the version code, as app_launched reads it with getInt
		        	   		editor.putInt(DONOT_SHOW_AGAIN, QualedorApp.getVersionCode());
		        	   		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.DONT_RATE_OPTION_SELECTED));		        	   		
		        	   		editor.commit();
		        	   	}
		           }
		       });
		AlertDialog alert = builder.create();		
		alert.show();
	}		
}
