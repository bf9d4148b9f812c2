/*
 * Shows an animated splash image while a constants request runs, then opens the step-1 home
 * screen. onCreate starts the request and posts the animation start to the image view, and
 * whichever listener callback fires (success, failure or unknown error) decides when to navigate.
 * Navigation happens on every outcome, so a failed request never blocks the app. _startTime, set
 * in onCreate, is shared by all three callbacks to delay navigation when the response arrives
 * early.
 */
package com.qualedor.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.api.SCGetConstantsApi;
import com.qualedor.api.interfaces.SCGetConstantsApiListener;
import com.qualedor.app.QualedorApp;

public class SCSplashScreenActivity extends SCBaseActivity implements SCGetConstantsApiListener
{
	AnimationDrawable _mySplash;
	private static int SPLASH_DURATION = 3500;
	private long _startTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");

		QualedorApp.getSharedApplication().setReadyToQuit(false);

		// elapsedRealtime is monotonic, so clock changes during startup cannot skew the elapsed
		// check in the callbacks.
		_startTime = SystemClock.elapsedRealtime();

		final ImageView myIV = (ImageView) findViewById(R.id.splash_imageview);
		myIV.setBackgroundResource(R.drawable.splash_animation);
		_mySplash = (AnimationDrawable) myIV.getBackground();

		// Posting defers the start until the view is laid out and attached, where starting an
		// AnimationDrawable takes effect; starting it directly in onCreate may not animate.
		myIV.post(new Starter());

		callGetConstantsApi();
	}
	
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	}

	class Starter implements Runnable
	{
		@Override
        public void run()
		{
			_mySplash.start();
		}
	}

	/**
	 * finish() removes the splash from the back stack, so Back on the home screen does not return
	 * here. Does nothing once the splash is finishing, e.g. after Back, so the app is not reopened.
	 */
	private void moveToStep1HomeActivity()
	{
		if (isFinishing())
			return;
		Log.i("STATUS", "moveToStep1HomeActivity");
		_mySplash.stop();
        Intent mainIntent = new Intent(SCSplashScreenActivity.this, SCStep1HomeActivity.class);
        SCSplashScreenActivity.this.startActivity(mainIntent);
        SCSplashScreenActivity.this.finish();
	}

	public void callGetConstantsApi()
	{
		// Passing this as the listener routes the request's outcome back to the three callbacks
		// below.
		SCGetConstantsApi api = new SCGetConstantsApi(this);
		api.getCostants();
	}

	@Override
	public void getConstantsSuccessful()
	{
		Log.i("STATUS", "getConstantsSuccessful");
		Log.i("getConstantsSuccessful", "Dismiss loading dialog");

		// Integer division makes this true for anything under 4000 ms; a reply at 1200 ms
		// navigates at about 3200 ms, one at 4100 ms navigates at once.
		if (((SystemClock.elapsedRealtime() - _startTime) / 1000) < 4)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i("STATUS", "getConstantsSuccessful run method");
					moveToStep1HomeActivity();
				}
			}, 2000);
		}
		else
    	{
			moveToStep1HomeActivity();
    	}
	}

	@Override
	public void getConstantsFailed(String errorMessage)
	{
		Log.i("getConstantsFailed", "Dismiss loading dialog");

		if (((SystemClock.elapsedRealtime() - _startTime) / 1000) < 4)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					moveToStep1HomeActivity();
				}
			}, 2000);
		}
		else
    	{
			moveToStep1HomeActivity();
    	}
	}

	@Override
	public void getConstantsErrorUnknown(String errorMessage)
	{
		Log.i("getConstantsErrorUnknown", "Dismiss loading dialog");

		if (((SystemClock.elapsedRealtime() - _startTime) / 1000) < 4)
		{
			// This path waits 2500 ms rather than the 2000 ms used by the other two callbacks.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					moveToStep1HomeActivity();
				}
			}, 2500);
		}
		else
    	{
			moveToStep1HomeActivity();
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Disables the menu's second item; returning false keeps the menu from being shown at all.
		menu.getItem(1).setEnabled(false);

		return false;
	}
}
