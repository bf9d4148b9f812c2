/*
 * Drives the app from launch through the splash screen to Step 1. It covers category loading, the
 * checks made by Next, the server's replies and Locate me. Shared helpers reach Step 1, click by
 * visible text, edit or remove entries in the app-wide constants, build an API URL nobody listens
 * on, and wait for the next alert. The constants live in QualedorApp and are changed in place, so
 * every screen that reads them afterwards sees the change. Locate me is fed by HostGeocoder's
 * static address list and by fixes simulated on the shadow LocationManager.
 */
package com.qualedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.qualedor.AppDriver.idle;
import static com.qualedor.AppDriver.message;
import static com.qualedor.AppDriver.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import com.qualedor.activities.R;
import com.qualedor.activities.SCSettingsActivity;
import com.qualedor.activities.SCSplashScreenActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.activities.SCStep2DetailsActivity;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.location.GPSListener;
import com.qualedor.models.SCAppConstants;
import com.qualedor.utilities.SCUtility;

import standin.StandInServer;

/** Jobs 1 (start), 2 (search) and 3 (locate me), driven from the launcher with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

	private final AppDriver driver = new AppDriver();

	/**
	 * Waits up to 30000 ms for each next activity while a splash screen is current, then idles so
	 * Step 1 is settled before the cast.
	 */
	static SCStep1HomeActivity toStep1(AppDriver driver) throws Exception {
		driver.launch();
		while (driver.current() instanceof SCSplashScreenActivity)
			driver.waitForNext(30000);
		idle();
		return (SCStep1HomeActivity) driver.current();
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches text containing the given string, ignoring case; the first
		// match is clicked, and no match throws IndexOutOfBoundsException.
		found.get(0).performClick();
		idle();
	}

	static void setConstant(String key, String value) {
		// Overwrites the key only in maps that already hold it; a key no map holds is not added.
		for (HashMap<String, String> constant : QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList())
			if (constant.containsKey(key))
				constant.put(key, value);
	}

	/** Constants from a server that lacks these keys. */
	static void dropConstants(String... keys) {
		for (HashMap<String, String> constant : QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList())
			constant.keySet().removeAll(Arrays.asList(keys));
	}

	/** An API_URL where nothing listens: the web service is down. */
	static String deadUrl() throws Exception {
		// Port 0 takes a free loopback port; the socket closes on return, leaving the port with no
		// listener.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/mobile/v2/";
		}
	}

	/**
	 * Spinner position 0 is the Service Category prompt and 1 is Plumbers; Next is pressed after
	 * the field is set and the looper idled.
	 */
	static void search(Activity step1, int category, String where) {
		((Spinner) step1.findViewById(R.id.all_category_spinner)).setSelection(category);
		((EditText) step1.findViewById(R.id.where_edit_text)).setText(where);
		idle();
		click(step1, "Next");
	}

	/** Waits for an alert (not the loading dialog) other than previous, and gives it. */
	static AlertDialog nextDialog(AlertDialog previous) {
		// Ignoring the ProgressDialog and the previous alert means each call gives an alert newly
		// shown since then.
		AppDriver.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog);
		}, 20000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startReachesStep1WithTheServersCategories() throws Exception {
		Spinner spinner = (Spinner) toStep1(driver).findViewById(R.id.all_category_spinner);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			shown.add((String) spinner.getItemAtPosition(i));
		// The prompt comes first, then the categories in the order the server lists them.
		assertEquals(Arrays.asList("Service Category", "Plumbers", "Electricians", "Locksmiths", "Movers", "Painters"), shown);
		assertEquals("Service Category", ((TextView) spinner.getSelectedView()).getText().toString());
		// VERSION 1.1 shows the server's constants replaced the built-in ones.
		assertEquals("the server's newer constants replace the defaults", "1.1", SCUtility.getValueForKey("VERSION", ""));
	}

	@Test
	public void startMovesOnWhenTheServerIsUnchangedOrDown() throws Exception {
		SCAppConstants defaults = QualedorApp.getSharedApplication().getAppConstants();
		// When the local version equals the server's, the load keeps the very same SCAppConstants
		// object, checked by identity.
		setConstant("VERSION", "1.1");
		assertNotNull(toStep1(driver));
		assertSame("same version: the app keeps its constants", defaults, QualedorApp.getSharedApplication().getAppConstants());
		assertTrue("and they count as current", AppWideTest.logged("STATUS", "getConstantsSuccessful"));

		// Version 1.0 with a dead URL: Step 1 still opens, and VERSION stays 1.0.
		setConstant("VERSION", "1.0");
		setConstant("API_URL", deadUrl());
		assertNotNull(toStep1(new AppDriver()));
		assertEquals("1.0", SCUtility.getValueForKey("VERSION", ""));
	}

	@Test
	public void backDuringTheSplashDoesNotReopenTheApp() throws Exception {
		Activity splash = driver.launch();
		splash.onBackPressed();
		// Waits until the constants load and the loading dialog is dismissed, then three more
		// seconds; the splash that was backed out of must start nothing.
		AppDriver.waitUntil(() -> AppWideTest.logged("getConstantsSuccessful", "Dismiss loading dialog"), 20000);
		AppWideTest.later(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void step1OpensWhileTheConstantsAreNotLoaded() throws Exception {
		Robolectric.buildActivity(SCStep1HomeActivity.class).setup(); // the rate prompt reads its constants once
		// With the constants null, a fresh Step 1 still builds and textView3 stays empty.
		QualedorApp.getSharedApplication().setAppConstants(null);
		SCStep1HomeActivity step1 = Robolectric.buildActivity(SCStep1HomeActivity.class).setup().get();
		assertEquals("", ((TextView) step1.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void searchOpensStep2WithTheCategoryAsTitle() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		search(step1, 1, "94103");
		Activity step2 = driver.waitForNext(20000);
		assertTrue(step2 instanceof SCStep2DetailsActivity);
		assertEquals("Plumbers", ((TextView) step2.findViewById(R.id.title_text)).getText().toString());
		// The request id comes back as digits only.
		assertTrue(QualedorApp.getSharedApplication().getRequestId().matches("\\d+"));
		assertEquals("94103", PreferenceManager.getDefaultSharedPreferences(step1).getString("search_location", null));
	}

	@Test
	public void nextChecksTheCategoryThenTheLocation() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		click(step1, "Next");
		AlertDialog dialog = nextDialog(null);
		// With no category chosen, the category message shows first.
		assertEquals("Please select a service category.", message(dialog));
		search(step1, 2, "");
		assertEquals("Please enter a valid zip code or city.", message(dialog = nextDialog(dialog)));
		// The placeholder Locate me writes when it fails counts as no location.
		search(step1, 2, step1.getString(R.string.unable_to_find_loc));
		assertEquals("Please enter a valid zip code or city.", message(nextDialog(dialog)));
	}

	@Test
	public void withoutTheMessageConstantsNextStillRejectsNoCategoryOrLocation() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		// Removed after Step 1 opened, so the fixed fallback texts appear.
		dropConstants("INVALID_SERVICE", "INVALID_LOCATION");
		click(step1, "Next");
		AlertDialog dialog = nextDialog(null);
		assertEquals("Invalid Service Category", message(dialog));
		search(step1, 2, "");
		assertEquals("Invalid Location", message(nextDialog(dialog)));
	}

	@Test
	public void serverAnswersInvalidLocationOrTooFewCompanies() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		// The server refuses 99999 as Invalid Location.
		search(step1, 1, "99999");
		AlertDialog dialog = nextDialog(null);
		assertEquals("Invalid Location", message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Position 5, Painters, in 94103 gives too few companies; the positive button opens a mail
		// chooser whose subject carries the zip in brackets.
		search(step1, 5, "94103");
		dialog = nextDialog(dialog);
		assertEquals("Too few companies in that area", message(dialog));
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(step1).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Too few businesses- [94103]", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "support@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** An error reply (to a stored category the server no longer offers) fails the search: Step 2 does not open. */
	@Test
	public void anErrorReplyFailsTheSearch() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		// Maps Plumbers to a category the server does not offer, so its reply is an error and the
		// not-responding alert appears.
		QualedorApp.getSharedApplication().getAppConstants().getCategoryHashMap().get(1).put("Plumbers", "roofer");
		search(step1, 1, "94103");
		assertEquals("Service Not Responding..", message(nextDialog(null)));
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void failingServerOffersThreeRetriesThenNotify() throws Exception {
		SCStep1HomeActivity step1 = toStep1(driver);
		setConstant("API_URL", deadUrl());
		// Mails are counted first so that only new ones are searched.
		int mails = StandInServer.start().mails().size();
		search(step1, 1, "94103");
		AlertDialog dialog = null;
		// Three Retry presses bring the alert back with Notify as positive; the fourth alert swaps
		// the roles, with Close positive and Notify negative.
		for (int retry = 0; retry < 3; retry++) {
			dialog = nextDialog(dialog);
			assertEquals("Service Not Responding..", message(dialog));
			assertEquals("Notify", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			press(dialog, DialogInterface.BUTTON_NEGATIVE); // Retry
		}
		dialog = nextDialog(dialog);
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE); // Notify
		// The mail must name the failed searchAction1 request with its location and category.
		AppDriver.waitUntil(() -> StandInServer.start().mails().stream().skip(mails)
				.anyMatch(mail -> mail.recipient().equals("support@example.com")
						&& mail.body().contains("searchAction1.php?search_location=94103&search_criteria=Plumbers")), 20000);
	}

	/**
	 * The host's geocoder (registered in robolectric.properties): the addresses it finds for a fix.
	 * Robolectric's own ShadowGeocoder keeps results per Geocoder, and Step 1 makes a new one per tap.
	 */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static, so the addresses a test adds reach whichever Geocoder Step 1 creates; tests
		 * clear it themselves.
		 */
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns a copy whatever the coordinates or maxResults, so later list changes leave
			// an earlier result alone.
			return new ArrayList<Address>(addresses);
		}
	}

	/**
	 * Builds Step 1 with the GPS and network providers both on or both off, then sends one fix
	 * near 37.77, -122.41 either way.
	 */
	static SCStep1HomeActivity step1WithLocation(boolean on) {
		HostGeocoder.addresses.clear();
		SCStep1HomeActivity step1 = Robolectric.buildActivity(SCStep1HomeActivity.class).setup().get();
		LocationManager locations = step1.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7719);
		fix.setLongitude(-122.4108);
		shadowOf(locations).simulateLocation(fix);
		idle();
		return step1;
	}

	@Test
	public void locateMeFillsAndSavesThePostalCodeOrStateAndCity() throws Exception {
		SCStep1HomeActivity step1 = step1WithLocation(true);
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1450 Valencia St");
		address.setPostalCode("94103");
		address.setAdminArea("California");
		address.setLocality("San Francisco");
		HostGeocoder.addresses.add(address);
		click(step1, "Locate me");
		EditText where = (EditText) step1.findViewById(R.id.where_edit_text);
		// With a postal code present, the field shows it and it is saved as search_location.
		assertEquals("94103", where.getText().toString());
		assertEquals("94103", PreferenceManager.getDefaultSharedPreferences(step1).getString("search_location", null));
		// The list holds this same Address, so clearing its postal code makes the next lookup fall
		// back to "admin area, locality".
		address.setPostalCode(null);
		click(step1, "Locate me");
		assertEquals("California, San Francisco", where.getText().toString());
	}

	@Test
	public void screensKeepOneLocationListenerThatFeedsLocateMeAcrossPausesAndDropItWhenClosed() throws Exception {
		// setup, pause and resume must leave exactly one GPS listener, so resuming does not add a
		// second.
		ActivityController<SCStep1HomeActivity> step1 = Robolectric.buildActivity(SCStep1HomeActivity.class).setup().pause().resume();
		ShadowLocationManager locations = shadowOf(step1.get().getSystemService(LocationManager.class));
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		locations.simulateLocation(fix);
		idle();
		// The simulated fix reaches GPSListener's static current location.
		assertEquals(40.5, GPSListener.getCurrentGPSLocation().getLatitude(), 0);
		step1.pause().stop().destroy();
		// Destroying Step 1 and a Settings screen leaves no listener on any provider.
		Robolectric.buildActivity(SCSettingsActivity.class).setup().pause().stop().destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locateMeWithLocationOffOrNoAddressShowsTheUnableToFindText() throws Exception {
		String unable = AppDriver.app().getString(R.string.unable_to_find_loc);
		// With location off there is no usable fix, and with it on the geocoder finds nothing;
		// both show the unable text, keep the button enabled and save no location.
		for (boolean on : new boolean[] { false, true }) {
			SCStep1HomeActivity step1 = step1WithLocation(on);
			click(step1, "Locate me");
			assertEquals(unable, ((TextView) step1.findViewById(R.id.where_edit_text)).getText().toString());
			assertTrue(step1.findViewById(R.id.get_location_button).isEnabled());
		}
		assertNull(PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("search_location", null));
	}
}
