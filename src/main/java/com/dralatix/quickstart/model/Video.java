/*
 * Reads videos from the conference database, either one row by _id or every active video, ordered
 * by sortOrder and then title.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A video (Videos table); AndroidUrl is the address it plays from.
 */
public class Video extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Videos.toString();

	public Video(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Video(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	/**
	 * Returns an open cursor of qmActive rows for the caller.
	 */
	public static Cursor getVideosListByTitle() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder", lowerFunction("title"))
				.execute();
	}
}
