/*
 * Follows Step 3 once a call request exists. It posts the request straight to the server as Step 2
 * would, starts Step 3 through AppDriver, then checks the map pins, the growing status list, the
 * share screen with the called count, the ratings scoreboard and the balloon opened by tapping a
 * row. Other tests cover Step 3 with no call events, a Step 3 left at once, and a ratings request
 * answered with an error. Waits go through AppDriver.waitUntil, so server events arrive while the
 * looper runs.
 */
package com.qualedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.qualedor.activities.R;
import com.qualedor.activities.SCShareCallStatusActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.activities.SCStep2DetailsActivity;
import com.qualedor.activities.SCStep3CallCompaniesActivity;
import com.qualedor.api.SCGetCompanyRatingsApi;
import com.qualedor.api.interfaces.SCGetCompanyRatingsApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.customviews.BalloonOverlayView;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.models.SCRatings;
import com.qualedor.utilities.SCUtility;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Job 8, following the calls in Step 3, reached as the app reaches it: a search in Step 1 (Plumbers
 * in 94103, seven companies in the stand-in's data), then Step 3 opened as Step 2 opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallProgressTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty stack.
	 */
	private final AppDriver _driver = new AppDriver();

	// Launches the app, searches Plumbers in 94103 through Step 1 and waits for Step 2.
	private Activity searchPlumbers() throws Exception {
		return DescribeAndTimeTest.openStep2(_driver);
	}

	/**
	 * Texts of the row view the adapter builds for the position, with no recycled view.
	 */
	private static List<String> row(ListView list, int position) {
		return AppDriver.texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * The request is sent as Step 2 sends it (searchAction3 with the contact details); its calls
	 * then run, Step 3 follows them, and the share screen opens with the count. Seven companies:
	 * pins 7 and up are drawn too (issue 7, the markers shipped as marker1..marker50).
	 */
	@Test
	public void followsTheCallsOfSevenCompaniesToTheShareScreen() throws Exception {
		Activity step2 = searchPlumbers();
		String requestId = QualedorApp.getSharedApplication().getRequestId();
		// The same URL and form body the app posts, so the server starts the calls for this
		// request id.
		HttpURLConnection post = (HttpURLConnection) new URL("http://localhost/mobile/v2/searchAction3.php?requestID="
				+ requestId + "&demoNumber=2025550100").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("name=Ann+Lee&email=ann%40example.com&phone1=415&phone2=555&phone3=0199&description=The+kitchen+sink+leaks+under+the+cabinet+badly&box41=Now"
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("Success", new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());

		// Step 3 is started here instead of by Step 2, because the test sent the request itself.
		SCStep3CallCompaniesActivity step3 = (SCStep3CallCompaniesActivity) _driver.start(
				new Intent(step2, SCStep3CallCompaniesActivity.class));
		MapView map = step3.findViewById(R.id.mapView);
		ListView status = step3.findViewById(R.id.call_status_listView);
		ListView ratings = step3.findViewById(R.id.call_rating_listView);

		// The first events: all seven pins on the map, the status list starting to grow
		AppDriver.waitUntil(() -> status.getAdapter() != null && status.getAdapter().getCount() >= 2, 20000);
		// Two or more rows mean the events have begun; the count is kept to show later that the
		// list grew.
		int early = status.getAdapter().getCount();
		// below_map_view stays gone while the calls run.
		assertEquals(View.GONE, step3.findViewById(R.id.below_map_view).getVisibility());
		List<String> pins = new ArrayList<String>();
		// Each overlay holds one item, whose snippet is the company name and address.
		for (Overlay overlay : map.getOverlays())
			pins.add(((ItemizedOverlay<?>) overlay).getItem(0).getSnippet());
		assertEquals(7, pins.size());
		assertTrue(pins.contains("Bayview Leak Repair - 301 Harrison St, San Francisco CA"));

		// The calls complete: the share screen opens with the number of companies called (Calling
		// events less Connecting events, as SCUpdateCompanyStatusApi counts: 12 - 5)
		Activity share = _driver.waitForNext(60000);
		assertTrue(share instanceof SCShareCallStatusActivity);
		assertEquals("7", ((TextView) share.findViewById(R.id.call_count_text_view)).getText().toString());
		// The next button shows once the calls are over.
		assertEquals(View.VISIBLE, step3.findViewById(R.id.next_button).getVisibility());

		// Every event of the seven calls (two legs for each of the five that connected), newest
		// first, with pin 7's marker
		assertTrue(early < 36);
		assertEquals(36, status.getAdapter().getCount());
		assertEquals(List.of("7", "Bayview Leak Repair - Hung Up", "San Francisco, CA"), row(status, 0));
		View pin7 = status.getAdapter().getView(0, null, status);
		// Pin 7's image loads, so markers beyond the first few are found.
		assertNotNull(((ImageView) pin7.findViewById(R.id.pin_image)).getDrawable());

		// The scoreboard: the five companies that connected, with the ratings the scoreboard shows
		AppDriver.waitUntil(() -> {
			for (int i = 0; i < ratings.getAdapter().getCount(); i++) {
				SCCompanyDetails c = (SCCompanyDetails) ratings.getAdapter().getItem(i);
				if (c.getCompanyRatings() == null || c.getCompanyRatings().getYelpRatings() == null
						|| c.getCompanyRatings().getYahooRatings() == null
						|| c.getCompanyRatings().getCitySearchRatings() == null)
					return false;
			}
			return ratings.getAdapter().getCount() == 5;
		}, 20000);
		assertEquals(List.of("1", "Mission Pipe Works", "San Francisco, CA", "18 Ratings", "212 Ratings", "11 Ratings"),
				row(ratings, 0));
		// Row 2 shows N/A in the last ratings column.
		assertEquals(List.of("4", "Twin Peaks Plumbers", "San Francisco, CA", "6 Ratings", "31 Ratings", "N/A"),
				row(ratings, 2));
		View missionRow = ratings.getAdapter().getView(0, null, ratings);
		ImageView yelpImage = missionRow.findViewById(R.id.yelpRatingbar);
		// The Yelp image is set after the row is built, so the test waits for it.
		AppDriver.waitUntil(() -> yelpImage.getDrawable() != null, 20000);

		// Tapping a row (Fog City Plumbing - Calling) centres its pin and opens its balloon
		assertEquals("Fog City Plumbing - Calling", row(status, 11).get(1));
		// Position and id 11 go with the view the adapter built for that row.
		status.performItemClick(status.getAdapter().getView(11, null, status), 11, 11);
		// The values are in microdegrees: 37772400 is 37.7724 and -122419700 is -122.4197 degrees.
		assertEquals(37772400, map.getMapCenter().getLatitudeE6());
		assertEquals(-122419700, map.getMapCenter().getLongitudeE6());
		// The balloon is added as the map's last child.
		View balloon = map.getChildAt(map.getChildCount() - 1);
		assertTrue(balloon instanceof BalloonOverlayView);
		assertTrue(AppDriver.texts(balloon).contains("Fog City Plumbing - 73 Ninth St, San Francisco, CA"));
	}

	/**
	 * When no call event arrives (a request whose calls never started), the wait time gives its
	 * dialog and the check time returns to Step 1.
	 */
	@Test
	public void withoutCallEventsTheWaitAndCheckTimesGiveTheirDialogAndReturn() throws Exception {
		Activity step2 = searchPlumbers();
		// The search's loading dialog is kept so the wait can spot a newer dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		Activity step3 = _driver.start(new Intent(step2, SCStep3CallCompaniesActivity.class));
		// Up to 90 seconds of real time, with the looper clock moving 100 ms each pass.
		AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != loading, 90000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Wait", shadowOf(dialog).getTitle().toString());
		assertEquals("We are still waiting for the companies to answer.", shadowOf(dialog).getMessage().toString());
		// The wait dialog alone does not leave Step 3.
		assertNull(shadowOf(step3).getNextStartedActivity());

		// peek leaves the intent for the get below; the check time sends Step 1 to the front with
		// CLEAR_TOP.
		AppDriver.waitUntil(() -> shadowOf(step3).peekNextStartedActivity() != null, 90000);
		Intent back = shadowOf(step3).getNextStartedActivity();
		assertEquals(SCStep1HomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Step 3 left at once (New): past the check time it does not reopen Step 1, which would close the
	 * Step 3 of a later search.
	 */
	@Test
	public void aStep3LeftAtOnceStaysQuiet() throws Exception {
		Activity step2 = searchPlumbers();
		SCStep3CallCompaniesActivity step3 = (SCStep3CallCompaniesActivity) _driver.start(
				new Intent(step2, SCStep3CallCompaniesActivity.class));
		// New starts another screen at once; finish and returnToPrevious then take Step 3 off the
		// stack.
		step3.onClickNewButton(null);
		assertNotNull(shadowOf(step3).getNextStartedActivity());
		step3.finish();
		_driver.returnToPrevious();
		// 125 seconds of looper time, past the check time, must start nothing from the Step 3 that
		// was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		assertNull(shadowOf(step3).getNextStartedActivity());
	}

	/** An error reply to a ratings request (a company the server has no ratings for) reaches the failure listener. */
	@Test
	public void anErrorReplyForRatingsReachesTheFailureListener() throws Exception {
		StandInServer.start();
		SCCompanyDetails company = new SCCompanyDetails();
		company.setCompanyName("Nob Hill Plumbing");
		company.setCompanyZip("94109");
		company.setCompanyPhone("4155550999");
		// The one-element array lets the anonymous listener record the outcome; a non-null entry
		// ends the wait.
		String[] outcome = new String[1];
		new SCGetCompanyRatingsApi(new SCGetCompanyRatingsApiListener() {
			public void getCompanyRatingsSuccessful(SCRatings rating, String type, SCCompanyDetails c) {
				outcome[0] = "succeeded";
			}

			public void getCompanyRatingsFailed(String errorMessage) {
				outcome[0] = errorMessage;
			}
		}).getRatingForCompanyWithType("yelp", new ArrayList<SCCompanyDetails>(), company);
		AppDriver.waitUntil(() -> outcome[0] != null, 20000);
		// The error reply gives the app's NETWORK_ERROR text, read from the same key table.
		assertEquals(SCUtility.getValueForKey("NETWORK_ERROR", ""), outcome[0]);
	}
}
