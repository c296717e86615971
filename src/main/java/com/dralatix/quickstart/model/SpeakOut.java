package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * A short public post (SpeakOuts table), about the event in general (empty tableName) or about
 * one of its records (tableName, tableId).
 */
public class SpeakOut extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SpeakOuts.toString();

	public SpeakOut(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public SpeakOut(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public SpeakOut(JSONObject json) {
		super(json, TABLE_NAME);
	}

	private static QueryBuilder general() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereWithArgs("tableName IS NULL OR tableName = ?", "");
	}

	public static boolean hasSpeakouts() {
		Cursor cursor = general().setLimit("1").execute();
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * The newest general speak-outs, at most limit of them.
	 */
	public static Cursor getAllGeneralSpeakOutsWithlimit(int limit) {
		return general().setOrderBy("sentTime DESC").setLimit(0, limit).execute();
	}
}
