/*
 * Hosts a navigation drawer on the left and a main content area, and swaps the content area
 * between component fragments, component activities, login warnings and a plain background image.
 * A selection from the drawer listing goes through onComponentLoadFromDrawer, waits for the drawer
 * to close, then goes to handleQMComponentMenuSelect. That method routes to the QP flow when
 * qpSnapEvent knows the component id, and to the QM1 fragment map otherwise. The current and
 * previous components form a one-step history that is saved, restored and used by back handling
 * and by component launches. A broadcast receiver and the event bus are registered in onStart and
 * unregistered in onStop, and a received broadcast makes the next onStart reparse the application
 * XML and rebuild the drawer.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.event.MainDrawerComponentSelectedEvent;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives drawer listing clicks and login-warning callbacks from its child fragments, and reports
 * the drawer's open or closed state and component selections to other listeners through
 * QPEventBus.
 */
public class MainDrawerActivity extends QMActionBarFragmentActivity implements LoginForComponentWarningFragment.LoginPromptFragmentListener, MainEventComponentListingFragment.MainEventComponentListingListener {

    /**
     * Only flags that new application XML arrived; the flag is read in onStart, not when the
     * broadcast is received.
     */
    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    /**
     * Used only as a marker: non-null means the receiver is currently registered, so onStart
     * registers it once and onStop unregisters it once.
     */
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;
    private View mContentView, mLeftDrawer;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private IntentFilter mAppXMLUpdateFilter;

    /**
     * The component whose content is shown, or null when the main background image is shown; its
     * name is written in onSaveInstanceState and looked up again in onCreate.
     */
    private QMComponent mComponentShowingCurrent = null;
    /**
     * One step of history: returnToPreviousComponent and component activity launches fall back to
     * it. It is never cleared except in resetToDefaultFragment.
     */
    private QMComponent mComponentShowingPrevious = null;

    /**
     * Set when a new component is picked while the drawer may be open; onDrawerClosed consumes it
     * and loads mComponentShowingCurrent then, rather than on the click.
     */
    private boolean isRequestChangeToFragments = false;
    /**
     * True while showMainBackground's image is set; the next fragment load clears it and calls
     * setBackground() so the component's background replaces the main image.
     */
    private boolean isBackgroundSetToMainDefault = false;
    /**
     * Set by the receiver, consumed and reset in onStart.
     */
    private boolean mShouldRefreshAppXML = false;
    private QPWebViewBundleBuilder mWebViewBundleBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_drawer);

        //the background database update service is only started when activityArgument is not set in the extras
        Boolean isActivityArgumentInBundle = getIntent().getExtras().getBoolean("activityArgument");
        if (!isActivityArgumentInBundle) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }

        // Components are stored by name, so a name that no longer resolves leaves the field null
        // and the default component is used instead.
        if (savedInstanceState != null) {
            String compShowingCurrName = savedInstanceState.getString("mainEventCurrentComponentShowingName");
            if (!TextUtils.isEmpty(compShowingCurrName)) {
                mComponentShowingCurrent = QMComponent.getComponentByName(compShowingCurrName);
            }
            String compShowingPrevName = savedInstanceState.getString("mainEventPreviousComponentShowingName");
            if (!TextUtils.isEmpty(compShowingPrevName)) {
                mComponentShowingPrevious = QMComponent.getComponentByName(compShowingPrevName);
            }
            isBackgroundSetToMainDefault = savedInstanceState.getBoolean("mainEventIsBackgroundSetForMainDefault", false);
        }

        // Either nothing was saved or the saved name did not resolve;
        // getDefaultComponentToDisplayInMainContent may still return null, in which case
        // bindContents shows the main background.
        if (mComponentShowingCurrent == null) {
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        }

        // setupActivity must run before bindContents because bindDrawerMenu uses mDrawerLayout,
        // and setupBackgroundUpdates must create the receiver and filter before onStart registers
        // them.
        setupActivity();

        setupBackgroundUpdates();

        bindContents();

        styleViews();

    }

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restored instance state has been applied makes the drawer indicator
        // match whether the drawer is open; mDrawerToggle exists here because bindContents created
        // it in onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its resources after a rotation or other configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A locale change is flagged in shared preferences by other code and is handled the same
        // way as a downloaded XML: reparse, clear both flags, then rebuild the drawer and title
        // from the new data.
        if (mShouldRefreshAppXML || QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "applicationHasChangedLocale", false)) {
            QMGlobalsXMLParser.parseSnapEventApplicationXML(this);
            QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "applicationHasChangedLocale", false);
            mShouldRefreshAppXML = false;
            bindDrawerMenu();
            updateTitle();
        }

        // Guarded so a repeated onStart without an onStop in between does not register the
        // receiver twice.
        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            registerReceiver(mAppXMLDownloadBroadcastReceiver, mAppXMLUpdateFilter);
            mAppXMLDownloadRegisteredReceiverIntent = new Intent("com.dralatix.quickstart.database.xmlUpdated");
        }

        // Restarts the background update service whenever the reminder reports it is not running,
        // which includes the case where onCreate skipped it because of the activityArgument extra.
        if (!BackgroundDatabaseUpdateReminder.getInstance(null).isRunning()) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }

        // Paired with the unregister in onStop, so this activity receives bus events only while
        // started.
        QPEventBus.getInstance().register(this);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout);
        mLeftDrawer = findViewById(R.id.leftDrawerContent);
        mContentView = findViewById(R.id.content);
        ActionBar ab = getSupportActionBar();

        if (ab != null && ab.isShowing()) {
            // Enables the home affordance so the drawer toggle can show its icon and
            // android.R.id.home clicks reach onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupBackgroundUpdates() {
        mAppXMLUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already matches only this action, so the check mainly guards against
                // direct calls with another intent.
                if (intent.getAction().equals("com.dralatix.quickstart.database.xmlUpdated")) {
                    mShouldRefreshAppXML = true;
                }
            }
        };
    }

    @Override
    protected void bindContents() {
        bindDrawerMenu();
        // With a current component its content is loaded at once; otherwise the main background
        // image and the application short name are shown.
        if (mComponentShowingCurrent != null) {
            handleQMComponentMenuSelect(mComponentShowingCurrent);
        } else {
            showMainBackground();
        }
    }

    @Override
    protected void styleViews() {
    }

    /**
     * Called from bindContents and again from onStart after an XML refresh, so each call replaces
     * the drawer fragment and creates a new toggle that becomes the drawer listener.
     */
    private void bindDrawerMenu() {

        MainEventDrawerContainerFragment drawerContainerFrag = MainEventDrawerContainerFragment.newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left);

        getSupportFragmentManager().beginTransaction().replace(R.id.leftDrawerContent, drawerContainerFrag).commit();
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The two string resources are passed as the toggle's open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.BUTTON_OK, R.string.BUTTON_CANCEL) {
            public void onDrawerClosed(View view) {

                // A pending selection is loaded only after the close animation finishes; with no
                // pending selection the title cleared on open is put back.
                if (isRequestChangeToFragments) {
                    isRequestChangeToFragments = false;
                    handleQMComponentMenuSelect(mComponentShowingCurrent);
                } else {
                    updateTitle();
                }
                // Rebuilds the options menu so onCreateOptionsMenu and onPrepareOptionsMenu see
                // the drawer as closed.
                supportInvalidateOptionsMenu(); //reset the options menu
                // MainDrawerStatusEvent carries true when the drawer has closed and false when it
                // has opened.
                QPEventBus.getInstance().post(new MainDrawerStatusEvent(true));
            }

            public void onDrawerOpened(View drawerView) {

                supportInvalidateOptionsMenu(); //reset the options menu
                // The title is blanked while the drawer is open, and the ActivityFeed custom view
                // is hidden through handleActionBarCustomView(true).
                setTitle(new String());

                QPEventBus.getInstance().post(new MainDrawerStatusEvent(false));
                handleActionBarCustomView(true);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Restores the title after the drawer closes or a fragment loads; with no current component
     * the application short name is used.
     */
    private void updateTitle() {

        if (mComponentShowingCurrent != null) {
            setTitle(mComponentShowingCurrent.getTitle());
            handleActionBarCustomView(false);
        } else {
            setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);
        }
    }

    /**
     * Only the ActivityFeed component uses the action bar custom view; for it the view shows while
     * the drawer is closed and the plain title is cleared, and for any other component the view is
     * hidden and custom display turned off.
     */
    private void handleActionBarCustomView(boolean isDrawerOpen){
        ActionBar ab = getSupportActionBar();
        View customView = ab.getCustomView();
        if (customView != null) {
            if ("ActivityFeed".equals(mComponentShowingCurrent.getName())) {
                ab.setDisplayShowCustomEnabled(true);
                customView.setVisibility(isDrawerOpen ? View.GONE : View.VISIBLE);
                setTitle("");
            } else {
                ab.setDisplayShowCustomEnabled(false);
                customView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onComponentListingItemClicked(Object obj, int position) {

        if (obj instanceof DrawerItem) {
            DrawerItem drawerItem = (DrawerItem) obj;
            QMComponent qmComponent = drawerItem.getQMComponent();

            if (qmComponent != null) {
                onComponentLoadFromDrawer(qmComponent);
            }
        } else if (obj instanceof QMComponent) {
            QMComponent qmComponent = (QMComponent) obj;
            onComponentLoadFromDrawer(qmComponent);
        }
    }

    /**
     * Moves the history one step, clears out the old fragments, then either closes the drawer so
     * onDrawerClosed does the loading or loads the component directly when the drawer is already
     * closed.
     */
    private void onComponentLoadFromDrawer(QMComponent qmComponent) {

        reportAnalyticsWithName("Home", "success:primary", qmComponent.getName());

        //the selected component is already the one showing
        boolean isComponentTheSameAsPrevious = mComponentShowingCurrent != null && (mComponentShowingCurrent.getId().equals(qmComponent.getId()));

        // Picking the component already shown only closes the drawer, so its fragment is not
        // recreated.
        if (isComponentTheSameAsPrevious) {
            mDrawerLayout.closeDrawers();
            return;
        }
        mComponentShowingPrevious = mComponentShowingCurrent;
        mComponentShowingCurrent = qmComponent;
        isRequestChangeToFragments = true;

        QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(mComponentShowingCurrent);

        // Old fragments are removed only when the new component maps to a fragment; a component
        // that launches an activity leaves the current content in place behind it.
        if (compFrag != null) {
            cleanupHiddenFragments(mComponentShowingPrevious);// this is only necessary if we're about to load a fragment.
            fadeCurrentFragment();
        }

        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            mDrawerLayout.closeDrawers();
        } else {
            handleQMComponentMenuSelect(qmComponent);
        }

    }

    /**
     * Removes whatever fragment sits in the content container, without an animation, so the area
     * is empty until the next fragment is added.
     */
    private void fadeCurrentFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null)
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content)).commit();
    }

    /**
     * Removes, in one transaction, the fragments the previous component's mapping lists as
     * invisible; each is found by a tag equal to its class's simple name, so only fragments added
     * with that tag are removed.
     */
    private void cleanupHiddenFragments(QMComponent comp) {
        if (comp == null) {
            return;
        }
        QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(comp);

        if (compFrag == null) {
            return;
        }

        Class<?>[] invisibleFragments = compFrag.getFragmentClassInvisible();
        // No transaction is started or committed when the mapping lists no invisible fragments.
        if (invisibleFragments != null && invisibleFragments.length > 0) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Class<?> invisibleFragmentClass : invisibleFragments) {

                Fragment frag = getSupportFragmentManager().findFragmentByTag(invisibleFragmentClass.getSimpleName());
                if (frag != null) {
                    transaction.remove(frag);
                }
            }
            transaction.commit();
        }
    }

    /**
     * Routes a component to its content. Login-gated components show a warning; unmapped
     * components start an activity; mapped components get a fragment built by reflection with the
     * component's index, name, id and app id in its arguments.
     */
    private void handleQMComponentMenuSelect(QMComponent comp) {

        // qpSnapEvent is inherited; a component id it knows is always handled by the QP flow, even
        // if the QM1 fragment map also has an entry for it.
        QPComponent qpComp = qpSnapEvent.getQPComponentsById().get(comp.getId());

        if (qpComp != null) {
            //QPEvent FLOW
            handleQPComponentMenuSelect(qpComp);
        } else {
            //QM1 FLOW
            QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(comp);
            Bundle bundle = comp.getComponentArgumentAndExtrasBundle();

            // On the first blocked attempt the warning is shown and the login screen is opened as
            // well; on later attempts only the warning is shown.
            if (QMComponent.isLoginRequiredById(comp.getId()) && !QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
                if (QPUserManagerClassic.sharedUserManager().getUserHasSeenComponentLoginWarningOnMainMenu()) {
                    showLoginWarningForComponent(comp);
                } else {
                    QPUserManagerClassic.sharedUserManager().setUserHasSeenComponentLoginWarningOnMainMenu(true);
                    showLoginWarningForComponent(comp);
                    performLogin(comp.getComponentIndex());
                }
            } else if (compFrag == null) {

                setTitle(comp.getTitle());
                // launchComponent also returns true when it opened the login screen instead of the
                // component, so both cases roll the current component back to the previous one and
                // show that again behind the new activity.
                if (launchComponent(comp)) {
                    mComponentShowingCurrent = mComponentShowingPrevious;
                    if (mComponentShowingPrevious != null) {
                        handleQMComponentMenuSelect(mComponentShowingPrevious);
                    }
                } else {
                    ActivityUtility.showShortToastMessage(this, "Currently unsupported");
                }
            } else {
                // Leaving the main background: setBackground() replaces the main image before the
                // fragment appears.
                if (isBackgroundSetToMainDefault) {
                    isBackgroundSetToMainDefault = false;
                    setBackground();
                }
                bundle.putInt("component_index", comp.getComponentIndex());
                bundle.putString("component_name", comp.getName());
                bundle.putString("component_id", comp.getId());
                attachAppIdToBundle(bundle);
                // Posted before the fragment is created, so subscribers see the selection even if
                // instantiation fails below.
                QPEventBus.getInstance().post(new MainDrawerComponentSelectedEvent(comp.getId()));

                if (!compFrag.hasTabs()) {
                    try {

                        resetActionBarTitle();

                        // Every mapped fragment class needs a public no-argument constructor and
                        // must be a QMFragment; anything else throws and ends in the toast below.
                        Constructor<?> fragmentDefaultConstructor = compFrag.getFragmentClass().getConstructor();
                        QMFragment fragment = (QMFragment) fragmentDefaultConstructor.newInstance();

                        // Fragments that opt in get the component title now instead of waiting for
                        // the drawer to close.
                        if (fragment.setTitleInActionBar()) {
                            updateTitle();
                        }
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, fragment).commit();
                        showFragmentContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActivityUtility.showSmartToastMessage(this, "Could not instantiate and load " + compFrag.getFragmentClass());
                    }
                }
            }
        }
    }

    /**
     * QP counterpart of the QM1 flow: the component builds its own fragment through
     * getMainFragment, or, when that returns null, its activity is launched through
     * launchComponent(QPComponent).
     */
    private void handleQPComponentMenuSelect(QPComponent comp) {
        updateTitle();
        if (comp.isLoginRequired() && !QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
            if (QPUserManagerClassic.sharedUserManager().getUserHasSeenComponentLoginWarningOnMainMenu()) {
                showLoginWarningForComponent(comp);
            } else {
                QPUserManagerClassic.sharedUserManager().setUserHasSeenComponentLoginWarningOnMainMenu(true);
                showLoginWarningForComponent(comp);

                // The login screen gets the component id; the index comes from the QMComponent
                // with the same id, which must exist for this call to work.
                Bundle bundle = new Bundle();
                bundle.putString("component_id", comp.getComponentId());
                QMComponent qmComponent = QMComponent.getComponentById(comp.getComponentId());

                performLogin(qmComponent.getComponentIndex(), bundle);
            }
        } else {
            Bundle bundle = new Bundle();

            // The QP component's position is passed under the same component_index key the QM1
            // flow uses.
            bundle.putInt("component_index", comp.getPosition());
            bundle.putString("component_name", comp.getName());
            bundle.putString("component_id", comp.getComponentId());
            attachAppIdToBundle(bundle);

            QMFragment fragment = comp.getMainFragment(bundle);
            if (fragment == null) {
                if (launchComponent(comp)) {
                    mComponentShowingCurrent = mComponentShowingPrevious;
                    if (mComponentShowingPrevious != null) {
                        handleQMComponentMenuSelect(mComponentShowingPrevious);
                    }
                } else {
                    ActivityUtility.showShortToastMessage(this, "Currently unsupported");
                }
            } else {
                if (isBackgroundSetToMainDefault) {
                    isBackgroundSetToMainDefault = false;
                    setBackground();
                }

                // Selection is reported only when a fragment will be shown; the activity branch
                // above posts nothing.
                QPEventBus.getInstance().post(new MainDrawerComponentSelectedEvent(comp.getComponentId()));

                try {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, fragment).commit();
                    showFragmentContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the main home-screen container: no container or a container of type none gives null,
     * which callers treat as "show the main background"; a component container gives its
     * component, falling back to the first visible one; any other container type gives the first
     * visible component.
     */
    private QMComponent getDefaultComponentToDisplayInMainContent() {
        QMHomeScreenContainer container = QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main);

        QMComponent componentToLoad = null;
        if (container == null) {
            componentToLoad = null;
        } else if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)) {
            componentToLoad = container.getQMComponent();
            if (componentToLoad == null) {
                componentToLoad = QMComponent.getComponentFirstVisible();
            }
        } else if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.none)) {
            componentToLoad = null;
        } else {
            componentToLoad = QMComponent.getComponentFirstVisible();
        }
        return componentToLoad;
    }

    @Override
    public void requestReturnToPreviousState() {
        returnToPreviousComponent();
    }

    /**
     * Goes back one step. The previous component is not cleared, so calling this twice in a row
     * loads the same component twice rather than going further back.
     */
    private void returnToPreviousComponent() {

        mComponentShowingCurrent = mComponentShowingPrevious;

        if (mComponentShowingCurrent != null) {
            handleQMComponentMenuSelect(mComponentShowingCurrent);
        } else {
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
            if (mComponentShowingCurrent != null) {
                handleQMComponentMenuSelect(mComponentShowingCurrent);
            } else {
                showMainBackground();
            }
        }
    }

    /**
     * Used whenever there is no component to show: removes the content fragment, sets the drawable
     * named image_main_bg (or the default background when that is absent), and remembers this so
     * the next fragment load restores the normal background.
     */
    private void showMainBackground() {
        setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);

        Fragment mainContentFrag = getSupportFragmentManager().findFragmentById(R.id.content);
        if (mainContentFrag != null) {
            getSupportFragmentManager().beginTransaction().remove(mainContentFrag).commit();
        }

        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(this, "image_main_bg", R.drawable.bg_views_default);
        setBackground(mainImageBackgroundDrawable);
        isBackgroundSetToMainDefault = true;
    }

    private void showFragmentContent() {
        TextUtility.setViewVisibility(mContentView, View.VISIBLE);
    }

    /**
     * Starts the component's activity by class name, or opens the login screen when the component
     * needs login and no user is logged in. Returns false only when the index is negative or the
     * class cannot be found, so a login launch counts as success.
     */
    private boolean launchComponent(QMComponent comp) {
        boolean doesIntentExist = true;
        boolean launchComponent = false;

        if (comp.isRequireLogin() && QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
            launchComponent = true;
        } else if (!comp.isRequireLogin()) {
            launchComponent = true;
        }

        if (!launchComponent) {
            int componentIndex = comp.getComponentIndex();
            performLogin(componentIndex);
        } else {
            int componentIndex = comp.getComponentIndex();
            // A negative index marks a component without an activity; callers then show the
            // unsupported toast.
            if (componentIndex < 0) {
                doesIntentExist = false;
            } else {
                try {
                    Intent intent = new Intent(this, Class.forName(comp.getClassName()));
                    Bundle bundle = new Bundle();
                    bundle.putInt("component_index", componentIndex);
                    attachAppIdToBundle(bundle);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    doesIntentExist = true;

                } catch (ClassNotFoundException e) {
                    doesIntentExist = false;
                    ActivityUtility.showDebugMessage(this, "Class not found exception: " + comp.getClassName());
                }
            }
        }
        return doesIntentExist;
    }

    /**
     * Same decision as the QMComponent overload, but the intent comes from the component itself
     * and the component id goes into the bundle for both the login screen and the component's
     * activity.
     */
    private boolean launchComponent(QPComponent comp) {
        boolean doesIntentExist = true;
        boolean launchComponent = false;

        if (comp.isLoginRequired() && QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
            launchComponent = true;
        } else if (!comp.isLoginRequired()) {
            launchComponent = true;
        }

        Bundle bundle = new Bundle();
        bundle.putString("component_id", comp.getComponentId());

        if (!launchComponent) {
            performLogin(comp.getPosition(), bundle);
        } else {
            int componentIndex = comp.getPosition();

            if (componentIndex < 0) {
                doesIntentExist = false;
            } else {

                Intent i = comp.getMainViewIntent(this);
                bundle.putInt("component_index", componentIndex);
                attachAppIdToBundle(bundle);
                i.putExtras(bundle);
                startActivity(i);
            }
        }
        return doesIntentExist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultIsHandled = false;
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            //log ourself into the app
            if (requestCode == 10914) {

                // A login result without component_index is not handled here and falls through to
                // the superclass.
                if (bundle != null && bundle.containsKey("component_index")) {
                    resultIsHandled = true;
                    String homeScreenPositionType = bundle.getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
                    if (!TextUtils.isEmpty(homeScreenPositionType)) {

                        //special case to update the navigation drawer container
                        //if a client login occurs.
                        if (homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left.name())) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.leftDrawerContent);
                                    if (frag instanceof QMFragment) {
                                        ((QMFragment) frag).refresh();
                                    }
                                }
                            });
                        } else if (homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.right.name())) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                    } else {
                        // The component is looked up by the index the login screen returns and
                        // reopened from a posted runnable, so the fragment transaction runs after
                        // the result callback rather than inside it.
                        int componentIndex = bundle.getInt("component_index");
                        final QMComponent comp = QMComponent.getComponentWithIndex(componentIndex);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                handleQMComponentMenuSelect(comp);
                            }
                        });
                    }
                }
            } else {
                //QM1 FLOW
                if (bundle == null) {
                    // The extras are forwarded when present, so observers get the same
                    // notification with or without a bundle.
                    mObservable.notifyObservers(3);
                } else {
                    mObservable.notifyObservers(3, bundle);
                }

            }
        }
        // Non-OK results and unhandled login results reach the superclass.
        if (!resultIsHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Compares the current and default components by index. Example: default index 2 with current
     * index 2 gives true, and with current index 5 gives false. A null current component always
     * counts as default; with no default, only a null current component does.
     */
    private boolean isMainContentFragentTheDefaultFragment() {
        boolean isDefaultFrag = true;

        QMComponent defaultComponent = getDefaultComponentToDisplayInMainContent();

        if (defaultComponent != null) {
            isDefaultFrag = mComponentShowingCurrent == null || mComponentShowingCurrent.getComponentIndex() == defaultComponent.getComponentIndex();
        } else if (mComponentShowingCurrent != null) {
            isDefaultFrag = false;
        }
        return isDefaultFrag;
    }

    /**
     * Unlike returnToPreviousComponent this clears the history, so the default component becomes
     * the only entry.
     */
    private void resetToDefaultFragment() {
        mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        mComponentShowingPrevious = null;

        if (mComponentShowingCurrent == null) {
            showMainBackground();
        } else {
            handleQMComponentMenuSelect(mComponentShowingCurrent);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Back closes an open drawer first. On the default content it either leaves the snap app,
     * cancelling the update service and resetting both configuration objects before finishing, or
     * sends the task to the background. On any other content it returns to the default component,
     * not the previous one.
     */
    private void onBackAction() {
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else if (isMainContentFragentTheDefaultFragment()) {
            if (QMSnapApp.isEnabled()) {
                requestCancelToDataUpdateService();
                QMSnapApp.reset();
                qpSnapEvent.reset();
                finish();
            } else {
                moveTaskToBack(true);
            }

        } else {
            resetToDefaultFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Only the first press of back is acted on; repeated events from a held key are reported
        // as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackAction();

        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Without a connection only a toast is shown; otherwise the shared update reminder is told to
     * update now for the event's currently selected locale.
     */
    private void performUpdate() {
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
            reminder.forceUpdate("", "", MySnapEvent.getCurrentSnapEventSelectedLocale(), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnValue = true;
        // The drawer menu is inflated only while the drawer is open; with it closed the superclass
        // builds the menu.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);

        } else {
            returnValue = super.onCreateOptionsMenu(menu);
        }
        return returnValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        // With the drawer open, every item except about, update, snap home and settings is hidden,
        // and snap home is removed entirely when the snap app is not enabled.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            Set<Integer> setOfMenuItemsToKeep = new HashSet<Integer>();
            setOfMenuItemsToKeep.add(R.id.main_about);
            setOfMenuItemsToKeep.add(R.id.main_update);
            setOfMenuItemsToKeep.add(R.id.snap_home);
            setOfMenuItemsToKeep.add(R.id.settings);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (!setOfMenuItemsToKeep.contains(Integer.valueOf(item.getItemId()))) {
                    item.setVisible(false);
                }
            }

            if (!QMSnapApp.isEnabled()) {
                menu.removeItem(R.id.snap_home);
            }
            updateOptionsMenuTitle(menu);
            result = true;
        } else {
            updateOptionsMenuTitle(menu);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        int itemId = item.getItemId();
        // The home button toggles the drawer; the toggle's listener then runs the open or close
        // handling.
        if (itemId == android.R.id.home) {

            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
            } else {
                mDrawerLayout.openDrawer(mLeftDrawer);
            }
        } else if (itemId == R.id.search) {
            // Search is not consumed here, so the event stays unhandled.
            returnValue = false;
        } else if (itemId == R.id.snap_home) {
            goToMasterApp();
        } else if (itemId == R.id.main_update) {
            performUpdate();
        } else if (itemId == R.id.settings) {
            showSettings();
        } else if (itemId == R.id.main_about) {
            showInfo();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Cancels background updates before leaving, then resets QMSnapApp and qpSnapEvent after the
     * start screen has been launched.
     */
    private void goToMasterApp() {
        requestCancelToDataUpdateService();
        Bundle bundle = new Bundle();
        launchDetailsActivity(bundle, "ApplicationStart");
        QMSnapApp.reset();
        qpSnapEvent.reset();
    }

    /**
     * Cancellation is sent as a start command carrying the cancel flag, which
     * DatabaseUpdateService reads from the intent.
     */
    private void requestCancelToDataUpdateService() {
        Intent intent = new Intent(this, DatabaseUpdateService.class);
        intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
        startService(intent);
    }

    /**
     * A logged-in user goes straight to the profile. Otherwise, with global login or settings
     * enabled, the login screen opens with the launchSetting flag and request code 10914, whose
     * result onActivityResult handles.
     */
    private void showSettings() {

        Bundle bundle = new Bundle();
        if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
            launchDetailsActivity(bundle, "My Profile");
        } else {
            if (QMSnapEvent.isGlobalLogin() || QMSnapEvent.isSettingsEnabled()) {
                bundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
                launchDetailsActivityForResult(this, bundle, "LoginDetails", 10914);
            } else {
                launchDetailsActivity(bundle, "My Profile");
            }
        }
    }

    /**
     * Puts the login warning into the content area in place of the component, so the blocked
     * component's content is never created.
     */
    private void showLoginWarningForComponent(QMComponent comp) {
        LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
        showFragmentContent();
    }


    private void showLoginWarningForComponent(QPComponent comp) {
        LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
        showFragmentContent();
    }

    @Override
    public void requestLoginForComponent(QMComponent comp, Bundle bundle) {
        performLogin(comp.getComponentIndex(), bundle);
    }

    /**
     * Starts from the bundle ApplicationStart builds for the index and merges the caller's extras
     * on top, so a caller key with the same name replaces the base value. The result comes back to
     * onActivityResult under request code 10914.
     */
    private void performLogin(int componentIndex, Bundle bundle) {
        Bundle sendBundle = ApplicationStart.getShowLoginIntentBundle(componentIndex);
        if (bundle != null) {
            sendBundle.putAll(bundle);
        }
        launchDetailsActivityForResult(this, sendBundle, "LoginDetails", 10914);
    }

    private void performLogin(int componentIndex) {
        performLogin(componentIndex, null);
    }

    /**
     * The About text comes from the component extra infoHtml, falling back to the literal with the
     * same key; when both are empty nothing opens.
     */
    private void showInfo() {
        String infoHtml = qComponent.getExtraWithKey("infoHtml");

        if (TextUtils.isEmpty(infoHtml)) {
            infoHtml = Literal.getLiteralStringByKey("infoHtml");
        }

        if (!TextUtils.isEmpty(infoHtml)) {
            String versionName = getTemplateVersion();
            // A version paragraph is appended before the text is shown in a WebView with
            // JavaScript and zooming off on a white background.
            infoHtml = infoHtml.concat("<p>Version: ").concat(versionName).concat("</p>");
            if (!TextUtils.isEmpty(infoHtml)) {
                Bundle bundle = mWebViewBundleBuilder.launchInDefaultBrowser(false).loadFromWeb(false).enableZooming(false)
                        .enableJavaScript(false).titleActivity(L.getString(L.LABEL_ABOUT, "About")).content(infoHtml).build();
                bundle.putInt("activity_backgroundColor", Color.WHITE);
                launchDetailsActivity(bundle, "WebView");
            }
        }
    }

    /**
     * Builds "versionName_versionCode (template)"; for example version name 2.1, version code 15
     * and template string T give "2.1_15 (T)". If the package lookup fails, the error is logged
     * and an empty string is returned.
     */
    private String getTemplateVersion() {
        String templateVersion = "";
        try {
            String retString = getString(R.string.TemplateVersion);
            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            templateVersion = verName + "_" + verCode + " (" + retString + ")";
        } catch (Exception e) {
            QL.with(this).d(e.getMessage());
        }
        return templateVersion;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only names and the background flag are saved; onCreate resolves the names back to
        // components.
        super.onSaveInstanceState(outState);
        if (mComponentShowingCurrent != null) {
            outState.putString("mainEventCurrentComponentShowingName", mComponentShowingCurrent.getName());
        }
        if (mComponentShowingPrevious != null) {
            outState.putString("mainEventPreviousComponentShowingName", mComponentShowingPrevious.getName());
        }
        outState.putBoolean("mainEventIsBackgroundSetForMainDefault", isBackgroundSetToMainDefault);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the marker after unregistering so the next onStart registers the receiver again;
        // broadcasts sent while the activity is stopped are not received.
        if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }

        QPEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
