/*
 * Gives each fragment-less screen its state from QMCommon, whose static fields hold only the most
 * recently initialised screen's values, so onCreate copies them into this instance right after
 * initActivity. One set of extras feeds the component, the event and the analytics name override,
 * and onSaveInstanceState copies them back so a recreated screen resolves the same component. The
 * lifecycle calls pair up: onCreate registers the screen receiver and gets a fresh cursor map,
 * onDestroy unregisters it and closes the cursors, and onStart reopens the analytics session that
 * onStop may end.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.receiver.ScreenReceiver;

import java.util.Hashtable;

/**
 * Base of the screens that host no fragments, the twin of QMActionBarFragmentActivity: onCreate
 * resolves the component and event from the extras through QMCommon; subclasses set their content
 * view, then call setupActivity, bindContents and styleViews. It reports the view event on its
 * first start and opens detail screens by their Components.xml key.
 */
public abstract class QMActivity extends ActionBarActivity implements QMInterface, QMComponentLauncher {

	/**
	 * Copied from QMCommon in onCreate; null when neither the extras nor this class match a
	 * Components.xml entry.
	 */
	protected QMComponent qComponent = null;
	protected QPComponent qpComponent = null;
	protected QPSnapEvent qpSnapEvent = null;
	/**
	 * Read from the "component_name_analytics_override" extra; when non-empty it wins over every
	 * other analytics name.
	 */
	protected String qComponentAnalyticsNameOverride = null;

	private BroadcastReceiver mScreenReceiver;
	private Hashtable<String, Cursor> qCursorsRepo;
	/**
	 * Set once the view event is sent; it is not saved, so a recreated screen reports again.
	 */
	private boolean hasReportedAnalytics = false;
	protected boolean isProgressBarIndeterminateVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenReceiver = new ScreenReceiver();
		Bundle bundle = getIntent().getExtras();
		// After a recreation the saved state, which holds a copy of the intent extras, replaces
		// them; the event below is still read from the intent extras only.
		QMCommon.initActivity(savedInstanceState == null ? bundle : savedInstanceState, this, mScreenReceiver);
		// Read at once, because the next screen's initActivity overwrites these static values.
		qComponent = QMCommon.getComponent();
		qCursorsRepo = QMCommon.getCursorsRepo();
		qpSnapEvent = QMCommon.initQPSnapEvent(bundle);
		qpComponent = QMCommon.getQPComponent();
		if (bundle != null) {
			qComponentAnalyticsNameOverride = bundle.getString("component_name_analytics_override");
		}
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onCreate()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reopens the analytics session that resetApplicationStatus ended when the app went to
		// the background.
		QMCommon.onStart(this);
		// While shouldReportAnalytics is false this flag stays unset, so each start tries again
		// and sends nothing.
		if (!hasReportedAnalytics) {
			reportEventAnalytics();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A screen that reports no analytics never ends the session. resetApplicationStatus ends
		// it only when the display is off or the app is not in front.
		if (shouldReportAnalytics()) {
			QMCommon.resetApplicationStatus(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that initActivity registered and closes every cursor still in
		// this screen's map.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getIntent().getExtras() != null) {
			// Copies every intent extra, including component_index, component_name and
			// component_id, so initActivity finds the same component when the screen is recreated.
			outState.putAll(getIntent().getExtras());
		}
	}

	protected void setupActivity() {
		// An empty title lets setTitle fall back to the "activity_title" extra, then the QP
		// component's title, then, inside setActivityTitle, the QMComponent's title.
		setTitle("");
		setBackground();
		ActionBar ab = getSupportActionBar();
		// Styling is skipped when the theme has no action bar or the bar is hidden.
		if (ab != null && ab.isShowing()) {
			ab.setBackgroundDrawable(new ColorDrawable(QMDefaultStyleSheet.getBarTintColor()));
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected abstract void bindContents();

	protected abstract void styleViews();

	/**
	 * The "activity_title" extra, else the given title, else the component's title.
	 */
	protected void setTitle(String title) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("activity_title"))) {
			title = bundle.getString("activity_title");
		}
		// Example: with no extra, an empty argument and a qpComponent titled "Agenda", the result
		// is "Agenda". If that is empty too, QMCommon uses qComponent's title, and a null result
		// leaves the title unchanged.
		if (TextUtils.isEmpty(title) && qpComponent != null) {
			title = qpComponent.getTitle();
		}
		QMCommon.setActivityTitle(this, qComponent, title);
	}

	protected void setBackground() {
		try {
			QMCommon.setBackground(this, qComponent);
		} catch (Exception e) {
			QL.with(this).d("Failed to set the background: " + e.getMessage());
		}
	}

	protected void setBackground(int resource) {
		try {
			QMCommon.setBackground(this, resource);
		} catch (Exception e) {
			QL.with(this).d("Failed to set the background: " + e.getMessage());
		}
	}

	protected void setBackgroundColor(int color) {
		try {
			QMCommon.setBackgroundColor(this, color);
		} catch (Exception e) {
			QL.with(this).d("Failed to set the background: " + e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key is consumed here and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			launchSearchView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen instead of opening a parent, so the user returns to the screen
			// below it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void launchSearchView() {
		QMCommon.launchSearchView(this);
	}

	// Analytics, with the name precedence of QMActionBarFragmentActivity

	public final void reportEventAnalytics() {
		String[] params = getAnalyticsParams();
		if (shouldReportAnalytics()) {
			// The view key defaults to "details:primary" and the params to one empty string;
			// subclasses override both.
			reportAnalytics(getAnalyticsViewKey(), params);
			hasReportedAnalytics = true;
		}
	}

	public void reportAnalytics(String event, String... param) {
		if (shouldReportAnalytics()) {
			// Names are chosen in this order: the override extra, then the QP component's
			// analytics name, then the QMComponent itself.
			if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
				reportAnalyticsWithName(qComponentAnalyticsNameOverride, event, param);
			} else if (qpComponent != null) {
				reportAnalyticsWithName(qpComponent.getAnalyticsName(), event, param);
			} else {
				QMAnalyticsHelper.reportAnalytics(this, qComponent, event, param);
			}
		}
	}

	public void reportAnalyticsWithName(String compName, String event, String... param) {
		if (shouldReportAnalytics()) {
			QMAnalyticsHelper.reportAnalytics(this, compName, event, param);
		}
	}

	/**
	 * This single switch governs every report here and the session ending in onStop. Each public
	 * method checks it again, because subclasses may call them directly.
	 */
	public boolean shouldReportAnalytics() {
		return true;
	}

	public String[] getAnalyticsParams() {
		return new String[] { "" };
	}

	protected String getAnalyticsViewKey() {
		return "details:primary";
	}

	// Detail screens by key

	public static final QMDetailComponent getDetailComponent(String detailType) {
		return QMCommon.getDetailComponent(detailType);
	}

	public static final boolean hasDetailsComponent(String key) {
		return QMCommon.getDetailComponent(key) != null;
	}

	protected void attachAppIdToBundle(Bundle bundle) {
		if (bundle != null && qpSnapEvent != null) {
			// Lets the opened screen's initQPSnapEvent find this screen's event instead of the
			// currently chosen one. The caller's bundle is changed in place.
			bundle.putString("snapEventAppId", qpSnapEvent.getAppKey());
		}
	}

	@Override
	public void launchDetailsActivity(Bundle bundle, String detailType) {
		launchDetailsActivity(bundle, detailType, new int[0]);
	}

	@Override
	public void launchDetailsActivity(Bundle bundle, String detailType, int... flags) {
		QMDetailComponent detailComponent = getDetailComponent(detailType);
		// An unknown key returns quietly, and no warning is logged, because QMCommon is never
		// reached.
		if (detailComponent != null) {
			if (bundle == null) {
				bundle = new Bundle();
			}
			attachAppIdToBundle(bundle);
			QMCommon.launchDetailsActivity(this, detailComponent, bundle, detailType, flags);
		}
	}

	@Override
	public void launchDetailsActivityForResult(Context context, Bundle bundle, String detailType, int requestCode) {
		QMDetailComponent detailComponent = getDetailComponent(detailType);
		if (detailComponent != null) {
			if (bundle == null) {
				bundle = new Bundle();
			}
			attachAppIdToBundle(bundle);
			// When the context is not an Activity, QMCommon starts the screen in a new task and no
			// result comes back.
			QMCommon.launchDetailsActivityForResult(context, detailComponent, bundle, detailType, requestCode);
		}
	}

	// QMInterface

	@Override
	public void refresh() {
		// Observers are notified only when this activity is an ObservableSubject, and this happens
		// before its own views are rebound.
		QMCommon.refresh(this);
		bindContents();
	}

	@Override
	public void setProgressBarStatus(int progress) {
		// Takes 0 to 100 and scales it to the window's 0 to 10000 progress range, so 50 becomes
		// 5000.
		setSupportProgress(progress * 100);
	}

	@Override
	public void setLoadingProgressBarVisible(final boolean isVisible) {
		// Posted to the UI thread so that code running on worker threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActionBar ab = getSupportActionBar();
				// With no showing action bar nothing changes, not even the flag that
				// isLoadingProgressBarVisible reports.
				if (ab != null && ab.isShowing()) {
					setSupportProgressBarIndeterminateVisibility(isVisible);
					isProgressBarIndeterminateVisible = isVisible;
					// Rebuilds the menu so its items can react to the new flag.
					supportInvalidateOptionsMenu();
				}
			}
		});
	}

	@Override
	public boolean isLoadingProgressBarVisible() {
		return isProgressBarIndeterminateVisible;
	}
}
