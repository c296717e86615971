/*
 * Reads speakers from the conference database. The private active() query picks rows with qmActive
 * = 1, ordered by sortOrder, then last name, then first name, and each public lookup adds to it (a
 * text filter or a join on the event links) before executing. Every lookup returns its Cursor
 * still open, and none of these methods closes it. getSpeakers wraps each row of such a cursor in
 * a Speaker by position, while the id constructors keep their own query result in mCursor.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

/**
 * A speaker (Speakers table), linked to events through EventSpeakerLinks.
 */
public class Speaker extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Speakers.toString();
	/**
	 * Link table between events and speakers; getSpeakersByEventId joins it on the speakerId
	 * column.
	 */
	private static final String LINKS = Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString();

	/**
	 * Column names, shared by the queries below and by getDisplayName.
	 */
	public static final String SpeakerId = "speakerId";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Company = "company";

	public Speaker() {
		super(TABLE_NAME);
	}

	public Speaker(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	/**
	 * Looks up by the local _id row key; the String constructor below matches the speakerId column
	 * instead.
	 */
	public Speaker(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public Speaker(String speakerId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(SpeakerId, speakerId).execute();
	}

	/**
	 * Selects and filters with the Speakers table prefix, so the same builder stays unambiguous
	 * once getSpeakersByEventId adds a join.
	 */
	private static QueryBuilder active() {
		return new QueryBuilder()
				.setSelect(TABLE_NAME + ".*")
				.setFrom(TABLE_NAME)
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setOrderBy(TABLE_NAME + ".sortOrder", lowerFunction(LastName), lowerFunction(FirstName));
	}

	public static Cursor getSpeakersListSortedByName() {
		return active().execute();
	}

	public static Cursor getSpeakersListFilterByNameAndCompanies(String text) {
		// The first column is an SQL expression joining first and last name with a space: first
		// "Ann" and last "Lee" give "Ann Lee", so one search text can span both names. Company is
		// matched as the second column.
		return active().setWhereContains(text, "(" + FirstName + " || ' ' || " + LastName + ")", Company).execute();
	}

	public static Cursor getSpeakersByEventId(String eventId) {
		// The inner join keeps only speakers that have a link row for eventId.
		return active()
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, LINKS, SpeakerId)
				.setWhereClause(LINKS, "eventId", eventId)
				.execute();
	}

	/**
	 * One Speaker per row, by position. The cursor stays open.
	 */
	public static ArrayList<Speaker> getSpeakers(Cursor cursor) {
		ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		// Row i of the cursor becomes the i-th Speaker; an empty cursor gives an empty list.
		for (int i = 0; i < cursor.getCount(); i++) {
			speakers.add(new Speaker(cursor, i));
		}
		return speakers;
	}

	/**
	 * The event's speakers, for its details tab.
	 */
	@Override
	public Cursor getFragmentContent(String eventId) {
		return getSpeakersByEventId(eventId);
	}

	@Override
	public String getDisplayName() {
		// trim drops the joining space when one part is empty: first "Ann" and last "" give "Ann".
		return (getString(FirstName) + " " + getString(LastName)).trim();
	}
}
