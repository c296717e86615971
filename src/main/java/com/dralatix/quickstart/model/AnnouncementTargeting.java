package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * One targeting rule of an announcement (AnnouncementTargetings table): the attendee's field must
 * equal or contain (condition) the value; operation (AND, OR) joins it to the rules before it.
 */
public class AnnouncementTargeting extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AnnouncementTargetings.toString();

	public AnnouncementTargeting(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	/**
	 * The announcement's active rules, in their order.
	 */
	public static Cursor getItemsForAnnouncement(String announcementId) {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("announcementId", announcementId)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
	}
}
