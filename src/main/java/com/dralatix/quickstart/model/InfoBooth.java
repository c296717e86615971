/*
 * Reads information pages from the InfoBooths table, one by row _id or from a cursor, or as a list
 * of active pages. The url column is read as the page link.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * An information page (InfoBooths table): a url to show, or else its html content.
 */
public class InfoBooth extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.InfoBooths.toString();

	public InfoBooth(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public InfoBooth(long _id) {
		super(TABLE_NAME);
		// _id is the local row id. The query runs after super, so it fills mCursor.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public static Cursor getInfoBoothsList() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder", lowerFunction("title"))
				.execute();
	}

	public String getInfoBoothUrl() {
		return getString("url");
	}
}
