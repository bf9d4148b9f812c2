/*
 * Tests Step 2's Call Companies up to Step 3: a new user sent through Step 1a for details, the
 * checks on time and word count, network and server failures with Retry, Close and Notify, and an
 * error reply. Helpers build the path with AppDriver and StartAndSearchTest and read the latest
 * AlertDialog. They also read what StandInServer recorded: contacts keyed by the app's request id,
 * and sent mails.
 */
package com.qualedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qualedor.AppDriver.idle;
import static com.qualedor.AppDriver.message;
import static com.qualedor.AppDriver.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.qualedor.activities.R;
import com.qualedor.activities.SCSettingsActivity;
import com.qualedor.activities.SCSoundRecorderActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.activities.SCStep1aUserDetailsActivity;
import com.qualedor.activities.SCStep2DetailsActivity;
import com.qualedor.activities.SCStep3CallCompaniesActivity;
import com.qualedor.app.QualedorApp;
import com.qualedor.utilities.SCUtility;

import standin.StandInServer;

/** Job 7: Step 2's Call Companies, through Step 1a for a new user, to Step 3 opening. */
@RunWith(RobolectricTestRunner.class)
public class CallCompaniesTest {

	/**
	 * Eleven words, which is over the seven-word minimum, and the exact description the server
	 * should receive.
	 */
	static final String WORDS = "My kitchen sink leaks and the pipe under it needs replacing";
	/**
	 * The two trailing dots are part of the message being compared.
	 */
	static final String NOT_RESPONDING = "Service Not Responding..";

	// ---- helpers shared with ContactDetailsTest ----

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		// idle runs the main-looper work the new text triggers before anything reads the field.
		idle();
	}

	static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The newest dialog shown anywhere; it is the one under test only if nothing has opened since.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String buttons(AlertDialog dialog) {
		// Positive label, then negative label, joined by |; a button with no label leaves its side
		// empty, as in OK|.
		return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "|" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
	}

	/**
	 * The host's part: the network is down while the press's request goes out; with backForAnswer
	 * it is back before the failure reaches the screen (the server did not answer).
	 */
	static void pressWithNetworkDown(AlertDialog dialog, int which, boolean backForAnswer) {
		// AsyncTasks submitted during the press are captured instead of run, so the network can go
		// down before their work starts.
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		press(dialog, which);
		// The normal executor comes back at once, so later tasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ConnectivityManager connectivity = AppDriver.app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network reads as offline while the captured requests run here on the test
		// thread.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		for (Runnable request : requests)
			request.run();
		// With backForAnswer the network returns before idle delivers the result, so the app sees
		// a server that gave no answer rather than no connection.
		if (backForAnswer)
			shadowOf(connectivity).setActiveNetworkInfo(network);
		idle();
		// The network is always restored at the end, so later steps start online.
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/** Step 1's search for plumbers at 94103 with the server up, followed to Step 2. */
	static SCStep2DetailsActivity search(AppDriver driver, SCStep1HomeActivity step1) throws Exception {
		StartAndSearchTest.search(step1, 1, "94103");
		// Waits up to 20 seconds for the search reply to start Step 2.
		return (SCStep2DetailsActivity) driver.waitForNext(20000);
	}

	/** Settings from Step 1: the user's details are entered and saved there. */
	static void saveInSettings(AppDriver driver, SCStep1HomeActivity step1) throws Exception {
		step1.onClickSettingsButton(null);
		SCSettingsActivity settings = (SCSettingsActivity) driver.followNext();
		enterDetails(settings);
		settings.onClickSaveButton(null);
		// Save must finish Settings; returnToPrevious then brings back the same Step 1 instance.
		assertTrue(settings.isFinishing());
		assertEquals(step1, driver.returnToPrevious());
	}

	/** A new user's Call Companies in Step 2 with typed details and Now, handed to Step 1a. */
	static SCStep1aUserDetailsActivity toStep1a(AppDriver driver) throws Exception {
		SCStep2DetailsActivity step2 = search(driver, StartAndSearchTest.toStep1(driver));
		type(step2, R.id.details_edit_text, WORDS);
		step2.findViewById(R.id.nowButton).performClick();
		// A new install has no saved user, so Call Companies first asks for details; positive
		// moves on to Step 1a.
		step2.onClickCallCompany(null);
		assertEquals("Looks like we forgot something", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		return (SCStep1aUserDetailsActivity) driver.followNext();
	}

	static void enterDetails(Activity screen) {
		type(screen, R.id.name_edit_text, "Ann Lee");
		type(screen, R.id.email_edit_text, "ann@example.com");
		type(screen, R.id.phone_edit_text, "4155550199");
	}

	static Map<String, String> contact() {
		// Fields the server received for the current request id, or null when nothing was posted
		// for it.
		return StandInServer.start().contacts().get(requestId());
	}

	static String requestId() {
		return QualedorApp.getSharedApplication().getRequestId();
	}

	/** The mail that reaches the mail API after the action, waited for. */
	static StandInServer.Mail mailAfter(Runnable action) {
		// The count taken before the action is the index of the new mail; the wait runs the looper
		// until one more mail has arrived, for up to 10 seconds.
		int before = StandInServer.start().mails().size();
		action.run();
		AppDriver.waitUntil(() -> StandInServer.start().mails().size() > before, 10000);
		return StandInServer.start().mails().get(before);
	}

	// ---- tests ----

	/** Issue 7 item 2: Step 1a sends the words typed in Step 2, not the help text. */
	@Test
	public void newUserCallsCompaniesThroughStep1a() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep1aUserDetailsActivity step1a = toStep1a(driver);
		enterDetails(step1a);
		// The ten typed digits show up in the field formatted as (415) 555-0199.
		assertEquals("(415) 555-0199", text(step1a, R.id.phone_edit_text));
		for (int lock : new int[] { R.id.name_lock_imageview, R.id.email_lock_imageview, R.id.phone_lock_imageview })
			assertEquals(View.VISIBLE, step1a.findViewById(lock).getVisibility());
		step1a.onClickSaveInfo(null);
		assertEquals("Ann Lee", PreferenceManager.getDefaultSharedPreferences(step1a).getString("qualedor_username", null));
		// Saving stores the name in the default preferences, then asks YES or NO before calling.
		assertEquals("YES|NO", buttons(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(driver.waitForNext(20000) instanceof SCStep3CallCompaniesActivity);
		Map<String, String> sent = contact();
		// The phone reaches the server split 3/3/4, and Now is sent as box41.
		assertEquals("Ann Lee|ann@example.com|415|555|0199|Now", sent.get("name") + "|" + sent.get("email") + "|"
				+ sent.get("phone1") + "|" + sent.get("phone2") + "|" + sent.get("phone3") + "|" + sent.get("box41"));
		assertEquals(WORDS, sent.get("description"));
	}

	/** Issue 7 item 2, recorded details: Step 1a sends the help text, as Step 2 would, not an empty description. */
	@Test
	public void newUserWithRecordedDetailsSendsTheHelpText() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = search(driver, StartAndSearchTest.toStep1(driver));
		Activity recorder = VoiceRecordingTest.openRecorder(driver, step2);
		// A recording takes the place of typed words, so no description is typed; the recorder
		// must finish before Step 2 is back in front.
		VoiceRecordingTest.record(recorder, 5);
		((SCSoundRecorderActivity) recorder).onClickSaveButton(null);
		AppDriver.waitUntil(recorder::isFinishing, 20000);
		driver.returnToPrevious();
		step2.findViewById(R.id.nowButton).performClick();
		step2.onClickCallCompany(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		SCStep1aUserDetailsActivity step1a = (SCStep1aUserDetailsActivity) driver.followNext();
		enterDetails(step1a);
		step1a.onClickSaveInfo(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(driver.waitForNext(20000) instanceof SCStep3CallCompaniesActivity);
		// The expected text is read from the same key table the app uses, with an empty default.
		assertEquals(SCUtility.getValueForKey("STEP2_DESCRIPTION_HELPTEXT", ""), contact().get("description"));
	}

	/** Call Companies needs a time and at least seven words; otherwise it says which is missing and sends nothing. */
	@Test
	public void callCompaniesNeedsATimeAndSevenWords() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = search(driver, StartAndSearchTest.toStep1(driver));
		// Six words: the word count is checked before the time, so this is rejected first.
		type(step2, R.id.details_edit_text, "My kitchen sink leaks under the");
		step2.onClickCallCompany(null);
		assertEquals("Please describe the job in at least seven words, or record it.", message(dialog()));
		// Seven words pass, so the missing time is reported next; choosing Now with six words
		// brings the word message back.
		type(step2, R.id.details_edit_text, "My kitchen sink leaks under the window");
		step2.onClickCallCompany(null);
		assertEquals("Please choose when you need the service.", message(dialog()));
		step2.findViewById(R.id.nowButton).performClick();
		type(step2, R.id.details_edit_text, "My kitchen sink leaks under the");
		step2.onClickCallCompany(null);
		assertEquals("Please describe the job in at least seven words, or record it.", message(dialog()));
		// Nothing was started, and nothing for this request reached the server.
		assertEquals(null, shadowOf(step2).getNextStartedActivity());
		assertEquals(null, contact());
	}

	/** Details saved in Settings, then Step 2 with the job described and Now picked. */
	static SCStep2DetailsActivity readyToCall(AppDriver driver) throws Exception {
		SCStep1HomeActivity step1 = StartAndSearchTest.toStep1(driver);
		// The saved details send a saved user straight to the confirm dialog; the tests below rely
		// on this.
		saveInSettings(driver, step1);
		SCStep2DetailsActivity step2 = search(driver, step1);
		type(step2, R.id.details_edit_text, WORDS);
		step2.findViewById(R.id.nowButton).performClick();
		return step2;
	}

	/** Offline: the error only. Server failures: Retry three times, then Close or Notify; a later call goes through. */
	@Test
	public void failuresOfferRetryThenCloseOrNotify() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = readyToCall(driver);

		step2.onClickCallCompany(null);
		// Network down with no recovery: the app reports no connection and offers only OK.
		pressWithNetworkDown(dialog(), DialogInterface.BUTTON_POSITIVE, false);
		assertEquals("Unable to reach the server. Please check your connection and try again.", message(dialog()));
		assertEquals("OK|", buttons(dialog()));

		step2.onClickCallCompany(null);
		// Network down but back in time for the answer counts as a server failure, with Notify and
		// Retry offered.
		pressWithNetworkDown(dialog(), DialogInterface.BUTTON_POSITIVE, true);
		// Each Retry (negative) fails the same way; after the third the buttons become Close and
		// Notify.
		for (int retry = 0; retry < 3; retry++) {
			assertEquals(NOT_RESPONDING, message(dialog()));
			assertEquals("Notify|Retry", buttons(dialog()));
			pressWithNetworkDown(dialog(), DialogInterface.BUTTON_NEGATIVE, true);
		}
		assertEquals("Close|Notify", buttons(dialog()));
		// Notify is now the negative button; it mails support with the request URL, id, demo
		// number and name, while no contact has been posted.
		StandInServer.Mail mail = mailAfter(() -> press(dialog(), DialogInterface.BUTTON_NEGATIVE));
		assertEquals("support@example.com", mail.recipient());
		assertTrue(mail.body(), mail.body().contains("searchAction3.php?requestID=" + requestId() + "&demoNumber=2025550100&name=Ann+Lee"));
		assertEquals(null, contact());

		// With the network up, a later call goes through and the description arrives.
		step2.onClickCallCompany(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(driver.waitForNext(20000) instanceof SCStep3CallCompaniesActivity);
		assertEquals(WORDS, contact().get("description"));
	}

	/** An error reply (the server was restarted and no longer knows the request) fails the call: no Step 3. */
	@Test
	public void anErrorReplyFailsTheCall() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = readyToCall(driver);
		StandInServer.stop();
		StandInServer.start();
		step2.onClickCallCompany(null);
		AlertDialog confirm = dialog();
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(NOT_RESPONDING, message(StartAndSearchTest.nextDialog(confirm)));
		// After the failure Step 3 is never started.
		assertEquals(null, shadowOf(step2).getNextStartedActivity());
	}
}
