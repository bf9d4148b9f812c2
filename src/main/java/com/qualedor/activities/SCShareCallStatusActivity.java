/*
 * Final screen of the flow, which shows the call count handed in by the previous screen and offers
 * three actions. Facebook builds an intent of text extras for SCShareFacebookPostActivity from the
 * count, the selected category and a stored website value. New returns to the first step with the
 * screens above it cleared, and the on-screen Back button and the device Back key both log an
 * event and close this screen.
 */
package com.qualedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.activities.share.SCShareFacebookPostActivity;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

/**
 * @class SCShareCallStatusActivity
 * @description Shows how many companies were called (the int extra "count" from Step 3) and lets
 * the user share that on Facebook, start a new search or go back.
 */
public class SCShareCallStatusActivity extends SCBaseActivity
{
	/**
	 * Read once in onCreate and reused for the Facebook description.
	 */
	private int _callCount;
	private TextView _callCountTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//log event
		QBAnalytics.logEvent(getString(R.string.STEP4_SHARE_SCREEN_OPENED));

		setContentView(R.layout.share_call_status);

		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");

		// A missing extra reads as 0.
		_callCount = getIntent().getIntExtra("count", 0);
		_callCountTextView = (TextView)findViewById(R.id.call_count_text_view);
		// String.valueOf is needed because setText with an int would treat it as a string resource
		// id.
		_callCountTextView.setText(String.valueOf(_callCount));
	}

	/**
	 * @description Click handler for the Facebook button: opens the post preview with the extras
	 * SCShareFacebookPostActivity reads. No picture is given, so that extra is left out.
	 */
	public void onClickFacebookButton(View v)
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.STEP4_SHARE_SCREEN_FACEBOOK_SHARE_BUTTON_PRESSED));

		// Falls back to an empty string when no website is stored, and then both href and media
		// are empty.
		String website = SCUtility.getValueForKey("INFORMATION_CONTACTUS_WEBSITE", "");
		// getSelectedcategory ends with a space, e.g. "plumbing ", or is "help " when none is saved.
		String description = _callCount + " companies were called for my " + SCUtility.getSelectedcategory() + "request.";

		Intent facebookIntent = new Intent(this, SCShareFacebookPostActivity.class);
		facebookIntent.putExtra("name", getString(R.string.app_name));
		facebookIntent.putExtra("caption", getString(R.string.app_name) + " called local companies for me");
		// With a count of 5 and the category "plumbing ", the description reads "5 companies were
		// called for my plumbing request."
		facebookIntent.putExtra("description", description);
		facebookIntent.putExtra("href", website);
		facebookIntent.putExtra("media", website);
		startActivity(facebookIntent);
	}

	/**
	 * @description Click handler for the New button: back to Step 1, as Step 3's New does
	 */
	public void onClickNewButton(View v)
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.STEP4_SHARE_SCREEN_NEW_BUTTON_PRESSED));
		Intent intent = new Intent(this, SCStep1HomeActivity.class);
		// If Step 1 is already in the back stack, every screen above it is finished, so Back from
		// there does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * @description Click handler for the Back button
	 */
	public void onClickBackButton(View v)
	{
		// Routed through onBackPressed so both back paths log the same event.
		onBackPressed();
	}

	/**
	 * @description When the Device BACK button is pressed
	 * @return void
	 */
	public void onBackPressed()
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.STEP4_SHARE_SCREEN_BACK_BUTTON_PRESSED));
		finish();
	}
}
