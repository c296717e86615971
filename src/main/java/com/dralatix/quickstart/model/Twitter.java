/*
 * Collects the active tags of the Twitter table into a list of strings, in sortOrder, closing the
 * cursor before returning.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

/**
 * The search terms (hashtags) of the event's tweets (Twitter table).
 */
public class Twitter extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Twitter.toString();

	/**
	 * Private, so the class is used only through its static method.
	 */
	private Twitter() {
		super(TABLE_NAME);
	}

	public static ArrayList<String> getListTwitterTags() {
		ArrayList<String> tags = new ArrayList<String>();
		Cursor cursor = new QueryBuilder()
				.setSelect("tag")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
		// moveToPosition returns false past the last row, which ends the loop; an empty table
		// gives an empty list. Column 0 is tag, the only column selected.
		for (int i = 0; cursor.moveToPosition(i); i++) {
			tags.add(cursor.getString(0));
		}
		cursor.close();
		return tags;
	}
}
