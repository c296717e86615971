package com.dralatix.conference.start;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Home screen of an event. It binds the header, the toolbar buttons and the component icons, and
 * routes menu items, key presses and activity results to component launches.
 */
public class MainEventActivity extends ParentActivity {

	private static final int MENU_SNAP = 16;
	private static final int MENU_SETTINGS = 32;
	private static final int MENU_LOGOUT = 48;

	/**
	 * Dialog ids are passed to showDialog and matched in onCreateDialog; unknown ids fall through
	 * to the parent.
	 */
	private static final int DIALOG_DB_UPDATE_CHECK_TIMEOUT = 344;
	
	private static final int DIALOG_DB_UPDATE = 346;
	
	private static final int DIALOG_LOGOUT = 347;
	private static final int DIALOG_UPDATING = 348;
	
	private static final int GLOBAL_LOGIN = 987;

	/**
	 * This request code is shared by component launches, login and settings. onActivityResult
	 * handles all of them the same way.
	 */
	private static final int REQUEST_CODE_COMPONENT_LAUNCH = 10914;

	private ImageView mAboutButton;
	private ImageView mRefreshButton;
	private ImageView mSettingsButton;
	private ImageView mMasterAppButton;

	private TextView eventDateTextView;
	private TextView eventLocationTextView;

	private QPWebViewBundleBuilder mWebViewBundleBuilder;

	private ProgressBar progressBar;

	private int nbSplash = 1;

	private Dialog progressDialog = null;
	private ImageView mImageLogoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setupActivity();
		bindContents();

		// The launching intent must carry extras, or getExtras() returns null here. The update
		// service starts only when "activityArgument" is absent or false.
		if (!getIntent().getExtras().getBoolean("activityArgument")) {
			startService(new Intent(this, DatabaseUpdateService.class));
		}
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		// The locale flag is read once and cleared before rebinding, so later starts do not rebind
		// again. mainIconViews is nulled before bindContents runs under the new locale.
		if (QMSharedPreferenceUtility.getBooleanSharedPreferences(this,
				"applicationHasChangedLocale", false)) {

			QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
					"applicationHasChangedLocale", false);
			mainIconViews = null;
			bindContents();
		}

		// The subscriber ignores its argument, so passing null refreshes the badge on every start,
		// not only when a bus event arrives.
		updateBadges(null);

		// The service is started here only when the update reminder is not already running.
		if (!BackgroundDatabaseUpdateReminder.getInstance(null).isRunning()) {
			startService(new Intent(this, DatabaseUpdateService.class));
		}
	}

	@Override
	protected void setupActivity() {
		
		super.setupActivity();
		
		this.mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();
		this.eventDateTextView = (TextView) findViewById(R.id.event_date_text_view);

		TextUtility.setText(
				this.eventDateTextView,
				com.dralatix.quickstart.configuration.QMSnapEvent.APPLICATION.EVENT_DATE);
		this.eventDateTextView.setTextColor(QMDefaultStyleSheet
				.getPrimaryColor());

		this.eventLocationTextView = (TextView) findViewById(R.id.event_location_text_view);

		TextUtility.setText(
				this.eventLocationTextView,
				com.dralatix.quickstart.configuration.QMSnapEvent.APPLICATION.EVENT_LOCATION);
		this.eventLocationTextView.setTextColor(QMDefaultStyleSheet
				.getSecondaryColor());
		
		this.mImageLogoImageView = (ImageView) findViewById(R.id.mainHeaderView);
		this.mMasterAppButton = (ImageView) findViewById(R.id.mainMasterAppButton);
		this.mAboutButton = (ImageView) findViewById(R.id.mainAboutButton);
		this.mRefreshButton = (ImageView) findViewById(R.id.mainRefreshButton);
		this.mSettingsButton = (ImageView) findViewById(R.id.mainSettingsButton);
	}

	/**
	 * ********* MENU HANDLING ******************************
	 */

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
			
		MenuItem about = menu.findItem(R.id.main_about);
		MenuItem update = menu.findItem(R.id.main_update);
		MenuItem snapHome = menu.findItem(R.id.snap_home);
		MenuItem settings = menu.findItem(R.id.settings);
		
		if (about != null) {
			about.setTitle(L.getString(L.LABEL_ABOUT, getString(R.string.LABEL_ABOUT)));
		}

		if (update != null) {
			update.setTitle(L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)));
		}

		// onPrepareOptionsMenu runs every time the menu opens. The MENU_SNAP item is removed
		// before it is added again, so repeated opens never stack duplicate home items.
		if (snapHome == null && QMSnapApp.isEnabled()) {
			menu.removeItem(MENU_SNAP);
			snapHome = menu.add(Menu.NONE, MENU_SNAP, Menu.NONE, L.getString(L.LABEL_HOME, getString(R.string.LABEL_HOME)));
			snapHome.setIcon(R.drawable.icon_menu_master_app);
		}
		
		// After the block above, snapHome is non-null whenever the snap app is enabled. Otherwise
		// the XML home item is dropped.
		if (snapHome != null && QMSnapApp.isEnabled()) {
			snapHome.setTitle(L.getString(L.LABEL_HOME, getString(R.string.LABEL_HOME)));
		} else {
			menu.removeItem(R.id.snap_home);
		}
		
		if (settings != null) {
			settings.setTitle(L.getString(L.LABEL_SETTINGS, getString(R.string.LABEL_SETTINGS)));
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		switch (item.getItemId()) {
		
			case MENU_LOGOUT:
				showDialog(DIALOG_LOGOUT);
				break;

			case MENU_SNAP:
			case R.id.snap_home:
				goToMasterApp();
				break;

			case R.id.main_update:
				performUpdate();
				break;

			case R.id.settings:
				showSettings();
				break;

			case R.id.main_about:
				showInfo();
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * ****************************************************
	 */

	private void goToMasterApp() {
		// Home Button Clicked
		// Canceling update on leaving application
		requestCancelToDataUpdateService();
		// The start screen is launched before the snap app and event state are reset.
		Bundle b = new Bundle();
		launchDetailsActivity(b, "ApplicationStart");
		QMSnapApp.reset();
		qpSnapEvent.reset();
	}

	private void requestCancelToDataUpdateService() {
		// Cancellation is sent to the service as a flagged start request rather than by stopping
		// it.
		Intent serviceIntent = new Intent(this, DatabaseUpdateService.class);
		serviceIntent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
		startService(serviceIntent);
	}

	private void performUpdate() {

		// When offline, only a toast is shown. Otherwise an update is forced for the locale
		// currently selected.
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		} else {

			BackgroundDatabaseUpdateReminder backgroundDatabaseUpdateReminder = BackgroundDatabaseUpdateReminder
					.getInstance(null);

			backgroundDatabaseUpdateReminder.forceUpdate("", "",
					MySnapEvent.getCurrentSnapEventSelectedLocale(), false);

		}
	}

	@Override
	protected void registerBusStops() {
		QPEventBus.getInstance().register(this);
	}

	@Override
	protected void unregisterBusStops() {
		QPEventBus.getInstance().unregister(this);
	}

	@Subscribe
	public void updateBadges(
			QPMessagingNumberUnreadMessagesDidChangeEvent unreadMessagesEvent) {
		
		// Get the messaging component
		QPMessagingComponent messagingComponent = (QPMessagingComponent) qpSnapEvent
				.getQPComponentsByName().get(
						QPMessagingComponent.getComponentName());

		if (mMessageBadgeView != null && messagingComponent != null) {
			
			int updateNumber = messagingComponent.getNumberOfUnreadMessages();
			
			// A zero count hides the badge. Nothing changes when the badge view or the messaging
			// component is missing.
			if (updateNumber == 0) {
				mMessageBadgeView.hide();
			} else {
				mMessageBadgeView.show();
				mMessageBadgeView.setText(updateNumber + "");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		
			case REQUEST_CODE_COMPONENT_LAUNCH:
				
				if (resultCode == RESULT_OK) {
					
					Bundle extras = data.getExtras();
	
					// Only an OK result that carries "component_index" launches a component. This
					// is how a component opens after the login or settings screens return under
					// REQUEST_CODE_COMPONENT_LAUNCH.
					if (extras != null && extras.containsKey("component_index")) {

						int component_index = extras.getInt("component_index");
						
						launchComponent(component_index);
						

					}
					
				}

				break;
		}
	}
	
	private void launchComponent(int component_index) {
		
		QMComponent comp = QMComponent.getComponentWithIndex(component_index);
		String componentName = comp.getName();
		// Analytics is reported before the launch is attempted, so a launch whose class is missing
		// is still counted.
		reportAnalyticsWithName("Home", "success:primary", componentName);

		Intent intent = null;
		
		// A registered QPComponent supplies its own intent. Otherwise the class is loaded by name,
		// and the bundle carries the app id, the index and the component id.
		if (qpSnapEvent.getQPComponentsById().get(comp.getId()) != null){
			QPComponent qpComponent = qpSnapEvent.getQPComponentsById().get(comp.getId());
			intent = qpComponent.getMainViewIntent(this);
			
		} else {
			try {
				intent = new Intent(
						this,
						Class.forName(comp.getClassName()));

				Bundle mBundle = new Bundle();
				attachAppIdToBundle(mBundle);
				mBundle.putInt("component_index",
						component_index);
				mBundle.putString("component_id",
						comp.getId());
				intent.putExtras(mBundle);
				
			} catch (ClassNotFoundException e) {
				ActivityUtility.showDebugMessage(this, "Class not found exception: " + comp.getClassName());
			}
		}
		if (intent != null) {
			startActivity(intent);
		} else {
			// intent stays null only when the class lookup failed.
			ActivityUtility.showShortToastMessage(this, "class for "
					+ componentName + " not found");
		}
	}
	
	private String getTemplateVersion() {
		String ver = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			String aTemplateVersionString = aBundle.getString("TemplateVersion");

			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;

			// Example: versionName "2.1", versionCode 14 and TemplateVersion "3.0" give "2.1_14
			// (3.0)".
			ver = versionName + "_" + versionCode + " ("
					+ aTemplateVersionString + ")";

		} catch (Exception e) {
			QL.with(this).d(e.getMessage());
		}
		return ver;
	}

	private void showInfo() {
		// The component's own "infoHtml" extra takes precedence over the literal table. If both
		// are empty, nothing opens.
		String infoHtml = qComponent.getExtraWithKey("infoHtml");
		if (TextUtils.isEmpty(infoHtml)) {
			infoHtml = com.dralatix.quickstart.model.Literal
					.getLiteralStringByKey("infoHtml");
		}
		if (!TextUtils.isEmpty(infoHtml)) {
			String version = getTemplateVersion();
			infoHtml = infoHtml.concat("<p>Version: ").concat(version)
					.concat("</p>");
			if (!TextUtils.isEmpty(infoHtml)) {
				Bundle mBundle = mWebViewBundleBuilder
						.launchInDefaultBrowser(false).loadFromWeb(false)
						.enableZooming(false).enableZooming(false)
						.titleActivity(L.getString(L.LABEL_ABOUT, "About"))
						.content(infoHtml).build();
				// Opaque white in ARGB.
				mBundle.putInt("activity_backgroundColor", 0xFFFFFFFF);
				launchDetailsActivity(mBundle, "WebView");
			}
		}
	}

	private void showSettings() {
		
		Bundle mBundle = new Bundle();
		
		// A logged-in user always goes to My Profile. Signed-out users go to the login screen for
		// a result only when global login or settings are enabled.
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
			launchDetailsActivity(mBundle, "My Profile");
		} else {
			if (QMSnapEvent.isGlobalLogin() || QMSnapEvent.isSettingsEnabled()) {
				mBundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
				launchDetailsActivityForResult(this, mBundle, "LoginDetails", REQUEST_CODE_COMPONENT_LAUNCH);
			} else {
				launchDetailsActivity(mBundle, "My Profile");
			}
		}
	}

	/**
	 * ********* END OF MENU HANDLING ******************************
	 */

	/**
	 * called after coming back
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		bindContents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		
		// A repeat count of 0 ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			// Inside the snap app, back cancels the pending update, resets the snap app and
			// finishes. Otherwise the task moves to the background and this activity stays alive.
			if (QMSnapApp.isEnabled()) {
				// Canceling update on leaving application
				requestCancelToDataUpdateService();
				QMSnapApp.reset();
				finish();
			} else {
				moveTaskToBack(true);
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			ActivityUtility.showDebugMessage(this, "Search clicked");
			launchSearchView();
		} else {
			// Other keys report unhandled.
			handled = false;
		}

		return handled;
	}

	/**
	 * Shows the login screen for the component at the given index.
	 */
	private void performLogin(int componentId) {
		// Callers pass the icon's grid position. The result returns to onActivityResult under
		// REQUEST_CODE_COMPONENT_LAUNCH.
		Bundle bundle = ApplicationStart.getShowLoginIntentBundle(componentId);
		launchDetailsActivityForResult(this, bundle, "ApplicationStart",
				REQUEST_CODE_COMPONENT_LAUNCH);
	}

	/*
	 * * Play Intro video
	 */
	private void playIntroVideo() {
		String url = this.qComponent.getExtraWithKey("introVideo");

		// The video comes from the "VideoUrl" literal only when the component has no "introVideo"
		// extra. The method returns quietly if that literal is missing.
		if (TextUtils.isEmpty(url)) {
			com.dralatix.quickstart.model.Literal literal = com.dralatix.quickstart.model.Literal
					.getLiteralByKey("VideoUrl");
			if (literal == null) {
				return;
			}
			url = literal.getString("AndroidStr");
			literal.invalidate();
		}
		Intent myIntent = new Intent(MainEventActivity.this,
				VideoPlayActivity.class);
		Bundle myBundle = VideoPlayActivity.prepareBundle(url);
		myIntent.putExtras(myBundle);
		startActivity(myIntent);
	}

	@Override
	protected OnClickListener getMainIconOnClickListener(final int position) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					QMComponent component = QMComponent
							.getComponentWithIndex(position);
					// Components that require login go through the login screen first while no user
					// is logged in; all others launch directly.
					if (QMComponent.isLoginRequired(component.getName()) && !QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
						performLogin(position);
					} else {
						launchComponent(position);
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();

					QL.with(this).d(
							npe.getMessage() == null ? "NullPointerException"
									: npe.getMessage());

				} catch (Exception e) {
					e.printStackTrace();

					QL.with(this).d(
							e.getMessage() == null ? "NullPointerException"
									: e.getMessage());

				}
			}
		};
	}

	@Override
	protected void bindContents() {
		
		super.bindContents();
		
		// Each button is optional in the layout, so every one is null-checked before it is tinted
		// and wired.
		if (this.mMasterAppButton != null) {
			
			BitmapDrawableUtility.styleImageView(this.mMasterAppButton,
					QMDefaultStyleSheet.getPrimaryColor());
			
			this.mMasterAppButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToMasterApp();
				}
			});
			
			// The master app button is visible only while the snap app is enabled.
			if (QMSnapApp.isEnabled()) {
				TextUtility.setViewVisibility(this.mMasterAppButton,
						View.VISIBLE);
			} else {
				TextUtility.setViewVisibility(this.mMasterAppButton,
						View.GONE);
			}
		}

		if (this.mSettingsButton != null) {
			
			BitmapDrawableUtility.styleImageView(this.mSettingsButton,
					QMDefaultStyleSheet.getPrimaryColor());
			
			this.mSettingsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSettings();
				}
			});
		}

		if (this.mAboutButton != null) {
			BitmapDrawableUtility.styleImageView(this.mAboutButton,
					QMDefaultStyleSheet.getPrimaryColor());
			this.mAboutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showInfo();
				}
			});
		}

		if (this.mRefreshButton != null) {
			BitmapDrawableUtility.styleImageView(this.mRefreshButton,
					QMDefaultStyleSheet.getPrimaryColor());
			this.mRefreshButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BackgroundDatabaseUpdateReminder backgroundDatabaseUpdateReminder = BackgroundDatabaseUpdateReminder
							.getInstance(null);
					// Unlike performUpdate, this path calls forceUpdate without checking
					// connectivity first.
					backgroundDatabaseUpdateReminder.forceUpdate();
				}
			});
		}
	}

	/**
	 * No extra styling is applied to the views of this Activity.
	 */
	@Override
	protected void styleViews() {

	}

	private void downloadMySchedule() {

		if (Globals.isOnline(this)) {
			
			WebServiceCallbackAdapter wsCallback = new WebServiceCallbackAdapter(){
		
				@SuppressWarnings("unchecked")
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> objects, Bundle args){
		
					ArrayList<MySchedule> listOfMySchedules = (ArrayList<MySchedule>) objects;
		
					// An empty list saves nothing and keeps the download flag set.
					if (!listOfMySchedules.isEmpty()) {
						// The database instance is obtained before any record is saved.
						Database.getInstance(Globals.context, "ConferenceDB.db");
		
						for (MySchedule mySchedule : listOfMySchedules) {
							// Records are saved one at a time, so one failure does not stop the
							// rest.
							try {
								mySchedule.save();
		
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		
						// The flag is cleared only once the schedule counts as read.
						if (MySchedule.isMyScheduleReadOnce()) {
							User.setUserShouldDownloadMySchedule(false);
						}
					}
				}
			
				@Override
				public void webServiceFail(String errorMessage, Bundle args) {
		
				}
			
				@Override
				public void webServiceResponse(HttpResponse response) {
		
				}
			};
		
			// A download is requested when a logged-in user is flagged for it, or when there is no
			// authentication token at all.
			if ((User.getUserShouldDownloadMySchedule() && QPUserManagerClassic
					.sharedUserManager().getUserLoggedIn())
					|| (TextUtils.isEmpty(QPUserManagerClassic
							.sharedUserManager().getUserAuthenticationToken()))) {

				WebService ws = new JSONRPCWebService(wsCallback);
				MySchedulesModule.getMySchedules(ws);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		
			case DIALOG_DB_UPDATE_CHECK_TIMEOUT:
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								L.getString(this,
										L.ALERT_NO_CONNECTION_TITLE,
										R.string.ALERT_NO_CONNECTION_TITLE))
						.setMessage(
								L.getString(this, L.ALERT_WIFI,
										R.string.ALERT_NO_CONNECTION_MESSAGE))
						.setPositiveButton(
								L.getString(this, L.BUTTON_OK,
										R.string.BUTTON_OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				break;

			case DIALOG_DB_UPDATE:
		
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater
						.inflate(R.layout.dialog_db_update, (ViewGroup) findViewById(R.id.dialogRoot));
		
		
				// A reference is kept in progressDialog. Touches outside the dialog do not dismiss
				// it.
				progressDialog = new AlertDialog.Builder(this).setView(layout).create();
				progressDialog.setCanceledOnTouchOutside(false);
				dialog = progressDialog;
				
		
				break;

			case DIALOG_LOGOUT:
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								L.getString(this, L.BUTTON_LOGOUT,
										R.string.BUTTON_LOGOUT))
						.setMessage(R.string.settingsLogoutMessage)
						.setPositiveButton(
								L.getString(this, L.BUTTON_LOGOUT,
										R.string.BUTTON_LOGOUT),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Logout happens first. ApplicationStart then opens with
										// CLEAR_TOP, which removes the activities above it.
										QPUserManagerClassic.sharedUserManager().logOut();
										launchDetailsActivity(new Bundle(),
												"ApplicationStart",
												Intent.FLAG_ACTIVITY_CLEAR_TOP);
									}
								})
						.setNegativeButton(
								L.getString(this, L.BUTTON_CANCEL,
										R.string.BUTTON_CANCEL),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				break;
		
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed while the progress bar is visible.
		if (progressBar != null && progressBar.isShown() == true)
			return true;

		return super.onTouchEvent(event);
	}

	@Override
	public void refresh() {

	}

	@Override
	public String getOnBannerAdClickAnalyticsEvent() {
		return "HomeView";
	}

}
