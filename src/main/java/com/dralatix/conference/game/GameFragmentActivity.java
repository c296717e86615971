/*
 * Hosts a four-page game screen: a swipeable pager holding a rules web page, a leaderboard web
 * page, a PIN check-in form and a photo upload chooser, with a fixed tab strip titled by position.
 * onCreate inflates the layout; setupActivity then finds the views and creates the builder and the
 * observer subject; bindContents then builds the fragments and wires the adapters. The PIN form
 * calls back through onSubmitPinCode. The activity submits the code through GameSubmitUtility and
 * broadcasts the outcome to registered handlers through the shared observer subject. The photo
 * chooser callbacks, also reachable from the upload-options dialog, start gallery or camera
 * intents, and onActivityResult forwards the chosen image path to launchDetailsActivity under
 * "PhotoUploadDetails".
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.PhotoUploadSelectionFragment;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.webservice.module.GameModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ObservableSubject by forwarding to mObservable. It also implements the two fragment
 * listener interfaces, so the photo and PIN pages can call back into it.
 */
public class GameFragmentActivity extends QMActionBarFragmentActivity implements ObservableSubject, PhotoUploadSelectionFragment.PhotoUploadOptionSelectionHandler, PinCodeFragment.PinCodeActionListener{

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery
     * result (1) from the camera result (2).
     */
    private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Dialog id matched in onCreateDialog; any other id goes to the superclass.
     */
    public static final int DIALOG_PHOTO_UPLOAD_OPTIONS = 4233;

    private FixedTabsView mFixedTabs;
    private TabsAdapter mFixedTabsAdapter;
    protected ViewPager mViewPager;
    protected MyAdapter mPagerAdapter;
    private QPWebViewBundleBuilder mWebViewBundleBuilder;
    /**
     * Set in onChoosePhotoByCamera to the file the camera writes to, and read back when the
     * capture result arrives.
     */
    protected Uri outputFileUri = null;

    /**
     * Created in setupActivity; the PIN fragment registers its handler here, and the submit
     * listener broadcasts results through it.
     */
    protected ObserverableSubjectImpl mObservable;

    /**
     * Kept between onSubmitPinCode and the submit callback, so either outcome can dismiss it.
     */
    private QMProgressDialogFragment mProgressDialog;

    @Override
    protected void styleViews() {
    }

    /**
     * Relies on setupActivity having run first, since it uses the builder, pager and tab view set
     * there.
     */
    @Override
    protected void bindContents() {
        String homeWebData = null;
        String leaderboardContent = null;
        // When the extra is present it is used as the home URL unchanged; the literal value is
        // used only when the extra is empty.
        String homeUrl = qComponent.getExtraWithKey("<REPLACE ME>");
        if (TextUtils.isEmpty(homeUrl)) {
            homeUrl = Literal.getLiteralStringByKey("<REPLACE ME>");
        }
        // Both content values stay null, and loadFromWeb(true) is set, so each page is given by
        // its URL. JavaScript is off here and is turned on only for the leaderboard.
        Bundle bundle = mWebViewBundleBuilder
                .launchInDefaultBrowser(false)
                .loadFromWeb(true)
                .enableZooming(false)
                .enableJavaScript(false)
                .url(homeUrl)
                .content(homeWebData)
                .build();
        QMWebFragment homeFragment = QMWebFragment.newInstance(bundle);

        String leaderboardUrl = qComponent.getExtraWithKey("<REPLACE ME>");
        if (TextUtils.isEmpty(leaderboardUrl)) {
            leaderboardUrl = Literal.getLiteralStringByKey("<REPLACE ME>");
            // Only the fallback URL gets the user name appended: base "B" and user "u" give "B/u".
            // A URL supplied by the extra is used as given.
            leaderboardUrl += "/"+ QPUserManagerClassic.sharedUserManager().getUserName();
        }
        // The same builder is reused, and this chain sets again every option the first chain set,
        // so none of the home page's choices carry over.
        Bundle bundle2 = mWebViewBundleBuilder
                .launchInDefaultBrowser(false)
                .loadFromWeb(true)
                .enableZooming(false)
                .enableJavaScript(true)
                .url(leaderboardUrl)
                .content(leaderboardContent)
                .build();
        QMWebFragment leaderboardFragment = QMWebFragment.newInstance(bundle2);

        Bundle bundlePhotoUpload = new Bundle();
        PhotoUploadSelectionFragment fragmentPhotoUpload = PhotoUploadSelectionFragment.newInstance(this, bundlePhotoUpload);

        // The fragment reads this name as its observer key, so "checkCode" is the tag it registers
        // under with mObservable.
        Bundle bundlePinCode = new Bundle();
        bundlePinCode.putString(QMBundleKeys.FRAGMENT_NAME_TAG, "checkCode");
        PinCodeFragment qPinCodeFragmentFragment = PinCodeFragment.newInstance(this, bundlePinCode);

        // Insertion order fixes the page positions 0 to 3. FixedTabsAdapter.getView titles the
        // tabs by these same positions, so reordering here means reordering there too.
        mListOfFragment.add(homeFragment);
        mListOfFragment.add(leaderboardFragment);
        mListOfFragment.add(qPinCodeFragmentFragment);
        mListOfFragment.add(fragmentPhotoUpload);


        // The adapter reads mListOfFragment, so the list must be filled before the adapter is set
        // on the pager.
        mPagerAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mFixedTabsAdapter = new FixedTabsAdapter(this);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        mFixedTabs.setViewPager(mViewPager);
    }

    @Override
    public void refresh() {
    }

    /**
     * Order matters: setContentView must precede the findViewById calls in setupActivity, and
     * setupActivity must precede bindContents.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_fixed_pager);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);

        mObservable = new ObserverableSubjectImpl();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The array order gives the index passed to onClick: 0 picks the gallery, 1 the camera.
        final String[] UPLOAD_OPTIONS = new String[] {
                L.getString(L.OPTION_CHOOSE_FROM_GALLERY, "Choose from Gallery"),
                L.getString(L.OPTION_CAPTURE_PHOTO, "Capture a photo")
        };

        switch (id) {
            case DIALOG_PHOTO_UPLOAD_OPTIONS:
                dialog = ActivityUtility.getAlertDialogBuilder(this)
                        .setTitle("Upload photo")
                        .setItems(UPLOAD_OPTIONS, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        onChoosePhotoFromGallery();
                                        break;
                                    case 1:
                                        onChoosePhotoByCamera();
                                        break;
                                }
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onChoosePhotoFromGallery(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");
        if(Build.VERSION.SDK_INT >= 11){
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        startActivityForResult(i, ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onChoosePhotoByCamera(){
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture targets the same fixed file in external storage, so a new photo overwrites
        // the previous one.
        File file = new File(android.os.Environment.getExternalStorageDirectory(),"myPicture.jpg");
        outputFileUri = Uri.fromFile(file);
        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Other request codes and any result other than RESULT_OK are ignored.
        switch (requestCode) {
            case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The string form of the picked content URI is passed as the image path;
                    // gallery results carry no camera flag or title.
                    Uri selectedImage = imageReturnedIntent.getData();

                    Bundle bundle = new Bundle();
                    String path = selectedImage.toString();
                    bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
                    launchDetailsActivity(bundle, "PhotoUploadDetails");
                }
                break;

            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:

                if (resultCode == RESULT_OK) {

                    Bundle bundle = new Bundle();
                    // without returned data, fall back to the file passed as the capture output
                    if (outputFileUri != null && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                        // do nothing..
                    }
                    else {
                        // Rebuilds the same fixed path that onChoosePhotoByCamera used, so a null
                        // field, for example after the activity was recreated while the camera
                        // ran, still points at the captured file. When data did come back, the
                        // earlier outputFileUri is kept and the returned data is not read.
                        File file = new File(android.os.Environment.getExternalStorageDirectory(),"myPicture.jpg");
                        outputFileUri = Uri.fromFile(file);
                    }
                    bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString());
                    bundle.putString("activity_title", "Photo Upload");
                    // PHOTO_CAMERA set to true marks this as a camera capture for the details
                    // screen.
                    bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
                    launchDetailsActivity(bundle, "PhotoUploadDetails");

                }
                break;
        }
    }


    @Override
    public void onSubmitPinCode(String pinCode) {
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(pinCode.trim())) {
                ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ENTERCODE_BODY, this.getString(R.string.ALERT_ENTERCODE_BODY)));
            } else {
                // Shows a progress dialog and the loading bar; both are hidden again only in the
                // submit listener callbacks.
                mProgressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_PROGRESS_SUBMITTING, this.getString(R.string.LABEL_PROGRESS_SUBMITTING)));
                launchDialog(mProgressDialog, ActivityUtility.getObjectTag(this));
                setLoadingProgressBarVisible(true);

                Handler pinCodeHandler = GameSubmitUtility.getHandler(this, getPinCodeSubmitResultListener());

                // Submits the code under the checkin action name from GameModule; the handler
                // built above routes the outcome to the listener below.
                GameSubmitUtility.submitGamePoint(pinCodeHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkin.name(), pinCode);
            }
        }
    }

    /**
     * Both callbacks do the same cleanup and differ only in the message code sent to observers.
     * PinCodeFragment's handler uses that code to decide whether to clear its input.
     */
    private GameSubmitUtility.GameSubmitCustomResultListener getPinCodeSubmitResultListener(){
        return new GameSubmitUtility.GameSubmitCustomResultListener() {
            @Override
            public void onGameSubmitSuccess() {
                mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_SUCCESS);
                setLoadingProgressBarVisible(false);
                if (mProgressDialog!=null) mProgressDialog.dismiss();
            }
            @Override
            public void onGameSubmitFail() {
                mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_FAIL);
                setLoadingProgressBarVisible(false);
                if (mProgressDialog!=null) mProgressDialog.dismiss();
            }
        };
    }


    /**
     * These four methods fulfil ObservableSubject by delegating to mObservable; objectTag is the
     * key later passed to unRegisterObserver.
     */
    public void registerObserver(Object objectTag, Handler observerHandler){
        mObservable.registerObserver(objectTag, observerHandler);
    }

    public void unRegisterObserver(Object objectTag){
        mObservable.unRegisterObserver(objectTag);
    }

    public void notifyObservers(){
        mObservable.notifyObservers();
    }

    public void notifyObservers(int msg, Object object){
        mObservable.notifyObservers(msg, object);
    }

    /**
     * Initialized at construction, so it exists before bindContents fills it; a fragment's index
     * in this list is its page position.
     */
    private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();

    /**
     * getItem hands back the prebuilt instances. FragmentPagerAdapter asks for an item only when
     * the FragmentManager holds none for that position.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mListOfFragment != null ? mListOfFragment.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return mListOfFragment.get(position);
        }
    }

    /**
     * Titles tabs by page position, matching the insertion order in bindContents; positions past 3
     * get the label "Other".
     */
    private class FixedTabsAdapter implements TabsAdapter {
        private Activity mContext;

        public FixedTabsAdapter(Activity ctx){
            mContext = ctx;
        }

        @Override
        public View getView(int position) {
            // Inflated with a null parent, so no parent layout params are applied to the tab.
            ViewPagerTabButton tab = (ViewPagerTabButton)mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);


            String title = null;
            switch(position){
                case 0:
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_RULES_TITLE, R.string.LABEL_GAME_RULES_TITLE);
                    break;
                case 1:
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_LEADERBOARD_TITLE, R.string.LABEL_GAME_LEADERBOARD_TITLE);
                    break;
                case 2:
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_CHECKIN_TITLE, R.string.LABEL_GAME_CHECKIN_TITLE);
                    break;
                case 3:
                    title = "Photo Upload";
                    break;
                default:
                    title = "Other";
                    break;
            }

            tab.setText(title);

            return tab;
        }
    }

}
