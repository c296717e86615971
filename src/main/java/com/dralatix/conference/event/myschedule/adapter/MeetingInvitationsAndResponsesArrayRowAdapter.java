package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;

import com.dralatix.quickstart.model.Meeting;

import java.util.ArrayList;

/**
 * The rows of the meeting invitations and responses list: the invitations first, then the
 * responses, each group under its title and the meetings' dates.
 */
public class MeetingInvitationsAndResponsesArrayRowAdapter extends MyScheduleAndMeetingHeaderRowAdapter4 {

	public MeetingInvitationsAndResponsesArrayRowAdapter(Context context, int layout, ArrayList<Meeting> meetings) {
		super(context, layout, meetings);
	}
}
