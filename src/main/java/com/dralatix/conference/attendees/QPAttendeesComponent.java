/*
 * The attendees feature component. setup creates its DAO and view helper, and the remaining
 * methods build the intents and fragments for the attendee list, details and search screens. Each
 * intent or bundle it builds carries "component_id" and "snapEventAppId" so the target screen can
 * find this component and its event. It also looks up the messaging component by name and hands it
 * to the view helper to set up message buttons. setup must run before
 * setMessageAttendeeButtonOnClickListener, because attendeeViewHelper is null until then.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.conference.attendees.view.AttendeesFragmentActivity;
import com.dralatix.conference.attendees.view.AttendeesListFragment;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.search.AttendeeSearchActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;

import dagger.ObjectGraph;

public class QPAttendeesComponent extends QPComponent {
	
	private AttendeeDAO attendeeDAO;
	private AttendeeViewHelper attendeeViewHelper;
	
	public QPAttendeesComponent(Context context, QPSnapEvent QPSnapEvent, ObjectGraph objectGraph) {
		super(context, QPSnapEvent, objectGraph);
	}

	public void setup(Context context) {
		
		// Calling setup again resets any DAO injected through setAttendeeDAO back to the default
		// implementation.
		attendeeDAO = new AttendeeDAOImpl();
		attendeeViewHelper = new AttendeeStandardViewHelper();
		
	}

	public void onPostSetup(Context context) {
		
	}

	public void tearDown() {

	}

	public void refresh() {

	}

	public void refresh(QMCallback refreshCallback) {

	}

	public Intent getDetailIntent(Context context, QPObject QPObject) {
		Intent detailIntent = new Intent(context, AttendeeDetailsFragmentActivity.class);
		detailIntent.putExtra("component_id", getComponentId());
		// The title uses the localized LABEL_DETAILS string and falls back to the app's string
		// resource.
		detailIntent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		detailIntent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
		return detailIntent;
	}

	public QMFragment getDetailFragment(Context context, QPObject QPObject) {
		return null;
	}

	public Intent getMainViewIntent(Context context) {
		Intent mainViewIntent = new Intent(context, AttendeesFragmentActivity.class);
		mainViewIntent.putExtra("component_id", getComponentId());
		mainViewIntent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
		return mainViewIntent;
	}

	/**
	 * Default Attendees entry is to List Fragment
	 */
	public QMFragment getMainFragment(Bundle args) {
		// A null argument bundle is replaced so the keys can be added; a bundle passed in by the
		// caller is changed in place.
		if (args == null) {
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQPSnapEvent().getAppKey());
		QMFragment frag = AttendeesListFragment.newInstance(args);
		return frag;
	}

	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, AttendeeSearchActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
		return intent;
	}
	
	public void setMessageAttendeeButtonOnClickListener(Context context, View view,
			Attendee qAttendee) {
		// The map lookup returns null when the event has no messaging component; the helper then
		// hides the button unless "Messaging" is a listed component.
		QPMessagingComponent qpMessaging = (QPMessagingComponent) getQPSnapEvent().getQPComponentsByName().get(QPMessagingComponent.getComponentName());
		attendeeViewHelper.setMessageButtonOnClickListener(context, qpMessaging, view, qAttendee);
	}
	
	public void setAttendeeDAO(AttendeeDAO attendeeDAO) {
		this.attendeeDAO = attendeeDAO;
	}
	
	public static String getComponentName(){
		return "Attendees";
	}

	
	
	
}
