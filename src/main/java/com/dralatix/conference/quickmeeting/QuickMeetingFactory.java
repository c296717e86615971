/*
 * Stores the result of getMyMeetings in order: every invitee link first, then each meeting
 * together with one My Schedule row for the current user, and finally the answer's vintage
 * timestamp. Each My Schedule row is active only if the user owns the meeting or has an accepted
 * link to it, and the meeting is not cancelled. A record that fails to save is logged and skipped,
 * so the remaining records are still stored.
 */
package com.dralatix.conference.quickmeeting;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's meetings as the server sends them (getMyMeetings): the meetings, their invitees'
 * links with the responses, and, in My Schedule, the meetings the user holds or has accepted and
 * that are not cancelled. The answer's vintage is kept for the next request.
 */
public class QuickMeetingFactory {

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_CANCELLED = "cancelled";
	public static final String RESPONSE_ACCEPTED = "accepted";
	public static final String RESPONSE_DECLINED = "declined";

	public void handleSuccessGetMyMeetingsResponse(JSONObject json) throws JSONException {
		String me = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		JSONArray links = json.optJSONArray("AttendeeMeetingLinks");
		// Checking for null in the loop condition means a missing "AttendeeMeetingLinks" array
		// adds nothing, and the meetings are still handled.
		for (int i = 0; links != null && i < links.length(); i++) {
			save(new AttendeeMeetingLink(links.getJSONObject(i)));
		}
		JSONArray meetings = json.optJSONArray("Meetings");
		for (int i = 0; meetings != null && i < meetings.length(); i++) {
			JSONObject meeting = meetings.getJSONObject(i);
			save(new Meeting(meeting));
			// Ownership alone puts the meeting on the schedule, and then the link loop below does
			// not run at all.
			boolean onSchedule = me.equals(meeting.optString("ownerId"));
			for (int j = 0; !onSchedule && links != null && j < links.length(); j++) {
				JSONObject link = links.getJSONObject(j);
				onSchedule = link.optString("meetingId").equals(meeting.optString("meetingId")) && me.equals(link.optString("attendeeId"))
						&& RESPONSE_ACCEPTED.equals(link.optString("response"));
			}
			MySchedule entry = new MySchedule();
			// The key joins attendee and meeting ids, for example "A1-M7", so each user has one
			// schedule key per meeting.
			entry.setValue("myScheduleId", me + "-" + meeting.optString("meetingId"));
			entry.setValue("objectId", meeting.optString("meetingId"));
			entry.setValue("objectType", Database.TABLES_INFO.TABLES.Meetings.getObjectName());
			entry.setValue("attendeeId", me);
			entry.setValue("userAdded", "0");
			// For example, a meeting the user owns but whose status is "cancelled" gets "0"; an
			// accepted, active one gets "1".
			entry.setValue("qmActive", onSchedule && !STATUS_CANCELLED.equals(meeting.optString("status")) ? "1" : "0");
			save(entry);
		}
		// This runs only after all records are handled; optString gives an empty string when the
		// field is absent.
		QPUserManagerClassic.sharedUserManager().setMeetingLastUpdateTimeStamp(json.optString("vintageTimestamp"));
	}

	/**
	 * Catches every exception from save, so one bad record can't abort the rest of the response.
	 */
	private void save(ActiveRecord record) {
		try {
			record.save();
		} catch (Exception e) {
			QL.with(this).e("Could not save a meeting record: " + e.getMessage());
		}
	}
}
