package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * A text of the user interface in the event's selected language (UiStrings table), keyed by the
 * name of its L constant.
 */
public class UiString extends ActiveRecord {

	public static final String TABLE_NAME = "UiStrings";

	/**
	 * The text for the key, or "" when the table has none.
	 */
	public static String getValue(String key) {
		Cursor cursor = new QueryBuilder()
				.setSelect("value")
				.setFrom(TABLE_NAME)
				.setWhereClause("uiStringId", key)
				.setWhereClause("qmActive", "1")
				.execute();
		String value = cursor.getCount() > 0 ? cursor.getString(0) : "";
		cursor.close();
		return value == null ? "" : value;
	}

	private UiString() {
		super(TABLE_NAME);
	}
}
