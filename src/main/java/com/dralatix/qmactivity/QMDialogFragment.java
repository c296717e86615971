/*
 * Base dialog fragment. In onAttach it takes its context and two optional collaborators from the
 * host activity. In onCreate it themes that context and registers a message Handler with the
 * activity's observable; it reports analytics in onStart and unregisters in onDestroy. Register
 * and unregister use the same tag, derived from this instance, so the two calls pair up.
 * Subclasses override handleObserverMessage to react to messages, and override the analytics
 * getters to turn reporting on.
 */
package com.dralatix.qmactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMDialogFragment extends DialogFragment implements
		QMDialogFragmentInterface {

	/**
	 * This is null when the host activity is not an ObservableSubject, and then no observer is
	 * registered or removed.
	 */
	protected ObservableSubject mObserverable;
	protected Handler mHandlerRefresh;
	protected QMFragmentInterface mQMFragmentInterface;
	protected Context mContext;

	private TextView mTitle = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

		try {
			// A host that is not a QMFragmentInterface is logged and leaves this field null, which
			// makes runOnUiThread do nothing.
			mQMFragmentInterface = (QMFragmentInterface) activity;
		} catch (Exception e) {
			QL.with(this).e(
					"Couldn't attach " + QMFragmentInterface.class.getSimpleName(), e);
		}
		try {
			mObserverable = (ObservableSubject) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runOnUiThread(Runnable runnable) {
		if (mQMFragmentInterface != null) {
			mQMFragmentInterface.runOnActivityUiThread(runnable);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		reportAnalytics();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is the host activity, set in onAttach before onCreate. The subclasses build
		// their dialogs on mContext, so it is wrapped in the dialog theme; the activity's own
		// theme stays.
		if (Build.VERSION.SDK_INT >= 14) {
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
			mContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog);
		} else {
			// Below API 14 the context keeps the activity's theme, and setDefaultBackground paints
			// views white instead.
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		}
		if (mObserverable != null) {
			mObserverable.registerObserver(
					ActivityUtility.getObjectTag(QMDialogFragment.this),
					getFragmentObserverHandler());
		}
	}

	public void setTitle(View v, String title) {
		mTitle = (TextView) v.findViewById(R.id.titleTextView);
		if (mTitle != null) {
			TextUtility.setText(mTitle, title);
			mTitle.setTextColor(Color.BLACK);
		}
	}

	public void setBackground(View v, int color) {
		v.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setDefaultBackground(View v) {
		if (Build.VERSION.SDK_INT < 14) {
			setBackground(v, Color.WHITE);
		}
	}

	private Handler getFragmentObserverHandler() {
		// The handler is created once and reused, so the object registered in onCreate stays the
		// one that receives messages; Handler() binds to the looper of the calling thread, which
		// during onCreate is the main thread.
		if (mHandlerRefresh == null) {
			mHandlerRefresh = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					boolean wasHandled = handleObserverMessage(msg);
					if (!wasHandled) {
						super.handleMessage(msg);
					}
				}

			};

		}
		return mHandlerRefresh;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mObserverable != null) {
			mObserverable.unRegisterObserver(ActivityUtility
					.getObjectTag(QMDialogFragment.this));
		}
	}

	protected boolean handleObserverMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
		// The base class handles nothing and returns false; an override returns true for messages
		// it consumed, and all other messages fall through to Handler's default handling.
		return false;
	}

	// *************************************************
	// Analytics Reporting Methods
	// *************************************************	
	@Override
	public String getComponentAnalyticsName(){
		return null;
	}
	
	@Override
	public String getAnalyticsViewKey(){
		return null;
	}
	
	@Override
	public String[] getAnalyticsParams(){
		return null;
	}
	
	@Override
	public boolean shouldReportAnalytics(){
		// With the base getters all returning null this is false, so a plain subclass only logs;
		// overriding any one getter enables reporting, and the other two may stay null.
		return (getComponentAnalyticsName() != null || getAnalyticsViewKey() != null || getAnalyticsParams() != null);
	}
	
	private void reportAnalytics(){
		if(shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(mContext, getComponentAnalyticsName(), getAnalyticsViewKey(), getAnalyticsParams());
		}else{
			QL.with(this).d("This dialog Fragment does not report analytics");
		}
	}	

}
