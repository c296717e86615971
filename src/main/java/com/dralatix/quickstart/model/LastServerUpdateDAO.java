/*
 * Declares the operations for creating, finding and storing last-sync records, matching the
 * constructors and static methods of LastServerUpdate. Its type enum is a separate Java type from
 * the one in LastServerUpdate, though the constant names match.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

public interface LastServerUpdateDAO {
	
	public static enum LASTSERVERUPDATE_TYPE{
		messaging,
		dbUpdate,
		survey
	}
	
	LastServerUpdate init();
	
	LastServerUpdate init(Cursor cursor);
	
	LastServerUpdate init(Cursor cursor, int location);
	
	LastServerUpdate init(String lastServerUpdateId);
	
	LastServerUpdate init(long _id);
	
	LastServerUpdate init(String snapEventId, String attendeeId, String type);
	
	LastServerUpdate create(String snapEventId, String attendeeId, String type, long timestamp);	

	void setLastServerUpdateRecord(String snapEventId,
			String attendeeId, String type, long timestamp);
	
	long getLastServerUpdate(String snapEventId, String attendeeId, String type);
	
}
