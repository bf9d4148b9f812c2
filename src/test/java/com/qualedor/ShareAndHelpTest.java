/*
 * Follows the share screen to the Facebook post screen and checks every field of the post that is
 * published. It then checks the Information screen's texts, its three outgoing intents and the
 * demo video player. Published posts are read from FacebookStandIn. Intents the help screen starts
 * are recorded by Robolectric's shadow rather than launched.
 */
package com.qualedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.qualedor.activities.R;
import com.qualedor.activities.SCHelpActivity;
import com.qualedor.activities.SCShareCallStatusActivity;
import com.qualedor.activities.SCStep1HomeActivity;
import com.qualedor.activities.SCVideoPlayer;
import com.qualedor.activities.share.SCShareFacebookPostActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.facebook.FacebookStandIn;

/**
 * Job 9, sharing the result from the share screen Step 3 opens, and job 11, the Information screen
 * opened from Step 1's Info button.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndHelpTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own driver.
	 */
	private final AppDriver _driver = new AppDriver();

	@Test
	public void sharesTheCountOnFacebookWithEveryField() throws Exception {
		// The user asked for Plumbers in Step 1; Step 3 then opened the share screen with its count
		Activity step1 = _driver.start(new Intent(AppDriver.app(), SCStep1HomeActivity.class));
		((Spinner) step1.findViewById(R.id.all_category_spinner)).setSelection(1);
		// The share screen is started straight from Step 1 with a count of 4; the post then
		// combines that count with the category chosen at position 1, Plumbers.
		Activity share = _driver.start(new Intent(step1, SCShareCallStatusActivity.class).putExtra("count", 4));
		assertEquals("4", ((TextView) share.findViewById(R.id.call_count_text_view)).getText().toString());

		((SCShareCallStatusActivity) share).onClickFacebookButton(null);
		Activity post = _driver.followNext();
		assertTrue(post instanceof SCShareFacebookPostActivity);
		String description = "4 companies were called for my Plumbers request.";
		assertEquals(List.of("http://localhost/help/", description),
				List.of(((TextView) post.findViewById(R.id.link)).getText().toString(),
						((TextView) post.findViewById(R.id.description)).getText().toString()));

		((EditText) post.findViewById(R.id.comment)).setText("Two of them called me back within the hour");
		// Posts are counted first because the list is read through a static method and may already
		// hold posts; exactly one more is expected.
		int before = FacebookStandIn.getPublishedPosts().size();
		((SCShareFacebookPostActivity) post).shareClicked(null);
		assertEquals("Your post was shared on Facebook.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<Map<String, String>> posts = FacebookStandIn.getPublishedPosts();
		assertEquals(before + 1, posts.size());
		// The typed comment becomes message; link, href and media all carry the address shown as
		// the link.
		assertEquals(Map.of("message", "Two of them called me back within the hour", "name", "Qualedor",
				"caption", "Qualedor called local companies for me", "description", description,
				"link", "http://localhost/help/", "href", "http://localhost/help/", "media", "http://localhost/help/"),
				posts.get(posts.size() - 1));
	}

	@Test
	public void informationShowsTheConstantsOpensItsIntentsAndPlaysTheVideo() throws Exception {
		SCStep1HomeActivity step1 = (SCStep1HomeActivity) _driver.start(new Intent(AppDriver.app(), SCStep1HomeActivity.class));
		step1.onClickInfoButton(null);
		Activity help = _driver.followNext();
		assertTrue(help instanceof SCHelpActivity);
		// The phone, support address, website and rating label come from the app constants.
		assertTrue(AppDriver.texts(help.getWindow().getDecorView()).containsAll(List.of("(202) 555-0100",
				"support@example.com", "http://localhost/help/", "Leave a rating")));
		assertTrue(((TextView) help.findViewById(R.id.textView3)).getText().toString().startsWith("Tell us what service you need"));

		// textView6 opens a chooser wrapping an ACTION_SEND intent addressed to support with the
		// subject Help request.
		help.findViewById(R.id.textView6).performClick();
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Help request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		help.findViewById(R.id.textView7).performClick();
		Intent website = shadowOf(help).getNextStartedActivity();
		assertEquals(List.of(Intent.ACTION_VIEW, "http://localhost/help/"), List.of(website.getAction(), website.getDataString()));
		// Rating opens the store page for the app's package through a market: URI.
		help.findViewById(R.id.leaveRating).performClick();
		Intent rating = shadowOf(help).getNextStartedActivity();
		assertEquals(List.of(Intent.ACTION_VIEW, "market://details?id=com.qualedor.activities"),
				List.of(rating.getAction(), rating.getDataString()));

		((SCHelpActivity) help).onClickVideo(null);
		Activity player = _driver.followNext();
		assertTrue(player instanceof SCVideoPlayer);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.VideoView));
		// The URI's last segment is a raw resource id; resolving it and stripping the package
		// prefix gives raw/sevacalldemo.
		Uri uri = Uri.parse(video.getVideoURIString());
		assertEquals("android.resource", uri.getScheme());
		assertEquals("raw/sevacalldemo", player.getResources().getResourceName(Integer.parseInt(uri.getLastPathSegment()))
				.replaceFirst(".*:", ""));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The back key finishes the player.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}
}
