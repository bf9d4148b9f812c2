package com.qualedor.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class SCVideoPlayer extends SCBaseActivity {
	private VideoView videoView1;
	int length;
	Timer timer;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		//Allowing only landscape mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		try
		{

			// The video is bundled as a raw resource and addressed by an android.resource URI.
			videoView1 = (VideoView)findViewById(R.id.VideoView);
			MediaController mediaController = new MediaController(this);
			mediaController.setEnabled(true);
			mediaController.setSelected(true);
			mediaController.setAnchorView(videoView1);
			videoView1.setMediaController(mediaController);	
			Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.sevacalldemo);
			videoView1.setVideoURI(video);
			videoView1.requestFocus();
			timer =  new Timer();
			// Playback is started again after 1000 ms, handed from the Timer thread to the UI
			// thread, in addition to the immediate start below.
			timer.schedule ( new TimerTask()
			{
				public void run() 
				{
					runOnUiThread(new Runnable() { public void run() { videoView1.start(); } });
				}
			}
			,1000);

			videoView1.start();
			videoView1.setSaveEnabled(true);

			//log event
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.VIDEO_SCREEN_PLAYING_DETAILS) + "  " + "1:43");
		}
		catch (Exception e)
		{
			videoView1.requestFocus();
			videoView1.start();
			//log event
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.VIDEO_SCREEN_PLAYING_DETAILS) + "  " + Integer.toString(videoView1.getDuration()));
		}

		videoView1.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Returning false leaves every key to default handling.
				return false;
			}
		});

		videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			public void onCompletion(MediaPlayer arg0) 
			{
				//log event for Done button pressed in video player
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.VIDEO_SCREEN_DONE_BUTTON_PRESSED));
				// The activity closes when playback ends.
				finish();

			}

		});

	}

	/**
	 * @description When Hardware Back button of Android Device is pressed and should stop the Video Play current Back Activity
	 * @return boolean
	 */
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
		{
			// The timer is cancelled so a pending delayed start cannot fire after finish. The key
			// still goes on to super.
			timer.cancel();
			finish();
		}

		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pause or Stop Video Playback Here
		videoView1.pause();
		//log event for Pause button pressed in video player
		QBAnalytics.logEvent(getString(R.string.VIDEO_SCREEN_PAUSE_BUTTON_PRESSED));
		
		// The position is held in a field, not the Bundle, so it lasts only as long as this
		// instance.
		length = videoView1.getCurrentPosition();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {

		// On the first resume length is 0, so playback starts from the beginning.
		videoView1.seekTo(length);
		videoView1.start();
		super.onResume();

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread however the screen closes, not only on Back.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}




}
