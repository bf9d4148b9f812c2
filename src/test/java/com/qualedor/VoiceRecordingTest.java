/*
 * Drives the app under Robolectric through Step 2's voice recorder and checks what it saves and
 * plays. The helpers open the recorder, fake a take by writing TAKE to the recorder's file,
 * advance the main looper clock, and read dialogs and button backgrounds. The first test records
 * and plays a take, pausing and resuming. It saves the take to the S3 side of StandInServer, then
 * plays it in Step 2, deletes it by swipe and opens the 'when' recorder. The second test covers a
 * take under 3 seconds, an upload with no network, and the discard prompts. Each test builds its
 * own AppDriver and reads uploads from the one shared server instance.
 */
package com.qualedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.qualedor.AppDriver.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.qualedor.activities.*;
import com.qualedor.app.QualedorApp;
import com.qualedor.utilities.SCUtility;

import standin.StandInServer;

/** Job 6: recording the details by voice from Step 2's mic, saving the take to S3 and playing it in Step 2. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {

	/**
	 * Only compared byte for byte with the object that reaches S3, so any content works as long as
	 * the same array is written and checked.
	 */
	static final byte[] TAKE = "FORM....AIFF a recorded take".getBytes(StandardCharsets.US_ASCII);

	/** The file the app's recorder writes to; the host writes it, as the recorder shadow writes nothing. */
	static File take() {
		return new File(Environment.getExternalStorageDirectory(), "detailssevarecording.aiff");
	}

	static void seconds(int n) {
		// Advances the paused main looper's clock by n seconds and runs whatever falls due, so
		// recording length and playback progress move without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	/** Opens the recorder from Step 2's mic, with the host's storage mounted and the take playable. */
	static Activity openRecorder(AppDriver driver, SCStep2DetailsActivity step2) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the take's path a 10000 ms duration with no preparation delay; Robolectric's
		// player rejects a data source it has no media info for. Ten seconds leaves room for the 7
		// s of playback the tests reach.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		step2.findViewById(R.id.details_micButton).performClick();
		// The recorder activity that the mic click started.
		return driver.followNext();
	}

	/** Record, let the host's recorder write the take for the given seconds, stop. */
	static void record(Activity recorder, int length) throws Exception {
		recorder.findViewById(R.id.recorder_button).performClick();
		// Written between start and stop, so the app finds a file when it stops; the looper has
		// not yet advanced, so the length counts from the first click.
		Files.write(take().toPath(), TAKE);
		seconds(length);
		recorder.findViewById(R.id.recorder_button).performClick();
	}

	static AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message must match exactly, so a changed wording in the app fails here.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static int background(View view) {
		// The drawable resource the background was loaded from, which is how the tests tell the
		// play icon from the pause icon.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The user goes to another screen and comes back: the current one pauses and stops, then resumes. */
	static void leaveAndReturn(AppDriver driver) throws Exception {
		// Starting and finishing another screen takes the current activity through pause and stop;
		// returnToPrevious then resumes it.
		driver.start(new Intent(AppDriver.app(), SCHelpActivity.class)).finish();
		driver.returnToPrevious();
	}

	@Test
	public void recordSaveAndPlayInStep2() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = DescribeAndTimeTest.openStep2(driver);
		Activity recorder = openRecorder(driver, step2);
		assertTrue(AppDriver.texts(recorder.getWindow().getDecorView()).containsAll(Arrays.asList("Details Recording?",
				"Describe the job you need done.", "For example: My kitchen sink is leaking and the pipe needs replacing.")));
		View play = recorder.findViewById(R.id.player_button);
		// Nothing to play before a take exists.
		assertFalse(play.isEnabled());
		record(recorder, 5);
		assertTrue(play.isEnabled());
		play.performClick();
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(play));
		seconds(2);
		play.performClick();
		// After 2 s of playback, a second click pauses it.
		assertEquals(R.drawable.theme2_new_theme_play_button, background(play));
		play.performClick();
		// Resumed at 2 s, 5 s more reaches 7 s of the 10 s take, so it must still be playing.
		seconds(5);
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(play)); // resumed, not stopped early
		play.performClick();
		leaveAndReturn(driver);
		play.performClick();
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(play)); // plays again after a pause and a leave
		play.performClick();

		((SCSoundRecorderActivity) recorder).onClickSaveButton(null);
		// The S3 check below relies on the recorder finishing only once the take has been
		// uploaded; waits up to 20000.
		AppDriver.waitUntil(recorder::isFinishing, 20000);
		// A request id of 1001, for example, gives the key audio/req1001Details.aiff.
		String key = "audio/req" + QualedorApp.getSharedApplication().getRequestId() + "Details.aiff";
		assertArrayEquals(TAKE, StandInServer.start().s3Objects().get(key));
		assertFalse(SCUtility.getRecordFileKey());
		driver.returnToPrevious();

		View player = step2.findViewById(R.id.details_player_button), delete = step2.findViewById(R.id.details_delete_button);
		// With a saved take, Step 2 swaps the mic for the player.
		assertEquals(View.INVISIBLE, step2.findViewById(R.id.details_micButton).getVisibility());
		assertEquals(View.VISIBLE, player.getVisibility());
		player.performClick();
		seconds(2);
		assertTrue(((SeekBar) step2.findViewById(R.id.details_seekBar)).getProgress() > 0);
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(player));
		leaveAndReturn(driver);
		// Leaving while playing stops playback, so the icon returns to play.
		assertEquals(R.drawable.theme2_new_theme_play_button, background(player));
		player.performClick();
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(player)); // plays again after leaving while playing
		seconds(1);
		player.performClick();
		player.performClick();
		// Paused at 1 s and resumed, 5 s more is 6 s of 10 s, still playing.
		seconds(5);
		assertEquals(R.drawable.theme2_new_theme_pause_button, background(player)); // resumed, not stopped early
		player.performClick();
		assertEquals(R.drawable.theme2_new_theme_play_button, background(player));

		long t = SystemClock.uptimeMillis();
		// A 300-pixel leftward swipe along y 300 in 100 ms, all three events sharing down time t,
		// which puts the delete button in place of the player.
		step2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		step2.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		step2.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.INVISIBLE, player.getVisibility());
		delete.performClick();
		AlertDialog confirm = dialog("Do you want to delete this recording?");
		assertEquals("Delete Recording", shadowOf(confirm).getTitle().toString());
		// OK sits on the negative button, so pressing BUTTON_NEGATIVE below confirms the delete.
		assertEquals("OK", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(take().exists());
		assertEquals(View.VISIBLE, step2.findViewById(R.id.details_micButton).getVisibility());
		assertEquals(View.INVISIBLE, delete.getVisibility());

		// Called directly with a null view, as the save and cancel handlers are.
		step2.onClickWhenMicButton(null); // the 'when' recording screen opens with its help
		assertTrue(AppDriver.texts(driver.followNext().getWindow().getDecorView())
				.contains("Say when you need the service, for example: tomorrow morning."));
	}

	@Test
	public void shortTakeFailedUploadAndDiscard() throws Exception {
		AppDriver driver = new AppDriver();
		Activity recorder = openRecorder(driver, DescribeAndTimeTest.openStep2(driver));
		// Two seconds is under the 3 s minimum, so the take is removed and play stays disabled.
		record(recorder, 2);
		dialog("The recording is too short. Please record at least 3 seconds.");
		assertFalse(take().exists());
		assertFalse(recorder.findViewById(R.id.player_button).isEnabled());

		record(recorder, 4);
		// A take exists, so recording again first asks to discard it; the negative answer keeps
		// it.
		recorder.findViewById(R.id.recorder_button).performClick(); // the user keeps the take rather than record again
		press(dialog("Do you want to discard this recording?"), DialogInterface.BUTTON_NEGATIVE);
		ConnectivityManager connectivity = AppDriver.app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network makes the upload fail; the saved network is restored below so later
		// steps can reach the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((SCSoundRecorderActivity) recorder).onClickSaveButton(null);
		String failed = "Your recording could not be uploaded. Please try again.";
		AppDriver.waitUntil(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
		// A failed upload leaves the recorder open.
		assertFalse(recorder.isFinishing());
		String key = "audio/req" + QualedorApp.getSharedApplication().getRequestId() + "Details.aiff";
		assertFalse(StandInServer.start().s3Objects().containsKey(key));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		recorder.onBackPressed();
		press(dialog("Do you want to discard this recording?"), DialogInterface.BUTTON_NEGATIVE);
		// On this prompt the negative button keeps both the screen and the take.
		assertFalse(recorder.isFinishing());
		assertTrue(take().exists());
		((SCSoundRecorderActivity) recorder).onClickCancelButton(null);
		// The positive button discards: the recorder finishes and the file is deleted.
		press(dialog("Do you want to discard this recording?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(recorder.isFinishing());
		assertFalse(take().exists());
	}
}
