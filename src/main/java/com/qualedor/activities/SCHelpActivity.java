/*
 * Shows an information screen whose message, phone, email, website and review prompt texts are
 * configuration values looked up by key, with the contact and review lines underlined. Tap
 * handlers named in the layout open a video player screen, an email chooser addressed to the
 * configured email, the configured website, or the app-store page for the package name in
 * APP_PNAME. Each handler logs an analytics event before acting.
 */
package com.qualedor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

public class SCHelpActivity extends SCBaseActivity {
	/**
	 * Package id used to build the store link in onClickLeaveRating.
	 */
	private static final String APP_PNAME = "com.qualedor.activities";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		//QB ANALYTICS
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_OPENED));
		TextView infoDetailsTextView = (TextView)findViewById(R.id.textView3);
		TextView contactNumberTextView = (TextView)findViewById(R.id.textView5);
		TextView contactEmailTextView = (TextView)findViewById(R.id.textView6);
		TextView contactWebsiteTextView = (TextView)findViewById(R.id.textView7);
		TextView ratingTextView = (TextView)findViewById(R.id.leaveRating);
		SpannableString _review = new SpannableString(SCUtility.getValueForKey("INFORMATION_LEAVE_REVIEW", ""));  
		// The underline spans the whole text, from 0 to its length.
		_review.setSpan(new UnderlineSpan(), 0, _review.length(), 0);
		ratingTextView.setText(_review);
		infoDetailsTextView.setText(SCUtility.getValueForKey("INFORMATION_QUALEDOR_MESSAGE", ""));

		//ContactUS Number Textview
		SpannableString _phone = new SpannableString(SCUtility.getValueForKey("INFORMATION_CONTACTUS_PHONE", ""));  
		_phone.setSpan(new UnderlineSpan(), 0, _phone.length(), 0);
		contactNumberTextView.setText(_phone);

		//ContactUs Email
		SpannableString _email = new SpannableString(SCUtility.getValueForKey("INFORMATION_CONTACTUS_EMAIL", ""));  
		_email.setSpan(new UnderlineSpan(), 0, _email.length(), 0);
		contactEmailTextView.setText(_email);


		SpannableString _website = new SpannableString(SCUtility.getValueForKey("INFORMATION_CONTACTUS_WEBSITE", ""));  
		_website.setSpan(new UnderlineSpan(), 0, _website.length(), 0);
		contactWebsiteTextView.setText(_website);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// BASIC QB ANALYTICS
		QBAnalytics.logPageViews();
	}
	public void onClickVideo(View v){
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_PLAY_VIDEO_BUTTON_PRESSED));
		Intent videoIntent = new Intent(this, SCVideoPlayer.class);
		startActivity(videoIntent);
	}
	public void onClickEmailQualedorHelpCenter(View v) {
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_EMAIL_BUTTON_PRESSED));


		// Same key as the email text shown on screen, so the message goes to the address the user
		// sees.
		String _webEmail = SCUtility.getValueForKey("INFORMATION_CONTACTUS_EMAIL", "");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		Resources res = QualedorApp.getSharedApplication().getResources(); 
		// EXTRA_EMAIL takes an array of addresses.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{_webEmail});
		intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.contact_email_subject));
		intent.putExtra (Intent.EXTRA_TEXT, res.getString(R.string.contact_email_content));
		// The chooser lets the user pick which mail app handles the message.
		startActivity(Intent.createChooser(intent, "Send Email"));
	}
	public void onClickQualedorHelpCenterWebsite(View v) {
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_WEBSITE_BUTTON_PRESSED));

		String _webAddress = SCUtility.getValueForKey("INFORMATION_CONTACTUS_WEBSITE", "");
		// The configured website string is parsed as-is and opened by whichever app handles
		// ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_webAddress));
		startActivity(intent);
	}
	public void onClickLeaveRating(View v) {
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_LEAVE_A_REVIEW_BUTTON_PRESSED));
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME));
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			// No app-store app on the device: the tap does nothing.
		}
	}



	/**
	 * Disables the menu item at index 1 and returns false, so the options menu is not shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.getItem(1);
		item.setEnabled(false);
		return false;
	}
	@Override
	public void onBackPressed() {
		QBAnalytics.logEvent(this.getString(R.string.INFORMATION_SCREEN_BACK_PRESSED));

		// Back only logs and closes; unlike the calendar screen, it changes no shared state.
		this.finish();
	}


}
