/*
 * Reads tracks from the conference database, either one row by _id or every active track, ordered
 * by sortOrder and then title.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A track of sessions (Tracks table), linked to events through EventTrackLinks.
 */
public class Track extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Tracks.toString();

	public Track(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Track(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Track(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	/**
	 * Returns an open cursor of qmActive rows; the caller receives it unclosed.
	 */
	public static Cursor getAllTracks() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder", lowerFunction("title"))
				.execute();
	}
}
