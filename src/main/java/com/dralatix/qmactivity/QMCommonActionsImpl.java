/*
 * Implements QMCommonActions by forwarding each call, with its arguments unchanged, to the
 * matching static method on QMCommon and returning that method's result. The class has no fields,
 * so any state that getComponent, getCursorsRepo and the lifecycle calls see lives in QMCommon,
 * and two instances behave alike. Exceptions from the setBackground overloads and
 * setBackgroundColor pass straight through to the caller.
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

/**
 * A stateless adapter: callers can depend on the interface while all of the work stays in one
 * static class.
 */
public class QMCommonActionsImpl implements QMCommonActions {

	@Override
	public void initActivity(Bundle extras, Activity activity,
			BroadcastReceiver broadcastReceiver) {
		QMCommon.initActivity(extras, activity, broadcastReceiver);
	}
	@Override	
	public QPComponent initQPComponent(Bundle extras) {
		return QMCommon.initQPComponent(extras);
	}
	@Override	
	public QPSnapEvent initQPSnapEvent(Bundle extras) {
		return QMCommon.initQPSnapEvent(extras);
	}
	@Override	
	public void launchDetailsActivity(Context context, Bundle extras,
			String detailComponentName) { 
		QMCommon.launchDetailsActivity(context, extras, detailComponentName);
	}
	@Override
	public void launchDetailsActivity(Context context, Bundle extras,
			String detailComponentName, int enterAnim) { 
		QMCommon.launchDetailsActivity(context, extras, detailComponentName, enterAnim);
	}
	@Override
	public void launchDetailsActivity(Context context,
			QMDetailComponent alternateDetailComponent, Bundle extras,
			String detailComponentName) { 
		QMCommon.launchDetailsActivity(context, alternateDetailComponent, extras, detailComponentName);
	}
	@Override
	public void launchDetailsActivity(Context context,
			QMDetailComponent alternateDetailComponent, Bundle extras,
			String detailComponentName, int... customAnimation) { 
		// The varargs arrive as an int array and are passed on as that same array rather than
		// spread out again, so an explicit empty array reaches QMCommon as length zero.
		QMCommon.launchDetailsActivity(context, alternateDetailComponent, extras, detailComponentName, customAnimation);
	}
	@Override
	public void launchDetailsActivityForResult(Context context,
			Bundle extras, String detailComponentName, int requestCode) { 
		QMCommon.launchDetailsActivityForResult(context, extras, detailComponentName, requestCode);
	}
	@Override
	public void launchDetailsActivityForResult(Context context,
			QMDetailComponent alternateDetailComponent, Bundle extras,
			String detailComponentName, int requestCode) { 
		QMCommon.launchDetailsActivityForResult(context, alternateDetailComponent, extras, detailComponentName, requestCode);
	}
	@Override
	public void goToHomeScreen(Context context, boolean finishSelf) { 
		// The finishSelf flag is forwarded untouched, so QMCommon decides whether the calling
		// activity closes.
		QMCommon.goToHomeScreen(context, finishSelf);
	}
	@Override
	public void setBackground(Context context, QMComponent component)
			throws Exception { 
		QMCommon.setBackground(context, component);
	}
	@Override
	public void setBackground(Context context, Drawable drawable)
			throws Exception { 
		QMCommon.setBackground(context, drawable);
	}
	@Override
	public void setBackground(Context context, String componentName)
			throws Exception { 
		QMCommon.setBackground(context, componentName);
	}
	@Override
	public void setBackground(Context context, int drawableId) throws Exception { 
		QMCommon.setBackground(context, drawableId);
	}
	@Override
	public void setBackgroundColor(Context context, int color) throws Exception { 
		QMCommon.setBackgroundColor(context, color);
	}
	@Override
	public QMDetailComponent getDetailComponentWithKey(String component) { 
		// This method's name differs from the one it calls: the key string goes to
		// QMCommon.getDetailComponent.
		return QMCommon.getDetailComponent(component);
	}
	@Override
	public void manageCursor(Hashtable<String, Cursor> mCursorMap,
			Cursor cursor, String category) { 
		// This uses the caller's table, not getCursorsRepo(); the two are the same map only if the
		// caller fetched the table from there.
		QMCommon.manageCursor(mCursorMap, cursor, category);
	}
	@Override
	public void clearCursorRepo(Hashtable<String, Cursor> mCursorMap) { 
		QMCommon.clearCursorRepo(mCursorMap);
	}
	@Override
	public void initializeComponentsAndSessions(Activity activity) { 
		QMCommon.initializeComponentsAndSessions(activity);
	}
	@Override
	public void resetApplicationStatus(Context context) { 
		QMCommon.resetApplicationStatus(context);
	}
	@Override
	public QMComponent getComponent() { 
		// Nothing is cached here, so each call asks QMCommon afresh.
		return QMCommon.getComponent();
	}
	@Override
	public QPComponent getQPComponent() { 
		return QMCommon.getQPComponent();
	}
	@Override
	public int getComponentIndex() { 
		return QMCommon.getComponentIndex();
	}
	@Override
	public Hashtable<String, Cursor> getCursorsRepo() { 
		return QMCommon.getCursorsRepo();
	}
	@Override
	public void refresh(Context context) { 
		QMCommon.refresh(context);
	}
	@Override
	public void onStart(Activity activity) { 
		QMCommon.onStart(activity);
	}
	@Override
	public void onDestroy(Context context, BroadcastReceiver broadcastReceiver,
			Hashtable<String, Cursor> mCursorMap) { 
		// All three arguments go to QMCommon in a single call, and this class does no cleanup of
		// its own.
		QMCommon.onDestroy(context, broadcastReceiver, mCursorMap);
	}

}
