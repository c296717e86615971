package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A meeting an attendee set up (Meetings table of UserInfoDB.db); its invitees and their
 * responses are AttendeeMeetingLinks. The invitation lists add isInvite (1 for an invitation to
 * the user, 0 for a response to the user's own meeting) and the invitee's attendeeId.
 */
public class Meeting extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Meetings.toString();
	private static final String LINKS = Database.TABLES_INFO.TABLES.AttendeeMeetingLinks.toString();
	private static final String DATABASE_NAME = Database.USER_DB_NAME;

	public Meeting(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, DATABASE_NAME);
	}

	public Meeting(String meetingId) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*").setFrom(TABLE_NAME).setWhereClause("meetingId", meetingId).execute();
	}

	public Meeting(long _id) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public Meeting(JSONObject json) {
		super(json, TABLE_NAME, DATABASE_NAME);
	}

	private static QueryBuilder withLinks(String isInvite) {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect(TABLE_NAME + ".*", LINKS + ".attendeeId", LINKS + ".response", isInvite + " AS isInvite")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, LINKS, "meetingId")
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setWhereClause(LINKS, "qmActive", "1")
				.setOrderBy(TABLE_NAME + ".startTime");
	}

	/**
	 * The invitations the attendee has from others.
	 */
	public static Cursor getMeetingInvitesForAttendee(String attendeeId) {
		return withLinks("1")
				.setWhereClause(LINKS, "attendeeId", attendeeId)
				.setWhereWithArgs(TABLE_NAME + ".ownerId <> ?", attendeeId)
				.execute();
	}

	/**
	 * The responses invitees gave to the owner's meetings.
	 */
	public static Cursor getMeetingInviteResponseForOwner(String ownerId) {
		return withLinks("0")
				.setWhereClause(TABLE_NAME, "ownerId", ownerId)
				.setWhereWithArgs(LINKS + ".attendeeId <> ?", ownerId)
				.setWhereWithArgs(LINKS + ".response <> ?", "")
				.execute();
	}

	/**
	 * One Meeting per row, by position. The cursor stays open.
	 */
	public static ArrayList<Meeting> toArrayList(Cursor cursor) {
		ArrayList<Meeting> meetings = new ArrayList<Meeting>();
		for (int i = 0; i < cursor.getCount(); i++) {
			meetings.add(new Meeting(cursor, i));
		}
		return meetings;
	}

	/**
	 * The meeting's date (yyyy-MM-dd), by which the lists are grouped; startTime is in epoch
	 * seconds.
	 */
	public String getHeaderText() {
		return getString("startTime").isEmpty() ? "" : DateTimeExtensions.formatTime(getLong("startTime"), "yyyy-MM-dd");
	}
}
