/*
 * Reads venues from the conference database: all active venues by sortOrder and name, or the
 * venues linked to one event through EventVenueLinks. The queries return open cursors.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A venue (Venues table), linked to events through EventVenueLinks.
 */
public class Venue extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Venues.toString();
	/**
	 * Link table between events and venues, joined on venueId.
	 */
	private static final String LINKS = Database.TABLES_INFO.TABLES.EventVenueLinks.toString();

	public Venue(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public Venue(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	/**
	 * qmActive rows ordered by sortOrder, then name.
	 */
	public static Cursor getVenuesListOrderByName() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder", lowerFunction("name"))
				.execute();
	}

	public static Cursor getVenueByEventId(String eventId) {
		// Selects only Venues columns; the inner join keeps venues with a link row for eventId,
		// and qmActive is checked on the Venues table.
		return new QueryBuilder()
				.setSelect(TABLE_NAME + ".*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, LINKS, "venueId")
				.setWhereClause(LINKS, "eventId", eventId)
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.execute();
	}
}
