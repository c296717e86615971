package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.SnapEvent;

import java.util.Hashtable;
import java.util.List;

/**
 * The static core behind every screen. initActivity loads the configuration when it is not loaded
 * yet, starts the analytics session and resolves the screen's component from its extras, which
 * the screen then reads through getComponent, getComponentIndex and getQPComponent. Detail screens
 * are opened by their Components.xml key; the ints a launch takes are Intent flags.
 */
public class QMCommon {

	private static final String TAG = QMCommon.class.getName();

	private static QMComponent sComponent;
	private static int sComponentIndex = -1;
	private static QPComponent sQPComponent;
	private static Hashtable<String, Cursor> sCursorsRepo = new Hashtable<String, Cursor>();
	private static boolean sSessionStarted = false;

	public static void initActivity(Bundle extras, Activity activity, BroadcastReceiver broadcastReceiver) {
		initializeComponentsAndSessions(activity);
		if (broadcastReceiver != null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(broadcastReceiver, filter);
		}
		sComponent = null;
		sComponentIndex = -1;
		if (extras != null) {
			sComponentIndex = extras.getInt("component_index", -1);
			if (sComponentIndex >= 0) {
				sComponent = QMComponent.getComponentWithIndex(sComponentIndex);
			}
			String componentName = extras.getString("component_name");
			if (sComponent == null && !TextUtils.isEmpty(componentName)) {
				sComponent = QMComponent.getComponentByName(componentName);
			}
		}
		// A screen opened without naming its component (a home screen, a screen opened by key)
		// gets the component whose className is its class, when Components.xml has one.
		if (sComponent == null) {
			sComponent = QMComponent.getComponentWithClass(activity.getClass());
		}
		if (sComponent != null) {
			sComponentIndex = sComponent.getComponentIndex();
		}
		sQPComponent = initQPComponent(extras);
		sCursorsRepo = new Hashtable<String, Cursor>();
	}

	/**
	 * Parses Components.xml and application.xml when no component is loaded yet, and starts the
	 * analytics session unless one is running.
	 */
	public static void initializeComponentsAndSessions(Activity activity) {
		if (Globals.context == null) {
			Globals.context = activity.getApplicationContext();
		}
		if (QMComponent.getComponentSize() == 0) {
			QMGlobalsXMLParser.start(activity);
		}
		if (!sSessionStarted) {
			QMAnalyticsHelper.startAnalyticsSession(activity, SnapEvent.getCurrentContextName("default"));
			sSessionStarted = true;
		}
	}

	public static void onStart(Activity activity) {
		initializeComponentsAndSessions(activity);
	}

	/**
	 * Ends the analytics session once the screen is off or no screen of the app is in front; the
	 * next screen that starts opens a new one.
	 */
	public static void resetApplicationStatus(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (sSessionStarted && (!powerManager.isScreenOn() || !isApplicationInForeground(context))) {
			QMAnalyticsHelper.stopAnalyticsSession();
			sSessionStarted = false;
		}
	}

	private static boolean isApplicationInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * The event named by "snapEventAppId", else the event currently chosen.
	 */
	public static QPSnapEvent initQPSnapEvent(Bundle extras) {
		String appId = extras == null ? null : extras.getString("snapEventAppId");
		if (TextUtils.isEmpty(appId)) {
			appId = QPMultiEventManagerImpl.getInstance().getCurrentSnapEventId();
		}
		return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(appId);
	}

	/**
	 * The component named by "component_id" in the event of initQPSnapEvent, or null.
	 */
	public static QPComponent initQPComponent(Bundle extras) {
		String componentId = extras == null ? null : extras.getString("component_id");
		QPSnapEvent snapEvent = initQPSnapEvent(extras);
		if (TextUtils.isEmpty(componentId) || snapEvent == null) {
			return null;
		}
		return snapEvent.getQPComponentsById().get(componentId);
	}

	public static QMComponent getComponent() {
		return sComponent;
	}

	public static int getComponentIndex() {
		return sComponentIndex;
	}

	public static QPComponent getQPComponent() {
		return sQPComponent;
	}

	public static Hashtable<String, Cursor> getCursorsRepo() {
		return sCursorsRepo;
	}

	/**
	 * The detail screen that Components.xml maps the key to, or null.
	 */
	public static QMDetailComponent getDetailComponent(String key) {
		return QMComponent.getDetailComponent(key);
	}

	public static void launchDetailsActivity(Context context, Bundle extras, String key) {
		launchDetailsActivity(context, null, extras, key);
	}

	public static void launchDetailsActivity(Context context, Bundle extras, String key, int flags) {
		launchDetailsActivity(context, null, extras, key, new int[] { flags });
	}

	public static void launchDetailsActivity(Context context, QMDetailComponent detailComponent, Bundle extras, String key) {
		launchDetailsActivity(context, detailComponent, extras, key, new int[0]);
	}

	public static void launchDetailsActivity(Context context, QMDetailComponent detailComponent, Bundle extras, String key, int... flags) {
		Intent intent = getLaunchDetailsActivityIntent(context, detailComponent, extras, key, 0);
		if (intent == null) {
			return;
		}
		for (int flag : flags) {
			intent.addFlags(flag);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchDetailsActivityForResult(Context context, Bundle extras, String key, int requestCode) {
		launchDetailsActivityForResult(context, null, extras, key, requestCode);
	}

	public static void launchDetailsActivityForResult(Context context, QMDetailComponent detailComponent, Bundle extras, String key, int requestCode) {
		Intent intent = getLaunchDetailsActivityIntent(context, detailComponent, extras, key, requestCode);
		if (intent == null) {
			return;
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * An intent for the class that the detail component (else the key's own) names, carrying the
	 * extras; null when the key maps to nothing.
	 */
	public static Intent getLaunchDetailsActivityIntent(Context context, QMDetailComponent detailComponent, Bundle extras, String key, int requestCode) {
		QMDetailComponent component = detailComponent != null ? detailComponent : getDetailComponent(key);
		if (component == null) {
			QL.tag(TAG).w("No detail screen in Components.xml for " + key);
			return null;
		}
		Intent intent = new Intent();
		intent.setClassName(context, component.getClassName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	/**
	 * Opens the search screen of the activity's QP component, when it has one; else the universal
	 * search ("UniversalSearch" in Components.xml).
	 */
	public static void launchSearchView(Activity activity) {
		QPComponent component = activity instanceof QMFragmentInterface ? ((QMFragmentInterface) activity).getQPComponent() : sQPComponent;
		Intent intent = component == null ? null : component.getSearchIntent(activity);
		if (intent == null) {
			QPSnapEvent snapEvent = activity instanceof QMFragmentInterface ? ((QMFragmentInterface) activity).getQPSnapEvent() : null;
			Bundle extras = new Bundle();
			if (snapEvent != null) {
				extras.putString("snapEventAppId", snapEvent.getAppKey());
			}
			intent = getLaunchDetailsActivityIntent(activity, null, extras, "UniversalSearch", 0);
		}
		if (intent != null) {
			activity.startActivity(intent);
		} else {
			QL.tag(TAG).d("No search screen for this screen");
		}
	}

	public static void setActivityTitle(Activity activity, QMComponent component, String title) {
		if (TextUtils.isEmpty(title) && component != null) {
			title = component.getTitle();
		}
		if (title != null) {
			activity.setTitle(title);
		}
	}

	public static void goToHomeScreen(Context context, boolean finishSelf) {
		launchDetailsActivity(context, new Bundle(), QMComponentKeys.getMainEventQMComponentKey(context), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (finishSelf && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * The window background of an activity.
	 */
	public static void setBackground(Context context, Drawable drawable) throws Exception {
		((Activity) context).getWindow().setBackgroundDrawable(drawable);
	}

	public static void setBackground(Context context, int drawableId) throws Exception {
		setBackground(context, context.getResources().getDrawable(drawableId));
	}

	public static void setBackgroundColor(Context context, int color) throws Exception {
		setBackground(context, new ColorDrawable(color));
	}

	/**
	 * A component's screens show the event's background colour.
	 */
	public static void setBackground(Context context, QMComponent component) throws Exception {
		setBackgroundColor(context, QMDefaultStyleSheet.getBackgroundColor());
	}

	public static void setBackground(Context context, String componentName) throws Exception {
		setBackground(context, QMComponent.getComponentByName(componentName));
	}

	/**
	 * Keeps the screen's cursor of a category, closing the one it replaces.
	 */
	public static void manageCursor(Hashtable<String, Cursor> cursorMap, Cursor cursor, String category) {
		Cursor previous = cursorMap.put(category, cursor);
		if (previous != null && previous != cursor && !previous.isClosed()) {
			previous.close();
		}
	}

	public static void clearCursorRepo(Hashtable<String, Cursor> cursorMap) {
		for (Cursor cursor : cursorMap.values()) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		cursorMap.clear();
	}

	/**
	 * Asks the screen's fragments to refresh.
	 */
	public static void refresh(Context context) {
		if (context instanceof ObservableSubject) {
			((ObservableSubject) context).notifyObservers();
		}
	}

	public static void onDestroy(Context context, BroadcastReceiver broadcastReceiver, Hashtable<String, Cursor> cursorMap) {
		if (broadcastReceiver != null) {
			try {
				context.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				QL.tag(TAG).d("Screen receiver was not registered");
			}
		}
		if (cursorMap != null) {
			clearCursorRepo(cursorMap);
		}
	}
}
