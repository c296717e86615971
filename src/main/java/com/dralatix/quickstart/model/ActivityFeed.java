package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A row of the activity feed (ActivityFeed table): it points at a record by entityTableName and entityId.
 */
public class ActivityFeed extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.ActivityFeed.toString();

	private ActivityFeed() {
		super(TABLE_NAME);
	}
}
