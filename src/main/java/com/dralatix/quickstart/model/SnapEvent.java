package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the server offers (SnapEvents table of SnapAppDB.db), keyed by appID. Its folder holds
 * the marker files "ready" (the event's content is in place) and "failed" (its download failed).
 */
public class SnapEvent extends ActiveRecord {

	public static final String TABLE_NAME = "SnapEvents";
	private static final String DATABASE_NAME = "SnapAppDB.db";

	public SnapEvent(String table, String dbName) {
		super(table, dbName);
	}

	public SnapEvent(Cursor cursor) {
		super(TABLE_NAME, cursor, DATABASE_NAME);
	}

	public SnapEvent(Cursor cursor, int index, String table) {
		super(table, cursor, index, DATABASE_NAME);
	}

	public SnapEvent(String appId) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("appID", appId)
				.execute();
	}

	public SnapEvent(JSONObject json) throws JSONException {
		super(json, TABLE_NAME, DATABASE_NAME);
	}

	/**
	 * The folder of an event's files, ending in "/".
	 */
	public static String getSnapPath(String appId) {
		return QMSnapEvent.getEventPath() + appId + "/";
	}

	/**
	 * The current event's id, or defaultName when no event is chosen.
	 */
	public static String getCurrentContextName(String defaultName) {
		String appId = MySnapEvent.getCurrentSnapEventId();
		return TextUtils.isEmpty(appId) ? defaultName : appId;
	}

	public String getAppId() {
		return getString("appID");
	}

	/**
	 * The languages column: a JSON object of locale to language name, or null.
	 */
	public JSONObject getLocaleLanguages() {
		try {
			return new JSONObject(getString("languages"));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getEventFolder() {
		return getSnapPath(getAppId());
	}

	public boolean isAvailable() {
		return new File(getEventFolder() + "/ready").exists();
	}

	public boolean failedToDownload() {
		return new File(getEventFolder() + "/failed").exists();
	}
}
