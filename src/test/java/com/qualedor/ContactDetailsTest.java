/*
 * Drives the contact-details screens under Robolectric and checks validation, phone formatting,
 * saving and the Notify path. Each test builds its own AppDriver and reaches the screen through
 * helpers from StartAndSearchTest and CallCompaniesTest. It then types into fields, presses Save
 * and reads the latest dialog's message. Results are read back from the app-wide QualedorApp
 * state, the default SharedPreferences and the mails StandInServer records. The shown screen, the
 * saved status and the preferences must all agree after each step.
 */
package com.qualedor;

import static com.qualedor.CallCompaniesTest.dialog;
import static com.qualedor.AppDriver.message;
import static com.qualedor.AppDriver.press;
import static com.qualedor.CallCompaniesTest.text;
import static com.qualedor.CallCompaniesTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualedor.activities.R;
import com.qualedor.activities.SCSettingsActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.activities.SCStep1aUserDetailsActivity;
import com.qualedor.app.QualedorApp;

import standin.StandInServer;

/** Step 1a's rules and lock icons, Settings (job 12), and the Notify buttons of Steps 1a and 2 (job 10). */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

	/**
	 * Expected dialog texts, compared word for word; the third test shows they come from server
	 * constants, so a wording change there must be copied here.
	 */
	static final String NAME_MESSAGE = "Please enter your name.";
	static final String EMAIL_MESSAGE = "Please enter a valid email address.";
	static final String PHONE_MESSAGE = "Please enter a valid 10 digit phone number.";

	/**
	 * Returns whether the lock icon is visible and asserts that the unlock icon is in the opposite
	 * state, so a screen showing both icons or neither fails instead of reading as locked or
	 * unlocked.
	 */
	private static boolean locked(SCStep1aUserDetailsActivity step1a, int lock, int unlock) {
		boolean shown = step1a.findViewById(lock).getVisibility() == View.VISIBLE;
		assertEquals(shown, step1a.findViewById(unlock).getVisibility() != View.VISIBLE);
		return shown;
	}

	/** Settings shows the saved details; a change is checked as in Step 1a and saved. */
	@Test
	public void settingsChangesTheSavedDetails() throws Exception {
		AppDriver driver = new AppDriver();
		// Settings must open with details already stored, so they are saved from Step 1 before the
		// Settings button is pressed.
		SCStep1HomeActivity step1 = StartAndSearchTest.toStep1(driver);
		CallCompaniesTest.saveInSettings(driver, step1);

		step1.onClickSettingsButton(null);
		SCSettingsActivity settings = (SCSettingsActivity) driver.followNext();
		assertTrue(AppDriver.texts(settings.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("Ann Lee", "ann@example.com", "(415) 555-0199", "Version 1.0")));
		type(settings, R.id.name_edit_text, "Ann Marie Lee");
		// ann@example has nothing after a dot, so Save stops with the email message and Settings
		// stays open.
		type(settings, R.id.email_edit_text, "ann@example");
		settings.onClickSaveButton(null);
		assertEquals(EMAIL_MESSAGE, message(dialog()));
		assertFalse(settings.isFinishing());
		type(settings, R.id.email_edit_text, "ann.lee@example.com");
		// Nine digits fail the ten-digit rule; the stored name afterwards is still the old one, so
		// a rejected save writes none of the fields, not even the valid ones.
		type(settings, R.id.phone_edit_text, "212555012");
		settings.onClickSaveButton(null);
		assertEquals(PHONE_MESSAGE, message(dialog()));
		assertEquals("Ann Lee", QualedorApp.getSharedApplication().getUserInfo().getUserName());

		((EditText) settings.findViewById(R.id.phone_edit_text)).append("3");
		// The appended 3 makes ten digits, 2125550123, so Save finishes the screen and the phone
		// is stored in its formatted form (212) 555-0123.
		settings.onClickSaveButton(null);
		assertTrue(settings.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Joins the four stored values with bars so one assertion shows every mismatch; the keys
		// are used as they stand, and the flag defaults to false so a missing entry fails.
		assertEquals("Ann Marie Lee|ann.lee@example.com|(212) 555-0123|true", prefs.getString("qualedor_username", null) + "|"
				+ prefs.getString("savacall_email", null) + "|" + prefs.getString("qualedor_phone", null) + "|"
				+ prefs.getBoolean("is_user_details_saved", false));
		// The in-memory user info changes along with the preferences.
		assertEquals("(212) 555-0123", QualedorApp.getSharedApplication().getUserInfo().getPhonenumber());
	}

	/** Step 1a: the phone is formatted as typed, each lock follows its field, Save stops at the first bad field. */
	@Test
	public void step1aFormatsChecksAndLocks() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep1aUserDetailsActivity step1a = CallCompaniesTest.toStep1a(driver);
		EditText phone = (EditText) step1a.findViewById(R.id.phone_edit_text);
		// Records the field after each keystroke, joined by bars, to trace the formatting step by
		// step.
		String shown = "";
		for (char digit : "415555019".toCharArray()) {
			phone.append(String.valueOf(digit));
			shown += "|" + phone.getText();
		}
		// The parenthesis comes with the first digit, ") " after the fourth and "-" after the
		// seventh; e.g. the keys 4, 1, 5, 5 give (415) 5.
		assertEquals("|(4|(41|(415|(415) 5|(415) 55|(415) 555|(415) 555-0|(415) 555-01|(415) 555-019", shown);
		assertFalse(locked(step1a, R.id.phone_lock_imageview, R.id.phone_unlock_imageview));
		// Eleven digits in all, 41555501997, yet the field shows ten, so a digit past the tenth is
		// dropped and the full number locks the phone.
		phone.append("97");
		assertEquals("(415) 555-0199", text(step1a, R.id.phone_edit_text));
		assertTrue(locked(step1a, R.id.phone_lock_imageview, R.id.phone_unlock_imageview));

		// Ann-Lee! holds characters the name rule rejects, so its lock stays off while a valid
		// email locks.
		type(step1a, R.id.name_edit_text, "Ann-Lee!");
		assertFalse(locked(step1a, R.id.name_lock_imageview, R.id.name_unlock_imageview));
		type(step1a, R.id.email_edit_text, "ann@example.com");
		assertTrue(locked(step1a, R.id.email_lock_imageview, R.id.email_unlock_imageview));
		// The name is bad and the email good, so Save reports the name.
		step1a.onClickSaveInfo(null);
		assertEquals(NAME_MESSAGE, message(dialog()));

		type(step1a, R.id.name_edit_text, "Ann Lee");
		assertTrue(locked(step1a, R.id.name_lock_imageview, R.id.name_unlock_imageview));
		// Now only the email is bad, so the email message is the one shown.
		type(step1a, R.id.email_edit_text, "ann@example");
		assertFalse(locked(step1a, R.id.email_lock_imageview, R.id.email_unlock_imageview));
		step1a.onClickSaveInfo(null);
		assertEquals(EMAIL_MESSAGE, message(dialog()));
		// A failed Save neither sets the saved flag nor starts another activity.
		assertFalse(QualedorApp.getSharedApplication().getUserDetailsSavedStatus());
		assertEquals(null, shadowOf(step1a).getNextStartedActivity());
	}

	/** Without their message constants, bad details still fail with "Invalid <field>". */
	@Test
	public void step1aWithoutTheMessageConstantsStillRejectsBadDetails() throws Exception {
		SCStep1aUserDetailsActivity step1a = CallCompaniesTest.toStep1a(new AppDriver());
		// The keys are removed after Step 1a opened, yet the fallback texts appear, so the
		// messages are looked up when Save is pressed.
		StartAndSearchTest.dropConstants("INVALID_NAME_MESSAGE", "INVALID_EMAIL_MESSAGE", "INVALID_PHONENUMBER_MESSAGE");
		type(step1a, R.id.name_edit_text, "Ann-Lee!");
		step1a.onClickSaveInfo(null);
		assertEquals("Invalid Name", message(dialog()));
		type(step1a, R.id.name_edit_text, "Ann Lee");
		type(step1a, R.id.email_edit_text, "ann@example");
		step1a.onClickSaveInfo(null);
		assertEquals("Invalid Email", message(dialog()));
		type(step1a, R.id.email_edit_text, "ann@example.com");
		// Six digits fail the phone rule with its fallback text, and nothing is marked as saved.
		type(step1a, R.id.phone_edit_text, "415555");
		step1a.onClickSaveInfo(null);
		assertEquals("Invalid Phone Number", message(dialog()));
		assertFalse(QualedorApp.getSharedApplication().getUserDetailsSavedStatus());
	}

	/** Step 1a's Notify mails the failed request, with the user's details, to the support address. */
	@Test
	public void notifyFromStep1aMailsTheFailedRequest() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep1aUserDetailsActivity step1a = CallCompaniesTest.toStep1a(driver);
		// Valid details are saved and the confirmation is pressed with the network down, which
		// brings up the not-responding dialog offering Notify and Retry.
		CallCompaniesTest.enterDetails(step1a);
		step1a.onClickSaveInfo(null);
		CallCompaniesTest.pressWithNetworkDown(dialog(), DialogInterface.BUTTON_POSITIVE, true);
		assertEquals(CallCompaniesTest.NOT_RESPONDING, message(dialog()));
		assertEquals("Notify|Retry", CallCompaniesTest.buttons(dialog()));

		// Notify is the positive button; mailAfter gives the mail that arrives while it is
		// pressed.
		StandInServer.Mail mail = CallCompaniesTest.mailAfter(() -> press(dialog(), DialogInterface.BUTTON_POSITIVE));
		assertEquals("support@example.com|support@example.com|Failed request", mail.sender() + "|" + mail.recipient() + "|" + mail.subject());
		// The body carries the request URL form-encoded: space as +, @ as %40, the phone split
		// into 415, 555 and 0199, and the chosen time box41=Now wrapped as %5B…%5D.
		assertTrue(mail.body(), mail.body().contains("searchAction3.php?requestID=" + CallCompaniesTest.requestId()
				+ "&demoNumber=2025550100&name=Ann+Lee&email=ann%40example.com&phone1=415&phone2=555&phone3=0199&timing=%5Bbox41%3DNow%5D"));
		assertEquals(null, CallCompaniesTest.contact());
	}
}
