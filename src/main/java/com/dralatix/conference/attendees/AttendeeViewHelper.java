/*
 * Lets the attendees component delegate message-button setup to whichever implementation its setup
 * method creates.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.view.View;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.quickstart.model.Attendee;

public interface AttendeeViewHelper {

	public void setMessageButtonOnClickListener(Context context, QPMessagingComponent qpMessaging, View view, Attendee qAttendee);
	
}
