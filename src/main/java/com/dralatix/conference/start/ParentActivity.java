/*
 * Abstract home screen activity that builds a paged grid of component icons, fits it to the
 * window, rotates banner ads and reacts to application XML updates. onCreate works out how many
 * pixels the icons can use, stores that count in preferences and calls layoutButtons.
 * layoutButtons builds the icon list through getMainScreenMainIconButtons, which caches it in
 * mainIconViews. onStart and onStop pair up banner rotation, the saved pager page and broadcast
 * receiver registration. A broadcast only sets a flag, and the rebuild happens on the next restart
 * or start. Subclasses supply the click listener for each component index.
 */
package com.dralatix.conference.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.conference.view.textview.viewbadger.BadgeView;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.BannerAd;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public abstract class ParentActivity extends QMActionBarFragmentActivity implements RotatingBannerAds.BannerAdCallback {

    protected static boolean firstStart = true;

    /**
     * Page to show in onStart; restored from saved state in onCreate and taken from the pager in
     * onStop.
     */
    protected int mViewPagerDefaultPage = 0;

    /**
     * Counts components skipped while building icons; reset to 0 before each rebuild.
     */
    protected int invisibleIcons = 0;

    protected RelativeLayout mMainContentView;

    /**
     * Cached icon views; null forces getMainScreenMainIconButtons to rebuild them instead of
     * returning the cache.
     */
    protected ArrayList<ViewGroup> mainIconViews;
    protected ImageView mMainHeaderView;

    /**
     * Set by the broadcast receiver and cleared by whichever of onRestart or onStart acts on it
     * first.
     */
    private boolean mShouldRefreshAppXML = false;
    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    private IntentFilter mUpdateFilter;
    /**
     * Non-null only while mAppXMLDownloadBroadcastReceiver is registered, so registering and
     * unregistering stay paired across start and stop.
     */
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;
    private DownloadReceiverHelper mDownloadReceiverHelper;
    protected RotatingBannerAds mBanners;
    protected ImageView mBannerAdImageView;
    protected ViewPager mMainIconPager;
    protected CirclePageIndicator mIndicator;
    protected MainIconPagerAdapter mAdapter;
    protected BadgeView mMessageBadgeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // A recreated activity returns to the page saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mViewPagerDefaultPage = savedInstanceState
                    .getInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION);
        }

        int windowHeight = ActivityUtility.getWindowHeight(this);
        ActivityUtility.getWindowWidth(this);

        mMainIconPager =
                (ViewPager) findViewById(R.id.horizontalPager);

        mIndicator =
                (CirclePageIndicator) findViewById(R.id.pagerIndicator);

        mMainHeaderView = (ImageView) findViewById(R.id.mainHeaderView);
        // Budget for the icon pager: for example, a 1920 px window with a 300 px logo leaves 1620.
        // The indicator height is subtracted below if it is needed, and so is the banner height
        // plus 20.
        int pixesAvailable = windowHeight - getMainLogoHeight();

        // Must follow setContentView, since the tablet probe looks up and then removes a view from
        // this layout.
        QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
                "deviceIsTablet", isDeviceATablet());

        // The indicator is needed only when the components overflow one page. Otherwise it is made
        // INVISIBLE, which keeps its layout space, and its height is not subtracted.
        if (QMComponent.getComponentSize() > ActivityUtility
                .getTotalNumberOfIconsPerPage()) {
            pixesAvailable -= mIndicator.getLayoutParams().height;
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
        // Must run before the visibility check below, because it decides whether the banner view
        // is VISIBLE or GONE.
        enableBannerAd(QMSnapEvent.shouldEnableBannerAd());
        if (mBannerAdImageView != null
                && mBannerAdImageView.getVisibility() == View.VISIBLE) {
            pixesAvailable -= (mBannerAdImageView.getLayoutParams().height + 20);
        }

        // Stored before layoutButtons so the budget is in place when the pages are built.
        QMSharedPreferenceUtility.putIntSharedPreferences(this,
                "pixelsAvaialble",
                pixesAvailable);
        layoutButtons();

        mUpdateFilter = new IntentFilter(
                "com.dralatix.quickstart.database.xmlUpdated");
        // Only raises a flag; the receiver is registered in onStart, not here.
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "com.dralatix.quickstart.database.xmlUpdated")) {
                    mShouldRefreshAppXML = true;
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected abstract View.OnClickListener getMainIconOnClickListener(int index);

    /**
     * mBanners is created only when banners are enabled; otherwise it stays null, and the null
     * checks in onStop and restartBannerAds rely on that.
     */
    private void enableBannerAd(boolean flag) {
        if (flag) {
            mBanners =
                    new RotatingBannerAds(this, mBannerAdImageView, "", this);
            mBannerAdImageView.setVisibility(View.VISIBLE);
        } else {
            mBannerAdImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the stored flag and sets it to false, so the flag reads true at most once until
     * something stores true again.
     */
    protected boolean isFirstApplicationStart() {
        boolean firstTime = QMSharedPreferenceUtility.getBooleanSharedPreferences(
                this, "firstOnActivityResult");
        if (firstTime) {
            QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
                    "firstOnActivityResult",
                    false);
        }
        return firstTime;
    }

    /**
     * Detects a tablet by checking whether a WebView's user agent lacks "mobile".
     */
    private boolean isDeviceATablet() {
        // Call only once per layout: the probe WebView is removed afterwards, so a second lookup
        // would not find it.
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layout);
        WebView qWV = (WebView) mainLayout.findViewById(R.id.tabletTestWebview);
        qWV.setVisibility(View.VISIBLE);
        String userAgentString = qWV.getSettings().getUserAgentString();
        qWV.setVisibility(View.GONE);
        mainLayout.removeView(qWV);
        return !userAgentString.toLowerCase().contains("mobile");
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {

        // If the drawable is missing, the header keeps whatever image the layout gave it.
        Drawable main_logo =
                DrawableUtility.getDrawable(ParentActivity.this,
                        "image_main_logo");
        if (main_logo != null) {
            mMainHeaderView.setImageDrawable(main_logo);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        restartBannerAds();
        // A pending XML update or a locale change triggers a reparse. The cache is cleared and the
        // counter reset so layoutButtons builds the icons anew instead of reusing stale views.
        if (mShouldRefreshAppXML
                || QMSharedPreferenceUtility.getBooleanSharedPreferences(this,
                "applicationHasChangedLocale", false)) {
            QMGlobalsXMLParser.parseSnapEventApplicationXML(this);

            QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
                    "applicationHasChangedLocale", false);
            mainIconViews = null;
            invisibleIcons = 0;
            mShouldRefreshAppXML = false;
            layoutButtons();
        }

        // Applied after any rebuild, so the restored page indexes the new adapter.
        mMainIconPager.setCurrentItem(mViewPagerDefaultPage);
        mIndicator.setCurrentItem(mViewPagerDefaultPage);

        // AppXML download receiver
        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            registerReceiver(mAppXMLDownloadBroadcastReceiver, mUpdateFilter);
            mAppXMLDownloadRegisteredReceiverIntent = new Intent("com.dralatix.quickstart.database.xmlUpdated");
        }
        // The helper is kept across starts; later starts only reattach it to this activity.
        if (mDownloadReceiverHelper == null) {
            mDownloadReceiverHelper = new DownloadReceiverHelper(this);
        } else {
            mDownloadReceiverHelper.attach(this);
        }

        mDownloadReceiverHelper
                .registerWithDatabaseDownloadReceiver(getOnDownloadStatusChangedListener());
        // Refreshes the message badge count each time the screen becomes visible.
        updateBadges();
    }

    /**
     * Creates a new adapter on every call, so the pager and the indicator pick up a rebuilt icon
     * list.
     */
    private void layoutButtons() {

        getMainScreenMainIconButtons();

        mAdapter = new MainIconPagerAdapter(getSupportFragmentManager(), mainIconViews);
        mMainIconPager.setAdapter(mAdapter);

        mIndicator.setViewPager(mMainIconPager);

        mIndicator.setFillColor(Color.WHITE);
        mIndicator.setPageColor(QMDefaultStyleSheet.getSecondaryColor());
        mIndicator.setStrokeColor(QMDefaultStyleSheet.getSecondaryColor());

    }

    protected ArrayList<ViewGroup> getMainScreenMainIconButtons() {

        if (mainIconViews != null) {
            return mainIconViews;
        }

        int compsSize = QMComponent.getComponentSize();
        LayoutInflater inflater = getLayoutInflater();

        mainIconViews = new ArrayList<ViewGroup>();

        // i is the component index, not the visible icon position, and it is what
        // getMainIconOnClickListener receives. For example, if component 0 is hidden, the first
        // icon gets the listener for index 1.
        for (int i = 0; i < compsSize; i++) {

            // Invisible components, schedule and collateral components, and those still titled
            // with the placeholder "COMPONENT NAME" are skipped and counted.
            if (QMComponent.isComponentInvisible(QMComponent
                    .getComponentWithIndex(i))) {
                invisibleIcons++;
                continue;
            }
            QMComponent comp = QMComponent.getComponentWithIndex(i);

            // Do not display the add/remove schedule or collateral icons
            if (comp.getName().contains("AddRemoveMySchedule")
                    || comp.getName().contains("Collateral")) {
                invisibleIcons++;
                continue;
            }

            if (comp.getTitle().contains("COMPONENT NAME")) {
                invisibleIcons++;
                continue;
            }

            ViewGroup vg = (ViewGroup) inflater
                    .inflate(R.layout.main_icon, null);

            ImageButton iv = (ImageButton) vg.findViewById(R.id.main_icon_image);

            // The unread badge appears only on the Messaging icon and only for a user with an
            // attendee id. It is shown even at 0; updateBadges later hides it when the messaging
            // component reports zero.
            if ("Messaging".equals(comp.getName())
                    && !TextUtils.isEmpty(QPUserManagerClassic.sharedUserManager()
                    .getUserAttendeeId())) {

                String badgeText = "" + Message.getNumberOfUnreadMessages(
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId());

                if (!TextUtils.isEmpty(badgeText)) {
                    mMessageBadgeView = new BadgeView(this, iv);
                    mMessageBadgeView.setText(badgeText);
                    mMessageBadgeView
                            .setBadgePosition(2);
                    mMessageBadgeView
                            .setTextColor(QMDefaultStyleSheet.getNavigationBackgroundColor());
                    mMessageBadgeView
                            .setBadgeBackgroundColor(QMDefaultStyleSheet.getNavigationTextColor());
                    mMessageBadgeView.show();

                }
            }
            TextView tv = (TextView) vg.findViewById(R.id.main_icon_name);
            tv.setTextColor(QMDefaultStyleSheet.getNavigationTextColor());
            // Components with a null or empty icon name are only logged. They get no view in
            // mainIconViews and are not counted in invisibleIcons.
            if (comp.getIcon() == null) {
                QL.with(this).d("The component ICON IS NULL for the component =" + comp.toString());
            } else if (comp.getIcon().equals("")) {
                QL.with(this).d("Icon not found for " + comp.getName());
            } else {
                int iconId = R.drawable.icon;
                Drawable drawable = DrawableUtility.getDrawable(this,
                        comp.getIcon(), iconId);

                if (drawable != null) {
                    iv.setBackgroundDrawable(drawable);
                }

                vg.setTag(comp.getTitle());
                tv.setText(comp.getTitle());

                // The same listener goes on the container, label and button, so a tap anywhere on
                // the icon opens the component.
                View.OnClickListener onClickListener = getMainIconOnClickListener(i);
                vg.setOnClickListener(onClickListener);
                tv.setOnClickListener(onClickListener);
                iv.setOnClickListener(onClickListener);
                mainIconViews.add(vg);

            }
        }
        return mainIconViews;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBanners != null) {
            mBanners.stopRotate();
        }

        // Saved here so the next onStart returns to the same page.
        mViewPagerDefaultPage = mMainIconPager.getCurrentItem();

        // AppXML download receiver
        if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }

        if (mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.unregisterReceivers();
        }
    }

    private void restartBannerAds() {
        if (mBanners != null) {
            mBanners.startRotate();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An update seen while stopped reparses the XML and rebuilds the icon list. The flag is
        // cleared here.
        if (mShouldRefreshAppXML) {
            // Because onRestart runs before onStart, onStart then sees the flag already cleared
            // and rebuilds only if the locale changed.
            QMGlobalsXMLParser.parseSnapEventApplicationXML(this);
            mainIconViews = null;
            invisibleIcons = 0;
            mShouldRefreshAppXML = false;
            layoutButtons();
        }
        if (mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.attach(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a finished download has an effect: it restarts banner rotation. Every other status is
     * ignored.
     */
    private DownloadReceiverHelper.OnDownloadStatusChangedListener getOnDownloadStatusChangedListener() {
        return new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
            @Override
            public void onDownloadNoUpdate() {
                // Do nothing
            }

            @Override
            public void onDownloadFailed(Intent intent, String errorMessage) {
                // Do nothing for failing

            }

            @Override
            public void onDownloadFinished(Intent intent) {
                restartBannerAds();

            }

            @Override
            public void onDownloadProgressChange(Intent intent, int percentage) {
            }

            @Override
            public void onDownloadCanceled() {
            }
        };
    }

    /**
     * Does nothing unless a badge was created while building icons. A count of 0 hides the badge,
     * and any other count shows that number.
     */
    protected void updateBadges() {
        if (mMessageBadgeView != null) {
            int updateNumber = 0;
            QPMessagingComponent messagingComponent = (QPMessagingComponent) qpSnapEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
            if (messagingComponent != null) {
                updateNumber = messagingComponent.getNumberOfUnreadMessages();
                if (updateNumber == 0) {
                    mMessageBadgeView.hide();
                } else {
                    mMessageBadgeView.show();
                    mMessageBadgeView.setText("" + updateNumber);
                }
            }
        }
    }

    /**
     * Uses the intrinsic height of the header image, or of its background when no image is set.
     */
    private int getMainLogoHeight() {
        if (mMainHeaderView.getDrawable() != null) {
            return mMainHeaderView.getDrawable().getIntrinsicHeight();
        } else {
            return mMainHeaderView.getBackground().getIntrinsicHeight();
        }
    }

    @Override
    public void onBannerAdClick(String bannerId, String title, String url) {
    }

    @Override
    public void onBannerAdChange(String bannerId) {
        // Banner changes are reported only when there is more than one banner to rotate.
        if (shouldReportBannerAnlaytics()) {
            reportAnalyticsWithName("Banner Ads",
                    "details:primary",
                    bannerId,
                    "HomeView");
        }
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page for onCreate to restore after recreation.
        if (outState != null) {
            outState.putInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION, mMainIconPager.getCurrentItem());
        }
    }

    public boolean shouldReportBannerAnlaytics() {
        Cursor cursor = BannerAd.getBannerAdsList();
        boolean shouldSend = false;
        // For example, a count of 1 means no rotation, so nothing is reported; the cursor is
        // closed before returning.
        if (cursor.getCount() > 1) {
            shouldSend = true;
        }
        cursor.close();
        return shouldSend;
    }

}
