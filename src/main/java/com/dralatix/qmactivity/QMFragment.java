/*
 * Base class for support-library fragments hosted by an activity. onAttach casts the activity to
 * several callback interfaces. onCreate works out, from the fragment arguments, which configured
 * component and snap event the fragment stands for, and onCreateView inflates the layout a
 * subclass names through getFragmentLayout. When the activity is an ObservableSubject, it drives
 * refreshes by sending messages to a handler that is registered in onActivityCreated and removed
 * in onDestroy. Most activity-facing helpers forward to the attached QMFragmentInterface or
 * QMInterface and do nothing when that cast failed.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.LocalizationHelper;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public abstract class QMFragment extends Fragment implements QMInterface {

    /**
     * Stays -1 unless the arguments carry "component_index"; onCreate looks qComponent up by index
     * only when this is zero or more, and otherwise falls back to the name.
     */
    protected int qComponentIndex = -1;
    protected QMComponent qComponent;
    protected String qComponentName;
    protected String qComponentAnalyticsNameOverride;
    protected long mRecordId = 0;
    protected int mLayout;
    /**
     * When set, this is invalidated in onDestroy; an exception from invalidate is caught so that
     * observer removal and super.onDestroy still run.
     */
    protected ActiveRecord mObject;
    protected View mView;
    protected Context mContext;
    private BroadcastReceiver mScreenReceiver;

    protected ObservableSubject mObserverable;
    /**
     * Created lazily by getFragmentObserverHandler, so the same handler is reused if registration
     * happens more than once.
     */
    protected Handler mHandlerRefresh;
    /**
     * This field and mQMFragmentInterface are set in onAttach only when the activity implements
     * the interface and stay null otherwise, which is why every forwarding helper checks for null
     * first.
     */
    protected QMInterface mQMInterface;
    protected QMFragmentInterface mQMFragmentInterface;

    /**
     * Always non-null after a successful attach, because onAttach throws when the activity does
     * not implement QMComponentLauncher.
     */
    protected QMComponentLauncher mComponentLauncher;

    protected Hashtable<String, Cursor> qCursorsRepo;
    protected QPMultiEventManager qpMultiEventManager;
    protected QPSnapEvent qpSnapEvent;
    protected QPComponent qpComponent;

    /**
     * Filled from the TABLE_ID, EVENT_TAB_TITLE and EVENT_TAB_INDEX argument keys in onCreate;
     * getString returns null for an absent key and replaces these empty defaults, while getInt
     * returns 0.
     */
    protected String mTableId = "";
    protected String mTableTitle = "";
    protected int mTablePosition = 0;

    /**
     * Declares one method that takes a Bundle; bundleAdder holds an implementation for subclasses
     * to call.
     */
    public interface BundleFragment {
        public void addOnItemClickListenerBundleValues(Bundle bundle);
    }

    protected BundleFragment bundleAdder;
    protected Localer localer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        try {
            this.mQMInterface = (QMInterface)activity;
        } catch (Exception e) {
            QL.with(this).e("Couldn't attach " + QMInterface.class.getSimpleName(), e);
        }
        try {
            this.mQMFragmentInterface = (QMFragmentInterface)activity;
        } catch (Exception e){
            QL.with(this).e("Couldn't attach " + QMFragmentInterface.class.getSimpleName(), e);
        }

        try {
            this.mComponentLauncher = (QMComponentLauncher)activity;
        } catch (Exception e){
            // Rethrows as IllegalArgumentException naming the activity class, so this fragment
            // cannot be attached to an activity that has no component launcher.
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implement "+QMComponentLauncher.class.getSimpleName());
        }

        try {
            this.mObserverable = (ObservableSubject) activity;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mObserverable != null){
            mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qpMultiEventManager = QPMultiEventManagerImpl.getInstance();
        mScreenReceiver = new ScreenReceiver();
        localer = LocalizationHelper.getInstance();
        if (mContext == null) {
            mContext = Globals.context;
        }
        qCursorsRepo = QMCommon.getCursorsRepo();

        if(mQMFragmentInterface != null){
            qpSnapEvent = mQMFragmentInterface.getQPSnapEvent();
        }

        if(getArguments() != null){
            qComponentIndex = getArguments().getInt("component_index", -1);
            qComponentName = getArguments().getString("component_name");
            qComponentAnalyticsNameOverride = getArguments().getString("component_name_analytics_override");
            String qpSnapEventAppId = getArguments().getString("snapEventAppId");
            if(!TextUtils.isEmpty(qpSnapEventAppId)){
                qpSnapEvent = qpMultiEventManager.getSnapEventByAppId(qpSnapEventAppId);
            }
            String qpComponentId = getArguments().getString("component_id");
            // The id is resolved only when a snap event is known, because the lookup map belongs
            // to the event.
            if(!TextUtils.isEmpty(qpComponentId) && qpSnapEvent != null){
                qpComponent = qpSnapEvent.getQPComponentsById().get(qpComponentId);
            }
            mTableId = getArguments().getString(QMBundleKeys.TABLE_ID);
            mTableTitle = getArguments().getString(QMBundleKeys.EVENT_TAB_TITLE);
            mTablePosition = getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX);
            if(qComponentIndex >= 0){
                qComponent = QMComponent.getComponentWithIndex(qComponentIndex);
            }
            if(qComponent == null && !TextUtils.isEmpty(qComponentName)){
                qComponent = QMComponent.getComponentByName(qComponentName);
            }
        }
        // First fallback for qpComponent: ask the hosting activity.
        if(qpComponent == null && mQMFragmentInterface != null){
            qpComponent = mQMFragmentInterface.getQPComponent();
        }
        // Second fallback: a subclass that overrides getFragmentComponentName with a non-empty
        // name gets qpComponent looked up in the snap event's by-name map.
        if(qpComponent == null && !TextUtils.isEmpty(getFragmentComponentName())){
            qpComponent = qpSnapEvent.getQPComponentsByName().get(getFragmentComponentName());
        }
        // Must be set here, before onCreateView, which inflates this layout id.
        mLayout = getFragmentLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBusStops();
        if(!hasReportedAnalytics){
            reportAnalytics();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBusStops();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null && getArguments().size() > 0) {
            outState.putAll(getArguments());
        }
    }

    @Override
    public void refresh() {
        try{
            final ViewGroup contents = (ViewGroup)(mView.findViewById(R.id.contents));
            final ViewGroup bg = (ViewGroup)contents.findViewWithTag("background");
            contents.removeView(bg);
        }
        catch (Exception ex){
            // background is already removed
        }
        // need to implement bindContents in the fragment extension
        bindContents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(mLayout, container, false);
        // this hides the entire header bar
        TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);
        return mView;
    }

    protected void setupFragment(View view) {
    }

    /**
     * Read once in onCreate and stored in mLayout.
     */
    protected abstract  int getFragmentLayout();

    protected void bindContents(){
    };

    /**
     * This hook and unregisterBusStops are empty by default; onStart and onStop call them.
     */
    protected void registerBusStops() {

    }

    protected void unregisterBusStops() {


    }

    protected abstract void styleViews();

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mObject != null){
            try{
                mObject.invalidate();
            }catch(Exception e){
                QL.with(this).e(e.getMessage());
            }
        }
        if(mObserverable != null){
            mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
        }
        super.onDestroy();
    }



    public static final QMDetailComponent getDetailComponent(String detailClass) {
        return QMCommon.getDetailComponent(detailClass);
    }

    /**
     * This and the following title, subtitle and back-stack helpers do nothing when the activity
     * does not implement QMFragmentInterface.
     */
    protected void launchDialog(DialogFragment dialog, String TAG){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.launchDialog(dialog, TAG);
        }
    }

    protected void popBackStack(String TAG, int flags){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.popBackStack(TAG, flags);
        }
    }

    protected void setActivityTitle(String title){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.setActivityTitle(title);
        }
    }

    protected void setActivitySubtitle(String title){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.setActivitySubTitle(title);
        }
    }

    /**
     * Writes the snap event's app key under "snapEventAppId", the key onCreate reads, so a screen
     * launched with this bundle resolves the same snap event. Nothing is written when the bundle
     * or the event is null.
     */
    protected void attachAppIdToBundle(Bundle b){
        if(b != null && qpSnapEvent != null){
            b.putString("snapEventAppId", qpSnapEvent.getAppKey());
        }
    }

    protected void attachAppIdToIntent(Intent i){
        if(i != null && qpSnapEvent != null){
            i.putExtra("snapEventAppId", qpSnapEvent.getAppKey());
        }
    }

    /**
     * Looks up the detail component by class name and reports through QL when none is found. A
     * null bundle is replaced with a new one so the app id can still be attached, and the launch
     * always uses FLAG_ACTIVITY_NEW_TASK.
     */
    public void launchDetailsActivity(final Bundle bundle, String detailClass) {
        QMDetailComponent detailComponent = QMActivity.getDetailComponent(detailClass);

        if (detailComponent != null) {
            Bundle tempBundle = bundle;
            if (bundle == null) {
                tempBundle = new Bundle();
            }
            attachAppIdToBundle(tempBundle);
            QMCommon.launchDetailsActivity(mContext, detailComponent, tempBundle, detailClass, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            QL.with(this).d("Unable to find component details in xml");
        }
    }

    /**
     * Same as the overload above, but uses the caller's flags and does nothing at all when no
     * detail component matches.
     */
    public void launchDetailsActivity(final Bundle bundle, String detailClass,
                                      int... launchFlags) {
        QMDetailComponent detailComponent = QMActivity.getDetailComponent(detailClass);

        if (detailComponent != null) {
            Bundle tempBundle = bundle;
            if (bundle == null) {
                tempBundle = new Bundle();
            }
            attachAppIdToBundle(tempBundle);
            QMCommon.launchDetailsActivity(mContext, detailComponent, tempBundle, detailClass, launchFlags);
        }
    }

    /**
     * Builds the intent with the given context and starts it from this fragment, so the result is
     * delivered to this fragment with the same request code.
     */
    public void launchDetailsActivityForResult(Context context, final Bundle bundleToUse, String detailClass, int requestCode) {
        QMDetailComponent detailComponent = QMActivity.getDetailComponent(detailClass);
        if (detailComponent != null) {
            Bundle tempBundle = bundleToUse;
            if (bundleToUse == null) {
                tempBundle = new Bundle();
            }
            attachAppIdToBundle(tempBundle);

            final Intent intent = QMCommon.getLaunchDetailsActivityIntent(context, detailComponent, tempBundle, detailClass, requestCode);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns null by default, so the name-based qpComponent lookup in onCreate is skipped.
     */
    protected String getFragmentComponentName(){
        return null;
    }

    /**
     * The name is picked in a fixed order: a non-empty qComponentAnalyticsNameOverride first, then
     * the qpComponent analytics name, then qComponent through QMAnalyticsHelper. For example, with
     * no override and a resolved qpComponent, its getAnalyticsName() is sent with
     * "details:primary". The params are computed even when nothing gets reported.
     */
    public void reportAnalytics() {
        final String[] params = getAnalyticsParams();
        if(shouldReportAnalytics()){
            if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
                reportAnalyticsWithName(qComponentAnalyticsNameOverride, getAnalyticsViewKey(), params);
            }
            else if(qpComponent != null){
                reportAnalyticsWithName(qpComponent.getAnalyticsName(), getAnalyticsViewKey(), params);
            }
            else {
                QMAnalyticsHelper.reportAnalytics(mContext, qComponent, getAnalyticsViewKey(), params);
            }
            // Sets the flag only after a report, so while shouldReportAnalytics is false onStart
            // calls this again on each start.
            hasReportedAnalytics();
        }
    }

    protected String getDetailId() {

        return "";
    }

    /**
     * Uses the same name order as the no-argument version but with the caller's key and params,
     * and it does not set the reported flag.
     */
    public void reportAnalytics(String viewKey, String... params) {
        if(shouldReportAnalytics()){
            if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
                reportAnalyticsWithName(qComponentAnalyticsNameOverride, viewKey, params);
            }
            else if(qpComponent != null){
                reportAnalyticsWithName(qpComponent.getAnalyticsName(), viewKey, params);
            }
            else {
                QMAnalyticsHelper.reportAnalytics(mContext, qComponent, viewKey, params);
            }
        }
    }

    /**
     * Also checks shouldReportAnalytics, so calls made directly to it follow the same switch.
     */
    public void reportAnalyticsWithName(String analyticsname, String viewKey, String... params) {
        if(shouldReportAnalytics()){
            QMAnalyticsHelper.reportAnalytics(mContext, analyticsname, viewKey, params);
        }
    }

    private boolean hasReportedAnalytics = false;
    /**
     * Returns false by default, so no analytics are sent unless a subclass overrides this to
     * return true.
     */
    public boolean shouldReportAnalytics(){
        return false;
    }
    /**
     * Sets the flag checked in onStart; it takes no argument and returns nothing.
     */
    public void hasReportedAnalytics(){
        hasReportedAnalytics = true;
    }

    /**
     * Default params: a single empty string.
     */
    public String[] getAnalyticsParams() {
        return new String[]{""};
    }

    protected String getAnalyticsViewKey() {
        return "details:primary";
    }

    @Override
    public void setProgressBarStatus(int status) {
        if(mQMInterface != null){
            mQMInterface.setProgressBarStatus(status);
        }
    }

    @Override
    public void setLoadingProgressBarVisible(boolean visible) {
        if(mQMInterface != null){
            mQMInterface.setLoadingProgressBarVisible(visible);
        }
    }

    @Override
    public boolean isLoadingProgressBarVisible() {
        if(mQMInterface != null){
            return mQMInterface.isLoadingProgressBarVisible();
        }
        return false;
    }

    /*
     * Delegate methods to get data back to the Activity
     */
    public void requestReturnToPreviousState(){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.requestReturnToPreviousState();
        }
    }

    /**
     * The runnable is dropped, not run, when no QMFragmentInterface is attached.
     */
    public void runOnUiThread(Runnable runnable){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.runOnActivityUiThread(runnable);
        }
    }

    public void invalidateOptionsMenu(){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.invalidateActivityOptionsMenu();
        }
    }

    public void setActionBarCustomView(View v){
        if(mQMFragmentInterface != null){
            mQMFragmentInterface.setActivityCustomView(v);
        }
    }

    protected boolean getMenuItemIsVisible(int id){
        return true;
    }
    /**
     * Treats each item's title as a string-resource name. If a resource with that name exists, its
     * text becomes the fallback, and the item gets whatever L.getString returns for the title with
     * that fallback. For example, an item titled "menu_share" with a string resource named
     * menu_share uses that resource's text as the fallback; with no such resource, the raw title
     * is the fallback.
     */
    protected void updateOptionsMenuTitle(Menu menu){
        for(int i = 0; i < menu.size(); i++){
            MenuItem item = menu.getItem(i);
            String title = item.getTitle().toString();
            String defaultTitle = title;
            int id = this.getResources().getIdentifier(title, "string", mContext.getPackageName());
            if(id != 0){
                defaultTitle = this.getString(id);
            }
            title = L.getString(title, defaultTitle);
            item.setTitle(title);
        }
    }
    public boolean setTitleInActionBar(){
        return true;
    }
    public boolean hasContentToShow(Bundle savedInstanceState){
        return true;
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * first calls this, the main thread when called from onActivityCreated.
     */
    private Handler getFragmentObserverHandler() {
        if (mHandlerRefresh == null) {
            mHandlerRefresh = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    boolean handled = handleObserverMessage(msg);
                    if (!handled) {
                        super.handleMessage(msg);
                    }
                }
            };
        }
        return mHandlerRefresh;
    }

    /**
     * A message with what == 2 triggers refresh and counts as handled. Any other value returns
     * false so the handler passes it to super.handleMessage. A subclass can override this and call
     * super to keep the refresh case.
     */
    protected boolean handleObserverMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            // refresh request from the observable
            case 2 :
                refresh();
                handled = true;
                break;
        }
        return handled;
    }

}
