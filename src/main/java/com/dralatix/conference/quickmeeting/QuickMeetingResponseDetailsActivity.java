/*
 * Fills in the response part of the parent meeting details screen for an invited user. It looks
 * through the meeting's links for the user's own link to show the current answer and message.
 * Accept and Decline, and the message field, are shown only while the meeting is not cancelled. A
 * tap sends that answer with the typed message, and the parent's sync-and-finish callback handles
 * the result.
 */
package com.dralatix.conference.quickmeeting;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.module.MeetingsModule;

/**
 * A meeting the user is invited to ("ID": the meeting's row id) with the user's answer, which is
 * given or changed here, with a message, through sendMeetingResponse.
 */
public class QuickMeetingResponseDetailsActivity extends QuickMeetingDetailsActivity {

	@Override
	protected void bindResponses() {
		String me = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		Cursor links = AttendeeMeetingLink.getAttendeeMeetingLinksByMeetingId(mDetailObject.getObjectId());
		// If more than one link matches the user, the last one found sets the text shown.
		for (int i = 0; i < links.getCount(); i++) {
			AttendeeMeetingLink link = new AttendeeMeetingLink(links, i);
			if (me.equals(link.getString("attendeeId"))) {
				TextUtility.setText(mResponsesTextView, getResponseLabel(link.getString("response")));
				mMessageEditText.setText(link.getString("message"));
			}
		}
		links.close();
		// Any status other than "cancelled", including an empty one, leaves the meeting open for
		// answers.
		boolean open = !QuickMeetingFactory.STATUS_CANCELLED.equals(mDetailObject.getString("status"));
		mMessageEditText.setVisibility(open ? View.VISIBLE : View.GONE);
		bindResponseButton(mPositiveButton, L.getString(L.BUTTON_ACCEPT, getString(R.string.quickMeeting_Accept)), QuickMeetingFactory.RESPONSE_ACCEPTED, open);
		bindResponseButton(mNegativeButton, L.getString(L.BUTTON_DECLINE, getString(R.string.quickMeeting_Decline)), QuickMeetingFactory.RESPONSE_DECLINED, open);
	}

	private void bindResponseButton(Button button, String label, final String response, boolean visible) {
		button.setText(label);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are disabled so only one answer is sent; nothing here enables them
				// again, since the callback is expected to finish the screen.
				mPositiveButton.setEnabled(false);
				mNegativeButton.setEnabled(false);
				MeetingsModule.sendMeetingResponse(new JSONRPCWebService(getSyncAndFinishCallback()), response,
						mMessageEditText.getText().toString().trim(), mDetailObject.getObjectId(),
						QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			}
		});
	}
}
