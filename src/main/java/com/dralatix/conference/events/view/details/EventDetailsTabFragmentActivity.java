/*
 * Shows one conference event on a details screen: an info fragment, a description web view, and a
 * row of tabs for info, speakers, surveys and documents. Tabs whose data source has no rows for
 * the event are hidden. A checked tab swaps the matching fragment into the shared content
 * container. The action bar adds or removes the event from the user's schedule, exports it to the
 * device calendar, and opens notes or Q&A. Schedule changes are made locally, or first on the
 * server through a web service whose callback then mirrors the change locally, depending on the
 * configured schedule mode.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent.EVENT_DETAILS_TAB;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class EventDetailsTabFragmentActivity extends QMDetailsActivity {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the three login alerts differ only
	 * in message and in the negative button text.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

	/**
	 * Always added to R.id.eventInfoFragment in bindContents, outside the tab-swapped container.
	 */
	private EventDetailsInfoFragment mInfoFragment;
	private QMWebFragment mDescriptionFragment;
	/**
	 * Position in this list equals the id given to each tab's RadioButton in setTabs, which is how
	 * the checked-change listener maps a button back to its tab.
	 */
	private ArrayList<EVENT_DETAILS_TAB> listOfEventDetailsTabs;
	private RadioGroup mFilterOptionsRadioGroup;
	private QPWebViewBundleBuilder mWebViewBundleBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setupActivity must run before bindContents, because bindContents uses the radio group
		// and bundle builder that setupActivity assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_tab_fragment);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The "ID" extra is the local row id used to load the Event; without extras
			// mDetailObject is left as inherited.
			long _id = bundle.getLong("ID");
			mDetailObject = new Event(_id);
		}
		setupActivity();
		styleViews();
		bindContents();
	}
	
	/**
	 * Inflates the menu for the activity's action bar.
	 * 
	 * @param menu			The menu to inflate.
	 * @return 				boolean for layout to be completed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_event_details, menu);
	    // Titles are also set on every menu preparation in onPrepareOptionsMenu, so calling
	    // updateOptionsMenuTitle here only covers the first display.
	    updateOptionsMenuTitle(menu);
	    return true;
	}
	
	/**
	 * The method called on each invalidateOptionsMenu call to configure the options menu dynamically.
	 * 
	 * @param menu		The menu which will be prepared.
	 * @return			boolean for preparation completion
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		// Visibility of every item is decided by getMenuItemIsVisible; the my_schedule item also
		// gets its icon and title toggled to show whether the next tap adds or removes.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			int itemId = item.getItemId();
			item.setVisible(getMenuItemIsVisible(itemId, null));
			if(itemId == R.id.my_schedule && myScheduleButtonIsEnabled()){
				QMComponent myScheduleComp = QMComponent.getMyScheduleComponent();
				// Falls back to the literal "My Schedule" when no schedule component is
				// configured, matching the fallback in onCreateDialog.
				String scheduleTitle = myScheduleComp != null ? myScheduleComp.getTitle() : "My Schedule";
				if(eventIsInMySchedule()){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE), scheduleTitle));

				} else {
					item.setIcon(R.drawable.button_add);
					// The localized format string gets the component title inserted, e.g. a
					// component titled "Agenda" yields a title built from the add-to-schedule
					// pattern with "Agenda".
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), scheduleTitle));
				}
			}
		}
		return showActionBar;
	}
	
	/**
	 * attach the layout objects to their respective ui controllers and initialize the styling.
	 */
	@Override
	protected void setupActivity() {
		super.setupActivity();

		// A single builder instance is reused for every description bundle; each use sets all of
		// its options again, so earlier values never leak into a later bundle.
		mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

		View bgView = findViewById(R.id.layout);
		bgView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
		
		mFilterOptionsRadioGroup = (RadioGroup) findViewById(R.id.eventTabsRadioGroup);
	}
		
	
	@Override
	protected void styleViews() {
		
	}
	
	/**
	 * Sets the content of the views.
	 */
	@Override
	protected void bindContents() {

		// Order here fixes the tab order on screen and the index each RadioButton id refers to.
		listOfEventDetailsTabs = new ArrayList<EVENT_DETAILS_TAB>();
		listOfEventDetailsTabs.add(EVENT_DETAILS_TAB.info);
		listOfEventDetailsTabs.add(EVENT_DETAILS_TAB.speakers);
		listOfEventDetailsTabs.add(EVENT_DETAILS_TAB.surveys);
		listOfEventDetailsTabs.add(EVENT_DETAILS_TAB.documents);
		
		// The listener is attached before the buttons exist; it fires only on user checks, since
		// hideTabs marks the first tab selected rather than checked.
		mFilterOptionsRadioGroup.setOnCheckedChangeListener(getRadioButtonOnCheckedChangeListener());
		setTabs();
		// Must follow setTabs, because hideTabs hides buttons by their position in the radio
		// group.
		hideTabs();

		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());
		mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);


		// create the description tab fragment
		String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
		// Description is loaded as inline content with no URL and without going to the web, so it
		// renders from the event record's "description" field.
		Bundle descriptionWebBundle = mWebViewBundleBuilder
				.launchInDefaultBrowser(false)
				.loadFromWeb(false)
				.enableZooming(false)
				.enableJavaScript(true)
				.titleActivity(descriptionTitle)
				.url(null)
				.content(mDetailObject.getString("description"))
				.build();

        mDescriptionFragment = QMWebFragment.newInstance(descriptionWebBundle);

		// Add the info fragment, and the description fragment when there is a description
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();

        fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));
        // With an empty description the content container starts empty until a tab is checked.
        if (!TextUtility.isEmpty(mDetailObject.getString("description"))){
            fragTransaction.add(R.id.content, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
        }

        fragTransaction.commit();


	}
	
	private RadioGroup.OnCheckedChangeListener getRadioButtonOnCheckedChangeListener(){
		return new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clears the selected state on every tab first, so only the checked button keeps
				// the selected look from tab_indicator.
				for(int i = 0; i < mFilterOptionsRadioGroup.getChildCount();i++){
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(false);
				}
				findViewById(checkedId).setSelected(true);
				// checkedId works as a list index only because setTabs gave buttons ids 0..n-1;
				// e.g. checking the surveys button (id 2) yields EVENT_DETAILS_TAB.surveys.
				EVENT_DETAILS_TAB aTab = listOfEventDetailsTabs.get(checkedId);
				
				Fragment newFragment = null;
				Bundle bundle = new Bundle();
				bundle.putLong("ID", mDetailObject.getId());
				// Every tab fragment gets the event row id and is told not to draw its own section
				// header.
				bundle.putBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, false);

				// The info tab does not reuse mInfoFragment; it rebuilds the same description web
				// fragment that bindContents created and shows it in the content area.
				if(EVENT_DETAILS_TAB.info.equals(aTab)){
                    String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
                    Bundle descriptionWebBundle = mWebViewBundleBuilder
                            .launchInDefaultBrowser(false)
                            .loadFromWeb(false)
                            .enableZooming(false)
                            .enableJavaScript(true)
                            .titleActivity(descriptionTitle)
                            .url(null)
                            .content(mDetailObject.getString("description"))
                            .build();
					newFragment = QMWebFragment.newInstance(descriptionWebBundle);
				}else if (EVENT_DETAILS_TAB.speakers.equals(aTab)){
					newFragment =  EventDetailsSpeakersFragment.newInstance(bundle);
				}else if (EVENT_DETAILS_TAB.documents.equals(aTab)){
					newFragment =  EventDetailsDocumentsFragment.newInstance(bundle);
				}else if (EVENT_DETAILS_TAB.surveys.equals(aTab)){
					newFragment =  EventDetailsSurveysFragment.newInstance(bundle);
				}
				if(newFragment!=null){
					// replace swaps out whatever fragment currently sits in R.id.content,
					// including the description fragment added in bindContents.
					getSupportFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
				}
			}
		};
	}
	
	protected void setTabs(){
		for(int i = 0; i < listOfEventDetailsTabs.size();i++){
			EVENT_DETAILS_TAB aTab = listOfEventDetailsTabs.get(i);
			RadioButton aRadButton = new RadioButton(this);
			// Zero width with weight 1.0 makes all visible tabs share the row width equally.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT,1.0f);
			aRadButton.setLayoutParams(params);
			aRadButton.setGravity(Gravity.CENTER);
			TextUtility.setTextSize(aRadButton, QMDefaultStyleSheet.getDefaultTextSize());
			// A transparent button drawable hides the radio circle, so the button renders as a
			// text tab over tab_indicator.
			aRadButton.setButtonDrawable(android.R.color.transparent);
			// Label comes from the tab's localization key, with its string resource as the
			// fallback, trimmed of surrounding whitespace.
			aRadButton.setText(L.getString(aTab.getTitleStringKey(),getString(aTab.getTitleDefaultResId())).trim());
			// the id doubles as the index into listOfEventDetailsTabs
			aRadButton.setId(i);
			aRadButton.setBackgroundResource(R.drawable.tab_indicator);
			mFilterOptionsRadioGroup.addView(aRadButton);
		}
	}
	
	protected void hideTabs() {
		// The tab queries use the event's "eventId" field, not the local row id placed in the
		// fragment bundles.
		String eventId = mDetailObject.getString("eventId");
		int numOfTabsRemaining = listOfEventDetailsTabs.size();
		for(int i = 0; i < listOfEventDetailsTabs.size();i++){
			EVENT_DETAILS_TAB  aTab = listOfEventDetailsTabs.get(i);
			
			try {
				// hide tabs whose DAO has no content for this event
				Object mObject = aTab.getDaoObjectClass().getConstructor().newInstance();
				Method method = mObject.getClass().getMethod("getFragmentContent", String.class);
				Cursor mCursor = (Cursor)method.invoke(mObject, eventId);
				// A null or empty cursor hides that tab's button and lowers the remaining count;
				// the cursor is closed either way once read.
				if(mCursor == null || mCursor.getCount()==0){
					mFilterOptionsRadioGroup.getChildAt(i).setVisibility(View.GONE);
					numOfTabsRemaining --;
				}	
				if(mCursor != null){
					mCursor.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// The strip is shown only when at least two tabs remain; e.g. of four tabs, with speakers
		// and documents empty, two remain and the strip shows, while with only info left it is
		// hidden.
		if(numOfTabsRemaining>1){
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.VISIBLE);
			for(int i = 0; i< mFilterOptionsRadioGroup.getChildCount();i++){
				if(mFilterOptionsRadioGroup.getChildAt(i).getVisibility()==View.VISIBLE){
					// Marks the first visible tab selected so it looks active; this does not check
					// it, so no fragment swap happens.
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(true);
					break;
				}
			}
		}else{
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.GONE);
		}
	}

	protected boolean eventIsInMySchedule() {
		boolean inSchedule = false;
		try {
			// Looks up the schedule row by event id and the current user's attendee id; a
			// non-empty "objectId" on that row means the event is already scheduled.
			MySchedule mMySchedule = new MySchedule(
					mDetailObject.getString("eventId"),
					QPUserManagerClassic.sharedUserManager()
							.getUserAttendeeId());
			String eventId = mMySchedule.getString("objectId");
			// The record is invalidated right after reading its id, so this check keeps nothing
			// open.
			mMySchedule.invalidate();
			if (!TextUtils.isEmpty(eventId)) {
				inSchedule = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inSchedule;
	}

	/**
	 * Shared by every JSONRPCWebService created here; after the server call succeeds it applies
	 * the same toggle locally, removing if the local row exists and adding otherwise.
	 */
	protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {
		@Override
		public void webServiceCallback(
				ArrayList<? extends ActiveRecord> webServiceResult, Bundle bundle) {
			if (eventIsInMySchedule()) {
				// Local changes and progress-bar updates run through runOnUiThread because they
				// touch views and the options menu.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingProgressBarVisible(false);
						removeFromMySchedule();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingProgressBarVisible(false);
						addToMySchedule();
					}
				});
			}

		}

		// On failure only the progress bar is hidden; no local change is made and nothing is shown
		// to the user.
		@Override
		public void webServiceFail(String response, Bundle bundle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLoadingProgressBarVisible(false);
				}
			});
		}
	};

	private void addRemoveMyScheduleOnClickAction() {
		// isLoginRequiredForMySchedule already shows the login dialog when it returns true, so
		// nothing more is done here in that case.
		if (!isLoginRequiredForMySchedule()) {
			if (eventIsInMySchedule()) {
				showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
			} else {
				showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
			}
		}
	}

	protected boolean isLoginRequiredForMySchedule() {
		// Looks the component up by the literal name "My Schedule"; with no such component login
		// is never required.
		QMComponent test = QMComponent.getComponentByName("My Schedule");
		if (test != null) {
			if (test.isRequireLogin()
					&& !QPUserManagerClassic.sharedUserManager()
							.getUserLoggedIn()) {
				showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
				return true;
			}
		}
		return false;
	}
	protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addToCalendarOnly();
			}
		};
	}

	/**
	 * Exports the event to the device calendar without touching the schedule.
	 */
	private void addToCalendarOnly(){
		// Start and end are each built from a time field plus "eventDate", parsed with the
		// "H:mm:ss" time pattern, and the description is passed empty.
		ActivityUtility.createCalendarEventOnDevice(
				this,
				mDetailObject.getString("title"),
				"",
				DateTimeExtensions.convertToUnixTimestamp(
						mDetailObject.getString("startTime"),
						mDetailObject.getString("eventDate"),
						"H:mm:ss"),
						DateTimeExtensions.convertToUnixTimestamp(
								mDetailObject.getString("endTime"),
								mDetailObject.getString("eventDate"),
								"H:mm:ss"),
								mDetailObject.getString("location"));

		reportAnalyticsWithName("Events", "add:tertiary", getAnalyticsParams());
	}
	
	/**
	 * Dialogs come from the managed showDialog mechanism, which builds each dialog on first use
	 * and reuses it afterwards, so titles and messages are fixed when first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ADD_TO_MY_SCHEDULE:
				QMComponent component = QMComponent
						.getMyScheduleComponent();
				String compTitle = null;
				if(component==null){
					compTitle = "My Schedule";
				} else {
					compTitle=component.getTitle();
				}
				AlertDialog.Builder addRemoveMySchedBuilder = new AlertDialog.Builder(
						this);
				addRemoveMySchedBuilder
						.setMessage(
								L.format(
										L.getString(this,
												L.ALERT_MY_SCHEDULE_ADD_MESSAGE,
												R.string.MySchedule_addToMyScheduleMessage),
										compTitle))
						.setCancelable(false)
						.setTitle(
								(L.format(
										L.getString(
												L.BUTTON_ADD_TO_MYSCHEDULE,
												"Add to My Schedule"),
										compTitle)))
						.setNegativeButton(
								L.getString(this, L.ALERT_NO, R.string.No),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(
								L.getString(this, L.ALERT_YES, R.string.Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface _dialog, int id) {
										// Confirming only calls addRemoveToMySchedule, which
										// checks the schedule state again instead of assuming an
										// add.
										addRemoveToMySchedule();
									}
								});
				AlertDialog alertAddRemove = addRemoveMySchedBuilder.create();
				dialog = alertAddRemove;
				break;

			case DIALOG_REMOVE_FROM_MY_SCHEDULE:
				QMComponent component2 = QMComponent
						.getMyScheduleComponent();
				String compTitle2 = null;
				if(component2==null){
					compTitle2 = "My Schedule";
				} else {
					compTitle2=component2.getTitle();
				}
				AlertDialog.Builder addRemoveMySchedBuilder2 = new AlertDialog.Builder(
						this);
				addRemoveMySchedBuilder2
						.setMessage(
								L.format(
										L.getString(this,
												L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE,
												R.string.MySchedule_RemoveFromMyScheduleMessage),
										compTitle2))
						.setCancelable(false)
						.setTitle(
								(L.format(
										L.getString(
												L.BUTTON_REMOVE_SCHEDULE,
												"Remove from Schedule"),
										compTitle2)))
						.setNegativeButton(
								L.getString(this, L.ALERT_NO, R.string.No),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton(
								L.getString(this, L.ALERT_YES, R.string.Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface _dialog, int id) {
										// Same action as the add dialog; the direction is decided
										// inside addRemoveToMySchedule.
										addRemoveToMySchedule();
									}
								});
				AlertDialog alertAddRemove2 = addRemoveMySchedBuilder2.create();
				dialog = alertAddRemove2;
				break;

			case DIALOG_LOGIN_ALERT_SCHEDULE:
				AlertDialog.Builder addRemoveMySchedBuilder3 = new AlertDialog.Builder(
						this);
				addRemoveMySchedBuilder3
						.setMessage(
								"You must be logged in to use My Schedule. Would you like to login now?")
						.setCancelable(false)
						.setTitle("Login Required")
						.setPositiveButton(
								L.getString(this, L.ALERT_YES, R.string.Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface _dialog, int id) {
										Bundle bundle = new Bundle();
										bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
										// Opens the login details screen with the login-request
										// flag set; the same request code is used by all three
										// login alerts.
										launchDetailsActivityForResult(
												EventDetailsTabFragmentActivity.this,
												bundle,
												"LoginDetails",
												10914);
									}
								})
						.setNegativeButton(
								L.getString(this, L.ALERT_NO, R.string.No),
								new DialogInterface.OnClickListener() {
									// Declining just closes the dialog; setCancelable(false) means
									// this or the yes button is the only way out.
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
		
									}
								});
		
				AlertDialog alertAddRemove3 = addRemoveMySchedBuilder3.create();
				dialog = alertAddRemove3;
				break;

			case DIALOG_LOGIN_ALERT_MY_NOTE:
				AlertDialog.Builder addRemoveMySchedBuilder4 = new AlertDialog.Builder(
						this);
				addRemoveMySchedBuilder4
						.setMessage(
								"You must be logged in to use My Note. Would you like to login now?")
						.setCancelable(false)
						.setTitle("Login Required")
						.setPositiveButton(
								L.getString(this, L.ALERT_YES,
										R.string.Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface _dialog, int id) {
										Bundle bundle = new Bundle();
										bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
										launchDetailsActivityForResult(
												EventDetailsTabFragmentActivity.this,
												bundle,
												"LoginDetails",
												10914);

									}
								})
						.setNegativeButton("Later",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
		
									}
								});
		
				AlertDialog alertAddRemove4 = addRemoveMySchedBuilder4.create();
				dialog = alertAddRemove4;
				break;
				
			case DIALOG_LOGIN_ALERT_Q_AND_A:
				AlertDialog.Builder addRemoveMySchedBuilder5 = new AlertDialog.Builder(
						this);
				addRemoveMySchedBuilder5
						.setMessage(
								"You must be logged in to use Q&A. Would you like to login now?")
						.setCancelable(false)
						.setTitle("Login Required")
						.setPositiveButton(
								L.getString(this, L.ALERT_YES,
										R.string.Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface _dialog, int id) {
										Bundle bundle = new Bundle();
										bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
										launchDetailsActivityForResult(
												EventDetailsTabFragmentActivity.this,
												bundle,
												"LoginDetails",
												10914);

									}
								})
						.setNegativeButton(
								L.getString(this, L.ALERT_NO,
										R.string.No),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
		
									}
								});
		
				AlertDialog alertAddRemove5 = addRemoveMySchedBuilder5.create();
				dialog = alertAddRemove5;
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	
	private void addRemoveToMySchedule() {
		// Three schedule modes are handled: two-way goes to the server first, one-way adds locally
		// and removes either locally or on the server, and the remaining mode toggles locally
		// only.
		if (MySchedule.isMyScheduleTwoWay()) {

			// Offline in two-way mode shows a toast and changes nothing, locally or remotely.
			if(!Globals.isOnline(this)){
				ActivityUtility.showMissingInternetToast(this);
			}else{
				WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
				if (eventIsInMySchedule()) {
					// A non-editable event cannot be removed; a read-only message is shown
					// instead.
					if (Event.isEventEditableForMySchedule(mDetailObject)) {
						removeFromMyScheduleUsingWebService(ws);
					} else {
						ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
					}
				} else {
					MySchedulesModule.addToMySchedule( ws, mDetailObject.getObjectId());
					// The progress bar also hides the my_schedule menu item through
					// getMenuItemIsVisible while the request is pending.
					setLoadingProgressBarVisible(true);
					ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
				}
			}

		} else {
			if (MySchedule.isMyScheduleOneWay()) {

				if (eventIsInMySchedule()) {
					// In user-restricted one-way mode removal is local but only for editable
					// events.
					if (MySchedule.isMyScheduleUserRestricted()) {

						if (Event.isEventEditableForMySchedule(mDetailObject)) {
							removeFromMySchedule();
						} else {
							ActivityUtility.showSmartToastMessage(
									this,
									L.getString(
											L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
											getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
						}
					} else {
						MySchedule mySchedule = new MySchedule(
								mDetailObject.getString("eventId"),
								QPUserManagerClassic.sharedUserManager()
										.getUserAttendeeId());
						// Otherwise a row the user added is removed locally, and any other row is
						// removed through the server, whose callback then removes it locally.
						if (mySchedule.isUserAdded()) {
							removeFromMySchedule();
						} else {
							WebService ws = new JSONRPCWebService(
									myScheduleWebserviceCallback);
							removeFromMyScheduleUsingWebService(ws);
						}
						// The lookup record is invalidated after either branch, matching
						// eventIsInMySchedule.
						mySchedule.invalidate();
					}
				} else {
					addToMySchedule();
				}

			} else {
				// Neither two-way nor one-way: a plain local toggle with no network and no
				// editability check.
				if (eventIsInMySchedule()) {
					removeFromMySchedule();
				} else {
					addToMySchedule();
				}
			}
		}
	}

	/**
	 * A failed save leaves the menu unrefreshed and reports no analytics; the error surfaces only
	 * as a debug message and a log line.
	 */
	protected void addToMySchedule() {
		try {
			MySchedule ms = new MySchedule().create(
					(Event) mDetailObject, QPUserManagerClassic
							.sharedUserManager().getUserAttendeeId());
			ms.save();
			// Rebuilds the options menu so the my_schedule item flips to its remove icon and
			// title.
			supportInvalidateOptionsMenu();
			reportAnalyticsWithName("My Schedule", "add:primary", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}

	private void removeFromMyScheduleUsingWebService(WebService ws) {

		// The local row is removed later, in the callback, which also reports the analytics event.
		MySchedulesModule.removeFromMySchedule( ws, mDetailObject.getObjectId());
		// The progress bar stays until the callback's success or failure handler hides it.
		setLoadingProgressBarVisible(true);
		ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
	}

	protected void removeFromMySchedule() {

		try {
			MySchedule ms = new MySchedule(
					mDetailObject.getString("eventId"),
					QPUserManagerClassic.sharedUserManager()
							.getUserAttendeeId());
			// The row is inactivated rather than deleted; a later add then creates a new row
			// through addToMySchedule.
			ms.inactivate();
			// Menu refresh flips the schedule item back to its add icon and title; analytics is
			// skipped if inactivation throws.
			supportInvalidateOptionsMenu();
			reportAnalyticsWithName("My Schedule", "delete:primary", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(),
					Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}

	protected void launchMyNotesForEvent() {
		// Notes need a logged-in user; otherwise the notes login alert is shown.
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
			Bundle bundle = new Bundle();
			// "_id" is read as a string and parsed, so a missing or non-numeric value throws
			// NumberFormatException here.
			bundle.putLong("ID", Long.parseLong(mDetailObject
					.getString("_id")));
			bundle.putString("activity_title", mDetailObject.getString("title"));
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
			reportAnalytics("add:secondary", getAnalyticsParams());
		} else {
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}

	protected void launchSessionQAForEvent() {
		// Q&A also requires login and is opened with only the event's row id.
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
			Bundle bundle = new Bundle();
			bundle.putLong("ID", Long.parseLong(mDetailObject
					.getString("_id")));
			launchDetailsActivity(bundle,
					"QuestionAndAnswerDetails");
			reportAnalytics("add:tertiary", getAnalyticsParams());
		} else {
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}
    
	/**
	 * Called when a menu item is selected from the activity's action bar options menu. 
	 * 
	 * @return				boolean for reception of the event
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The schedule item goes through the login check and a confirmation dialog, while the
		// calendar item acts immediately.
		case R.id.my_schedule:
			addRemoveMyScheduleOnClickAction();
			break;
		case R.id.calendar:
			addToCalendarOnly();
			break;
		case R.id.my_notes:
			launchMyNotesForEvent();
			break;
		case R.id.session_qa:
			launchSessionQAForEvent();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	/**
	 * Determines whether the given menu item should be visible.
	 * 
	 * @return				boolean for visibility of the menu item
	 */
	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header){
		boolean visible;
		switch (menuId) {
		case R.id.my_notes:
			visible = MyNote.isComponentEnabled();
			break;
		case R.id.session_qa:
			// Q&A appears only when the event record's "allowSessionQA" flag is true.
			visible = mDetailObject.getBoolean("allowSessionQA");
			break;
		case R.id.my_schedule:
			// Hidden while a schedule web request shows the progress bar, so the toggle cannot be
			// tapped again mid-request.
			if (isLoadingProgressBarVisible()) {
				visible = false;
			} else {
				visible = myScheduleButtonIsEnabled();
			}
			break;
		default:
			visible = super.getMenuItemIsVisible(menuId, header);
			break;
		}
		return visible;
	}
	
	private boolean myScheduleButtonIsEnabled() {
		boolean enabled = true;
		QMComponent myScheduleComp = QMComponent.getComponentByName("My Schedule");
		QMComponent quickMeetingComp = QMComponent.getComponentByName("QuickMeetings");
		// Either a "My Schedule" or a "QuickMeetings" component makes scheduling available; the
		// button is enabled only when one exists and the event is editable.
		boolean myScheduleComponentAvailable = quickMeetingComp != null || myScheduleComp != null;
		boolean isEditable = true;
		if(!Event.isEventEditableForMySchedule(mDetailObject)){isEditable = false;}	
			
		if (!isEditable || !myScheduleComponentAvailable) {
			enabled = false;
		}

		return enabled;

	}
	
}
