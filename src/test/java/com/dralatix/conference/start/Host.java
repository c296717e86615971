package com.dralatix.conference.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part, under Robolectric: starts the app from its launcher, creates each activity that
 * a screen starts (on a stack, the starter paused below it), hands a finished screen's result back
 * to its starter, runs the services that are started, and lets the main looper's clock and the
 * app's background work run. Each screen it shows is printed.
 */
public class Host {

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final ArrayList<Screen> mStack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
	private final Application mApplication = RuntimeEnvironment.getApplication();

	public Activity launch() throws Exception {
		Intent launcher = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
		show(launcher, -1);
		return top();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/**
	 * Runs the app until the screen on top is of that class and nothing is left to do; fails after
	 * a minute.
	 */
	public <T extends Activity> T walkUntil(Class<T> screenClass) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			quiet = step() ? 0 : quiet + 1;
			if (quiet > 20 && screenClass.isInstance(top())) {
				return screenClass.cast(top());
			}
		}
		throw new AssertionError("Waited for " + screenClass.getSimpleName() + ", the app shows " + top());
	}

	/**
	 * Runs the app until that screen is on top and has started another, which is not shown; returns
	 * the intent that started it.
	 */
	public Intent walkUntilStarted(Activity screen) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; step()) {
			ShadowActivity.IntentForResult started = top() == screen ? shadowOf(screen).peekNextStartedActivityForResult() : null;
			if (started != null) {
				return shadowOf(screen).getNextStartedActivityForResult().intent;
			}
		}
		throw new AssertionError(screen + " started nothing, the app shows " + top());
	}

	/**
	 * One turn of the host; true when it started, finished or ran something.
	 */
	public boolean step() throws Exception {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean busy = false;
		Intent service;
		while ((service = shadowOf(mApplication).getNextStartedService()) != null) {
			runService(service);
			busy = true;
		}
		Activity top = top();
		if (top == null) {
			return busy;
		}
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null) {
			mStack.get(mStack.size() - 1).controller.pause().stop();
			show(started.intent, started.requestCode);
			return true;
		}
		if (top.isFinishing()) {
			Screen finished = mStack.remove(mStack.size() - 1);
			finished.controller.pause().stop().destroy();
			if (!mStack.isEmpty()) {
				Screen below = mStack.get(mStack.size() - 1);
				below.controller.restart();
				if (finished.requestCode >= 0) {
					shadowOf(below.controller.get()).receiveResult(finished.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				}
				// as Android, a screen that finished on its result is not resumed
				if (!below.controller.get().isFinishing()) {
					below.controller.resume();
					print(below.controller.get(), "back to");
				}
			}
			return true;
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private void show(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
		mStack.add(new Screen(controller, intent, requestCode));
		controller.setup();
		print(controller.get(), "shows");
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			return;
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = mServices.get(name);
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			mServices.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, mServices.size());
	}

	private void print(Activity activity, String what) {
		StringBuilder texts = new StringBuilder();
		addTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("[start] " + what + " " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + texts);
	}

	/**
	 * The texts the screen shows, each after " | ".
	 */
	private static void addTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
