/*
 * Stores, in the separate UserInfoDB.db database, the last time the server was synced for one
 * event, attendee and type. Each constructor and query here names that database explicitly.
 * setLastServerUpdateRecord updates or creates the row. getLastServerUpdate reads it and creates a
 * row with a zero timestamp on first use. Both call invalidate on the record before returning.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class LastServerUpdate extends ActiveRecord {

	
	public static String TAG = LastServerUpdate.class.getName(); 
	
	public static enum LASTSERVERUPDATE_TYPE{
		messaging,
		dbUpdate,
		survey
	}

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LastServerUpdates.toString();

	public static final String LastServerUpdateId = "lastServerUpdateId";
	public static final String SnapEventId = "snapEventId";
	public static final String AttendeeId = "attendeeId";
	public static final String Type = "type";
	public static final String LastServerUpdateTimestamp = "lastServerUpdateTimestamp";

	public LastServerUpdate() {
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	public LastServerUpdate(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	public LastServerUpdate(Cursor cursor, int location) {
		super(TABLE_NAME, cursor, location, "UserInfoDB.db");
	}
	
	public LastServerUpdate(String lastServerUpdateId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(LastServerUpdateId,lastServerUpdateId)
		.execute();
	}
	
	public LastServerUpdate(long _id) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id="+_id)
		.execute();
	}
	
	public LastServerUpdate(String snapEventId, String attendeeId, String type) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SnapEventId,snapEventId)
		.setWhereClause(AttendeeId,attendeeId)
		.setWhereClause(Type ,type )
		.execute();
	}
	
	/**
	 * Builds an unsaved record; the caller must call save. The id joins event and attendee with a
	 * hyphen but leaves out type, so records of different types for one pair share that id. The
	 * timestamp is stored as its decimal text.
	 */
	public static LastServerUpdate createLastServerUpdateRecord(String snapEventId, String attendeeId, String type, long timestamp){
		LastServerUpdate lsu = new LastServerUpdate();
		lsu.setValue(LastServerUpdateId, snapEventId+"-"+attendeeId);
		lsu.setValue(SnapEventId, snapEventId);
		lsu.setValue(AttendeeId, attendeeId);
		lsu.setValue(Type, type);
		lsu.setValue(LastServerUpdateTimestamp, timestamp+"");
		lsu.setValue("qmActive", "1");
		
		return lsu;
	}

	/**
	 * Works as an upsert: an existing row gets only its timestamp replaced. A failed save is
	 * logged and swallowed, so callers get no signal.
	 */
	public static void setLastServerUpdateRecord(String snapEventId,
			String attendeeId, String type, long timestamp) {

		LastServerUpdate qLSU = new LastServerUpdate(snapEventId,attendeeId,type);
		if (!qLSU.exists()){
			qLSU = LastServerUpdate.createLastServerUpdateRecord(snapEventId, attendeeId, type,timestamp); 
		}else{
			qLSU.setValue(LastServerUpdate.LastServerUpdateTimestamp, timestamp);
		}
		try {
			qLSU.save();	
		} catch (Exception e) {
		    QL.tag(TAG).e("Couldn't create lastServerupdate for messaging", e);
		}
		qLSU.invalidate();
	}
	
	/**
	 * Returns 0 when no row exists, and stores a row with timestamp 0 so that a later call finds
	 * it. A failed save is only logged.
	 */
	public static long getLastServerUpdate(String snapEventId, String attendeeId, String type){
		
		long timestamp = 0;
		LastServerUpdate qLSU = new LastServerUpdate(snapEventId,attendeeId,type);
		if (!qLSU.exists()){
			qLSU.invalidate();
			qLSU = LastServerUpdate.createLastServerUpdateRecord(snapEventId, attendeeId, type,timestamp); 
			try {
				qLSU.save();	
			} catch (Exception e) {
			    QL.tag(TAG).e("Couldn't create lastServerupdate for messaging", e);
			}
			qLSU.invalidate();
		}else{	
			timestamp = qLSU.getLong(LastServerUpdateTimestamp);	
			qLSU.invalidate();
		}
		
		return timestamp;
	}
	
}
