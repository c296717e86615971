/*
 * Drives the app's launch sequence as an ordered list of steps, each a public no-argument boolean
 * method of this activity named in a shared static list. On each resume the activity walks the
 * list from a static step index and invokes each executable step by reflection. The walk stops
 * when a step that waits for a result reports it launched another screen. Returned results update
 * user state, or reset the index to 0 so the next resume walks the list from the start. Per-step
 * executed flags and the index travel in the saved-state bundle and the launching intent, and the
 * static helpers build bundles that start the walk at a named step.
 */
package com.dralatix.conference.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.SplashActivity;
import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.push.MyGCM;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;

public class ApplicationStart extends QMActivity {

	/**
	 * Request codes for launched screens, matched in onActivityResult; showEventLogin uses the
	 * literal 56, the same value as INTENT_LOGIN_EVENT_COMPONENT_REQUEST, and the literal 10914
	 * for the global login.
	 */
	public static final int INTENT_INITIAL_SPLASH = 53;
	public static final int INTENT_SPLASH_EVENT_SPLASH = 54;
	public static final int INTENT_SNAP_MAIN = 55;
	public static final int INTENT_LOGIN_EVENT_COMPONENT_REQUEST = 56;
	public static final int INTENT_INITIAL_VIDEO = 57;
	public static final int INTENT_ENCRYPT_DB = 58;
	public static final int INTENT_CONFERENCE_MAIN = 59;
	
	/**
	 * Bundle key for the index where redirectApplicationStart resumes; init reads it, and the two
	 * static bundle builders write it.
	 */
	private static final String STEP = "step";

	//********STATIC SHARED VALUES**********//
	private static int CURRENT_STEP = 0;
	/**
	 * Shared by every instance of this activity; list order is run order, and getStep maps a
	 * method name to its index here.
	 */
	private static ArrayList<EventObject> REDIRECTS = new ArrayList<EventObject>();

	//**************************************//

	private static final String TAG = ApplicationStart.class.getName();

	/**
	 * Supplies the container app id and current event id that go into each launched screen's
	 * bundle.
	 */
	private QPMultiEventManager qpMultiEventManager;
	
	static {
		// Steps that do not wait for a result (verification, push, purge) let the walk continue
		// even when they return true; waiting steps stop it once they report a launch.
		EventObject encryptionVerification = new EventObject().setShouldWaitForResult(false).setSemiPersistent(true).setFuncName("encryptDatabaseVerify");
		EventObject encryption = new EventObject().setShouldWaitForResult(true).setFuncName("encryptDatabase");
		EventObject splash = new EventObject().setRepeatable(false, "").setShouldWaitForResult(true).setSemiPersistent(true).setFuncName("showAppSplash");
		EventObject push = new EventObject().setRepeatable(false, "applicationHasRegisteredPush").setShouldWaitForResult(false).setFuncName("registerPush");
		EventObject video = new EventObject().setRepeatable(false, "hasViewedIntroVideo").setShouldWaitForResult(true).setFuncName("playIntroVideo");
		EventObject loginAppEntry = new EventObject().setRepeatable(true, "").setShouldWaitForResult(true).setFuncName("showLogin");
		EventObject incompleteQuickEvents = new EventObject().setRepeatable(false, "").setSemiPersistent(true).setShouldWaitForResult(false).setFuncName("purgeIncompleteQuickEvents");
		EventObject snapMain = new EventObject().setRepeatable(true, "").setShouldWaitForResult(true).setFuncName("goToMain");
		EventObject eventSplash = new EventObject().setRepeatable(true, "").setShouldWaitForResult(true).setFuncName("showSnapEventSplash");
		EventObject eventLogin = new EventObject().setRepeatable(true, "").setShouldWaitForResult(true).setFuncName("showEventLogin");
		EventObject conferenceMain = new EventObject().setRepeatable(true, "").setShouldWaitForResult(true).setFuncName("goToConferenceMain");
		
		// Indexes run 0 to 8, so getStep("showEventLogin") gives 7 and
		// getStep("goToConferenceMain") gives 8; encryptDatabaseVerify must come before
		// encryptDatabase because it re-arms that step.
		REDIRECTS.add(encryptionVerification);
		REDIRECTS.add(encryption);
		REDIRECTS.add(splash);
		REDIRECTS.add(push);
		REDIRECTS.add(incompleteQuickEvents);
		REDIRECTS.add(snapMain);
		REDIRECTS.add(eventSplash);
		REDIRECTS.add(eventLogin);
		REDIRECTS.add(conferenceMain);
	}
	
	/**
	 * Builds the arguments that restart the flow at the event login step.
	 * 
	 * @param last_component_index component to return to, or a negative value for none
	 * @return the start arguments
	 */
	public static Bundle getShowLoginIntentBundle(int last_component_index) {
		Bundle args = new Bundle();
		// Resolves to index 7, so the new activity's walk begins at showEventLogin and skips the
		// earlier steps.
		int position = ApplicationStart.getStep("showEventLogin");
		args.putInt(STEP, position);
		args.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
		// Only zero or positive indexes are stored; showEventLogin needs both this key and the
		// login flag to take its component-login branch.
		if(last_component_index>-1){
			args.putInt("component_index", last_component_index);
		}
		return args;
	}
	
	public static Bundle getShowConferenceMainIntentBundle() {
		Bundle args = new Bundle();
		args.putInt(STEP, ApplicationStart.getStep("goToConferenceMain"));
		args.putBoolean("activityArgument", true);
		return args;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isCrashlyticsEnabled = getResources().getBoolean(R.bool.enableCrashAnalytics);
		if (isCrashlyticsEnabled) {
			QL.with(this).key("CrashAnalytics").d("Crash analytics enabled.");
			Crashlytics.start(this);
		}
		
		qpMultiEventManager = QPMultiEventManagerImpl.getInstance();
		
		setContentView(R.layout.splashscreen);
		
		Bundle bundle = null;
	
		// Intent extras form the base, and saved state is merged over them, so a saved key with
		// the same name wins.
		if (getIntent().getExtras() == null) {
			bundle = new Bundle();
		} else { 
			bundle = getIntent().getExtras(); 
		} 
		
		if (savedInstanceState != null) {
			bundle.putAll(savedInstanceState);
		}

		init(bundle);
	}

	/**
	 * Restores the executed state of each redirect and the current step from the bundle.
	 *
	 * @param bundle
	 */
	private void init(Bundle bundle) {
		// Only redirects whose method name is a key in the bundle change; the rest keep the flags
		// already held in the static list.
		for (EventObject eventObject : REDIRECTS) {
			if(bundle != null){
				if (bundle.containsKey(eventObject.getFuncName())) {
					eventObject.setHasExecuted(bundle.getBoolean(eventObject.getFuncName()));
				}
			}
		}
		if(bundle != null){
			// CURRENT_STEP changes only when the bundle carries a step; otherwise the static index
			// from the previous walk is kept.
			if (bundle.containsKey(STEP)) {
				CURRENT_STEP = bundle.getInt(STEP);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		for (EventObject eventObject : REDIRECTS) {
			// Stores the inverse of isExecutable under the method name, which init reads back into
			// setHasExecuted when the activity is recreated.
			outState.putBoolean(eventObject.getFuncName(), !eventObject.isExecutable());
		}
		super.onSaveInstanceState(outState);
	}

	private void redirectApplicationStart() {
		for (int i = CURRENT_STEP; i < REDIRECTS.size(); i++) {
			EventObject eventObject = REDIRECTS.get(i);

			// Advanced before the call so that a step which launches a screen resumes after
			// itself; steps such as goToMain reset it to 0 inside the call, and that reset
			// survives because this assignment has already run.
			CURRENT_STEP = i + 1;

			if (eventObject.isExecutable()) {

				boolean wereWeRedirected = false;

				// each step is a public no-argument method of this class looked up by name
				try {
					// A missing method or a thrown exception leaves wereWeRedirected false, so the
					// walk goes on, but the step is still marked executed below.
					wereWeRedirected = (Boolean) getClass().getMethod(
							eventObject.getFuncName()).invoke(this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				eventObject.setHasExecuted(true);

				// Example: showAppSplash (index 2) waits and returns true, so the walk stops with
				// CURRENT_STEP at 3, and the next onResume continues with registerPush.
				if (eventObject.shouldWaitForResult() && wereWeRedirected) {
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case INTENT_INITIAL_SPLASH:
					break;
				case INTENT_SPLASH_EVENT_SPLASH:
					break;
				case INTENT_SNAP_MAIN:
					// Records whether the user picked an event; goToMain, showSnapEventSplash and
					// goToConferenceMain branch on this flag during the next walk.
					Bundle bundle = data.getExtras();
					
					boolean userChoseEvent = bundle.getBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN);
					
					User.setUserHasChosenEvent(userChoseEvent);
					
					break;
				case INTENT_LOGIN_EVENT_COMPONENT_REQUEST:
					//we have authenticated
					
					setResult(RESULT_OK, data);
					// Hands the login result back to the caller and closes; the index is reset so
					// a later instance starts from 0.
					finish();
					
					CURRENT_STEP = 0;
					break;
				default:
					break;
			}
		} else {
			switch (requestCode) {
				case INTENT_LOGIN_EVENT_COMPONENT_REQUEST:	//request for event/snap app login
					setResult(RESULT_CANCELED);
					finish();
					CURRENT_STEP = 0;
					break;
				// A non-OK result from the global login that showEventLogin launches; the next
				// onResume walks the list again from index 0.
				case 10914:
					CURRENT_STEP = 0;
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if((getIntent().getFlags()& Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){ //finish if this activity was brought back to the front
			finish();
		}else{
			redirectApplicationStart();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves the task to the background instead of finishing, so this instance and the
			// static step state stay in place.
			moveTaskToBack(true);
			handled = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			launchSearchView();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The analytics session is ended only when this activity is the task's root.
		if(isTaskRoot()){
			QuickAnalytics.stopSession("");
		}
		
		stopService(new Intent(this, DatabaseUpdateService.class));
		super.onDestroy();
	}
	
	public boolean purgeIncompleteQuickEvents() {
		// The task runs in the background, and this step does not wait for a result, so the walk
		// continues at once.
		PurgeIncompleteQuickEventAsyncTask task = new PurgeIncompleteQuickEventAsyncTask();
		task.execute();
		return true;
	}

	public boolean goToMain() {

		Bundle b = new Bundle();
		b.putString("snapEventAppId", qpMultiEventManager.getContainerAppId());

		// Only when no event is chosen: both branches launch a picker, reset the index and return
		// true, choosing the screen by whether the snap app is enabled. Once an event is chosen it
		// returns false and the walk moves to showSnapEventSplash.
		if (QMSnapApp.isEnabled() && !User.getUserHasChosenEvent()) {
			launchDetailsActivityForResult(this, b, "SnapApp", INTENT_SNAP_MAIN);
			CURRENT_STEP = 0;
			return true;
		} else if(!QMSnapApp.isEnabled() && !User.getUserHasChosenEvent()) {
			launchDetailsActivityForResult(this, b, "SnapSingleEvent", INTENT_SNAP_MAIN);
			CURRENT_STEP = 0;
			return true;
		} else {
			return false;
		}
		

	}

	public boolean goToConferenceMain() {

		// Returns false only when no event is chosen and the snap app is enabled; with the snap
		// app disabled it goes ahead even without a chosen event.
		if(!User.getUserHasChosenEvent() && QMSnapApp.isEnabled()){
			return false;
			
		}else{

			MySnapEvent.registerForPush();
			
		
			Database.getInstance(this, "ConferenceDB.db");
			String key=QMComponentKeys.getMainEventQMComponentKey(this);
			
			Bundle b = new Bundle();
			b.putString("snapEventAppId", qpMultiEventManager.getCurrentSnapEventId());

			launchDetailsActivityForResult(this, b, key, INTENT_CONFERENCE_MAIN);
			CURRENT_STEP = 0;
			return true;
			
		}
	}

	public boolean encryptDatabaseVerify(){
		// If the initial encryption has not been done, clears the executed flag on the
		// encryptDatabase step. Because this step does not wait, the walk runs encryption next.
		boolean isEncryptionimplemented=QMSharedPreferenceUtility.getBooleanSharedPreferences(this,"applicationHasDoneInitialDBEncryption" ,false);
		if(!isEncryptionimplemented) {//we have never done encryption.....
			//lets get the encrypt function and set it to be executable...
			int position = getStep("encryptDatabase");
			EventObject encryptDatabaseEventObject = REDIRECTS.get(position);// get the reference to our function
			encryptDatabaseEventObject.setHasExecuted(false);
		}
		return true;
	}

	public boolean encryptDatabase() {
		overridePendingTransition(0, 0);
		
		Bundle b = new Bundle();
		b.putString("snapEventAppId", qpMultiEventManager.getContainerAppId());
		
		// Launched without a request code, yet the step waits and returns true, so the walk stops
		// here until the next onResume.
		launchDetailsActivity(b, "EncryptDatabase");
		return true;
	}
	
	public boolean showAppSplash() {
		overridePendingTransition(0, 0);
		Bundle bundle = SplashActivity.getIntentBundle(true);
		bundle.putString("snapEventAppId", qpMultiEventManager.getContainerAppId());
			
		launchDetailsActivityForResult(this, bundle, "SplashDetails", INTENT_INITIAL_SPLASH);
		
		return true;
	}
	
	public boolean showSnapEventSplash() {
		// Runs only once an event has been chosen; otherwise it returns false and the walk
		// continues.
		if(User.getUserHasChosenEvent() == true) {
			
			Bundle bundle = SplashSnapEventLoadingActivity.getIntentBundle(true);
			bundle.putString("snapEventAppId", qpMultiEventManager.getCurrentSnapEventId());
			
			Intent intent = new Intent(this, SplashSnapEventLoadingActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, INTENT_SPLASH_EVENT_SPLASH);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean showLogin() {
		// Only when no user is logged in; the container app id is added to the intent's extras
		// before they go to the login screen.
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()==false) {
			Bundle bundle = getIntent().getExtras();
			bundle.putString("snapEventAppId", qpMultiEventManager.getContainerAppId());
			
			launchDetailsActivityForResult(this, getIntent().getExtras(),
					"LoginDetails", INTENT_LOGIN_EVENT_COMPONENT_REQUEST);
			return true;
		}
		return false;
	}
	
	// global login for the current event, or a login requested by a component
	public boolean showEventLogin() {
		
		// First branch needs global login, no logged-in user and a current event, and uses request
		// code 10914. Second branch handles a component-login bundle like the one
		// getShowLoginIntentBundle builds, answered under code 56.
		if (QMSnapEvent.isGlobalLogin()&&!QPUserManagerClassic.sharedUserManager().getUserLoggedIn() && MySnapEvent.hasCurrentMySnapEvent()) {
			
			Bundle bundle = new Bundle();
			if(!QMSnapApp.isEnabled()) {
				bundle.putBoolean("setDisplayShowHomeEnabled", false);
			}

			bundle.putString("snapEventAppId", qpMultiEventManager.getCurrentSnapEventId());
			launchDetailsActivityForResult(this, bundle,
					"LoginDetails", 10914);
			return true;
			
		} else if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,false) && getIntent().getExtras().containsKey("component_index")) {
			Bundle bundle = getIntent().getExtras();
			bundle.putString("snapEventAppId", qpMultiEventManager.getCurrentSnapEventId());
			launchDetailsActivityForResult(this, bundle,
					"LoginDetails", 56);
			return true;
		} else {
			return false;
		}
	}

    public boolean registerPush() {
        MyGCM.register(this);
        return true;
    }

	public boolean playIntroVideo() {
		// True only when a video name is set and a raw resource of that name exists, since
		// getIdentifier returns 0 when none matches.
		boolean hasIntroVideo = !TextUtils.isEmpty(Globals.SETTINGS.VIDEO_INTRO_NAME) && 
				getResources().getIdentifier(Globals.SETTINGS.VIDEO_INTRO_NAME, "raw", getPackageName()) != 0; 
			
		if(hasIntroVideo) {
			Bundle bundle = new Bundle();

			bundle.putInt(QMBundleKeys.VIDEOS_URI, getResources().getIdentifier(Globals.SETTINGS.VIDEO_INTRO_NAME, "raw", getPackageName()));
			bundle.putBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, false);

			launchDetailsActivityForResult(this, bundle, "VideoDetails", INTENT_INITIAL_VIDEO);
		}
		
		return hasIntroVideo;
	}
	
	private static int getStep(String intentName) {
		// An unknown name yields 0, the first step, rather than an error.
		int position = 0;
		for(int counter =0; counter < REDIRECTS.size(); counter++) {
			EventObject obj = REDIRECTS.get(counter);
			if(obj.getFuncName().equals(intentName)) {
				position = counter;
				break;
			}
		}
		return position;
	}
	
	public void setQPMultiEventManager(QPMultiEventManager qpMultiEventManager) {
		this.qpMultiEventManager = qpMultiEventManager;
	}
	
}
