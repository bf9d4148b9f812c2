/*
 * Keeps a stack of Robolectric activity controllers and moves activities through their lifecycles
 * in the order Android uses, so tests can follow the app from its launcher through each screen it
 * opens. launch starts StandInServer and grants the permissions before it starts the launcher
 * intent. start, followNext and waitForNext push new controllers, and returnToPrevious pops the
 * top one. The static helpers run the main looper, press dialog buttons and collect visible texts.
 * The last stack entry is the activity in front, and current fails on an empty stack, so launch or
 * start must come first.
 */
package com.qualedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Drives the app in Robolectric as Android would: the Application from the manifest, the launcher
 * activity, and each activity the current one starts (the previous one paused, then stopped).
 */
public class AppDriver {

	/**
	 * Holds the controllers in start order, with the last one in front; a finishing activity
	 * leaves the list once the next one has been started over it.
	 */
	private final List<ActivityController<? extends Activity>> _stack = new ArrayList<ActivityController<? extends Activity>>();

	/** Runs what is due on the main looper now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The host's part: grants what the manifest asks for. */
	public static void grantManifestPermissions() throws Exception {
		Application app = app();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Starts the stand-in server, then the launcher activity of the manifest. */
	public Activity launch() throws Exception {
		StandInServer.start();
		grantManifestPermissions();
		Application app = app();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The front activity before this start, or null on the first start.
		ActivityController<? extends Activity> previous = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
		if (previous != null && !previous.get().isFinishing())
			previous.pause();
		// setup creates, starts and resumes the new activity before the previous one is stopped,
		// which matches Android's order.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (previous != null) {
			previous.stop();
			// A finished previous activity is destroyed and dropped, so current and
			// returnToPrevious never reach it.
			if (previous.get().isFinishing()) {
				previous.destroy();
				_stack.remove(previous);
			}
		}
		_stack.add(controller);
		return controller.get();
	}

	public Activity current() {
		return _stack.get(_stack.size() - 1).get();
	}

	/** Starts the activity that the current one asked for, if any; returns the one now in front. */
	public Activity followNext() throws Exception {
		// Activities can be started from the activity or from the application context, so both are
		// checked; getNextStartedActivity consumes the intent it returns.
		Intent next = shadowOf(current()).getNextStartedActivity();
		if (next == null)
			next = shadowOf(app()).getNextStartedActivity();
		// An intent without a component names no class to build, so it is ignored and the front
		// activity stays.
		if (next != null && next.getComponent() != null)
			start(next);
		return current();
	}

	/** Runs the main looper (and its clock) until the condition holds; background work runs meanwhile. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline uses the wall clock; each pass advances the looper clock by 100 ms and
		// sleeps 20 ms of real time so background threads can post their results.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the current activity starts another one, then follows it. */
	public Activity waitForNext(long timeoutMs) throws Exception {
		final Activity from = current();
		final Intent[] next = new Intent[1];
		// The lambda keeps the consumed intent in the array so it can be started once the wait
		// ends.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		start(next[0]);
		return current();
	}

	/** The texts of the visible TextViews (buttons and fields included), in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so its children are skipped too; empty texts are
		// skipped below.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** After the current activity finished: it pauses, the one below restarts and resumes, then it stops and is destroyed. */
	public Activity returnToPrevious() {
		// Needs at least two controllers; the top one is popped and paused before the one below
		// restarts, which matches Android's order for going back.
		ActivityController<? extends Activity> top = _stack.remove(_stack.size() - 1);
		top.pause();
		_stack.get(_stack.size() - 1).restart().resume();
		top.stop().destroy();
		return current();
	}
}
