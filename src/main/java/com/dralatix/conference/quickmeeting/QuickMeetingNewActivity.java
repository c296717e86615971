/*
 * Builds an invitation screen for one attendee, then sends it as a new meeting. onCreate loads the
 * attendee by row id, finds the fields, fills in the invitee's name and today's date, and wires
 * the Send button. sendInvitation checks the title and the two times, then the connection, and
 * only then calls createMeeting with the progress bar shown and the button disabled. On success
 * the returned records are saved, a confirmation is shown and the screen closes; on failure the
 * button is enabled again and the server's message is shown.
 */
package com.dralatix.conference.quickmeeting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

/**
 * A meeting invitation to an attendee ("ID": the attendee's row id): title, place, date, start and
 * end time and a description, sent with createMeeting. The meeting the server made is kept.
 */
public class QuickMeetingNewActivity extends QMDetailsActivity {

	private EditText mTitleEditText;
	private EditText mLocationEditText;
	private EditText mDateEditText;
	private EditText mStartTimeEditText;
	private EditText mEndTimeEditText;
	private EditText mDescriptionEditText;
	private Button mSendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_meeting_new);
		// An intent without "ID" gives row id 0.
		mDetailObject = new Attendee(getIntent().getLongExtra("ID", 0));
		// setupActivity must run before bindContents, which uses the date field and Send button it
		// looks up.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleEditText = (EditText) findViewById(R.id.quickMeetingTitle);
		mLocationEditText = (EditText) findViewById(R.id.quickMeetingLocation);
		mDateEditText = (EditText) findViewById(R.id.quickMeetingDate);
		mStartTimeEditText = (EditText) findViewById(R.id.quickMeetingStartTime);
		mEndTimeEditText = (EditText) findViewById(R.id.quickMeetingEndTime);
		mDescriptionEditText = (EditText) findViewById(R.id.quickMeetingDescription);
		mSendButton = (Button) findViewById(R.id.quickMeetingSendButton);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText((TextView) findViewById(R.id.quickMeetingInvitee), mDetailObject.getDisplayName());
		// The prefilled date is the date part of both the start and end timestamps.
		mDateEditText.setText(DateTimeExtensions.getCurrentDateString());
		mSendButton.setText(L.getString(L.BUTTON_SEND, getString(R.string.quickMeeting_Send)));
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvitation();
			}
		});
	}

	private void sendInvitation() {
		String date = mDateEditText.getText().toString().trim();
		// Each time is read with the pattern "H:mm" on the given date; the check below treats a
		// result of 0 as a missing field.
		long start = DateTimeExtensions.convertToUnixTimestamp(mStartTimeEditText.getText().toString().trim(), date, "H:mm");
		long end = DateTimeExtensions.convertToUnixTimestamp(mEndTimeEditText.getText().toString().trim(), date, "H:mm");
		if (TextUtility.isEmpty(mTitleEditText.getText().toString().trim()) || start == 0 || end == 0) {
			ActivityUtility.showSmartToastMessage(this, L.getString(L.MESSAGE_MISSING_FIELDS, getString(R.string.quickMeeting_MissingFields)));
			return;
		}
		// Equal times are rejected too: start 14:00 and end 14:00, like end 13:30, show the
		// inconsistent-time message.
		if (end <= start) {
			ActivityUtility.showSmartToastMessage(this, L.getString(L.MESSAGE_INCONSISTENT_TIME, getString(R.string.quickMeeting_InconsistentTime)));
			return;
		}
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
			return;
		}
		ArrayList<String> invitees = new ArrayList<String>();
		invitees.add(mDetailObject.getString("attendeeId"));
		// Disabling the button stops a second tap from sending a second request. It is enabled
		// again only on failure, because success closes the screen.
		mSendButton.setEnabled(false);
		setLoadingProgressBarVisible(true);
		MeetingsModule.createMeeting(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				setLoadingProgressBarVisible(false);
				try {
					// If one save throws, the records after it are not saved, but the confirmation
					// and finish still follow.
					for (ActiveRecord meeting : records) {
						meeting.save();
					}
				} catch (Exception e) {
					ActivityUtility.showDebugMessage(QuickMeetingNewActivity.this, e.getMessage());
				}
				// The confirmation is shown even when saving failed, because the server has
				// already made the meeting.
				ActivityUtility.showShortToastMessage(QuickMeetingNewActivity.this, L.getString(L.LABEL_SENT_CONFIRMATION, getString(R.string.quickMeeting_Sent)));
				finish();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				setLoadingProgressBarVisible(false);
				// Re-enabling here lets the user retry after a failed request.
				mSendButton.setEnabled(true);
				ActivityUtility.showSmartToastMessage(QuickMeetingNewActivity.this, errorMessage);
			}
		}), mTitleEditText.getText().toString().trim(), String.valueOf(start), String.valueOf(end),
				mDescriptionEditText.getText().toString().trim(), mLocationEditText.getText().toString().trim(),
				QuickMeetingFactory.STATUS_ACTIVE, invitees, QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), "Attendee");
	}

	@Override
	protected void styleViews() {
	}
}
