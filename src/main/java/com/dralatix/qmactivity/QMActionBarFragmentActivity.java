/*
 * An abstract base for support-library action bar screens that are driven by a configured
 * component. onCreate reads the component, a cursor store and app data from QMCommon and the
 * launch extras, and it requests the window progress features, which the framework accepts only
 * before content is added. onStart registers a database download listener and reports the screen's
 * view analytics once, and onStop undoes the registration. The options menu is built from the
 * component's headers and localized. Analytics names are resolved from the override extra first,
 * then qpComponent, then qComponent. Subclasses supply bindContents, which refresh re-runs, and
 * styleViews.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.LocalizationHelper;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class QMActionBarFragmentActivity extends ActionBarActivity implements QMInterface, QMFragmentInterface, QMComponentLauncher, ObservableSubject {
    
    /**
     * Observer registry created at the end of onCreate; the observer methods use it without a null
     * check and onDestroy clears it.
     */
    protected ObserverableSubjectImpl mObservable;
    
    /**
     * Taken from QMCommon in onCreate; it supplies the menu headers, the background, the last
     * title fallback and the last analytics fallback.
     */
    protected QMComponent qComponent = null;
    /**
     * The current QPComponent
     */
    protected QPComponent qpComponent = null;

    /**
     * When non-null, its app key is copied into outgoing bundles and intents under
     * "snapEventAppId"; when null nothing is added.
     */
    protected QPSnapEvent qpSnapEvent = null;
    
    /**
     * Read from the "component_name_analytics_override" launch extra; a non-empty value takes
     * precedence over both components in every analytics call.
     */
    protected String qComponentAnalyticsNameOverride = null;
    /**
     * Stays -1 until onCreate reads the index from QMCommon.
     */
    private int qComponentIndex = -1;
    
    /**
     * onCreate sets this, so onStart calls QMCommon.onStart only on an instance where onCreate's
     * initialization did not run.
     */
    private boolean hasAttemptedQMComponentInitialization = false;
    /**
     * Changed only by setSupportProgressBarIndeterminateVisibility, and only while the action bar
     * is showing.
     */
    protected boolean isProgressBarIndeterminateVisible = false; 
    /**
     * Keeps reportEventAnalytics from running again on later onStart calls once a report has gone
     * out.
     */
    private boolean hasReportedAnalytics = false;
    
    private BroadcastReceiver mScreenReceiver;
    /**
     * Cursor store from QMCommon; manageCursor adds to it and onDestroy hands it back to
     * QMCommon.onDestroy.
     */
    private Hashtable<String, Cursor> qCursorsRepo;
    /**
     * Holds the menu last built from headers; it stays null if onCreateOptionsMenu returned early.
     */
    protected Menu mActionMenu;
    
    protected Localer localer;
    protected QMCommonActions qmCommonActions;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qmCommonActions = new QMCommonActionsImpl();
        mScreenReceiver = new ScreenReceiver();
        Bundle bundle = getIntent().getExtras();
        // Saved state takes priority over launch extras; onSaveInstanceState copies the extras
        // into saved state, so a restored activity still sees the same keys.
        QMCommon.initActivity(savedInstanceState == null ? bundle : savedInstanceState, this, mScreenReceiver);
        hasAttemptedQMComponentInitialization = true;
        qComponentIndex = QMCommon.getComponentIndex();
        qComponent = QMCommon.getComponent();
        qCursorsRepo = QMCommon.getCursorsRepo();
        localer = LocalizationHelper.getInstance();
        // These two read the launch extras even on restore, not savedInstanceState; qpComponent
        // falls back to QMCommon's when the extras yield none.
        qpSnapEvent = qmCommonActions.initQPSnapEvent(bundle);
        qpComponent = qmCommonActions.initQPComponent(bundle);
        if (qpComponent == null) {
            qpComponent = QMCommon.getQPComponent();
        }
        if (bundle != null) {
            qComponentAnalyticsNameOverride = bundle.getString("component_name_analytics_override");
        }
        // indeterminate progress
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The determinate bar is off by default; a subclass overrides the hook to request it here,
        // before any content is set.
        if (shouldRequestActionBarDeterminateProgressBar()) {
            // determinate progress
            supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        }
        mObservable = new ObserverableSubjectImpl();
        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onCreate()");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if (!hasAttemptedQMComponentInitialization) {
    		QMCommon.onStart(this);
    		hasAttemptedQMComponentInitialization = true;
    	}
    	// Registered on every start and unregistered in onStop, so the listener is live only while
    	// the activity is started.
    	registerDBUpdateReceiver();
        registerBusStops();
    	// If shouldReportAnalytics returned false, the flag stays false and the report is retried
    	// on the next start.
    	if (!hasReportedAnalytics) {
	        reportEventAnalytics();
	    }
    	// On API 15 and below the indeterminate spinner is hidden at each start.
    	if (Build.VERSION.SDK_INT <= 15) {
    		setLoadingProgressBarVisible(false);
    	}
    	QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStart()");
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onRestart()");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onResume()");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onPause()");
    }
    
	/**
	 * Created on the first onStart and reused on later starts, when it is reattached to this
	 * activity.
	 */
	private DownloadReceiverHelper mDbReceiverHelper;
    
    /**
     * Empty hooks that subclasses override; onStart calls register and onStop calls unregister.
     */
    protected void registerBusStops() {}
    
    protected void unregisterBusStops() {}
    
    protected void registerDBUpdateReceiver() {
		if (mDbReceiverHelper == null) {
			mDbReceiverHelper = new DownloadReceiverHelper(this);
		} else {
			// Let's make sure we properly attach the paired context to
			// this receiver helper
			mDbReceiverHelper.attach(this);
		}
 
		mDbReceiverHelper
				.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {

					@Override
					public void onDownloadProgressChange(Intent intent,
							int percentage) {
					}
                    
					@Override
					public void onDownloadNoUpdate() {
					}

					@Override
					public void onDownloadFinished(Intent intent) {
						// A finished download swaps the database only while a snap event is
						// active; every other download callback is ignored.
						if (QMSnapBase.isInSnapEvent()) {
							Database.swapDatabase();							
						}						
					}

					@Override
					public void onDownloadFailed(Intent intent, String message) {
					}

					@Override
					public void onDownloadCanceled() {
					}
				});
	}
    
    protected void unregisterDBUpdateReceiver() {
		if (mDbReceiverHelper != null) {
			mDbReceiverHelper.unregisterReceivers();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
		// Every key other than SEARCH, BACK included, goes to the superclass; only SEARCH opens
		// the search view and is reported as handled.
		if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) || keyCode != KeyEvent.KEYCODE_SEARCH) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
            handled = true;
        }
        return handled;
    }
    
    /**
     * Sets the title from the "activity_title" extra and the background, then styles the action
     * bar only when it exists and is showing.
     */
    protected void setupActivity() {
        setTitle(); //We should set an empty title in the case of no title string found
        setBackground();
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ab.setBackgroundDrawable(new ColorDrawable(QMDefaultStyleSheet.getBarTintColor()));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    protected void launchSearchView() {
    	QMCommon.launchSearchView(this);
    }
    /** Reports the view analytics event for this screen. **/
    public final void reportEventAnalytics() {
    	String[] params = getAnalyticsParams();
    	if (shouldReportAnalytics()) {
            // Precedence is the override name, then qpComponent's analytics name, then qComponent
            // through the helper; the event key comes from getAnalyticsViewKey, which is
            // "details:primary" by default.
            if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
                reportAnalyticsWithName(qComponentAnalyticsNameOverride, getAnalyticsViewKey(), params);
            } else if (qpComponent != null) {
            	reportAnalyticsWithName(qpComponent.getAnalyticsName(), getAnalyticsViewKey(), params);
            } else {
                QMAnalyticsHelper.reportAnalytics(this, qComponent, getAnalyticsViewKey(), params);
            }
              
            // The screen is marked as reported only when reporting was allowed above.
            hasReportedAnalytics();
        }
    }
    
    /** Returns the params for the reportEventAnalytics method. **/
    public String[] getAnalyticsParams() {
    	// The default is one empty string, so the helper receives one "" argument rather than
    	// none.
    	String[] params = { "" };
    	return params;
    }
    
    protected String getAnalyticsViewKey() {
		return "details:primary";
	}

	/**
	 * Uses the same name precedence as reportEventAnalytics, but with the caller's event, and it
	 * never marks the screen as reported.
	 */
	public void reportAnalytics(String event, String... param) {
        if (shouldReportAnalytics()) {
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
        // Checked again here because subclasses and callers can reach this method directly.
        if (shouldReportAnalytics()) {
            QMAnalyticsHelper.reportAnalytics(this, compName, event, param);
        }
    }
    
    /**
     * Returns a flag determining whether or not analytics events should be reported.
     */
    public boolean shouldReportAnalytics() {
        return true;
    }
    
    protected final void startAnalytics() {
        QMAnalyticsHelper.startAnalyticsSession(this, SnapEvent.getCurrentContextName("default"));
    }
    
    public void stopAnalytics() {
        QMAnalyticsHelper.stopAnalyticsSession();
    }
    
    /**
     * Despite the name this is a setter, and it can only turn the flag on.
     */
    public void hasReportedAnalytics() {
        hasReportedAnalytics = true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the framework shows no menu; that also happens below when the
        // component has no headers.
        if (qComponent == null) {
            return false;
        } else {
            ArrayList<QMHeader> headers = qComponent.getHeaders();
            if (headers != null) {
                int menuItemsBeingAddedCounter = 0;
                ArrayList<QMHeader> listOfEnabledHeader = new ArrayList<QMHeader>();
                // The first pass keeps headers that getMenuItemIsVisible accepts; the second pass
                // adds them. An id resource named by header.key gives the item's id, and a missing
                // one gives 0, which onOptionsItemSelected treats specially.
                for (int i=0;i<headers.size();i++) {
                    QMHeader header = headers.get(i);
                    int menuIdentifier = getResources().getIdentifier(header.key, "id", getPackageName());
                    if (getMenuItemIsVisible(menuIdentifier, header)) {
                        listOfEnabledHeader.add(header);
                    }
                }
                for (int i=0;i<listOfEnabledHeader.size();i++) {
                    QMHeader header = listOfEnabledHeader.get(i);
                    int menuIdentifier = getResources().getIdentifier(header.key, "id", getPackageName());
                    int iconResId = getActionIcon(menuIdentifier, header);
                    String title = "";
                    menuItemsBeingAddedCounter++;
                    // The label is first tried as a string resource name, then used as the key
                    // into L with that result as the default; for example, label "share" with a
                    // resource share="Share" yields "Share" unless L has an entry for "share".
                    int stringIdentifier = getResources().getIdentifier(header.label, "string", getPackageName());
                    if (stringIdentifier == 0) {
                        title = header.label;
                    } else {
                        title = getString(stringIdentifier);
                    }
                    title = L.getString(header.label, title);
                    // The menu order is the header's position in the enabled list.
                    MenuItem menuItem = menu.add(0, menuIdentifier, i, title);
                    menuItem.setIcon(iconResId);
                    // Visible headers go on the bar when room allows; all others go to the
                    // overflow menu.
                    if (QMHeader.HEADER_VIS.visible.equals(header.visible)) {
                        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                    } else {
                        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    }
                    menuItem.setEnabled(getMenuItemIsEnabled(menuIdentifier, header));
                }
                mActionMenu = menu;
                // With headers present, the result is shouldShowActionBar, true by default.
                return shouldShowActionBar();
            } else {
                return false;
            }
        }
    }
    
    /**
     * Updates the options menu items' titles to match any localization values
     */
    protected void updateOptionsMenuTitle(Menu menu) { 
        // The current title is used as the lookup key. After a first pass the title already holds
        // resolved text, so that text becomes the key, and with no matching resource or L entry
        // the title stays unchanged.
        for (int i=0; i<menu.size(); i++) {
            MenuItem item = menu.getItem(i); 
            String titleStringKey  = item.getTitle().toString();
            String defaultString = titleStringKey;
            int stringId = getResources().getIdentifier(titleStringKey, "string", getPackageName());    
            if (stringId != 0) {
                defaultString = getString(stringId);
            }
            String newString = L.getString(titleStringKey, defaultString);
            item.setTitle(newString);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation, so titles follow localization changes without rebuilding
        // the menu.
        updateOptionsMenuTitle(menu);
        return b;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean retVal = true;
        // Id 0 means the header had no matching id resource: a debug message is shown and the case
        // falls through to the superclass. Home finishes the activity and the search item opens
        // search, and both return true.
        switch (id) {
            case 0:
                ActivityUtility.showDebugMessage(this, "Menu item not initialized");
                // falls through to the base class behaviour
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.search:
                launchSearchView();
                break;
        }
        return retVal;
    }
    
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        // A null header counts as visible; otherwise the header decides.
        return (header != null) ? header.isVisible(): true;
    }

    protected boolean getMenuItemIsEnabled(int menuId, QMHeader header) {
        return true;
    }

    protected int getNumberOfActions() {
        return 3;
    }

    protected boolean shouldShowActionBar() {
        return true;
    }
    
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return false;
    }
    
    protected int getActionIcon (int actionNum, QMHeader header) {
        // Looks up a drawable resource named by header.icon, which gives 0 when none exists.
        int iconResId = getResources().getIdentifier(header.icon, "drawable", getPackageName());
        return iconResId;
    }

    /**
     * The title falls back from the argument to qpComponent's title to qComponent's title; for
     * example, setTitle("") with a qpComponent titled "Agenda" yields "Agenda". QMCommon always
     * receives it, and the action bar only when it is showing.
     */
    protected final void setTitle (final String _title) {
        String title = _title;
        if (TextUtils.isEmpty(title) && qpComponent != null) {
            title = qpComponent.getTitle();
        }
        if (TextUtils.isEmpty(title) && qComponent != null) {
        	title = qComponent.getTitle();
        }
        
        QMCommon.setActivityTitle(this, qComponent, title);
        
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ab.setTitle(title);
        }
        
    }
    
    protected final void resetActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ab.setTitle("");
        }
    }
    
    public final String getActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            return ab.getTitle().toString();
        }
        // Returns null when there is no showing action bar.
        return null;
    }
    
    protected final void setSubTitle(String _subtitle) {
        ActionBar ab = getSupportActionBar();
        ab.setSubtitle(_subtitle);
    }

    /**
     * Without the "activity_title" extra, an empty title is passed on, so the component title
     * fallbacks apply.
     */
    protected final void setTitle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("activity_title")) {
        	setTitle(bundle.getString("activity_title"));
        } else { 
        	setTitle("");
        }
    }
    
    protected void setBackground() {
        // Exceptions are logged and swallowed, so a missing background never stops setup; the
        // overloads below print the stack trace instead.
        try {
            QMCommon.setBackground(this, qComponent);
        } catch (Exception e) {
            QL.with(this).d("Error: "+e.getMessage()+"Failed to load background from resource.");
        }
    }
    
    protected void setBackground(int resource) {
        try {
            QMCommon.setBackground(this, resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void setBackground(Drawable drawable)  {
        try {
            QMCommon.setBackground(this, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void setBackgroundColor(int color)  {
        try {
            QMCommon.setBackgroundColor(this, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static final QMDetailComponent getDetailComponent(String detailType) {
        return QMCommon.getDetailComponent(detailType);
    }
    
    public static final boolean hasDetailsComponent(String key) {
        QMDetailComponent comp = QMCommon.getDetailComponent(key);
        return comp != null;
    }
    
    @Override
    public void launchDetailsActivity(Bundle bundle, String detailType) {
    	// An unknown detailType does nothing. A null bundle is replaced, so the app key can always
    	// be attached before launch; the two overloads below follow the same steps.
    	QMDetailComponent detailComponent = getDetailComponent(detailType);
    	if (detailComponent != null) {
	    	if (bundle == null) {
	    		bundle = new Bundle();
	        }
	    	
	    	attachAppIdToBundle(bundle);
	    	QMCommon.launchDetailsActivity(this, detailComponent, bundle, detailType);
    	}
    }
    
    @Override
    public void launchDetailsActivity(Bundle bundle, String detailType, int... flags) {
    	QMDetailComponent detailComponent = getDetailComponent(detailType);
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
            // Launches from the passed context rather than this activity.
            QMCommon.launchDetailsActivityForResult(context, detailComponent, bundle, detailType, requestCode);
        }
    }
    
    @Override
    public void launchDialog(DialogFragment dialogFrag, String dialogTag) {
        FragmentManager qFragManager = getSupportFragmentManager();
        if (qFragManager == null) {
            QL.with(this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
        } else {
            FragmentTransaction ft = qFragManager.beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            // Remove any dialog already shown with this tag.
            Fragment prev = qFragManager.findFragmentByTag(dialogTag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            dialogFrag.show(ft, dialogTag);
        }
    }
    
    /**
     * Add the appId property to a bundle
     * @param bundle
     */
    protected void attachAppIdToBundle(Bundle bundle) {
        if (bundle != null && qpSnapEvent != null) {
            // Receivers read the key "snapEventAppId" to identify the snap event app.
            bundle.putString("snapEventAppId", qpSnapEvent.getAppKey());
        }
    }
    
    /**
     * Add the appId property to an intent
     * @param intent
     */
    protected void attachAppIdToIntent(Intent intent) {
        if (intent != null && qpSnapEvent != null) {
            intent.putExtra("snapEventAppId", qpSnapEvent.getAppKey());
        }
    }
    
    @Override
    public void setActivityCustomView(View customView) {
        // The custom view only appears once custom display is enabled.
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }
    
	@Override
	public void popBackStack(String name, int flags) {
		getSupportFragmentManager().popBackStack(name, flags);
	}
	
	@Override
	public void setActivityTitle(String title) {
		setTitle(title);
	}

	@Override
	public void setActivitySubTitle(String subtitle) {
		setSubTitle(subtitle);
	}
	
	@Override
    public QPComponent getQPComponent() {
        return qpComponent;
    }

    @Override
    public QPSnapEvent getQPSnapEvent() {
        return qpSnapEvent;
    }
	
	public int getComponentIndex() {
		return qComponentIndex;
	}
    
    protected void manageCursor(Cursor cursor, String queryId) {
    	// Hands the cursor to QMCommon with this activity's store; onDestroy passes the same store
    	// back.
    	QMCommon.manageCursor(qCursorsRepo, cursor, queryId);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Mirrors onStart: the download listener and the bus stop hooks are released here.
    	unregisterDBUpdateReceiver();
    	unregisterBusStops();
    	// Application status is reset only when analytics reporting is enabled.
    	if (shouldReportAnalytics()) {
    		QMCommon.resetApplicationStatus(this);
    	}
    	QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStop()");
    }
    
    @Override
	protected void onDestroy() {
		// QMCommon receives the screen receiver and the cursor store before the superclass tears
		// down; then every observer is dropped.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		if (mObservable != null) {
			mObservable.removeAllObservers();
        }
		super.onDestroy();
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onDestroy()");
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
        	// putAll runs after super, so launch extras overwrite any same-named keys that super
        	// saved.
        	outState.putAll(getIntent().getExtras());
        }
    }
    
    @Override
    public void setProgressBarStatus(int progress) {
        // Scales a 0 to 100 percentage to the window's 0 to 10000 progress range; for example, 50
        // becomes 5000.
        int displayProgress = progress * 100;
        setSupportProgress(displayProgress);
    }
    
    @Override
    public void setLoadingProgressBarVisible(final boolean isVisible) {
        // May be called from background threads, so post to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no action bar the call is skipped; otherwise the menu is invalidated so
                // items can be redrawn around the spinner.
                if (getSupportActionBar() != null) {
	                setSupportProgressBarIndeterminateVisibility(isVisible);
	                supportInvalidateOptionsMenu();
	            }
            }
        });
    }

    @Override
    public boolean isLoadingProgressBarVisible() {
    	// Reflects the last value applied while the action bar was showing, not necessarily what
    	// is on screen now.
    	return isProgressBarIndeterminateVisible;
    }
    
    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        ActionBar ab = getSupportActionBar();
        // When the bar is hidden or absent, the request is ignored and the flag keeps its old
        // value.
        if (ab != null && ab.isShowing()) {    
            super.setSupportProgressBarIndeterminateVisibility(visible);
            isProgressBarIndeterminateVisible = visible;
        }
    }
    
    /**
     * The observer methods all delegate to mObservable, which exists only after onCreate.
     */
    @Override
    public void registerObserver(Object key, Handler handler) {
        mObservable.registerObserver(key, handler);
    }

    @Override
    public void unRegisterObserver(Object key) {
        mObservable.unRegisterObserver(key);
    }

    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }
    
    @Override
    public void notifyObservers(int message, Object obj) {
        mObservable.notifyObservers(message, obj);
    }

    @Override
    public void refresh() {
    	// QMCommon refreshes first, then the subclass rebinds its views.
    	QMCommon.refresh(this);
        bindContents();
    }
    @Override
    public void requestReturnToPreviousState() {
        // Returning to the previous state simply closes this activity.
        finish();
    }
    
    @Override
    public void runOnActivityUiThread(Runnable runnable) {
	      runOnUiThread(runnable);
	}
    
    @Override
    public void invalidateActivityOptionsMenu() {
        // Posted to the UI thread so callers on background threads can request a menu rebuild.
        runOnUiThread(new Runnable() {
    	    @Override
    	    public void run() {
    	    	supportInvalidateOptionsMenu();
    	    } 
    	});
    }

    /**
     * Subclasses implement these; refresh re-runs bindContents.
     */
    protected abstract void bindContents();
    protected abstract void styleViews();
}
