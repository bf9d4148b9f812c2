/*
 * Collects a job description, as typed text or as a voice recording made in a separate recorder
 * screen, together with the wanted service times, and submits them with the stored user's name,
 * email and phone. Chosen times live in a list on the shared QualedorApp object as "tag=value"
 * strings. The Now, Any Time and Pick Time handlers edit that list, and onResume reads it again
 * after the calendar screen. One static AudioRecorder plays the recordings, and a Handler tick
 * moves the seek bar once a second while a playback flag is set. Submitting validates the input,
 * asks for confirmation and posts the details; failures lead to retry or notification dialogs.
 */
package com.qualedor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.api.SCGetSoundUploadStatusApi;
import com.qualedor.api.SCSendNotificationApi;
import com.qualedor.api.SCStep2SendContactDetailsApi;
import com.qualedor.api.interfaces.SCGetSoundUploadStatusApiListener;
import com.qualedor.api.interfaces.SCSendNotificationApiListener;
import com.qualedor.api.interfaces.SCStep2SendContactDetailsApiListener;
import com.qualedor.api.interfaces.swipecontrollers.SimpleGestureFilter;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCWebserviceConstantDetails;
import com.qualedor.utilities.SCUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

/**
 * Listens for the results of the three API objects it creates, so each request's outcome comes
 * back to a callback here, and listens for swipes from its gesture filter.
 */
public class SCStep2DetailsActivity extends SCBaseActivity implements
		SCStep2SendContactDetailsApiListener, SCSendNotificationApiListener,
		SCGetSoundUploadStatusApiListener,SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Request code for the user details screen; onActivityResult finishes this screen when that
	 * screen returns RESULT_CANCELED under this code.
	 */
	private static final int userdetailsNotSaved = 121;
	private TextView _step2Title;
	private String _title;
	private EditText _detailsEditText;
	private Button _detailsMicButton;
	private TextView _detailsChararcterCountTextView;
	RelativeLayout _swipeDetectLayout;
	private ImageView _detailsPlayerBackground;
	private Button _detailsPlayerButton;
	private Button _detailsDeleteButton;
	private ImageView _detailSwipeImageView;
	private SimpleGestureFilter detector;
	private ProgressDialog _loadingDialog;
	private String _detailsPlaceHolder;
	private ImageView _nowImageView;
	private ImageView _anyTimeImageView;
	private ImageView _pickTimeImageView;
	/**
	 * Together with _isAnyTimeSelected, mirrors whether the Now and Next Week entries are in the
	 * shared list; the button handlers use these flags to choose between adding and removing, and
	 * onResume derives them again.
	 */
	private boolean _isNowSelected;
	private boolean _isAnyTimeSelected;
	private String _confirmationTitle;
	private String _confirmationMessage;
	/**
	 * Copied from the app by checkUserDetailsSavedStatus in onCreate and onResume; while false,
	 * the type 3 confirmation sends the user to the user details screen instead of submitting.
	 */
	public boolean userDetailsSavedStatus;
	/**
	 * Set by onClickCallCompany when recordings stand in for the text, and passed on as the
	 * RECORDING extra.
	 */
	public boolean _recordFilePresent;



	/**
	 * Chooses the file a newly created AudioRecorder is named after: 0 for the when recording,
	 * anything else for the details recording; the player button sets it to 1.
	 */
	private int _type;

	/**
	 * Character cap for the description; onCreate reads it before initWithViews, which sizes the
	 * length filter and the counter from it.
	 */
	private int maximumChar;
	/**
	 * Number of retries taken from the failure dialog; from three on, a failure offers Close and
	 * Notify instead of Retry.
	 */
	private int _retryCount;

	/**
	 * Message of the open confirmation dialog, kept as a field so the button listeners can check
	 * at click time whether it is the call confirmation.
	 */
	private String msg = "";
	private String msg1 = "";
	/**
	 * Set when the calendar screen opens, so the next onResume re-syncs the three time buttons
	 * from the shared list; onResume then clears it.
	 */
	private boolean _goneToCalender;
	private SeekBar _detailsSeekBar;
	/**
	 * Playback length in whole seconds; it is the seek bar maximum and the point where
	 * updateProgress stops playback.
	 */
	int _seekBarMax;

	/**
	 * Static, so one player is shared by every instance of this activity; onPause releases it and
	 * sets it to null, and updateStatePlaying creates a new one on demand.
	 */
	static AudioRecorder _audioRecorder;
	/**
	 * These two flags record which player the current playback belongs to; only the details mode
	 * moves the seek bar and changes the details button images.
	 */
	boolean _isInWhenPlayerPlayingMode;
	boolean _isInDetailsPlayerPlayingMode;

	/**
	 * _isPlaying and _isPlayingLink keep the one-second tick alive; _isPaused makes
	 * AudioRecorder.play resume the existing MediaPlayer instead of building a new one.
	 */
	boolean _isPlayable, _isPlaying, _isPlayingLink, _isPaused;
	/**
	 * Most time slots the user may select: 5, unless the app constants supply
	 * EVENT_PICKER_SLOTS_LIMIT.
	 */
	private int _limit;

	private boolean _fileUploaded;
	
	/**
	 * Set to 1 when the call button is pressed; from then on callGetSoundUploadStatusApi sends no
	 * more requests.
	 */
	private int callComapanyFlag=0;


	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Becomes true after an upload status request succeeds, and then ends the polling.
	 */
	private boolean _soundStatusSuccess = false;
	
	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateProgress();
		}
	};

	/**
	 * One-second tick: each run queues a progress update and reschedules itself only while a
	 * playback flag is set, so clearing the flags or removing the callback ends the loop. For
	 * example, a play started with _isPlaying true keeps ticking until updateStateStop clears the
	 * flag.
	 */
	private Runnable onEverySecond = new Runnable() {

		public void run() {
			mHandler.post(mUpdateResults);

			if (_isPlaying || _isPlayingLink) {
				mHandler.postDelayed(onEverySecond, 1000);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step2_details);
		detector = new SimpleGestureFilter(SCStep2DetailsActivity.this,this);
		EmbeddedAgent.configureAgentWithAppID(this,
				"YOUR_APP47_APP_ID");

		_limit = 5;
		
		// Must run before initWithViews, which builds the length filter and the counter text from
		// maximumChar.
		maximumChar = getMaxCharactors();
		QBAnalytics.logEvent(getString(R.string.STEP2_SCREEN_OPENED));

		_retryCount = 0;
		initWithViews();
		// The TITLE extra is required; with no extras, getExtras() returns null and this line
		// throws.
		_title = getIntent().getExtras().getString("TITLE");
		_step2Title.setText(_title);
		setupViews();

		// Starts in text mode; onResume switches to the player if the details recording file
		// exists.
		setDetailsInPlayerMode(false);
		checkUserDetailsSavedStatus();
		// The slot limit is read from the app constants only once their list is loaded; otherwise
		// the 5 set above stays.
		if(QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList()!=null){
			_limit = SCUtility.getValueForKey("EVENT_PICKER_SLOTS_LIMIT", 5); 
		}
	}

	/**
	 * Returns 250 while the app constants are not loaded; otherwise returns DESCRIPTION_MAX_CHAR,
	 * with 500 passed as the default.
	 */
	private int getMaxCharactors() {

		int maxChar = 250;

		if(QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList()!=null){
			maxChar = SCUtility.getValueForKey(
					"DESCRIPTION_MAX_CHAR", 500);

		}
		return maxChar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled return from the user details screen closes this screen.
		if (resultCode == RESULT_CANCELED && requestCode == userdetailsNotSaved) {
			finish();
		}
	}


	/**
	 * Hides the keyboard only when the focused view is an EditText, using the window token of the
	 * details field.
	 */
	public void hideSoftKeyboard(View v) {

		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_detailsEditText.getWindowToken(), 0);
		}
	}

	private void checkUserDetailsSavedStatus() {
		if (!QualedorApp.getSharedApplication()
				.getUserDetailsSavedStatus()) {
			userDetailsSavedStatus = false;
		}else{
			userDetailsSavedStatus = true;
		}
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		updateWhenSlotTextView();

		QBAnalytics.logPageViews();

		// Player mode follows the details file on disk, so a recording made in the recorder screen
		// shows up here on return.
		setDetailsInPlayerMode(isTheRecordFileExistsForType(1));
		checkUserDetailsSavedStatus();
		// When a details recording exists, the typed text is cleared because the recording
		// replaces it, and the upload status is polled.
		if (isTheRecordFileExistsForType(1)) {
			_detailsEditText.setText("");
			callGetSoundUploadStatusApi();
		}
		// After the calendar screen: a null list resets all three buttons, a non-empty list sets
		// Now and Any Time from their exact entries, and an empty list resets all three.
		if (_goneToCalender) {

			if (QualedorApp.getSharedApplication()
					.getServiceTimeChoosed() == null) { 
				_isAnyTimeSelected = false;
				_isNowSelected = false;
				_nowImageView
						.setImageResource(R.drawable.theme2_new_theme_now_normal);
				_anyTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
				_pickTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);

			} else if (QualedorApp.getSharedApplication()
					.getServiceTimeChoosed().size() != 0) {
				_pickTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);
				// find the now button selection status and set the image state
				// accordingly
				String tagValue = _nowImageView.getTag().toString() + "=";
				tagValue = tagValue + "Now";
				if (QualedorApp.getSharedApplication()
						.getServiceTimeChoosed().contains(tagValue)) {
					_isNowSelected = true;
					_nowImageView
							.setImageResource(R.drawable.theme2_new_theme_now_selected);
				} else {
					_isNowSelected = false;
					_nowImageView
							.setImageResource(R.drawable.theme2_new_theme_now_normal);

				}
				// find the any time button selection status and set the image
				// state accordingly
				String tagValueNext = _anyTimeImageView.getTag().toString()
						+ "=";
				tagValueNext = tagValueNext + "Next Week";
				if (QualedorApp.getSharedApplication()
						.getServiceTimeChoosed().contains(tagValueNext)) {
					_isAnyTimeSelected = true;
					_anyTimeImageView.setImageResource(R.drawable.theme2_new_theme_any_time_selected);
				}else {
					_isAnyTimeSelected = false;
					_anyTimeImageView.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
				}

				// Pick Time shows as selected if any entry matches neither the Now form nor the
				// Next Week form, which means a calendar slot; one such entry is enough, so the
				// loop breaks.
				for (int i = 0; i < QualedorApp.getSharedApplication()
						.getServiceTimeChoosed().size(); i++) {
					if ((!QualedorApp.getSharedApplication()
							.getServiceTimeChoosed().get(i)
							.equalsIgnoreCase(tagValueNext))
							&& (!QualedorApp.getSharedApplication()
									.getServiceTimeChoosed().get(i)
									.equalsIgnoreCase(tagValue))) {
						_pickTimeImageView
								.setImageResource(R.drawable.theme2_new_theme_pick_up_selected);
						break;
					}
				}
			} else {
				_isAnyTimeSelected = false;
				_isNowSelected = false;
				_nowImageView
						.setImageResource(R.drawable.theme2_new_theme_now_normal);
				_anyTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
				_pickTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);
			}
			_goneToCalender = false;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stops playback and releases the shared player before the screen leaves; setting it to
		// null forces a fresh player, built for _type, on the next play. Any error here is
		// swallowed, so pausing always completes.
		try {
			_isInWhenPlayerPlayingMode = false;
			_isInDetailsPlayerPlayingMode = false;

			if (_audioRecorder != null) {
				updateStateStop();
				_isPaused = false;
				_audioRecorder.killMediaPlayer();
				_audioRecorder = null;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Type 0 checks the when recording and any other value checks the details recording; both
	 * files sit at the root of external storage.
	 */
	private boolean isTheRecordFileExistsForType(int type) {

		File file;
		if (type == 0) {
			file = new File(getFilePath("whensevarecording"));
		} else {
			file = new File(getFilePath("detailssevarecording"));
		}
		return file.exists();
	}

	/**
	 * For example, "detailssevarecording" becomes "<external storage>/detailssevarecording.aiff",
	 * while a name that already contains a dot keeps its own extension; AudioRecorder.sanitizePath
	 * applies the same rule.
	 */
	private String getFilePath(String path) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (!path.contains(".")) {
			path += ".aiff";
		}

		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ path;

	}

	private void initWithViews() {

		_step2Title = (TextView) findViewById(R.id.title_text);
		_detailsEditText = (EditText) findViewById(R.id.details_edit_text);
		_detailsMicButton = (Button) findViewById(R.id.details_micButton);
		_detailsChararcterCountTextView = (TextView) findViewById(R.id.details_charactercount_text_view); 
		_swipeDetectLayout = (RelativeLayout)findViewById(R.id.swipe__outer_layout);

		_detailsPlayerBackground = (ImageView) findViewById(R.id.details_player_bg);
		_detailsPlayerButton = (Button) findViewById(R.id.details_player_button);
		_detailsDeleteButton = (Button) findViewById(R.id.details_delete_button);
		_detailsSeekBar = (SeekBar) findViewById(R.id.details_seekBar);
		// Disabled so the user cannot drag it; progress moves only through updateProgress ticks.
		_detailsSeekBar.setEnabled(false);

		_detailSwipeImageView = (ImageView) findViewById(R.id.details_swipe_bg);
		_nowImageView = (ImageView) findViewById(R.id.nowButton);
		_anyTimeImageView = (ImageView) findViewById(R.id.anyTimeButton);
		_pickTimeImageView = (ImageView) findViewById(R.id.PickTimeButton);

		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed or pasted text at maximumChar characters, which keeps the remaining count in
		// setupViews from going below zero.
		FilterArray[0] = new InputFilter.LengthFilter(maximumChar);	
		
		_detailsEditText.setFilters(FilterArray);
		_detailsChararcterCountTextView.setText(maximumChar+" characters left");
		setPlaceHolders();

	}

	/**
	 * Reads the help text and the call confirmation strings from the app constants, passing an
	 * empty default. The help text also becomes the description sent whenever a details recording
	 * exists.
	 */
	private void setPlaceHolders() {
		_detailsPlaceHolder =SCUtility.getValueForKey(
				"STEP2_DESCRIPTION_HELPTEXT", "");
		_confirmationTitle = SCUtility.getValueForKey("CALL_CONFIRM_MESSAGE1",
				"");
		_confirmationMessage = SCUtility.getValueForKey("CALL_CONFIRM_MESSAGE2",
				"");

		_detailsEditText.setHint(_detailsPlaceHolder);

	}

	private void updateWhenSlotTextView() {
		String whenString = "";
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {
			for (int i = 0; i < QualedorApp.getSharedApplication()
					.getServiceTimeChoosed().size(); i++) {
				String presentComponent = QualedorApp.getSharedApplication()
						.getServiceTimeChoosed().get(i);
				// Entries are classified by substring as Now, Week or Month; anything else is
				// parsed as a dated slot.
				if (presentComponent.contains("Now")) {
					whenString = whenString.concat(" Now, ");

				} else if (presentComponent.contains("Week")) {
					whenString = whenString.concat(" Next Week, ");

				} else if (presentComponent.contains("Month")) {
					whenString = whenString.concat(" Next Month, ");

				} else {
					// EEEE formats the full weekday name in the default locale.
					SimpleDateFormat dayformatter = new SimpleDateFormat(
							"EEEE");
					// A dated slot looks like "<box tag>=<year>-<month>-<day>", and one with fewer
					// than three date parts is skipped. The month is 1-based in the text while
					// Calendar months are 0-based, hence the -1, so month text 3 sets Calendar
					// month 2.
					String[] mainComponentsArray = presentComponent.split("\\=");
					String[] timeComponentsArray;
					if (mainComponentsArray.length > 1) {
						timeComponentsArray = mainComponentsArray[1].split("\\-");
						if (timeComponentsArray.length > 2) {
							Calendar calendar = Calendar.getInstance();
							calendar.set(Integer.parseInt(timeComponentsArray[0]), Integer.parseInt(timeComponentsArray[1])-1, Integer.parseInt(timeComponentsArray[2]));
							Log.i("TIME", calendar.getTime().toLocaleString());
							Log.i("MONTH", "String "+timeComponentsArray[1]+ "Int "+(Integer.parseInt(timeComponentsArray[1])));
							String dayOfTheWeek = dayformatter.format(calendar.getTime());
							
							// The box prefix picks the part of the day: box1 adds Morning, box2
							// Afternoon and box3 Evening; any other prefix leaves just the
							// weekday.
							if (mainComponentsArray[0].startsWith("box1")) {
								dayOfTheWeek = dayOfTheWeek.concat(" Morning");

							} else if (mainComponentsArray[0].startsWith("box2")) {

								dayOfTheWeek = dayOfTheWeek.concat(" Afternoon");

							} else if (mainComponentsArray[0].startsWith("box3")) {

								dayOfTheWeek = dayOfTheWeek.concat(" Evening");

							}
							whenString = whenString.concat(" "+dayOfTheWeek + ", ");

						}

					}
				}
			}
		} else {
			// With no list at all, the three time buttons are reset to their unselected images.
			_nowImageView.setImageResource(R.drawable.theme2_new_theme_now_normal);
			_anyTimeImageView.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
			_pickTimeImageView.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);
		}
		
	}

	/**
	 * Logs the delete event for both types; a missing file is left alone, and the result of
	 * delete() is not checked.
	 */
	public void deleteSoundFile(int type) {
		File file;
		QBAnalytics
		.logEvent(getString(R.string.STEP2_DELETE_RECORDING_BUTTON_PRESSED));
		if (type == 0) {

			file = new File(getFilePath("whensevarecording"));
		} else {
			
			file = new File(getFilePath("detailssevarecording"));
		}

		if (file.exists())
			file.delete();
	}

	public void callDeleteConfiramtionOfSoundFileForType(final int type) {

		String title,positiveButtonTitle,negativeButtonTitle;
		
		// When user details are not saved, this dialog replaces the call confirmation (type 3). It
		// sends the title, typed text and recording flag to the user details screen.
		if(!userDetailsSavedStatus && type == 3){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Seva Call").setMessage("Looks like we forgot something")
			.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {


					Intent myInfoIntent = new Intent(
								SCStep2DetailsActivity.this,
								SCStep1aUserDetailsActivity.class);
					myInfoIntent.putExtra("TITLE", _title);
					myInfoIntent.putExtra("DETAILS", _detailsEditText.getText()
								.toString());
					myInfoIntent.putExtra("RECORDING",
								_recordFilePresent);
					myInfoIntent.putExtra("DETAILSSAVEDSTATUS",
							userDetailsSavedStatus);
						
					startActivityForResult(myInfoIntent, userdetailsNotSaved);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// In the delete dialogs the positive button is labelled Cancel and the negative one
			// OK, so the negative button performs the deletion. Any type other than 0 or 1 turns
			// the dialog into the call confirmation, where YES submits.
			title = SCUtility.getValueForKey("RECORDING_DELETE_TITLE", "");
			negativeButtonTitle = "OK";
			positiveButtonTitle = "Cancel";

			if (type == 0) {
				msg = SCUtility.getValueForKey("RECORDING_DELETE_MESSAGE", "");
			} else if (type == 1) {
				msg = SCUtility.getValueForKey("RECORDING_DELETE_MESSAGE", "");
			} else
				{
				msg = _confirmationMessage;
				title = _confirmationTitle;
				negativeButtonTitle = "NO";
				positiveButtonTitle = "YES";
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title).setMessage(msg)
			.setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					// Compares references: true when the else branch above stored
					// _confirmationMessage itself into msg.
					if (msg == _confirmationMessage) {

							QBAnalytics
									.logEvent(QualedorApp
											.getSharedApplication()
											.getApplicationContext()
											.getResources()
											.getString(
													R.string.STEP2_CONFIRM_NOTIFICATION_YES));
					}
					else{
							QBAnalytics
								.logEvent(QualedorApp
										.getSharedApplication()
										.getApplicationContext()
										.getResources()
										.getString(
												R.string.STEP2_DELETE_NOTIFICATION_OK));
					}

					// Only the call confirmation submits; in the delete dialogs the positive
					// button just logs.
					if (type == 3) {
						callComapniesWebservice();
					}

				}
			}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					if(msg == _confirmationMessage){
							
						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_CONFIRM_NOTIFICATION_NO));
						} else{
							
						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_DELETE_NOTIFICATION_CANCEL));
						}
					if (type == 0) {
						deleteSoundFile(0);
						} else if (type == 1) {
						deleteSoundFile(1);
						// After the details file is deleted, the file check returns false and the
						// screen falls back to text mode.
						setDetailsInPlayerMode(isTheRecordFileExistsForType(1));
					}

				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	public void callComapniesWebservice() {
		QBAnalytics.logTimedEvent("Companies Search Button Pressed");
		// The progress dialog is skipped while the activity is finishing; the result callbacks
		// dismiss whatever _loadingDialog holds.
		if (!isFinishing()) {
			_loadingDialog = SCUtility.showProgressDialog(this);
		}

		SCWebserviceConstantDetails contactDetails = new SCWebserviceConstantDetails();
		contactDetails.setContactName(QualedorApp.getSharedApplication()
				.getUserInfo().getUserName());
		contactDetails.setContactEmail(QualedorApp.getSharedApplication()
				.getUserInfo().getEmailid());
		// With a details recording, the help text is sent as the description instead of the typed
		// text, which onResume has cleared.
		if (isTheRecordFileExistsForType(1)) {
			contactDetails.setContactDescription(_detailsPlaceHolder);
		} else {
			contactDetails.setContactDescription(_detailsEditText.getText()
					.toString());
		}
		// Takes slices of the stored phone number at fixed positions: for a 14-character value
		// like "(555) 123-4567" they give 555, 123 and 4567. A shorter value makes substring
		// throw.
		String phone1 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(1, 4);
		String phone2 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(6, 9);
		String phone3 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(10, 14);
		contactDetails.setContactPhoneComponent1(phone1);
		contactDetails.setContactPhoneComponent2(phone2);
		contactDetails.setContactPhoneComponent3(phone3);
		// Time slots are sent only when there is no when recording.
		if (!isTheRecordFileExistsForType(0)) {

			contactDetails.setServiceTimeArrayList(QualedorApp
					.getSharedApplication().getServiceTimeChoosed());
		}
		SCStep2SendContactDetailsApi api = new SCStep2SendContactDetailsApi(
				this);
		// The outcome arrives in sendContactDetailsSuccessful, sendContactDetailsFailed or
		// sendContactDetailsErrorUnknown.
		api.callCompaniesWithDetails(contactDetails);

	}

	private void setupViews() {


		_detailsDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops playback before asking to delete: updateStatePlaying makes sure a player
				// exists (creating and starting one if needed), updateStateStop stops it, resets
				// progress and drops the tick, and reset() returns the MediaPlayer to idle.
				_isPlaying = false;
				_isPaused = false;
				updateStatePlaying();
				updateStateStop();

				_detailsPlayerButton
						.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
				if (_audioRecorder != null) {
					if (_audioRecorder.player != null) {
						_audioRecorder.player.reset();
					}
				}
				callDeleteConfiramtionOfSoundFileForType(1);
			}
		});


		_detailsPlayerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Coming from the when player, that playback is stopped and the seek bar reset; in
				// both branches control passes to the details player.
				if (_isInWhenPlayerPlayingMode) {

					_isPlaying = false;
					_isPaused = false;
					if (_audioRecorder != null) {
						try {
							_audioRecorder.stopPlayback();
							_isPlaying = false;
							resetProgressBar();

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					_isInWhenPlayerPlayingMode = false;
					_isInDetailsPlayerPlayingMode = true;
				} else {

					_isInWhenPlayerPlayingMode = false;
					_isInDetailsPlayerPlayingMode = true;

				}
				// Makes a newly created AudioRecorder use the details file.
				_type = 1;
				// Three cases: while playing it pauses and stops the tick; while paused it
				// resumes; otherwise it starts fresh with _isPlaying true, so the tick keeps
				// rescheduling.
				if (_isPlaying) {

					_isPlaying = false;
					_isPaused = true;
					mHandler.removeCallbacks(onEverySecond);
					QBAnalytics.endTimedEvent("Detail Voice Playing Event");

					if (_audioRecorder != null)
						_audioRecorder.player.pause();

					QBAnalytics.logEvent(QualedorApp.getSharedApplication()
							.getApplicationContext().getResources()
							.getString(R.string.STEP2_PAUSE_RECORDING_BUTTON_PRESSED));
					_detailsPlayerButton
							.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
					_isInDetailsPlayerPlayingMode = true;

				} else {
					_isInDetailsPlayerPlayingMode = true;
					// Resume: player.start() runs here, then updateStatePlaying calls play(),
					// whose paused branch starts the player again, clears _isPaused, sets
					// _isPlaying and restarts the tick.
					if (_isPaused) {
						QBAnalytics.logTimedEvent("Detail Voice Playing Event");

						if (_audioRecorder != null && _audioRecorder.player != null) {
							QBAnalytics
									.logEvent(QualedorApp
											.getSharedApplication()
											.getApplicationContext()
											.getResources()
											.getString(
													R.string.STEP2_PLAY_RECORDING_BUTTON_PRESSED));
							_audioRecorder.player.start();
							_detailsPlayerButton
									.setBackgroundResource(R.drawable.theme2_new_theme_pause_button);
						}
						updateStatePlaying();
					} else {
						_isPaused = false;
						_isPlaying = true;
						updateStatePlaying();

					}

				}
			}
		});
		_detailsEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Logs on every text change, including each keystroke.
				QBAnalytics.logEvent(QualedorApp.getSharedApplication()
						.getApplicationContext().getResources()
						.getString(R.string.STEP2_TEXT_DETAILS_PROVIDED));

				// Remaining count; for example, with a 500-character limit and 120 characters
				// typed, the label reads 380 characters left.
				int characterCount = maximumChar - s.toString().length();
				

				
				_detailsChararcterCountTextView.setText(characterCount+" characters left");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	public void onClickPickTimeButton(View v) {
		
		QBAnalytics.logEvent(getString(R.string.STEP2_PICKTIME_BUTTON_PRESSED));
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {
			ArrayList<String> selectedItemsArray = QualedorApp
					.getSharedApplication().getServiceTimeChoosed();
			
				// The Next Week entry is dropped and the Any Time button cleared before the
				// calendar opens, the same exclusion the Now button applies.
				String anyTimetagValue = _anyTimeImageView.getTag().toString()
					+ "=";
				anyTimetagValue = anyTimetagValue + "Next Week";
				if (selectedItemsArray.contains(anyTimetagValue)) {
					selectedItemsArray.remove(anyTimetagValue);

					_anyTimeImageView
							.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
					_isAnyTimeSelected = false;
				}
				QualedorApp
						.getSharedApplication()
						.setServiceTimeChoosed(
								selectedItemsArray);
		}
		// Makes onResume re-sync the buttons with whatever the calendar screen left in the list.
		_goneToCalender = true;

		Intent calenderIntent = new Intent(this,
				SCCalenderSelectTimeSlotActivity.class);
		startActivity(calenderIntent);
	}

	


	public void onClickNowButton(View v) {

		String tagValue = v.getTag().toString() + "=";
		tagValue = tagValue + "Now";

		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {

			ArrayList<String> selectedItemsArray = QualedorApp
					.getSharedApplication().getServiceTimeChoosed();

			// Not yet selected: adds "<tag>=Now" if fewer than _limit entries exist, dropping any
			// Next Week entry. For example, with a limit of 5 and 5 entries the max message
			// appears and nothing changes, even if one of the entries is Next Week, because the
			// count is checked first.
			if (!_isNowSelected) {
				QBAnalytics.logEvent(getString(R.string.STEP2_NOW_BUTTON_SELECTED));
				

				if (selectedItemsArray.size() < _limit) {

					String anyTimetagValue = _anyTimeImageView.getTag()
							.toString()
							+ "=";
					anyTimetagValue = anyTimetagValue + "Next Week";
					if (selectedItemsArray.contains(anyTimetagValue)) {
						selectedItemsArray.remove(anyTimetagValue);

						_anyTimeImageView
								.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
						_isAnyTimeSelected = false;
					}
					selectedItemsArray.add(tagValue);
					((ImageView) v)
							.setImageResource(R.drawable.theme2_new_theme_now_selected);
					_isNowSelected = true;

				} else {
					SCUtility.showDialogOk("", getMaxmessage(), this);
				}
			} else {
				// Already selected: removes only the Now entry.
				_isNowSelected = false;
				QBAnalytics.logEvent(getString(R.string.STEP2_NOW_BUTTON_DESELECTED));
				selectedItemsArray.remove(tagValue);
				((ImageView) v)
						.setImageResource(R.drawable.theme2_new_theme_now_normal);
			}
			QualedorApp.getSharedApplication().setServiceTimeChoosed(
					selectedItemsArray);
		} else {

			// With no list yet, a new one is created that holds only the Now entry.
			ArrayList<String> selectedItemsArray = new ArrayList<String>();
			selectedItemsArray.add(tagValue);
			_isNowSelected = true;
			((ImageView) v)
					.setImageResource(R.drawable.theme2_new_theme_now_selected);
			QualedorApp.getSharedApplication().setServiceTimeChoosed(
					selectedItemsArray);
		}

		
		// A list left empty resets all three buttons, Pick Time included.
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {
			if (QualedorApp.getSharedApplication().getServiceTimeChoosed()
					.size() == 0) {
				
				// reset the value
				_isAnyTimeSelected = false;
				_isNowSelected = false;
				_nowImageView
						.setImageResource(R.drawable.theme2_new_theme_now_normal);
				_anyTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
				_pickTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);
			}

		} else {
			// reset the value
			_isAnyTimeSelected = false;
			_isNowSelected = false;
			_nowImageView
					.setImageResource(R.drawable.theme2_new_theme_now_normal);
			_anyTimeImageView
					.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
			_pickTimeImageView
					.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);

		}
	}

	

	/**
	 * Returns null while the app constants are not loaded, so the max dialog is then given a null
	 * message.
	 */
	private String getMaxmessage() {
		
		String maxMessage = null;
		if(QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList()!=null){
		
			if (SCUtility.getValueForKey("EVENT_MAX_MESSAGE", "") != null) {
				maxMessage = SCUtility.getValueForKey("EVENT_MAX_MESSAGE", "");
			}

		}

		return maxMessage;

	}

	public void onClickAnyTimeButton(View v) {

		QBAnalytics.logEvent("AnyTime timeslot tapped");

		String tagValue = v.getTag().toString() + "=";
		tagValue = tagValue + "Next Week";

		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {
			ArrayList<String> selectedItemsArray = QualedorApp
					.getSharedApplication().getServiceTimeChoosed();
			
			if (!_isAnyTimeSelected) {

				QBAnalytics.logEvent(getString(R.string.STEP2_ANYTIME_BUTTON_SELECTED));
				// removeAll on the list itself empties it, so Any Time replaces every other slot,
				// calendar ones included. The size check that follows then passes for any positive
				// _limit.
				selectedItemsArray.removeAll(selectedItemsArray);

				if (selectedItemsArray.size() < _limit) {

					_nowImageView
							.setImageResource(R.drawable.theme2_new_theme_now_normal);
					_pickTimeImageView
							.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);
					_isNowSelected = false;
					selectedItemsArray.add(tagValue);
					((ImageView) v)
							.setImageResource(R.drawable.theme2_new_theme_any_time_selected);
					_isAnyTimeSelected = true;
				} else {
					SCUtility.showDialogOk("", getMaxmessage(), this);
				}

			} else {
				
				QBAnalytics.logEvent(getString(R.string.STEP2_ANYTIME_BUTTON_DESELECTED));
				_isAnyTimeSelected = false;
				// Deselecting removes only the Next Week entry.
				selectedItemsArray.remove(tagValue);
				((ImageView) v)
						.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
			}
				QualedorApp
						.getSharedApplication()
						.setServiceTimeChoosed(
								selectedItemsArray);
		} else {
			ArrayList<String> selectedItemsArray = new ArrayList<String>();
			_isAnyTimeSelected = true;
			selectedItemsArray.add(tagValue);
			((ImageView) v)
					.setImageResource(R.drawable.theme2_new_theme_any_time_selected);
				QualedorApp.getSharedApplication().setServiceTimeChoosed(
				selectedItemsArray);
		}

		
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() != null) {
			if (QualedorApp.getSharedApplication().getServiceTimeChoosed()
					.size() == 0) {

				// reset the value
				_isAnyTimeSelected = false;
				_isNowSelected = false;
				_nowImageView
						.setImageResource(R.drawable.theme2_new_theme_now_normal);
				_anyTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
				_pickTimeImageView
						.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);

			}

		} else {
			// reset the value
			_isAnyTimeSelected = false;
			_isNowSelected = false;
			_nowImageView
					.setImageResource(R.drawable.theme2_new_theme_now_normal);
			_anyTimeImageView
					.setImageResource(R.drawable.theme2_new_theme_any_time_normal);
			_pickTimeImageView
					.setImageResource(R.drawable.theme2_new_theme_pick_up_normal);

		}
	
	}
	

	/****************************************************************************************************
	 * Function Name: onClickWhenMicButton 
	 * Purpose: onClickWhenMicButton This function is called when the when mic
	 * button is clicked.
	 ****************************************************************************************************/
	public void onClickWhenMicButton(View v) {

		Intent whenRecorderIntent = new Intent(this,
				SCSoundRecorderActivity.class);
		// Type 0 marks the when recording; isTheRecordFileExistsForType uses the same numbering.
		whenRecorderIntent.putExtra("type", 0);
		whenRecorderIntent.putExtra("title", "When Recording?");

		startActivity(whenRecorderIntent);

	}

	/****************************************************************************************************
	 * Function Name: onClickDetailsMicButton 
	 * Purpose: onClickDetailsMicButton This function is called when the details
	 *          mic button is clicked.
	 ****************************************************************************************************/
	public void onClickDetailsMicButton(View v) {

		QBAnalytics.logEvent("Detail Mic Button Presseed");

		Intent whenRecorderIntent = new Intent(this,
				SCSoundRecorderActivity.class);
		// Type 1 marks the details recording, the one this screen plays back.
		whenRecorderIntent.putExtra("type", 1);
		whenRecorderIntent.putExtra("title", "Details Recording?");

		startActivity(whenRecorderIntent);

	}

	/****************************************************************************************************
	 * Function Name: onClickCallCompany 
	 * Purpose: onClickCallCompany This function is called when the call
	 *          company button is clicked.
	 ****************************************************************************************************/
	public void onClickCallCompany(View v) {

		QBAnalytics
				.logEvent(getString(R.string.STEP2_CALL_COMPANIES_BUTTON_PRESSED));

		// The text counts as a valid description when it splits into at least 7 pieces on single
		// spaces after trimming. For example, "fix my sink" gives 3 and fails; runs of spaces add
		// empty pieces that also count, and an empty field gives one piece.
		String[] maxCharacterArray = _detailsEditText.getText().toString()
				.trim().split(" ");

		boolean isAValidDetail = false;

		if (maxCharacterArray.length >= 7) {

			isAValidDetail = true;
		}

		// No slots: the invalid time message is shown, replaced by the too short message when the
		// text is also too short and no details recording exists.
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed() == null
				|| QualedorApp.getSharedApplication().getServiceTimeChoosed()
						.size() < 1) {
			String message = "";

			if (SCUtility.getValueForKey("INVALID_TIME_MESSAGE", "") != null) {

				QBAnalytics.logEvent(getString(R.string.STEP2_INVALID_TIME_NOTIFICATION));

				message = SCUtility.getValueForKey("INVALID_TIME_MESSAGE", "");
			}

			if (!isAValidDetail && !isTheRecordFileExistsForType(1)) {
				if (SCUtility.getValueForKey("DESCRIPTION_TOO_SHORT", "") != null) {

					QBAnalytics.logEvent(getString(R.string.STEP2_DETAILS_TOO_SHORT_NOTIFICATION));

					message = SCUtility.getValueForKey("DESCRIPTION_TOO_SHORT",
							"");
				}
			}

			SCUtility.showDialogOk("", message, this);
		} else if (QualedorApp.getSharedApplication().getServiceTimeChoosed()
				.size() > 0
				&& isAValidDetail) {

			/*************************************************************************
			 * To Stop the music when the call companies btn is hit
			 */

			try {
				// Slots and valid text: playback is stopped before the call confirmation, and any
				// error while stopping is ignored.
				_isInWhenPlayerPlayingMode = false;
				_isInDetailsPlayerPlayingMode = false;
				if (_audioRecorder != null) {
					_audioRecorder.stopPlayback();
					resetProgressBar();
				}
			} catch (Exception e) {
			}

			/************************************************************************/

			callDeleteConfiramtionOfSoundFileForType(3);
		} else if (isTheRecordFileExistsForType(0) && isTheRecordFileExistsForType(1)) {
			
			// Slots are present here but the text is too short; both recordings stand in for it,
			// and the flag travels to the user details screen.
			_recordFilePresent = true;		
			callDeleteConfiramtionOfSoundFileForType(3);	
		}else if(isTheRecordFileExistsForType(0) && isAValidDetail){

			_recordFilePresent = true;

			callDeleteConfiramtionOfSoundFileForType(3);
		}else if (isTheRecordFileExistsForType(1)
				&& QualedorApp.getSharedApplication()
						.getServiceTimeChoosed().size() > 0) {

			// A details recording replaces the text requirement once slots exist.
			callDeleteConfiramtionOfSoundFileForType(3);

		} else {

			String message = "";

			// Otherwise the message names what is missing: short text first, else the time.
			if (!isAValidDetail) {
				if (SCUtility.getValueForKey("DESCRIPTION_TOO_SHORT", "") != null) {
					message = SCUtility.getValueForKey("DESCRIPTION_TOO_SHORT",
							"");
				}
			} else {

				message = SCUtility.getValueForKey("INVALID_TIME_MESSAGE", "");

			}
			SCUtility.showDialogOk("", message, this);
		}
		
		// Logs the recording duration in milliseconds for analytics and in seconds in the log
		// line, or null when no player exists.
		if (_audioRecorder != null) {
			QBAnalytics.logEvent(getString(R.string.STEP2_RECORDER_PLAY_DETAILS) + " : "
					+ Integer.toString(_audioRecorder.getDuration()));
			Log.e("Audiiooo Duration",getString(R.string.STEP2_RECORDER_PLAY_DETAILS) + " : "
					+ Integer.toString(_audioRecorder.getDuration()/1000));
		} else if (_audioRecorder == null) {
			QBAnalytics.logEvent(getString(R.string.STEP2_RECORDER_PLAY_DETAILS) + " : "
					+ "null");
			Log.e("Audiiooo Duration",getString(R.string.STEP2_RECORDER_PLAY_DETAILS) + " : "
					+ "null");

		}
		
		// Set whichever branch ran, even after a validation message; it ends the upload status
		// polling.
		callComapanyFlag=1;
		

	}



	/****************************************************************************************************
	 * Function Name: setDetailsInPlayerMode Purpose: setDetailsInPlayerMode
	 * This function is used for set Player controls on the screen. If 'isPlayer'
	 * is true, then the player is shown. Else, the text & mic is shown.
	 ****************************************************************************************************/
	private void setDetailsInPlayerMode(boolean isPlayerMode) {
		
		int playerModeStatus, detailsModeStatus;
		if (isPlayerMode) {
			playerModeStatus = View.VISIBLE;
			detailsModeStatus = View.INVISIBLE;

		} else {
			playerModeStatus = View.INVISIBLE;
			detailsModeStatus = View.VISIBLE;
		}
		_detailsEditText.setVisibility(detailsModeStatus);
		_detailsMicButton.setVisibility(detailsModeStatus);
		_detailsChararcterCountTextView.setVisibility(detailsModeStatus);

		_detailsPlayerBackground.setVisibility(playerModeStatus);
		_detailsPlayerButton.setVisibility(playerModeStatus);
		// The delete button stays hidden in both modes; in player mode a swipe swaps it with the
		// play button.
		_detailsDeleteButton.setVisibility(View.INVISIBLE);
		resetProgressBar();
		_detailsSeekBar.setVisibility(playerModeStatus);
		_detailSwipeImageView.setVisibility(playerModeStatus);

	}

	@Override
	public void sendContactDetailsSuccessful(String responseString) {
		SCUtility.dismissProgressDialog(_loadingDialog);
		Intent callCompaniesIntent = new Intent(this,
				SCStep3CallCompaniesActivity.class);
		startActivity(callCompaniesIntent);

	}

	@Override
	public void sendContactDetailsFailed(final String errorMessage) {
		QBAnalytics.endTimedEvent("Companies Search Button Pressed");
		SCUtility.dismissProgressDialog(_loadingDialog);
		// An invalid phone number message is shown as it is, with no retry. Other errors offer
		// Retry while _retryCount is below 3; after three retries _retryCount is 3 and the dialog
		// offers Close and Notify. With no network the raw message is shown.
		if (errorMessage.equalsIgnoreCase(SCUtility.getValueForKey("INVALID_PHONENUMBER_MESSAGE", ""))) {
			SCUtility.showDialogOk("", errorMessage, this);
		} else {
			SCUtility.dismissProgressDialog(_loadingDialog);
			if (SCUtility.isNetworkAvailable(this)) {
				if (_retryCount < 3) {
					showNotificationWebserviceAlert(1);
				} else {
					showNotificationWebserviceAlert(2);
				}
			} else {
				SCUtility.showDialogOk("", errorMessage, this);
			}
		}

	}

	/**
	 * Same retry logic as sendContactDetailsFailed, without the phone number check.
	 */
	@Override
	public void sendContactDetailsErrorUnknown(final String errorMessage) {
		QBAnalytics.endTimedEvent("Companies Search Button Pressed");
		SCUtility.dismissProgressDialog(_loadingDialog);
		if (SCUtility.isNetworkAvailable(this)) {
			if (_retryCount < 3) {
				showNotificationWebserviceAlert(1);
			} else {
				showNotificationWebserviceAlert(2);
			}
		} else {
			SCUtility.showDialogOk("", errorMessage, this);
		}

	}

	public void getConstantsSuccessful() {

	}

	public void getConstantsFailed(String errorMessage) {

	}

	/**
	 * No action is taken on notification results.
	 */
	@Override
	public void sendNotificationSuccessful() {
		

	}

	@Override
	public void sendNotificationFailed(String errorMessage) {
	

	}

	/**
	 * Runs once per tick, and the seek bar counts whole seconds. For example, a 12.4 s recording
	 * gives _seekBarMax 12, so progress climbs to 12 and the tick after that restores the play
	 * image and stops playback.
	 */
	private void updateProgress() {

		if (_isInDetailsPlayerPlayingMode) {
			final int progress = _detailsSeekBar.getProgress();

			if (progress < _seekBarMax) {

				_detailsSeekBar.setProgress(progress + 1);
			} else {
				_detailsPlayerButton
						.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
				updateStateStop();

			}

		}
	}

	/****************************************************************************************************
	 * Function Name: resetProgressBar 
	 * Purpose: resetProgressBar This function is used for reset the progress bar.
	 ****************************************************************************************************/
	private void resetProgressBar() {
		_detailsSeekBar.setProgress(0);

	}

	/****************************************************************************************************
	 * Function Name: updateStateStop 
	 * Purpose: updateStateStop This function is stop playing the
	 * recording. And remove the postCallbacks.
	 ****************************************************************************************************/
	private void updateStateStop() {

		// Clearing both flags stops onEverySecond from rescheduling, and removeCallbacks drops a
		// tick that is already queued.
		_isPlaying = false;
		_isPlayingLink = false;
		mHandler.removeCallbacks(onEverySecond);
		try {

			if (_audioRecorder != null) {

				// stopPlayback acts only while the MediaPlayer is playing.
				_audioRecorder.stopPlayback();
				resetProgressBar();
				_isPlayable = true;
			}

			resetProgressBar();
		} catch (Exception e) {

			Log.i("SCSoundRecorderActivity ERR ", "", e);
		}

	}

	/****************************************************************************************************
	 * Function Name: updateStatePlaying 
	 * Purpose: updateStatePlaying This function is playing the
	 * recording.
	 ****************************************************************************************************/
	private void updateStatePlaying() {

		try {
			// Creates the shared player for _type when none exists; that name is stored as path,
			// but play() picks its file from _isInDetailsPlayerPlayingMode.
			if (_audioRecorder == null) {
				if (_type == 0) {

					_audioRecorder = new AudioRecorder("whensevarecording");

				} else {
					_audioRecorder = new AudioRecorder("detailssevarecording");
				}
			}

			// While a link or byte array plays, play() is skipped, so when playAudio calls this
			// method it only makes sure the player exists.
			if (!_isPlayingLink) {
				if (_isInDetailsPlayerPlayingMode) {

					_detailsPlayerButton
							.setBackgroundResource(R.drawable.theme2_new_theme_pause_button);

				}
				_audioRecorder.play();

			} 
			
		} catch (Exception e) {

			// On any failure _isPlaying is cleared, which ends the tick on its next run.
			SCUtility.showToast("Unable to play ", this);
			_isPlaying = false;
		}

	}

	/**
	 * Type 0: Notify calls sendNotificationEmail and OK just closes. Type 1: Notify sends the
	 * notification and Retry increments _retryCount and submits again. Any other type: Close marks
	 * the app ready to quit and returns to the home screen, clearing the activities above it,
	 * while Notify sends the notification.
	 */
	private void showNotificationWebserviceAlert(final int type) {

		String title, positiveButtonTitle, negativeButtonTitle;

		if (type == 0) {

			msg1 = "Too few companies in that area";
			title = "Search Result";
			positiveButtonTitle = "Notify";
			negativeButtonTitle = "OK";

		} else if (type == 1) {
			msg1 = "Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle = "Retry";
			positiveButtonTitle = "Notify";
		} else {
			msg1 = "Service Not Responding..";
			title = "Search Result";
			negativeButtonTitle = "Notify";
			positiveButtonTitle = "Close";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg1).setCancelable(false)
				.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Identical string literals are interned in Java, so this reference check
						// is true for types 1 and 2, which both assign that same literal.
						if (msg1 == "Service Not Responding..") {
							QBAnalytics
									.logEvent(
											QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_SERVICE_NOT_RESPONDING_NOTIFICATION));	
						}
						if (type == 0) {

							sendNotificationEmail();
						} else if (type == 1) {

							callNotificationApi();
						} else if (type == 2) {
							QualedorApp.getSharedApplication().setReadyToQuit(
									true);
							Intent intent = new Intent(SCStep2DetailsActivity.this,
									SCStep1HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (type == 1) {
							_retryCount++;
							callComapniesWebservice();

						} else if (type == 2) {

							callNotificationApi();
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Builds the same payload as callComapniesWebservice, with the same phone slicing and the same
	 * rules for the description and the slots; sendNotificationSuccessful and
	 * sendNotificationFailed receive the result.
	 */
	private void callNotificationApi() {
		SCWebserviceConstantDetails contactDetails = new SCWebserviceConstantDetails();
		contactDetails.setContactName(QualedorApp.getSharedApplication()
				.getUserInfo().getUserName());
		contactDetails.setContactEmail(QualedorApp.getSharedApplication()
				.getUserInfo().getEmailid());
		if (isTheRecordFileExistsForType(1)) {
			contactDetails.setContactDescription(_detailsPlaceHolder);
		} else {
			contactDetails.setContactDescription(_detailsEditText.getText()
					.toString());
		}
		String phone1 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(1, 4);
		String phone2 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(6, 9);
		String phone3 = QualedorApp.getSharedApplication().getUserInfo()
				.getPhonenumber().substring(10, 14);
		contactDetails.setContactPhoneComponent1(phone1);
		contactDetails.setContactPhoneComponent2(phone2);
		contactDetails.setContactPhoneComponent3(phone3);
		if (!isTheRecordFileExistsForType(0)) {

			contactDetails.setServiceTimeArrayList(QualedorApp
					.getSharedApplication().getServiceTimeChoosed());
		}

		SCSendNotificationApi api = new SCSendNotificationApi(this);
		api.sendNotificationForStep2(2, contactDetails);
	}

	public void sendNotificationEmail() {
	}

	/**
	 * The Class AudioRecorder.
	 */
	public class AudioRecorder {
		/**
		 * Created by play or playAudio; killMediaPlayer releases it but keeps the reference.
		 */
		MediaPlayer player;
		/**
		 * Absolute path from sanitizePath; getVoiceData reads this file.
		 */
		final String path;

		public AudioRecorder(final String path) {
			this.path = sanitizePath(path);
		}

		/**
		 * Same rule as the activity's getFilePath: add a leading slash, append .aiff when there is
		 * no dot, and place the name under external storage.
		 */
		private String sanitizePath(String path) {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			if (!path.contains(".")) {
				path += ".aiff";
			}
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath() + path;
		}

		public String recordPath() {
			return path;
		}

		/**
		 * Gets the current time.
		 * 
		 * @return the current time
		 */
		public int getCurrentTime() {

			// This reads the activity's _isPlaying field, not isPlaying() below.
			if (_isPlaying) {
				// MediaPlayer reports milliseconds, so dividing by 1000 gives whole seconds.
				return player.getCurrentPosition() / 1000;
			} else {
				return 0;
			}
		}

		/**
		 * Gets the duration.
		 * 
		 * @return the duration
		 */
		public int getDuration() {
			// Milliseconds, or 0 when there is no player.
			return player != null ? player.getDuration() : 0;
		}

		/**
		 * Play.
		 * 
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		public void play() throws IOException {

			try {
				// Fresh start: any old player is released and a new one is prepared from the
				// details or the when file, depending on the mode flag. Paused: the existing
				// player resumes, and the flags and the tick are restored.
				if (!_isPaused) {

					killMediaPlayer();

					player = new MediaPlayer();
					MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Releases the player when the file ends; updateProgress handles the
							// UI stop at the seek bar maximum.
							mp.release();
						}
					};

					player.setOnCompletionListener(listener);

					if (_isInDetailsPlayerPlayingMode) {
						player.setDataSource(sanitizePath("detailssevarecording"));
					} else {

						player.setDataSource(sanitizePath("whensevarecording"));
					}

					player.prepare();
					resetProgressBar();

					// Reads through the static _audioRecorder, which is this object when play is
					// reached via updateStatePlaying, and converts milliseconds to seconds.
					_seekBarMax = _audioRecorder.getDuration() / 1000;// seconds
					

					if (_isInDetailsPlayerPlayingMode) {

						_detailsSeekBar.setMax(_seekBarMax);
					}

					player.start();
		
					// Starts the one-second ticks; they go on only if a caller has set _isPlaying.
					mHandler.post(onEverySecond);
					

				} else {

					if (player != null) {

						player.start();
						_isPaused = false;
						_isPlaying = true;
						mHandler.post(onEverySecond);
						
					}
				}

			} catch (Exception e) {
				// Any error, a missing file included, becomes a toast here instead of reaching the
				// caller.
				SCUtility.showToast("Error playing ", SCStep2DetailsActivity.this);

			}
		}

		public void stopPlayback() throws IOException {
			// Stops only a player that is playing, so a paused player stays paused; the details
			// button then shows the play image.
			if (player != null && player.isPlaying()) {
				player.stop();

				_detailsPlayerButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
			}
		}


		public boolean isPlaying() {
			return player != null && player.isPlaying();
		}

		/**
		 * Plays audio from a byte array.
		 * 
		 * @param audioByteArray
		 *            byte array.
		 * 
		 */
		public void playAudio(byte[] audioByteArray) {
			try {
				killMediaPlayer();

				player = new MediaPlayer();
				MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						// On completion the UI stop runs as well, clearing the flags and the tick.
						updateStateStop();
					}
				};
				player.setOnCompletionListener(listener);
				// MediaPlayer cannot take a byte array directly, so the data
				// is written to a temp file first

				File tempMp3 = File.createTempFile("temp", "mp3",
						getCacheDir());
				// The temp file is deleted when the VM exits.
				tempMp3.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempMp3);
				fos.write(audioByteArray);
				fos.close();

				FileInputStream fis = new FileInputStream(tempMp3);

				FileDescriptor fDesc = fis.getFD();
				player.setDataSource(fDesc);
			
				player.prepare();
				resetProgressBar();
				_seekBarMax = _audioRecorder.getDuration() / 1000;
		
				if (_isInDetailsPlayerPlayingMode) {

					_detailsSeekBar.setMax(_seekBarMax);
				}

				player.start();

				mHandler.post(onEverySecond);

				fis.close();
				// Set after start; with it set, updateStatePlaying skips play() and only makes
				// sure the player exists, and the tick keeps rescheduling because of this flag.
				_isPlayingLink = true;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						updateStatePlaying();
					}
				});
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Play data from server.
		 * 
		 * @param mediaUrl
		 *            String url.
		 * 
		 */
		public void playAudio(final String mediaUrl) {

			try {
				final URL urlLink = new URL(mediaUrl);
				HttpURLConnection http = null;

				// https URLs open an HttpsURLConnection and other URLs a plain HttpURLConnection;
				// in both cases the whole body is read before playback starts.
				if (urlLink.getProtocol().toLowerCase().equals("https")) {
					HttpsURLConnection cn = (HttpsURLConnection) urlLink
							.openConnection();
					http = cn;
				} else {
					
					http = (HttpURLConnection) urlLink.openConnection();
				}
				InputStream is = http.getInputStream();

				File mediaFile = new File(getCacheDir(), "mediafile");
				FileOutputStream fos = new FileOutputStream(mediaFile);

				byte[] buf = new byte[16384];
				int numread;

				// Copies the body in 16 KB chunks into the cache file mediafile, which each call
				// overwrites, until read() returns -1 at the end of the stream.
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}
				fos.flush();
				fos.close();
				is.close();
				http.disconnect();
				killMediaPlayer();
				player = new MediaPlayer();
				MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						// While _isPaused is set, completion skips the UI stop.
						if (_isPaused == false) {

							updateStateStop();
						}
					}
				};
				player.setOnCompletionListener(listener);

				FileInputStream fis = new FileInputStream(mediaFile);

				player.setDataSource(fis.getFD());
		
				player.prepare();
				resetProgressBar();
				_seekBarMax = _audioRecorder.getDuration() / 1000;// seconds

				
				if (_isInDetailsPlayerPlayingMode) {

					_detailsSeekBar.setMax(_seekBarMax);
	
				}
				player.start();

				mHandler.post(onEverySecond);

				fis.close();
				_isPlayingLink = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateStatePlaying();
					}
				});

			} catch (Exception ex) {
				// runOnUiThread shows the toast on the main thread, running it at once if already
				// there and posting it otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SCUtility.showToast("Error playing ", SCStep2DetailsActivity.this);
					}
				});
			}

		}

		/**
		 * Gets the byte array to send to the webservice
		 * 
		 * @return byte array
		 */
		public byte[] getVoiceData() {
			// Returns null when the file is missing. The length comes from available(), and a
			// single read() call is made into a buffer of that size; if available() fails, an
			// empty array comes back.
			byte[] buffer = null;
			File f = null;

			try {
				f = new File(path);
				FileInputStream fileIS = new FileInputStream(f);

				int TotalLength = 0;

				try {
					TotalLength = fileIS.available();

				} catch (IOException e) {
					Toast.makeText(SCStep2DetailsActivity.this, "Error Reading File",
							Toast.LENGTH_SHORT).show();
				}

				buffer = new byte[TotalLength];
				try {
					fileIS.read(buffer);
					fileIS.close();
				} catch (IOException e) {
					Toast.makeText(SCStep2DetailsActivity.this, "Error Reading File",
							Toast.LENGTH_SHORT).show();
				}

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

			return buffer;
		}

		/**
		 * Kill media player.
		 */
		public void killMediaPlayer() {
			// The reference is kept after release, so play and playAudio always assign a new
			// MediaPlayer before using it.
			if (player != null) {
				try {
					player.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClickInfoButton(View v) {
		// Logs the tap, then leaves the handling to the base activity.
		QBAnalytics.logEvent(getString(R.string.STEP2_INFO_BUTTON_PRESSED));
		super.onClickInfoButton(v);
	}

	@Override
	public void onClickSettingsButton(View v) {
		QBAnalytics.logEvent(getString(R.string.STEP2_SETTINGS_BUTTON_PRESSED));
		super.onClickSettingsButton(v);
	}

	@Override
	public void onBackPressed() {
		// Logs the press, then closes the screen directly with finish().
		QBAnalytics.logEvent(getString(R.string.STEP2_BACK_BUTTON_PRESSED));
		SCStep2DetailsActivity.this.finish();
	}

	private void callGetSoundUploadStatusApi() {
		// Polls only before the call button has been pressed, while the record file key is set,
		// and until one request has succeeded.
		if (callComapanyFlag==0 && SCUtility.getRecordFileKey() && !_soundStatusSuccess) {
			SCGetSoundUploadStatusApi api = new SCGetSoundUploadStatusApi(this);
			api.getSoundUploadStatusForRequestId(QualedorApp
					.getSharedApplication().getRequestId());
		}
	}

	@Override
	public void soundUploadStatusSuccessful() {
		_soundStatusSuccess = true;
		// Success sets both the local flag and the stored record file key.
		SCUtility.setRecordFileKey(true);
	}

	@Override
	public void soundUploadStatusFailed(String errorMessage) {
		// A failure sends the request again at once, so polling repeats for as long as those
		// conditions hold.
		callGetSoundUploadStatusApi();
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
		// Call onTouchEvent of SimpleGestureFilter class
	     this.detector.onTouchEvent(me);
	    return super.dispatchTouchEvent(me);
	}

	

	@Override
	public void onDoubleTap() {
		
	}

	@Override
	public void onSwipe(int direction) {
		
		// Left and right swipes both toggle the buttons; other directions are ignored.
		switch (direction) {


		case SimpleGestureFilter.SWIPE_LEFT:
			onGestureRecieved();
			
			break;

		case SimpleGestureFilter.SWIPE_RIGHT:
			onGestureRecieved();
			break;
		}

		
		
	}

	// Toggles between the player button and the delete button in player mode
	void onGestureRecieved(){
		
		
		// Acts only in player mode, where the mic is hidden and the player background is shown;
		// each swipe swaps which of the delete and play buttons is visible.
		if (_detailsMicButton.getVisibility() != View.VISIBLE) {
				if (_detailsPlayerBackground.getVisibility() == View.VISIBLE) {

					if (_detailsDeleteButton.getVisibility() == View.INVISIBLE) {
						_detailsDeleteButton.setVisibility(View.VISIBLE);
						_detailsPlayerButton.setVisibility(View.INVISIBLE);

					} else {
						_detailsDeleteButton.setVisibility(View.INVISIBLE);
						_detailsPlayerButton.setVisibility(View.VISIBLE);

					}

				}
			}

		}
		
	}
