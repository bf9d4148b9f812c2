/*
 * Settings screen that fills a name, an email and a phone field from the user details held by the
 * shared application object, reformats the phone field on every change, and saves the fields back
 * when they pass validation. onCreate must inflate the layout before initWithViews looks up the
 * fields, and initWithViews must run before the fields are filled. On Save,
 * callValidationOfAllFields returns the first error message or an empty string. Only the empty
 * string leads to storing the details and closing the screen; otherwise the message is shown in a
 * dialog and the screen stays open.
 */
package com.qualedor.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCUserInfo;
import com.qualedor.utilities.SCUtility;

/**
 * @class SCSettingsActivity
 * @description Shows the saved contact details, lets the user change and save them with the
 * rules of Step 1a, and shows the app's version.
 */
public class SCSettingsActivity extends SCBaseActivity
{
	/**
	 * Looked up once in initWithViews, and every other method reads the fields through these
	 * references, so they must not be used before it runs.
	 */
	private EditText _nameEditText, _emailEditText, _phoneEditText;
	/**
	 * Last text the phone watcher wrote; it starts null, so the first change is always formatted,
	 * and the watcher's own setText echo is recognised by matching it.
	 */
	private String _formattedString;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//log event
		QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_OPENED));

		// findViewById in initWithViews returns null until this layout is set.
		setContentView(R.layout.settings);

		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		initWithViews();
		// Runs after initWithViews, so the phone watcher formats the saved number.
		updateSavedUserDetails();
		((TextView)findViewById(R.id.versionNumber)).setText("Version " + getVersionName());
	}

	/**
	 * @description Display the saved user details, if any, in the fields
	 * @return void
	 */
	private void updateSavedUserDetails()
	{
		// Without saved details the fields keep what the layout gives them.
		if (QualedorApp.getSharedApplication().getUserDetailsSavedStatus()==true)
		{
			_nameEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getUserName());
			//log event
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_NAME_COMPLETED));
			_emailEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getEmailid());
			//log event
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_EMAIL_COMPLETED));
			_phoneEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getPhonenumber());
			//log event
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_PHONE_COMPLETED));
		}
	}

	/**
	 * @description Initialize View controls here; the phone is formatted as in Step 1a
	 * @return void
	 */
	private void initWithViews()
	{
		_nameEditText = (EditText)findViewById(R.id.name_edit_text);
		_emailEditText = (EditText)findViewById(R.id.email_edit_text);
		_phoneEditText = (EditText)findViewById(R.id.phone_edit_text);

		_phoneEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// setText fires this again; the formatted text is then left as it is.
				if(!arg0.toString().equals(_formattedString))
				{
					Log.i("FORMATTING", arg0.toString());
					// Formats the whole field text each time, so pasted or deleted characters are
					// handled the same way as typed ones.
					_formattedString = SCUtility.formatToPhoneNumberFormat(arg0.toString());
					_phoneEditText.setText(_formattedString);
					// setText moves the caret, so it is put back at the end for typing to continue
					// after the last character.
					_phoneEditText.setSelection(_formattedString.length());
					// Fourteen formatted characters are a full number, so the keyboard is hidden.
					if(_formattedString.length()==14)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_phoneEditText.getWindowToken(),0);
					}
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			public void afterTextChanged(Editable arg0)
			{
			}
		});
	}

	/**
	 * @description The versionName of the installed package, or "" when the lookup fails
	 * @return String
	 */
	private String getVersionName()
	{
		// Stays empty when the lookup fails, so the version line then reads "Version " alone.
		String versionName = "";
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("Version Number", "Package name not found", e);
		}
		return versionName;
	}

	/**
	 * @param V this is the pointer to the view that is clicked.
	 * @return void
	 * @description Click handler for the Save button: stores the details as Step 1a does
	 */
	public void onClickSaveButton(View V)
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_SAVE_BUTTON_PRESSED));

		String msg=callValidationOfAllFields();

		// An empty message is the only sign that every field passed.
		if (msg.equalsIgnoreCase("")==true)
		{
			SCUserInfo userinfo=new SCUserInfo();
			userinfo.setEmailid(_emailEditText.getText().toString());
			userinfo.setPhonenumber(_phoneEditText.getText().toString());
			userinfo.setUserName(_nameEditText.getText().toString());
			// The shared object gets the new details and the saved flag first, and
			// storeUserDetailsWithInfo then writes the same object out.
			QualedorApp.getSharedApplication().setUserInfo(userinfo);

			QualedorApp.getSharedApplication().setUserDetailsSaved(true);
			SCUtility.storeUserDetailsWithInfo(userinfo);
			finish();
		}
		else
		{
			// The screen stays open with the user's input so the field can be corrected.
			SCUtility.showDialogOk("",msg,this);
		}
	}

	/**
	 * @description Validates name, email and phone in that order and returns the first error, or
	 * "" when all pass
	 * @return String
	 */
	private String callValidationOfAllFields()
	{
		String msg= SCUtility.ValidateFields(_nameEditText.getText().toString(), "Name", "NAME");

		if (msg.length() > 0)
		{
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_INVALID_NAME_NOTIFICATION));
			// Stops at the first invalid field, so only one message and one analytics event come
			// from each press.
			return msg;
		}

		msg=SCUtility.ValidateFields(_emailEditText.getText().toString() , "Email", "EMAIL");
		if (msg.length() > 0)
		{
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_INVALID_EMAIL_NOTIFICATION));
			return msg;
		}

		msg=SCUtility.ValidateFields(_phoneEditText.getText().toString(), "Phone Number", "PHONE_NUMBER");
		if (msg.length() > 0)
		{
			QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_INVALID_PHONE_NUMBER_NOTIFICATION));
		}

		// The phone result is returned whether or not it is empty.
		return msg;
	}

	/**
	 * @description When the Device BACK button is pressed
	 * @return void
	 */
	public void onBackPressed()
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.SETTINGS_SCREEN_BACK_BUTTON_PRESSED));
		finish();
	}
}
