/*
 * Checks behaviour that every screen shares: the menu and buttons that open Settings and Info,
 * Step 1 coming back to the front after time in the background, the timing and buttons of the rate
 * prompt, and analytics that log only while enabled. Most activities are built directly with
 * Robolectric, and what they start is read from their shadows. The rate prompt tests move stored
 * times in the apprater preferences back instead of moving a clock.
 */
package com.qualedor;

import static com.qualedor.StartAndSearchTest.click;
import static com.qualedor.AppDriver.idle;
import static com.qualedor.AppDriver.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.qualedor.activities.*;
import com.qualedor.activities.share.SCShareFacebookPostActivity;
import com.qualedor.helpers.analytics.QBAnalytics;

/** Jobs 13 (menu), 14 (back from the background), 15 (rate prompt) and 16 (analytics). */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

	/**
	 * Runs pending main-looper work first, then takes and consumes the next started intent, so
	 * each call sees only the newest start.
	 */
	static Class<?> opened(Activity from) {
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : classOf(next);
	}

	/**
	 * Turns the checked ClassNotFoundException into a test failure, so callers need no throws
	 * clause.
	 */
	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Advances the main looper's clock and runs whatever becomes due in that time.
	 */
	static void later(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void everyScreensMenuAndButtonsOpenSettingsAndInfo() throws Exception {
		Intent[] screens = { new Intent(AppDriver.app(), SCStep1HomeActivity.class),
				new Intent(AppDriver.app(), SCStep2DetailsActivity.class).putExtra("TITLE", "Plumbers"),
				new Intent(AppDriver.app(), SCStep3CallCompaniesActivity.class),
				new Intent(AppDriver.app(), SCStep1aUserDetailsActivity.class).putExtra("TITLE", "Plumbers"),
				new Intent(AppDriver.app(), SCSettingsActivity.class),
				new Intent(AppDriver.app(), SCShareCallStatusActivity.class).putExtra("count", 3),
				new Intent(AppDriver.app(), SCShareFacebookPostActivity.class).putExtra("name", "Qualedor")
						.putExtra("caption", "").putExtra("description", "3 companies").putExtra("href", "http://localhost/"),
				new Intent(AppDriver.app(), SCVideoPlayer.class) };
		for (int i = 0; i < screens.length; i++) {
			// Each screen is built with setup, so it is resumed; the intents above carry the
			// extras those screens read.
			Activity screen = Robolectric.buildActivity(classOf(screens[i]).asSubclass(Activity.class), screens[i]).setup().get();
			RoboMenu menu = new RoboMenu(screen);
			// The menu is filled and prepared by hand on a RoboMenu, so the item order checked
			// below is the order in which onCreateOptionsMenu adds the items.
			screen.onCreateOptionsMenu(menu);
			assertTrue(screen.onPrepareOptionsMenu(menu));
			assertEquals("Settings", menu.getItem(0).getTitle());
			screen.onOptionsItemSelected(menu.getItem(0));
			assertEquals(screen.toString(), SCSettingsActivity.class, opened(screen));
			assertEquals("Info", menu.getItem(1).getTitle());
			screen.onOptionsItemSelected(menu.getItem(1));
			assertEquals(screen.toString(), SCHelpActivity.class, opened(screen));
			if (i < 3) { // Steps 1, 2 and 3 also show the two as buttons
				click(screen, "Settings");
				assertEquals(screen.toString(), SCSettingsActivity.class, opened(screen));
				click(screen, "Info");
				assertEquals(screen.toString(), SCHelpActivity.class, opened(screen));
			}
		}
	}

	@Test
	public void returningFromTheBackgroundBringsStep1ToTheFront() throws Exception {
		ActivityController<SCStep1HomeActivity> step1 = Robolectric.buildActivity(SCStep1HomeActivity.class).setup();
		click(step1.get(), "Settings");
		// Pause, start the next screen, then stop, as Android does when Settings opens over Step
		// 1.
		step1.pause();
		ActivityController<SCSettingsActivity> settings = Robolectric
				.buildActivity(SCSettingsActivity.class, shadowOf(step1.get()).getNextStartedActivity()).setup();
		step1.stop();
		// Five seconds spent moving between screens must not count as leaving the app.
		later(Duration.ofSeconds(5));
		assertNull("moving between screens is not leaving the app", shadowOf(settings.get()).getNextStartedActivity());

		settings.pause().stop(); // Home
		// After five minutes in the background the screen resumes and must send Step 1 to the
		// front.
		later(Duration.ofMinutes(5));
		settings.restart().resume();
		Intent front = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(SCStep1HomeActivity.class, classOf(front));
		// Only the CLEAR_TOP bit is compared, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** Opens Step 1 as a launch of the app does; gives the rate prompt if this launch showed one. */
	static AlertDialog launchStep1() {
		// A new latest dialog (a different object after the launch) means this launch showed one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(SCStep1HomeActivity.class).setup();
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		return after == before ? null : after;
	}

	/**
	 * Days pass for the prompt, which reads the wall clock (System.currentTimeMillis, which Robolectric
	 * does not move in the app's classes): the times it stored move back by that many days.
	 */
	static void daysPass(int days) {
		// Only keys already stored (non-zero) move; with days 3 a stored time T becomes T minus
		// 259200000 ms. The long literal makes the product long, so large day counts cannot
		// overflow int.
		SharedPreferences prefs = AppDriver.app().getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : new String[] { "first_launch_date", "remindLater" })
			if (prefs.getLong(key, 0) != 0)
				editor.putLong(key, prefs.getLong(key, 0) - days * 86400000L);
		// commit writes at once, so the next launchStep1 already reads the shifted times.
		editor.commit();
	}

	/** The constants ask for more than 5 launches and at least 3 days since the first. */
	static AlertDialog firstPrompt() {
		// Launches 1 to 6 come before 3 days have passed, so none may prompt; the seventh, after
		// daysPass(3), has more than 5 launches and 3 days.
		for (int launch = 1; launch <= 6; launch++)
			assertNull("launch " + launch, launchStep1());
		daysPass(3);
		AlertDialog prompt = launchStep1();
		assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	@Test
	public void ratePromptComesAfterTheLaunchesAndDaysAndRateOpensTheStore() throws Exception {
		AlertDialog prompt = firstPrompt();
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		// Rate opens the store from the application context, so its intent is read from the
		// application's shadow.
		Intent store = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.qualedor.activities", store.getDataString());
		// A day later there is still no prompt, which shows that Rate turned the prompt off rather
		// than putting it off.
		daysPass(1);
		assertNull("rated: no more prompts", launchStep1());
	}

	@Test
	public void remindMeLaterWaitsADayAndNoThanksStopsThePrompt() throws Exception {
		// Neutral is remind me later; launching again on the same day gives nothing, but a day
		// later the prompt returns.
		press(firstPrompt(), DialogInterface.BUTTON_NEUTRAL);
		assertNull("reminded the same day", launchStep1());
		daysPass(1);
		AlertDialog prompt = launchStep1();
		assertNotNull("a day later", prompt);
		// Negative is no thanks; seven days later there is still no prompt.
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		daysPass(7);
		assertNull("no thanks", launchStep1());
	}

	/**
	 * True when any log line under the tag has exactly this message.
	 */
	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	@Test
	public void analyticsReachTheThreeStandInsOnlyWhenEnabled() throws Exception {
		// Before analytics are enabled, reaching Step 1 must log nothing to any of the three
		// agents.
		SCStep1HomeActivity step1 = StartAndSearchTest.toStep1(new AppDriver());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").isEmpty());
		assertFalse(logged("EmbeddedAgent", "generic event: Application opened"));

		// One Next click while enabled logs the same event to all three agents. The static flag is
		// turned off before the asserts, so a failing assert cannot leave it on.
		QBAnalytics.setAnalyticsEnabled(true);
		QBAnalytics.startSessionWithLocationServices(step1);
		click(step1, "Next");
		QBAnalytics.setAnalyticsEnabled(false);
		assertTrue(logged("FlurryAgent", "event: Step 1 next button pressed"));
		assertTrue(logged("EmbeddedAgent", "generic event: Step 1 next button pressed"));
		assertTrue(logged("GoogleAnalyticsTracker", "event: Qualedor | Step 1 next button pressed |  | 77"));
	}
}
