/*
 * Shows one conference event's details: an info fragment, a description web fragment and a row of
 * tabs that swap in the event's speakers, surveys or documents. onCreate loads the Event from the
 * "ID" extra and builds the tab list, then setupActivity, styleViews and bindContents run in that
 * order. bindContents creates one radio button per tab and hides the tabs whose data is empty. The
 * options menu adds or removes the event from My Schedule, either locally or through a web service
 * depending on the schedule mode, with confirmation and login dialogs created in onCreateDialog.
 * It also covers device calendar entries, My Notes and session Q&A.
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.view.details.EventDetailsDocumentsFragment;
import com.dralatix.conference.events.view.details.EventDetailsInfoFragment;
import com.dralatix.conference.events.view.details.EventDetailsSpeakersFragment;
import com.dralatix.conference.events.view.details.EventDetailsSurveysFragment;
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
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;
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
import java.util.List;

public class EventDetailsTabFragmentActivity extends QMDetailsActivity {

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; they must stay distinct
	 * from each other and from any id the superclass handles in its default branch.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;
	/**
	 * Description fragment added at startup into R.id.content, only when the event has a non-empty
	 * description.
	 */
	private QMWebFragment mDescriptionFragment;
	private QPWebViewBundleBuilder mWebViewBundleBuilder;
	private EventDetailsInfoFragment mInfoFragment;
	private RadioGroup mFilterOptionsRadioGroup;
	/**
	 * Tab definitions in display order; each tab's index is also its RadioButton id, so the list
	 * and the radio group children must stay aligned.
	 */
	private List<EventDetailsTab> listOfEventDetailTabs;
	private ProgressDialog dialog = null;
	private Button mAddToMyScheduleButton;
	private Button mAddToCalendarButton;
	/**
	 * Popup holding the "add to My Schedule" and "add to Calendar" buttons; it is dismissed on
	 * pause, on touch, on tab change and after a calendar add.
	 */
	private PopupWindow mPopWin;


	/**
	 * Builds the Event from the "ID" long extra before anything reads mDetailObject. The tab list
	 * must exist before bindContents, and setupActivity must run first because it looks up the
	 * radio group that bindContents fills.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_tab_fragment);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			long _id = bundle.getLong("ID");
			this.mDetailObject = new Event(_id);
		}
		listOfEventDetailTabs = getTabsTitleStringKeys();
		this.setupActivity();
		this.styleViews();
		this.bindContents();
	}

	@Override
	public void onPause() {
		// Closes the popup if it is showing, so it does not remain open while the activity is
		// paused.
		super.onPause();
		dismissPopupWindow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The my_schedule item's icon and title are switched later in onPrepareOptionsMenu.
		this.getMenuInflater().inflate(R.menu.menu_event_details, menu);
		this.updateOptionsMenuTitle(menu);
		return true;
	}

	/**
	 * Sets each item's visibility through getMenuItemIsVisible. For my_schedule it also shows a
	 * remove icon and title when the event is already scheduled, and an add icon and title
	 * otherwise. The schedule title is the component's title, or "My Schedule" when there is no
	 * such component. supportInvalidateOptionsMenu after an add or remove reruns this, so the
	 * label flips.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			int itemId = item.getItemId();
			item.setVisible(this.getMenuItemIsVisible(itemId, null));
			if (itemId == R.id.my_schedule) {
				if (this.myScheduleButtonIsEnabled()) {
					QMComponent myScheduleComp = QMComponent.getMyScheduleComponent();
					String scheduleTitle = myScheduleComp != null ? myScheduleComp.getTitle() : "My Schedule";
					if (eventIsInMySchedule()) {
						item.setIcon(R.drawable.button_remove);
						item.setTitle(L.formatWithLocalizedKey(
								L.BUTTON_REMOVE_SCHEDULE,
								this.getString(R.string.BUTTON_REMOVE_MYSCHEDULE),
								scheduleTitle
								));
					} else {
						item.setIcon(R.drawable.button_add);
						item.setTitle(L.formatWithLocalizedKey(
								L.BUTTON_ADD_TO_MYSCHEDULE,
								this.getString(R.string.BUTTON_ADD_TO_MYSCHEDULE),
								scheduleTitle
								));
					}
				}
			}
		}
		return showActionBar;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// One builder instance is shared by bindContents and the tab listener, which both
		// configure every option before build().
		mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();
		View bgView = (View) this.findViewById(R.id.layout);
		bgView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
		mFilterOptionsRadioGroup = (RadioGroup) this.findViewById(R.id.eventTabsRadioGroup);
		// The popup's content view is inflated here and its two buttons are labelled. The My
		// Schedule button is hidden when no My Schedule component is configured, and its text uses
		// that component's title as the format argument.
		mPopWin = new PopupWindow(this);
		mPopWin.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup contentView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_details_add_to_calendar_options, null);
		mPopWin.setContentView(contentView);
		mAddToMyScheduleButton = (Button) contentView.findViewById(R.id.my_schedule_button);
		mAddToCalendarButton = (Button) contentView.findViewById(R.id.calendar_button);
		QMComponent component = QMComponent.getMyScheduleComponent();
		if (component != null) {
			TextUtility.setText(
					mAddToMyScheduleButton,
					L.formatWithLocalizedKey(this,
							L.BUTTON_ADD_TO_MYSCHEDULE,
							new String[]{component.getTitle()}));
		} else {
			TextUtility.setViewVisibility(mAddToMyScheduleButton, View.GONE);
		}
		TextUtility.setText(
				mAddToCalendarButton,
				L.getString(L.BUTTON_ADD_TO_CALENDAR, "Add to Calendar"));
	}


	@Override
	protected void styleViews() {

	}
	/**
	 * Order matters: setTabs must add every RadioButton before hideTabs looks them up by index.
	 * The info fragment always goes into R.id.eventInfoFragment, and the description fragment goes
	 * into R.id.content only when the description is not empty.
	 */
	@Override
	protected void bindContents() {

		mFilterOptionsRadioGroup.setOnCheckedChangeListener(this.getRadioButtonOnCheckedChangeListener());
		setTabs();
		hideTabs();
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());
		
		mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);

		String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, this.getString(R.string.LABEL_DESCRIPTION));
		Bundle descriptionWebBundle = mWebViewBundleBuilder
				.launchInDefaultBrowser(false)
				.loadFromWeb(false)
				.enableZooming(false)
				.enableJavaScript(true)
				.titleActivity(descriptionTitle)
				.content(mDetailObject.getString("description"))
				.build();
		
		mDescriptionFragment = QMWebFragment.newInstance(descriptionWebBundle);
		
		FragmentTransaction fragTransaction = this.getSupportFragmentManager().beginTransaction();
		fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));
		// With an empty description, R.id.content stays empty until a tab is chosen.
		if(!TextUtility.isEmpty(mDetailObject.getString("description"))){
			fragTransaction.add(R.id.content, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
		}
		fragTransaction.commit();
	}
	
	/**
	 * Returns the listener that swaps R.id.content to match the checked tab. It marks only the
	 * checked button as selected for the tab_indicator background, then maps the tab's model class
	 * name (lowercased) to a fragment. For example, id 1 is the Speakers tab, whose "speaker" name
	 * gives EventDetailsSpeakersFragment. "event" rebuilds the description web fragment. A name
	 * matching no branch leaves the content and popup untouched.
	 */
	private RadioGroup.OnCheckedChangeListener getRadioButtonOnCheckedChangeListener() {    

		RadioGroup.OnCheckedChangeListener conferenceCategoriesOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				for (int i = 0; i < mFilterOptionsRadioGroup.getChildCount(); i++) {
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(false);
				}

				EventDetailsTabFragmentActivity.this.findViewById(checkedId).setSelected(true);

				Fragment newFragment = null;
				// checkedId is used as a list index, which works only because setTabs gives each
				// button its loop index as its view id.
				EventDetailsTab aTab = listOfEventDetailTabs.get(checkedId);
				String fragmentConferenceCategory = aTab.getDaoObjectName().toLowerCase();
				Bundle bundle = new Bundle();
				bundle.putLong("ID", mDetailObject.getId());
				// Every tab fragment gets the event id, the component id and the app key, with
				// section headers turned off.
				bundle.putBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, false);
				bundle.putString("component_id", qpComponent.getComponentId());
				bundle.putString("snapEventAppId", qpComponent.getQPSnapEvent().getAppKey());
				if (fragmentConferenceCategory.contains("event")) {
					String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, EventDetailsTabFragmentActivity.this.getString(R.string.LABEL_DESCRIPTION));
					Bundle descriptionWebBundle = mWebViewBundleBuilder
							.launchInDefaultBrowser(false)
							.loadFromWeb(false)
							.enableZooming(false)
							.enableJavaScript(true)
							.titleActivity(descriptionTitle)
							.content(mDetailObject.getString("description"))
							.build();
					newFragment = QMWebFragment.newInstance(descriptionWebBundle);
				}

				else if (fragmentConferenceCategory.contains("speaker")) {
					newFragment = EventDetailsSpeakersFragment.newInstance(bundle);

				} else if (fragmentConferenceCategory.contains("document")) {
					newFragment = EventDetailsDocumentsFragment.newInstance(bundle);

				} else if (fragmentConferenceCategory.contains("survey")) {
					newFragment = EventDetailsSurveysFragment.newInstance(bundle);
				}
				if (newFragment != null) {
					EventDetailsTabFragmentActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
					dismissPopupWindow();
				}

			}
		};

		return conferenceCategoriesOnCheckedChangeListener;
	}

	/**
	 * Adds one equally weighted, centred RadioButton per tab, with no radio circle and the
	 * tab_indicator background. The label is the localized title string, with the plain title as
	 * fallback, trimmed. Ids run from 0 to size-1 in list order.
	 */
	protected void setTabs() {
		int size = listOfEventDetailTabs.size();
		for (int i = 0; i < size; i++) {
			EventDetailsTab aTab = (EventDetailsTab) listOfEventDetailTabs.get(i);
			RadioButton aRadButton = new RadioButton(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			aRadButton.setLayoutParams(params);
			aRadButton.setGravity(Gravity.CENTER);
			TextUtility.setTextSize(aRadButton, QMDefaultStyleSheet.getDefaultTextSize());
			aRadButton.setButtonDrawable(android.R.color.transparent);
			aRadButton.setText(L.getString(aTab.getTitleStringKey(), aTab.getTitle()).trim());
			aRadButton.setId(i);
			aRadButton.setBackgroundResource(R.drawable.tab_indicator);
			mFilterOptionsRadioGroup.addView(aRadButton);
		}
	}

	
	/**
	 * Hides each tab whose model has no rows for this event, then shows the tab bar only if more
	 * than one tab is left. For example, with four tabs where Speakers and Documents return empty
	 * cursors, two tabs remain, so the bar is shown and Details, the first visible child, is
	 * marked selected. If only Details remains, the count is 1 and the whole bar is hidden.
	 */
	protected void hideTabs() {
		//Take a look at each tab to determine if there is any content associated with that tab
		//for this particular event. If content is present then make the radio button visible.
		String eventId = mDetailObject.getString("eventId");
		int numOfTabsRemaining = listOfEventDetailTabs.size();
		//hide/show tabs if I need to
		int size = listOfEventDetailTabs.size();
		for (int i = 0; i < size; i++) {
			EventDetailsTab aTab = (EventDetailsTab) listOfEventDetailTabs.get(i);
			String daoObjectName = aTab.getDaoObjectName();

			try {
				// Reflection needs each tab's model class to live in this package and to have a
				// public no-arg constructor and a getFragmentContent(String) method returning a
				// Cursor. For example, "Speaker" resolves to
				// com.dralatix.quickstart.model.Speaker.
				String className = "com.dralatix.quickstart.model." + daoObjectName;
				Object mObject = Class.forName(className).getConstructor().newInstance();
				Method method = mObject.getClass().getMethod("getFragmentContent", String.class);

				Cursor mCursor = (Cursor) method.invoke(mObject, eventId);

				// if there is no data then hide the associated tab.
				if(mCursor == null || mCursor.getCount() == 0){
					mFilterOptionsRadioGroup.getChildAt(i).setVisibility(View.GONE);
					numOfTabsRemaining--;
				}
				// The cursor is only used for its count, so it is closed right away.
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//if there are more than one tab remaining with information to display then display them
		if (numOfTabsRemaining > 1) {
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.VISIBLE);
			for (int i = 0; i < mFilterOptionsRadioGroup.getChildCount(); i++) {
				if (mFilterOptionsRadioGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(true);
					break;
				}
			}
		} else {//otherwise hide them
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.GONE);
		}
	}

	/**
	 * Looks up the schedule row by event id and the current attendee id. The event counts as
	 * scheduled when that row has a non-empty objectId. The lookup object is invalidated after the
	 * read, and any exception is treated as "not scheduled".
	 */
	protected boolean eventIsInMySchedule() {
		try {
			MySchedule mMySchedule = new MySchedule(mDetailObject.getString("eventId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			String eventId = mMySchedule.getString("objectId");
			mMySchedule.invalidate();
			return !TextUtils.isEmpty(eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks for confirmation with the remove or add dialog. When login is required and the user is
	 * logged out, isLoginRequiredForMySchedule has already shown the login dialog instead.
	 */
	private void addRemoveMyScheduleOnClickAction() {
		if (!isLoginRequiredForMySchedule()) {
			if (eventIsInMySchedule()) {
				this.showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
			} else {            	
				this.showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
			}
		} 
	}

	/**
	 * Returns true, and shows the login alert as a side effect, only when a "My Schedule"
	 * component exists, requires login and no user is logged in. A missing component means no
	 * login is needed.
	 */
	protected boolean isLoginRequiredForMySchedule() {
		QMComponent test = QMComponent.getComponentByName("My Schedule"); 
		if (test != null) {
			if (test.isRequireLogin()) {
				if (!QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
					this.showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
					return true;
				} 
			} 
		}
		return false;
	}
	
	/**
	 * Click listener that adds the event to the device calendar and then closes the popup.
	 */
	protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendarOnly();
				dismissPopupWindow();
			}
		};
	
	}
	
	/**
	 * Start and end are Unix timestamps built from the event's date with its start and end times
	 * in "H:mm:ss" form. The calendar entry gets the event title and location and an empty
	 * description.
	 */
	private void addToCalendarOnly() {
		ActivityUtility.createCalendarEventOnDevice(this, 
				mDetailObject.getString("title"),
				"",
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("startTime"), mDetailObject.getString("eventDate"), "H:mm:ss"),
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("endTime"), mDetailObject.getString("eventDate"), "H:mm:ss"),
				mDetailObject.getString("location")
				);
		this.reportAnalyticsWithName("Events", "add:tertiary", mDetailObject.getObjectId());		
	}

	/**
	 * Used to create dialogs
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;

		switch (id) {
		case DIALOG_ADD_TO_MY_SCHEDULE:
			
			QMComponent myScheduleComp = QMComponent.getMyScheduleComponent();
			String title = null;
			if(myScheduleComp != null){
				title = myScheduleComp.getTitle();
			} else {
				title = "My Schedule";
			}
			
			alertDialog = new AlertDialog.Builder(this)
			.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage), title))
			.setCancelable(false)
			.setTitle(L.format(L.getString(L.BUTTON_ADD_TO_MYSCHEDULE, "Add to My Schedule"), title))
			.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					addRemoveToMySchedule();
				}
			}).create();

			break;
		case DIALOG_REMOVE_FROM_MY_SCHEDULE:

			QMComponent myScheduleComponent = QMComponent.getMyScheduleComponent();
			String componentTitle;
			if(myScheduleComponent == null){
				componentTitle = "My Schedule";
			} else {
				componentTitle = myScheduleComponent.getTitle();
			}
			
			alertDialog = new AlertDialog.Builder(this)
			.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE, R.string.MySchedule_RemoveFromMyScheduleMessage), componentTitle))
			.setCancelable(false)
			.setTitle(L.format(L.getString(L.BUTTON_REMOVE_SCHEDULE, "Remove from Schedule"), componentTitle))
			.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					addRemoveToMySchedule();
				}
			}).create();
			break;
		case DIALOG_LOGIN_ALERT_SCHEDULE:
			alertDialog = new AlertDialog.Builder(this)
			.setMessage("You must be logged in to use My Schedule. Would you like to login now?")
			.setCancelable(false)
			.setTitle("Login Required")
			.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
					launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", 10914);
				}
			})
			.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				// No does nothing beyond the dialog's own dismissal.
				public void onClick(DialogInterface dialog, int id) {

				}
			}).create();
			break;
		case DIALOG_LOGIN_ALERT_MY_NOTE:
			alertDialog = new AlertDialog.Builder(this)
			.setMessage("You must be logged in to use My Note. Would you like to login now?")
			.setCancelable(false)
			.setTitle("Login Required")
			.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
					launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", 10914);
				}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			}).create();
			break;
		case DIALOG_LOGIN_ALERT_Q_AND_A:
			alertDialog = new AlertDialog.Builder(this)
			.setMessage("You must be logged in to use Q&A. Would you like to login now?")
			.setCancelable(false)
			.setTitle("Login Required")
			.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(
							QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
							true);
					launchDetailsActivityForResult(EventDetailsTabFragmentActivity.this, bundle, "LoginDetails", 10914);
				}
			})
			.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			}).create();
			break;	
		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	// what happens when the user selects yes in the dialog alert
	private void addRemoveToMySchedule() {
		if (MySchedule.isMyScheduleTwoWay()) {
			// Two-way changes need a connection; offline, only a toast is shown and nothing
			// changes.
			if (!Globals.isOnline(this)) {
				ActivityUtility.showMissingInternetToast(this);
				return;
			}
			WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
			if (this.eventIsInMySchedule()) {
				// Events that are not editable for My Schedule cannot be removed; a read-only
				// message is shown instead.
				if (Event.isEventEditableForMySchedule(this.mDetailObject)) {
					removeFromMyScheduleUsingWebService(ws);
				} else {
					ActivityUtility.showSmartToastMessage(
							EventDetailsTabFragmentActivity.this, // context
							L.getString(
									L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
									this.getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE))
	                       );
				}
			} else {
                MySchedulesModule.addToMySchedule(ws, mDetailObject.getObjectId());
                // The loading bar also hides the my_schedule menu item through
                // getMenuItemIsVisible until the callback clears it.
                this.setLoadingProgressBarVisible(true);
                ActivityUtility.showShortToastMessage(
                		this,
						L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING)
						);
			}
		} else if (MySchedule.isMyScheduleOneWay()){
			if (this.eventIsInMySchedule()) {
				// For a user-restricted schedule, removal is local and allowed only for editable
				// events. Otherwise, entries the user added are removed locally, and the rest are
				// removed through the web service.
				if (MySchedule.isMyScheduleUserRestricted()) {
					if (Event.isEventEditableForMySchedule(this.mDetailObject)) {
						removeFromMySchedule();
					}else {
						ActivityUtility.showSmartToastMessage(
								EventDetailsTabFragmentActivity.this, // context
								L.getString(
										L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
										this.getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE))
		                       );
					}
				} else {
					MySchedule mySchedule = new MySchedule(mDetailObject.getString("eventId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
					if (mySchedule.isUserAdded()) {
						removeFromMySchedule();
					} else {
						WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
						removeFromMyScheduleUsingWebService(ws);
					}
					mySchedule.invalidate();
				}
			} else {
				addToMySchedule();
			}
		} else {
			if (this.eventIsInMySchedule()) {
				removeFromMySchedule();
			} else {
				addToMySchedule();
			}
		}
	}

	/**
	 * Creates and saves a schedule record from this Event and the current attendee id, then
	 * refreshes the menu so the item switches to "remove". Failures are shown as a debug message
	 * and logged, and the menu is left as it was.
	 */
	protected void addToMySchedule() {
		try {
			MySchedule ms = new MySchedule().create(((Event) mDetailObject), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			ms.save();
			this.supportInvalidateOptionsMenu();
			reportAnalyticsWithName("My Schedule", "add:primary", this.mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}
	
	/**
	 * Starts the server-side removal and shows the loading bar and a "connecting" toast. The local
	 * record is only changed when the callback succeeds.
	 */
	private void removeFromMyScheduleUsingWebService(WebService ws) {
		MySchedulesModule.removeFromMySchedule(ws, mDetailObject.getObjectId());
		this.setLoadingProgressBarVisible(true);
    	ActivityUtility.showShortToastMessage(
    			this,
				L.getString(this,L.ALERT_CONNECTING, R.string.ALERT_CONNECTING)
				);
	}

	/**
	 * Marks the existing schedule record inactive instead of creating or deleting one, then
	 * refreshes the menu and reports the removal.
	 */
	protected void removeFromMySchedule() {
		try {
			MySchedule ms = new MySchedule(mDetailObject.getString("eventId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			ms.inactivate();
			this.supportInvalidateOptionsMenu();
			reportAnalyticsWithName("My Schedule", "delete:primary", this.mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}
	
	/**
	 * On success, the local record is made to match the server by toggling it. If it is currently
	 * scheduled it is removed, otherwise it is added. This toggle is correct only because exactly
	 * one add or remove request was sent. The UI work is posted with runOnUiThread. On failure
	 * only the loading bar is hidden, leaving the local record unchanged.
	 */
	protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
			if (eventIsInMySchedule()) {
				EventDetailsTabFragmentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						setLoadingProgressBarVisible(false);
						removeFromMySchedule();
					}
				});

			} else {
				EventDetailsTabFragmentActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						setLoadingProgressBarVisible(false);
						addToMySchedule();
					}
				});
			}
		}

		@Override
		public void webServiceFail(String errorMessage, Bundle bundle) {
			EventDetailsTabFragmentActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					setLoadingProgressBarVisible(false);
				}
			});
		}
	};
	
    private void dismissPopupWindow() {
        if (mPopWin != null) {
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            }
        }
    }
	
    /**
     * Any touch that reaches the activity closes the popup. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	dismissPopupWindow();
        return false;
    }

	/**
	 * Opens My Notes for this event when a user is logged in, passing the row id, the title and
	 * the EVENT_TYPE note source. Otherwise it shows the My Note login alert. Long.parseLong
	 * throws if "_id" is not numeric.
	 */
	protected void launchMyNotesForEvent() {
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
			final Bundle bundle = new Bundle();
			bundle.putLong(
					"ID", 
					Long.parseLong(mDetailObject.getString("_id"))
					);
			bundle.putString(
					"activity_title", 
					mDetailObject.getString("title")
					);
			bundle.putString(
					"myNotesObjectType", 
					MyNote.FROM_TYPE.EVENT_TYPE.name()
					);
			launchDetailsActivity(bundle, "My Notes");
			reportAnalytics("add:secondary", getAnalyticsParams());
		} else {
			this.showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}

	/**
	 * Same login gate as My Notes, but it opens QuestionAndAnswerDetails with only the event's row
	 * id.
	 */
	protected void launchSessionQAForEvent() {			
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
			final Bundle bundle = new Bundle();
			bundle.putLong(
					"ID", 
					Long.parseLong(mDetailObject.getString("_id"))
					);
			final String activityClass = "QuestionAndAnswerDetails";
			launchDetailsActivity(bundle, activityClass);
			reportAnalytics("add:tertiary", getAnalyticsParams());
		} else {
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}

	/**
	 * Handled items return true. Unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.my_notes:
			launchMyNotesForEvent();
			break;
		case R.id.my_schedule:
			addRemoveMyScheduleOnClickAction();
			break;
		case R.id.calendar:
			addToCalendarOnly();
			break;
		case R.id.session_qa:
			launchSessionQAForEvent();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {		
		boolean menuItemIsVisible = false;
		switch (menuId) {	
		case R.id.my_notes:
			menuItemIsVisible = MyNote.isComponentEnabled();
			break;
		case R.id.my_schedule:
			// The schedule item is hidden while the loading bar shows, so no second web request
			// starts mid-flight. Q&A appears only when the event's allowSessionQA flag is true.
			menuItemIsVisible = isLoadingProgressBarVisible() ? false : this.myScheduleButtonIsEnabled();
			break;
		case R.id.session_qa:
			menuItemIsVisible = mDetailObject.getBoolean("allowSessionQA");
			break;
		default:
			menuItemIsVisible = super.getMenuItemIsVisible(menuId, header);
			break;
		}
		return menuItemIsVisible;
	}

	/**
	 * True only when the event is editable for My Schedule and at least one of the "My Schedule"
	 * or "QuickMeetings" components exists. For example, if QuickMeetings exists but the event is
	 * not editable, the result is false.
	 */
	private boolean myScheduleButtonIsEnabled() {
		boolean showScheduleInMenu = true;
		QMComponent myScheduleComp = QMComponent.getComponentByName("My Schedule");
		QMComponent quickMeetingComp = QMComponent.getComponentByName("QuickMeetings");
		boolean isComponentAvailable = !(quickMeetingComp == null && myScheduleComp == null);
		boolean isEditable = true;
		
		if (!Event.isEventEditableForMySchedule(this.mDetailObject)) {
			isEditable = false;
		}
		
		if (!isEditable || !isComponentAvailable) {
			showScheduleInMenu = false;
		}
		
		return showScheduleInMenu;
	}


	/**
	 * Defines the four tabs in order: Details (0), Speakers (1), Surveys (2), Documents (3). Each
	 * pairs a fallback title, a localization key and the simple name of the model class that
	 * hideTabs loads by reflection and the tab listener matches by substring.
	 */
	protected List<EventDetailsTab> getTabsTitleStringKeys(){
		ArrayList<EventDetailsTab> listOfLocalizedStrings = new ArrayList<EventDetailsTab>();
		EventDetailsTab tab = new EventDetailsTab("Details", L.LABEL_DETAILS, Event.class.getSimpleName());
		listOfLocalizedStrings.add(tab);
		tab = new EventDetailsTab("Speakers", L.componentSpeakersTitle, Speaker.class.getSimpleName());
		listOfLocalizedStrings.add(tab);
		tab = new EventDetailsTab("Surveys", L.componentSurveysTitle, SurveySession.class.getSimpleName());
		listOfLocalizedStrings.add(tab);
		tab = new EventDetailsTab("Documents", L.componentDocumentsTitle, Document.class.getSimpleName());
		listOfLocalizedStrings.add(tab);
		return listOfLocalizedStrings;
	}
	
	/**
	 * Immutable holder for one tab's fallback title, localization key and model class simple name.
	 */
	private class EventDetailsTab {

		private String title;
		private L titleStringKey;
		private String daoObjectName;
		
		public EventDetailsTab(String title, L titleStringKey, String daoObjectName){
			this.title = title;
			this.titleStringKey = titleStringKey;
			this.daoObjectName = daoObjectName;
		}
		
		public String getTitle(){
			return this.title;
		}
		
		public L getTitleStringKey(){
			return this.titleStringKey;
		}
		
		public String getDaoObjectName(){
			return this.daoObjectName;
		}
		
	}
}
