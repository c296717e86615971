/*
 * onCreate loads the meeting by row id, finds the response and button views, then fills the title,
 * time span, place, description and owner. The owner line is marked when the meeting is cancelled.
 * bindResponses builds one text line per invitee, sends a read mark for each answered invitee, and
 * leaves only the cancel button, which is hidden for a cancelled meeting. Cancelling sends the new
 * status. On success the user's meetings are fetched again and the screen closes whatever that
 * fetch returns; on failure the buttons come back and the error is shown.
 */
package com.dralatix.conference.quickmeeting;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

/**
 * A meeting the user holds ("ID": the meeting's row id) with each invitee's answer; the answers
 * shown are marked read on the server. The meeting can be cancelled.
 */
public class QuickMeetingDetailsActivity extends QMDetailsActivity {

	protected TextView mResponsesTextView;
	protected EditText mMessageEditText;
	protected Button mPositiveButton;
	protected Button mNegativeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_meeting_details);
		// Without an extra, the row id is 0.
		mDetailObject = new Meeting(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mResponsesTextView = (TextView) findViewById(R.id.quickMeetingDetailsResponses);
		mMessageEditText = (EditText) findViewById(R.id.quickMeetingDetailsMessage);
		mPositiveButton = (Button) findViewById(R.id.quickMeetingDetailsPositiveButton);
		mNegativeButton = (Button) findViewById(R.id.quickMeetingDetailsNegativeButton);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingDetailsTitle), mDetailObject.getString("title"));
		// The start shows weekday, month, day and 12-hour time; the end uses formatTime's default
		// pattern, joined by " - ".
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingDetailsTime),
				DateTimeExtensions.formatTime(mDetailObject.getLong("startTime"), "EEEE MMMM d, h:mm a") + " - "
						+ DateTimeExtensions.formatTime(mDetailObject.getLong("endTime")));
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingDetailsLocation), mDetailObject.getString("location"));
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingDetailsDescription), mDetailObject.getString("description"));
		Attendee owner = new Attendee(mDetailObject.getString("ownerId"));
		// Only a status equal to STATUS_CANCELLED appends " (Cancelled)", localized, to the
		// owner's name; any other status appends nothing.
		String status = QuickMeetingFactory.STATUS_CANCELLED.equals(mDetailObject.getString("status"))
				? " (" + L.getString(L.LABEL_CANCELLED, getString(R.string.quickMeeting_Cancelled)) + ")" : "";
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingDetailsOwner), owner.getDisplayName() + status);
		owner.invalidate();
		bindResponses();
	}

	/**
	 * The invitees and their answers; those answered are marked read.
	 */
	protected void bindResponses() {
		StringBuilder text = new StringBuilder();
		// Links are found by the meeting's object id, not its row id.
		Cursor links = AttendeeMeetingLink.getAttendeeMeetingLinksByMeetingId(mDetailObject.getObjectId());
		for (int i = 0; i < links.getCount(); i++) {
			AttendeeMeetingLink link = new AttendeeMeetingLink(links, i);
			Attendee invitee = new Attendee(link.getString("attendeeId"));
			// Each line reads the invitee's name, a colon and the answer label, then " - " and the
			// invitee's message if there is one, e.g. "name: Accepted - running late".
			text.append(invitee.getDisplayName()).append(": ").append(getResponseLabel(link.getString("response")));
			if (!TextUtility.isEmpty(link.getString("message"))) {
				text.append(" - ").append(link.getString("message"));
			}
			text.append('\n');
			invitee.invalidate();
			// A read mark is sent for each answered invitee on every bind, with a plain
			// WebServiceCallbackAdapter as callback.
			if (!TextUtility.isEmpty(link.getString("response"))) {
				MeetingsModule.ownerHasReadMeetingResponse(new JSONRPCWebService(new WebServiceCallbackAdapter()),
						mDetailObject.getObjectId(), link.getString("attendeeId"), "1");
			}
		}
		links.close();
		// trim drops the newline after the last line.
		TextUtility.setText(mResponsesTextView, text.toString().trim());
		// Only the negative button, as cancel, is used here; the message box and positive button
		// are hidden.
		mMessageEditText.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.GONE);
		mNegativeButton.setText(L.getString(L.BUTTON_CANCEL_MEETING, getString(R.string.quickMeeting_CancelMeeting)));
		mNegativeButton.setVisibility(QuickMeetingFactory.STATUS_CANCELLED.equals(mDetailObject.getString("status")) ? View.GONE : View.VISIBLE);
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while the request is out, so it cannot be pressed again;
				// the failure handler enables it.
				mNegativeButton.setEnabled(false);
				MeetingsModule.editMeeting(new JSONRPCWebService(getSyncAndFinishCallback()), mDetailObject.getObjectId(),
						QuickMeetingFactory.STATUS_CANCELLED, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			}
		});
	}

	/**
	 * Null, empty or unknown answers all show as pending.
	 */
	protected String getResponseLabel(String response) {
		if (QuickMeetingFactory.RESPONSE_ACCEPTED.equals(response)) {
			return L.getString(L.LABEL_ACCEPTED, getString(R.string.quickMeeting_Accepted));
		} else if (QuickMeetingFactory.RESPONSE_DECLINED.equals(response)) {
			return L.getString(L.LABEL_DECLINED, getString(R.string.quickMeeting_Declined));
		}
		return L.getString(L.LABEL_PENDING, getString(R.string.quickMeeting_Pending));
	}

	/**
	 * After a change reached the server, the meetings are brought up to date and the screen
	 * closes; a failure is shown and the buttons can be pressed again.
	 */
	protected WebServiceCallbackAdapter getSyncAndFinishCallback() {
		return new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				// Meetings are fetched from the stored last-update time, and the screen finishes
				// on both success and failure.
				MeetingsModule.getMyMeeting(new JSONRPCWebService(new WebServiceCallbackAdapter() {
					@Override
					public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
						finish();
					}

					@Override
					public void webServiceFail(String errorMessage, Bundle data) {
						finish();
					}
				}), new QuickMeetingFactory(), QPUserManagerClassic.sharedUserManager().getMeetingLastUpdateTimeStamp());
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				// Both buttons are enabled again so the action can be retried.
				mPositiveButton.setEnabled(true);
				mNegativeButton.setEnabled(true);
				ActivityUtility.showSmartToastMessage(QuickMeetingDetailsActivity.this, errorMessage);
			}
		};
	}

	@Override
	protected void styleViews() {
	}
}
