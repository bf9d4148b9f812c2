/*
 * One instance serves the whole app: getGlobalShare creates it on first use and points it at the
 * calling screen. postMessageToSession signs in to Facebook when no session token is held yet,
 * then publishes the data and shows a success or failure dialog on that screen.
 */
package com.qualedor.share;

import android.app.Activity;

import com.qualedor.activities.R;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.util.HashMap;

import standin.facebook.FacebookStandIn;

/**
 * One app-wide share object. It opens the user's Facebook session once and publishes posts in
 * it, telling the user and the listener how it went.
 */
public class SCShare
{
	/**
	 * The only type code postMessageToSession acts on; any other value does nothing and calls no
	 * listener method.
	 */
	public static final int FACEBOOK = 1;

	private static SCShare _globalShare;

	/**
	 * The screen that shows the messages; each getGlobalShare call binds the share to its caller.
	 */
	private Activity _activity;
	/**
	 * Token of the open Facebook session; null until the user has signed in.
	 */
	private String _facebookSession;

	private SCShare()
	{
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized SCShare getGlobalShare(Activity activity)
	{
		if (_globalShare == null)
		{
			_globalShare = new SCShare();
		}
		_globalShare._activity = activity;
		return _globalShare;
	}

	/**
	 * Posts data to the given service; only FACEBOOK is known. The session is opened first when
	 * there is none: a declined sign-in reports onSessionCancel, a failing one onSessionError, and
	 * in both cases nothing is posted.
	 */
	public void postMessageToSession(int type, HashMap<String, String> data, SCShareListener listener)
	{
		if (type == FACEBOOK)
		{
			if (_facebookSession == null)
			{
				String session;
				try
				{
					session = FacebookStandIn.openSession();
				}
				catch (Exception e)
				{
					listener.onSessionError(e, type);
					return;
				}
				// A null token without an exception is taken as the user declining.
				if (session == null)
				{
					listener.onSessionCancel(type);
					return;
				}
				// Kept for later posts, so sign-in runs only once until a publish fails.
				_facebookSession = session;
				//log event
				QBAnalytics.logEvent(_activity.getString(R.string.STEP4_SHARE_SCREEN_FACEBOOK_LOGIN_COMPLETED));
				listener.sessionAuthorized(type);
			}

			try
			{
				FacebookStandIn.publish(_facebookSession, data);
			}
			catch (Exception e)
			{
				// The session is dropped so that the next post signs in again.
				_facebookSession = null;
				SCUtility.showDialogOk("", _activity.getString(R.string.Facebook_post_failed), _activity);
				listener.onError(e, type);
				return;
			}
			//log event
			QBAnalytics.logEvent(_activity.getString(R.string.STEP4_SHARE_SCREEN_FACEBOOK_SHARE_COMPLETED));
			// On success the listener gets no call, and only the dialog reports it.
			SCUtility.showDialogOk("", _activity.getString(R.string.Facebook_post_success), _activity);
		}
	}
}
