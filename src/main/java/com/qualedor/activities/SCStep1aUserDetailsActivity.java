/*
 * Collects a name, email and phone number, showing a lock or unlock icon per field from live
 * validation, and on save stores them and, after a YES confirmation, posts them with details
 * passed in the launching intent through SCStep2SendContactDetailsApi. onCreate reads the intent
 * extras once and prefills the fields from the shared QualedorApp user info when that info is
 * marked saved. A successful post opens SCStep3CallCompaniesActivity. A failure leads to an alert
 * whose Retry path counts attempts in _retryCount and switches to a Notify/Close choice once three
 * retries have been made. Both the companies call and the notification call read the user info
 * back from QualedorApp, so onClickSaveInfo must store it before either runs.
 */
package com.qualedor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.api.SCSendNotificationApi;
import com.qualedor.api.SCStep2SendContactDetailsApi;
import com.qualedor.api.interfaces.SCSendNotificationApiListener;
import com.qualedor.api.interfaces.SCStep2SendContactDetailsApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCUserInfo;
import com.qualedor.models.SCWebserviceConstantDetails;
import com.qualedor.utilities.SCUtility;

import java.util.Locale;

/**
 * @class SCStep1aUserDetailsActivity
 * @description Asks for user Details
 */
public class SCStep1aUserDetailsActivity extends SCBaseActivity implements SCStep2SendContactDetailsApiListener, SCSendNotificationApiListener
{
	private  EditText _nameEditText, _emailEditText, _phoneEditText;
	/**
	 * Last text written into the phone field by the formatter; the phone watcher compares against
	 * it so its own setText call is not formatted again.
	 */
	private String _formattedString;
	/**
	 * DETAILS extra from the intent; an empty value makes the web calls send the help text as the
	 * description instead.
	 */
	private String _step2Details;
	private String _step2Title;
	/**
	 * RECORDING extra; when false the chosen service times are added to the outgoing contact
	 * details.
	 */
	private boolean _step2Recording;
	private boolean _step2SavedStatus;

	// ImageViews
	private ImageView _emailLockImageView, _nameLockImageView, _phoneLockImageView;
	/**
	 * Each unlock view is shown exactly when its lock view is hidden, and the reverse, by
	 * refreshLockImagesBasedOnValidation.
	 */
	private ImageView _emailUnlockImageView, _nameUnlockImageView, _phoneUnockImageView;

	/**
	 * Set from the same ids as the three lock views above, so each refers to the same view as its
	 * lock counterpart.
	 */
	private ImageView _nameImageView, _emailImageView, _phoneImageView;
	/**
	 * Kept as a field so the web service callbacks can dismiss the dialog opened in
	 * callComapniesWebservice.
	 */
	private ProgressDialog _loadingDialog;
	/**
	 * Incremented only by the Retry button; while it is below 3 a failure offers Retry again, and
	 * from 3 on the alert offers only Notify and Close.
	 */
	private int _retryCount;

	//privacy message's
	private TextView _privacymessage1;
	private TextView _privacymessage2;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//log event
		QBAnalytics.logEvent(getString(R.string.STEP1A_SCREEN_OPENED));

		setContentView(R.layout.user_details);

		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		_privacymessage1=(TextView) findViewById(R.id.textView1);
		_privacymessage2=(TextView) findViewById(R.id.textView2);
		// Must run before updateSavedUserDetails, which writes into the edit texts and image views
		// that this call looks up and wires with watchers.
		initWithViews();

		//Fetch the extra values from the intent
		Bundle extras = getIntent().getExtras();
		// Bundle.getString yields null and getBoolean yields false for a key absent from the
		// extras.
		_step2Title = extras.getString("TITLE");
		_step2Details= extras.getString("DETAILS");
		_step2Recording=extras.getBoolean("RECORDING");
		_step2SavedStatus=extras.getBoolean("DETAILSSAVEDSTATUS");
		_retryCount = 0;
		// Setting the saved text fires the field watchers, so the phone formatter and icon refresh
		// run during this call.
		updateSavedUserDetails();
		// Privacy texts come from the remote configuration via getDetails1/getDetails2 and are
		// written to the log after being set.
		_privacymessage1.setText(getDetails1());
		Log.e("Privacy Text1", _privacymessage1.getText().toString());
		_privacymessage2.setText(getDetails2());
		Log.e("Privacy Text2", _privacymessage2.getText().toString());
	}

	/**
	 * @description text for STEP1A_PRIVACY_MESSAGE1 from Remote Configuration File
	 * @return String
	 */
	private String getDetails1()
	{
		// Stays null when the app constants list is null, so the privacy text is only looked up
		// once the configuration has been loaded.
		String detailsMessage1=null;
		if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList()!=null)
		{
			detailsMessage1=SCUtility.getValueForKey("STEP1A_PRIVACY_MESSAGE1", "");

		}
		return detailsMessage1;


	}
	/**
	 * @description text for STEP1A_PRIVACY_MESSAGE2 from Remote Configuration File
	 * @return String
	 */
	private String getDetails2()
	{
		// Same rule as getDetails1, for the second privacy message key.
		String detailsMessage2=null;
		if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList()!=null)
		{
			detailsMessage2=SCUtility.getValueForKey("STEP1A_PRIVACY_MESSAGE2", "");

		}
		return detailsMessage2;


	}

	/**
	 * @description Display the Useralready saved Values if exists in this activity
	 * @return void
	 */
	private void updateSavedUserDetails()
	{
		// Only when the shared saved flag is set; otherwise the three fields stay empty and no
		// completion events are logged.
		if (QualedorApp.getSharedApplication().getUserDetailsSavedStatus()==true)
		{
			_nameEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getUserName());
			//log event
			QBAnalytics.logEvent(getString(R.string.STEP1A_NAME_COMPLETED));
			_emailEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getEmailid());
			//log event
			QBAnalytics.logEvent(getString(R.string.STEP1A_EMAIL_COMPLETED));
			_phoneEditText.setText(QualedorApp.getSharedApplication().getUserInfo().getPhonenumber());
			//log event
			QBAnalytics.logEvent(getString(R.string.STEP1A_PHONE_COMPLETED));

			//call validation to eliminate lock if already saved
			refreshLockImagesBasedOnValidation(_nameEditText.getText().toString(), "Name", "NAME");
			// Each field is validated on its own here, so every icon reflects its stored value
			// regardless of the other fields.
			refreshLockImagesBasedOnValidation(_phoneEditText.getText().toString(), "Phone Number", "PHONE_NUMBER");
			refreshLockImagesBasedOnValidation(_emailEditText.getText().toString(), "Email", "EMAIL");
		}

	}



	@Override
	/**
	 * @description Overridden Base Method
	 */
	protected void onResume() 
	{
		super.onResume();

	}


	/**
	 * @param V this is the pointer to the view that is clicked.
	 * @return void
	 * @see
	 * @description Click handler for OK/Save Info button
	 * @warning
	 */
	public void onClickSaveInfo(View V)
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.STEP1A_SAVE_INFO_BUTTON_PRESSED));


		// An empty string means every field passed; otherwise it holds the first field's error
		// message.
		String msg=callValidationOfAllFields();

		if (msg.equalsIgnoreCase("")==true)
		{
			// The new info goes into the shared app object, which callComapniesWebservice and
			// callNotificationApi read from, and is also persisted through
			// storeUserDetailsWithInfo.
			SCUserInfo userinfo=new SCUserInfo();
			userinfo.setEmailid(_emailEditText.getText().toString());
			userinfo.setPhonenumber(_phoneEditText.getText().toString());
			userinfo.setUserName(_nameEditText.getText().toString());
			QualedorApp.getSharedApplication().setUserInfo(userinfo);

			QualedorApp.getSharedApplication().setUserDetailsSaved(true);
			SCUtility.storeUserDetailsWithInfo(userinfo);
			_step2SavedStatus=true;
			// Nothing is sent yet; the web call only starts from the YES button of this
			// confirmation.
			callConfirmationForStep4();
		}
		else
		{
			// Only the first failing field's message is shown, in the order name, email, phone.
			SCUtility.showDialogOk("",msg,this);
		}

	}


	/**
	 * @description Method which pop's the Alert asking for user confirmation before calling the companies
	 * @return void
	 */
	private void callConfirmationForStep4()
	{
		// Dialog title and message both come from the remote configuration keys.
		String msg=SCUtility.getValueForKey("CALL_CONFIRM_MESSAGE2","");
		String title=SCUtility.getValueForKey("CALL_CONFIRM_MESSAGE1","");
		String negativeButtonTitle="NO";
		String positiveButtonTitle="YES";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must answer YES or NO; NO just closes the dialog and leaves
		// the form as it is.
		builder.setTitle(title)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SCStep1aUserDetailsActivity.this.callComapniesWebservice();
			}
		})
		.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});


		AlertDialog alert = builder.create();
		alert.show();
	}



	/**
	 * @description Method which is called when the call companies confirmation is accepted
	 * @return void
	 * @see
	 * @warning
	 */
	public void callComapniesWebservice()
	{
		String _detailsPlaceHolder = SCUtility.getValueForKey("STEP2_DESCRIPTION_HELPTEXT","");
		//log event
		QBAnalytics.logTimedEvent("Companies Search Button Pressed");


		// Dismissed by whichever of the three send-contact callbacks answers.
		_loadingDialog = SCUtility.showProgressDialog(this);

		SCWebserviceConstantDetails contactDetails = new SCWebserviceConstantDetails();

		//set name in contact details
		contactDetails.setContactName(QualedorApp.getSharedApplication().getUserInfo().getUserName());

		//set email in contact details
		contactDetails.setContactEmail(QualedorApp.getSharedApplication().getUserInfo().getEmailid());

		// As in Step 2: with the details recorded (Step 2 then hands over no typed DETAILS), the help
		// text is sent as the description. Otherwise the typed DETAILS extra is read from the intent.
		if (_step2Details.length()==0) 
		{
			contactDetails.setContactDescription(_detailsPlaceHolder);
		}
		else
		{
			String _detailsText = getIntent().getExtras().getString("DETAILS");
			contactDetails.setContactDescription(_detailsText);
		}

		// Cuts fixed index ranges from the stored phone text; for a 14-character value laid out
		// like "(555) 123-4567" this gives "555", "123" and "4567".
		String phone1 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(1,4);
		String phone2 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(6,9);
		String phone3 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(10,14);

		contactDetails.setContactPhoneComponent1(phone1);
		contactDetails.setContactPhoneComponent2(phone2);
		contactDetails.setContactPhoneComponent3(phone3);
		// Service times are added only when the details were not recorded.
		if (_step2Recording==false)
		{
			contactDetails.setServiceTimeArrayList(QualedorApp.getSharedApplication().getServiceTimeChoosed());
		}

		// This activity is the listener, so the result arrives in sendContactDetailsSuccessful,
		// sendContactDetailsFailed or sendContactDetailsErrorUnknown.
		SCStep2SendContactDetailsApi api=new SCStep2SendContactDetailsApi(this);
		api.callCompaniesWithDetails(contactDetails);

	}

	/**
	 * @description Initialize View controls here
	 * @return void
	 * @see
	 */
	private void initWithViews()
	{
		_nameEditText = (EditText)findViewById(R.id.name_edit_text);
		_emailEditText = (EditText)findViewById(R.id.email_edit_text);
		_phoneEditText= (EditText)findViewById(R.id.phone_edit_text);

		_nameLockImageView = (ImageView)findViewById(R.id.name_lock_imageview);
		_emailLockImageView = (ImageView)findViewById(R.id.email_lock_imageview);
		_phoneLockImageView = (ImageView)findViewById(R.id.phone_lock_imageview);

		_nameUnlockImageView = (ImageView)findViewById(R.id.name_unlock_imageview);
		_emailUnlockImageView = (ImageView)findViewById(R.id.email_unlock_imageview);
		_phoneUnockImageView = (ImageView)findViewById(R.id.phone_unlock_imageview);

		_nameImageView = (ImageView)findViewById(R.id.name_lock_imageview);
		_emailImageView = (ImageView)findViewById(R.id.email_lock_imageview);
		_phoneImageView = (ImageView)findViewById(R.id.phone_lock_imageview);

		// Revalidates the email on every text change to flip its lock and unlock icons.
		_emailEditText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				refreshLockImagesBasedOnValidation(_emailEditText.getText().toString(), "Email", "EMAIL");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
			}
		});

		_nameEditText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				refreshLockImagesBasedOnValidation(_nameEditText.getText().toString(), "Name", "NAME");
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			public void afterTextChanged(Editable s) 
			{

			}
		});

		_phoneEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				// setText below re-enters this method with the formatted text; it then equals
				// _formattedString, so formatting is skipped and the recursion stops after one
				// level.
				if(!arg0.toString().equals(_formattedString))
				{
					Log.i("FORMATTING", arg0.toString());
					_formattedString = SCUtility.formatToPhoneNumberFormat(arg0.toString());
					_phoneEditText.setText(_formattedString);
					// setText resets the cursor, so it is moved back to the end to keep typing at
					// the end of the number.
					_phoneEditText.setSelection(_formattedString.length());
					// 14 characters is the length the phone slicing in the web calls reads up to,
					// so the keyboard is hidden once that length is reached.
					if(_formattedString.length()==14)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_phoneEditText.getWindowToken(),0);
					}
				}

				// Runs for both the nested call and the outer one, using the field's current text
				// each time.
				refreshLockImagesBasedOnValidation(_phoneEditText.getText().toString(), "Phone Number", "PHONE_NUMBER");
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			public void afterTextChanged(Editable arg0)
			{
			}
		});

		// Formats whatever the phone field holds at setup with the US format type, once, before
		// any saved value is filled in.
		PhoneNumberUtils.formatNumber(_phoneEditText.getEditableText(), PhoneNumberUtils.getFormatTypeForLocale(Locale.US));


	}

	/**
	 * @description Methodwith which the unlock and lock images needs to be refreshed.
	 * @params fieldValue is the value to be checked upcon
	 * @params fieldName is the Nameoff the EditText value to be alerted to the user
	 * @params validationType is the Type of Validation to be checked upcon(EMAIL/PHONE_NUMBER).
	 * @return void
	 * @see
	 * @warning
	 */
	public void refreshLockImagesBasedOnValidation(String fieldValue, String fieldName, String validationType)
	{
		// SCUtility.ValidateFields returns an empty string for a valid value and an error message
		// otherwise.
		String msg= SCUtility.ValidateFields(fieldValue, fieldName, validationType);

		// The field is chosen by its display name, ignoring case; any other name leaves all icons
		// unchanged.
		if (fieldName.equalsIgnoreCase("Name")==true)
		{


			if (msg.equalsIgnoreCase("")==true)
			{
				// A valid value shows the lock icon and hides the unlock icon; an invalid one does
				// the reverse.
				_nameLockImageView.setVisibility(View.VISIBLE);
				_nameUnlockImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				_nameUnlockImageView.setVisibility(View.VISIBLE);
				_nameLockImageView.setVisibility(View.INVISIBLE);
			}
		}
		else if (fieldName.equalsIgnoreCase("Email")==true)
		{


			if (msg.equalsIgnoreCase("")==true)
			{
				_emailLockImageView.setVisibility(View.VISIBLE);
				_emailUnlockImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				_emailUnlockImageView.setVisibility(View.VISIBLE);
				_emailLockImageView.setVisibility(View.INVISIBLE);
			}
		}
		else if (fieldName.equalsIgnoreCase("Phone Number")==true)
		{


			if (msg.equalsIgnoreCase("")==true)
			{
				_phoneLockImageView.setVisibility(View.VISIBLE);
				_phoneUnockImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				_phoneUnockImageView.setVisibility(View.VISIBLE);
				_phoneLockImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * @description Method used to set  the lock image Parameters
	 * @params imageResource is the resource of the ImageView for which the Layout Parameters have to be Set
	 * @return void
	 * @see
	 * @warning
	 */
	public void setActiveLockImageParameters(ImageView imageResource)
	{
		// LayoutParams sizes are in pixels, so this sets a 45 by 45 pixel box regardless of screen
		// density.
		imageResource.getLayoutParams().height=45;
		imageResource.getLayoutParams().width=45;
	}

	/**
	 * @description Method used to set  the lock image Parameters
	 * @params imageResource is the resource of the ImageView for which the Layout Parameters have to be Set
	 * @return void
	 * @see
	 * @warning
	 */
	public void setInactiveLockImageParameters(ImageView imageResource)
	{
		// Sets a 26 pixel high by 22 pixel wide box, smaller than the active 45 by 45.
		imageResource.getLayoutParams().height=26;
		imageResource.getLayoutParams().width=22;
	}

	/**
	 * @description Method to call Validation for all the Fields and return the resultant error,if any
	 * @return String
	 */
	private String callValidationOfAllFields()
	{
		String msg= SCUtility.ValidateFields(_nameEditText.getText().toString(), "Name", "NAME");

		if (msg==SCUtility.getValueForKey("INVALID_NAME_MESSAGE", ""))
		{
			QBAnalytics.logEvent(getString(R.string.STEP1A_INVALID_NAME_NOTIFICATION));
		}

		// Each later field is validated only while msg is still empty; for example, with both name
		// and email invalid, only the name message is returned.
		if (msg.equalsIgnoreCase("")==true)
		{
			msg=SCUtility.ValidateFields(_emailEditText.getText().toString() , "Email", "EMAIL");
			if (msg==SCUtility.getValueForKey("INVALID_EMAIL_MESSAGE", ""))
			{
				QBAnalytics.logEvent(getString(R.string.STEP1A_INVALID_EMAIL_NOTIFICATION));
			}
		}
		if (msg.equalsIgnoreCase("")==true)
		{
			msg=   SCUtility.ValidateFields(_phoneEditText.getText().toString(), "Phone Number", "PHONE_NUMBER");

			if (msg==SCUtility.getValueForKey("INVALID_PHONENUMBER_MESSAGE", ""))
			{
				QBAnalytics.logEvent(getString(R.string.STEP1A_INVALID_PHONE_NUMBER_NOTIFICATION));
			}
		}

		return msg;
	}

	/**
	 * @description When the Device BACK button is pressed
	 * @return void 
	 * @see
	 * @warning
	 */
	public void onBackPressed() 
	{
		//log event
		QBAnalytics.logEvent(getString(R.string.STEP1A_BACK_BUTTON_PRESSED));
		// Closes this screen without any further step, returning to the activity below it.
		finish();
	}

	@Override
	public void sendContactDetailsSuccessful(String response) {
		// Opens the companies screen; this activity stays on the back stack underneath it.
		SCUtility.dismissProgressDialog(_loadingDialog);
		Intent callCompaniesIntent = new Intent(this, SCStep3CallCompaniesActivity.class);
		startActivity(callCompaniesIntent);
	}

	@Override
	public void sendContactDetailsFailed(String errorMessage) {
		//log timed event
		QBAnalytics.endTimedEvent("Companies Search Button Pressed");

		SCUtility.dismissProgressDialog(_loadingDialog);
		// A server answer equal to the configured invalid-phone message is shown as a plain OK
		// dialog with no retry offered.
		if (errorMessage.equalsIgnoreCase(SCUtility.getValueForKey("INVALID_PHONENUMBER_MESSAGE","")))
		{
			SCUtility.showDialogOk("", errorMessage, this);
		}
		else
		{
			SCUtility.dismissProgressDialog(_loadingDialog);
			// With a network the retry alert is offered; without one the raw error message is
			// shown.
			if (SCUtility.isNetworkAvailable(this) == true) 
			{
				// Retry counts 0, 1 and 2 give the Retry/Notify alert (type 1); at 3 or above the
				// Notify/Close alert (type 2) is shown.
				if (_retryCount < 3) 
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
	}

	@Override
	public void sendContactDetailsErrorUnknown(String errorMessage) {
		//log timed event
		QBAnalytics.endTimedEvent("Companies Search Button Pressed");

		SCUtility.dismissProgressDialog(_loadingDialog);
		// Same decision as in sendContactDetailsFailed, without the special case for the
		// invalid-phone message.
		if (SCUtility.isNetworkAvailable(this) == true) 
		{
			if (_retryCount < 3) 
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
	 * Type 0: Notify calls sendNotificationEmail and OK does nothing. Type 1: Notify calls
	 * callNotificationApi and Retry calls the web service again. Any other type: Close returns
	 * home and Notify calls callNotificationApi.
	 */
	private void showNotificationWebserviceAlert(final int type)
	{
		String msg1, title, positiveButtonTitle,negativeButtonTitle;

		if (type == 0) {

			msg1 ="Too few companies in that area";
			title = "Search Result";
			positiveButtonTitle ="Notify";
			negativeButtonTitle = "OK" ; 
		}
		else if (type == 1)
		{
			msg1 ="Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle ="Retry";
			positiveButtonTitle = "Notify"; 
		}
		else
		{
			msg1 ="Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle ="Notify";
			positiveButtonTitle = "Close"; 
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		.setMessage(msg1)
		.setCancelable(false)
		.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Types 1 and 2 use this message, so the not-responding event is logged when their
				// positive button is pressed, before acting on the type.
				if (msg1 == "Service Not Responding..")
				{
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_SERVICE_NOT_RESPONDING_NOTIFICATION));
				}
				if (type ==0 )
				{
					sendNotificationEmail();
				}
				else if (type ==1 )
				{
					callNotificationApi();
				}
				else if (type ==2)
				{
					// Sets the shared ready-to-quit flag before the home activity is brought
					// forward.
					QualedorApp.getSharedApplication().setReadyToQuit(true);
					Intent intent = new Intent(SCStep1aUserDetailsActivity.this, SCStep1HomeActivity.class);
					//close all the  and bring the HomeScreen to the top of the stack
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		})
		.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (type == 1)
				{
					// Counted before the retry, so the next failure's check against 3 sees this
					// attempt.
					_retryCount++;
					callComapniesWebservice();
				}
				else if (type == 2)
				{
					callNotificationApi();

				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Builds the same contact details as callComapniesWebservice, so a change to the payload must
	 * be made in both places; unlike that method it opens no progress dialog.
	 */
	private void callNotificationApi()
	{
		String _detailsPlaceHolder = SCUtility.getValueForKey("STEP2_DESCRIPTION_HELPTEXT","");

		SCWebserviceConstantDetails contactDetails = new SCWebserviceConstantDetails();

		//set name in contact details
		contactDetails.setContactName(QualedorApp.getSharedApplication().getUserInfo().getUserName());

		//set email in contact details
		contactDetails.setContactEmail(QualedorApp.getSharedApplication().getUserInfo().getEmailid());

		if (_step2Details.length()==0) 
		{
			contactDetails.setContactDescription(_detailsPlaceHolder);
		}
		else
		{
			String _detailsText = getIntent().getExtras().getString("DETAILS");
			contactDetails.setContactDescription(_detailsText);
		}

		String phone1 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(1,4);
		String phone2 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(6,9);
		String phone3 = QualedorApp.getSharedApplication().getUserInfo().getPhonenumber().substring(10,14);

		contactDetails.setContactPhoneComponent1(phone1);
		contactDetails.setContactPhoneComponent2(phone2);
		contactDetails.setContactPhoneComponent3(phone3);
		if (_step2Recording==false)
		{
			contactDetails.setServiceTimeArrayList(QualedorApp.getSharedApplication().getServiceTimeChoosed());
		}

		SCSendNotificationApi api= new SCSendNotificationApi(this);
		api.sendNotificationForStep2(2, contactDetails);
	}


	/**
	 * Empty body, so a successful notification gives the user no feedback.
	 */
	@Override
	public void sendNotificationSuccessful() {

	}

	/**
	 * Empty body, so a failed notification is also silent.
	 */
	@Override
	public void sendNotificationFailed(String errorMessage) {

	}

	/**
	 * Empty body, so the type 0 Notify button has no effect.
	 */
	public void sendNotificationEmail()
	{

	}

}
