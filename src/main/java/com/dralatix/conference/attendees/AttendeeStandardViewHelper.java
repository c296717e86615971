/*
 * Sets up the per-attendee message button. It hides the button when messaging is unavailable.
 * Otherwise it attaches a click listener, enables the button only if the attendee allows messages,
 * and makes it invisible on the current user's own row. On a tap, users without an attendee id are
 * sent to the login screen, and the others open the message composer.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeStandardViewHelper implements AttendeeViewHelper {

	@Override
	public void setMessageButtonOnClickListener(Context context, QPMessagingComponent qpMessaging, View view, Attendee qAttendee) {
		// The button is hidden only when both checks fail: "Messaging" is not a listed component,
		// and the messaging component is either null or disabled for this app key.
		if(!QMComponent.componentsContain("Messaging") && (qpMessaging == null || !QPComponent.isComponentEnabled(qpMessaging.getQPSnapEvent().getAppKey(), QPMessagingComponent.getComponentName())))
		{
			view.setVisibility(View.GONE);
		}
		else{
			// The listener is attached in every non-hidden case; the allowMessage flag below only
			// switches the enabled state, and the button stays visible either way.
			view.setOnClickListener(getShowInAppMessageComposerOnClickListener(context, qpMessaging, qAttendee));
			
			if(qAttendee != null && qAttendee.getBoolean("allowMessage")) {
				view.setEnabled(true);
				view.setVisibility(View.VISIBLE);
			}
			else {
				view.setEnabled(false);
				view.setVisibility(View.VISIBLE);
			}
				
			String currentUserAttendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
			// A null attendee or a null current-user id makes this false, so the button keeps the
			// visibility set above.
			boolean currentUserIsLoggedInAsSameAttendee = qAttendee != null && currentUserAttendeeId != null
					&& currentUserAttendeeId.equals(qAttendee.getString("attendeeId"));
				
			if(currentUserIsLoggedInAsSameAttendee){
				// INVISIBLE rather than GONE keeps the row's layout spacing while hiding the
				// option to message yourself.
				TextUtility.setViewVisibility(view, View.INVISIBLE);
			}
		}
			
	}
		
	

	
	private View.OnClickListener getShowInAppMessageComposerOnClickListener(
			final Context context, final QPMessagingComponent qpMessaging, final Attendee qAttendee) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty attendee id means the user is not logged in as an attendee, so
				// the tap opens the login screen.
				if(TextUtils.isEmpty(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())){
					QMCommon.launchDetailsActivity(context, null, "LoginDetails");
				} else {
					// When "Messaging" is listed but no messaging component was passed, the tap
					// does nothing.
					if(qpMessaging != null){
						Intent messageIntent = qpMessaging.getMessageComposeIntentForRecipient(context, qAttendee);
						// Only the compose intent's extras are reused, and they are handed to the
						// details screen named "MessageComposeView".
						QMCommon.launchDetailsActivity(context, messageIntent.getExtras(), "MessageComposeView");
					}
				} 
			}

		};

	}

}
