/*
 * Reads invitation rows from the user database, not from the event database. The constructors pass
 * Database.USER_DB_NAME, and the query names that database. A meeting's screen gets its invitees
 * from getAttendeeMeetingLinksByMeetingId.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

/**
 * Invites an attendee to a meeting (AttendeeMeetingLinks table of UserInfoDB.db) and holds the
 * attendee's response.
 */
public class AttendeeMeetingLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AttendeeMeetingLinks.toString();

	/**
	 * Private, so a link is built from a cursor row or from JSON, never empty.
	 */
	private AttendeeMeetingLink() {
		super(TABLE_NAME, Database.USER_DB_NAME);
	}

	public AttendeeMeetingLink(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, Database.USER_DB_NAME);
	}

	public AttendeeMeetingLink(JSONObject json) {
		super(json, TABLE_NAME, Database.USER_DB_NAME);
	}

	/**
	 * The meeting's invitees, with their responses.
	 */
	public static Cursor getAttendeeMeetingLinksByMeetingId(String meetingId) {
		// The builder is opened on the user database. Without the name it would query the default
		// database, where this table is not read.
		return new QueryBuilder(Globals.context, Database.USER_DB_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("meetingId", meetingId)
				.setWhereClause("qmActive", "1")
				.execute();
	}
}
