/*
 * Declares the operations the app's activities share: setting a background from a resource id,
 * component name, drawable, component or color; launching a detail screen, optionally with an
 * alternate detail component, an enter animation or a request code; tracking cursors in a
 * string-keyed table; and lifecycle hooks that take the activity, its BroadcastReceiver and that
 * cursor table. The interface holds no state of its own, and getComponent, getComponentIndex,
 * getQPComponent and getCursorsRepo expose state that an implementation keeps. Callers can hold
 * this type instead of a concrete helper class.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.Hashtable;

public abstract interface QMCommonActions {
	public abstract void setBackground(Context context, int drawableId) throws Exception;
	public abstract void launchDetailsActivity(Context context, Bundle extras, String detailComponentName);
	public abstract void launchDetailsActivity(Context context, Bundle extras, String detailComponentName, int enterAnim);	
	/**
	 * A call that passes the alternate component, extras and name with no int arguments resolves
	 * to the fixed-arity overload below, because Java tries non-varargs overloads first; this
	 * overload is chosen only when at least one animation value is given.
	 */
	public abstract void launchDetailsActivity(Context context, QMDetailComponent alternateDetailComponent, Bundle extras, String detailComponentName, int... customAnimation);
	public abstract void launchDetailsActivity(Context context, QMDetailComponent alternateDetailComponent, Bundle extras, String detailComponentName);
	public abstract void launchDetailsActivityForResult(Context context, Bundle extras, String detailComponentName, int requestCode);
	public abstract void launchDetailsActivityForResult(Context context, QMDetailComponent alternateDetailComponent, Bundle extras, String detailComponentName, int requestCode);
	public abstract void setBackground(Context context, String componentName) throws Exception;
	/**
	 * The table passed here has the same type that getCursorsRepo returns and that clearCursorRepo
	 * and onDestroy receive, so callers can pass that repository back in.
	 */
	public abstract void manageCursor(Hashtable<String, Cursor> mCursorMap, Cursor cursor, String category);
	public abstract void goToHomeScreen(Context context, boolean finishSelf);
	public abstract void setBackground(Context context, Drawable drawable) throws Exception;
	public abstract void setBackground(Context context, QMComponent component) throws Exception;
	public abstract void setBackgroundColor(Context context, int color) throws Exception;
	public abstract void clearCursorRepo(Hashtable<String, Cursor> mCursorMap);
	public abstract void initActivity(Bundle extras, Activity activity,
			BroadcastReceiver broadcastReceiver);
	public abstract void initializeComponentsAndSessions(Activity activity);
	public abstract QPComponent initQPComponent(Bundle extras);
	public abstract QPSnapEvent initQPSnapEvent(Bundle extras);
	public abstract QMComponent getComponent();
	public abstract int getComponentIndex();
	public abstract QMDetailComponent getDetailComponentWithKey(String component);
	public abstract QPComponent getQPComponent();
	public abstract Hashtable<String, Cursor> getCursorsRepo();
	public abstract void resetApplicationStatus(Context context);
	public abstract void refresh(Context context);
	public abstract void onStart(Activity activity);
	public abstract void onDestroy(Context context,
			BroadcastReceiver broadcastReceiver,
			Hashtable<String, Cursor> mCursorMap);
}
