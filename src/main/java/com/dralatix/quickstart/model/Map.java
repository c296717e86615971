package com.dralatix.quickstart.model;

import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * An interactive map (Maps table) that landmarks are placed on.
 */
public class Map extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Maps.toString();

	public Map(String mapId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("mapId", mapId).execute();
	}

	/**
	 * The map the interactiveMapId literal names, or null when it names none.
	 */
	public static Map getActiveMap() {
		String mapId = Literal.getLiteralStringByKey("interactiveMapId");
		if (TextUtils.isEmpty(mapId)) {
			return null;
		}
		Map map = new Map(mapId);
		if (!map.exists()) {
			map.invalidate();
			return null;
		}
		return map;
	}
}
