package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Links an event to a track (EventTrackLinks table: eventId, trackId).
 */
public class EventTrackLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.EventTrackLinks.toString();

	private EventTrackLink() {
		super(TABLE_NAME);
	}
}
