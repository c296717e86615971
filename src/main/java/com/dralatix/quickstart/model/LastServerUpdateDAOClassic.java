/*
 * Implements the data-access interface by forwarding each call straight to a LastServerUpdate
 * constructor or static method; it adds no logic and keeps no state, so any instance behaves the
 * same. The init overloads that take an id or key return records already queried from
 * UserInfoDB.db. create returns an unsaved record. The other two methods perform the upsert and
 * the read, with their logging and zero default.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

public class LastServerUpdateDAOClassic implements LastServerUpdateDAO {
	
	@Override
	public LastServerUpdate init() {
		return new LastServerUpdate();
	}

	@Override
	public LastServerUpdate init(Cursor cursor) {
		return new LastServerUpdate(cursor);
	}

	@Override
	public LastServerUpdate init(Cursor cursor, int location) {
		return new LastServerUpdate(cursor, location);
	}

	@Override
	public LastServerUpdate init(String lastServerUpdateId) {
		return new LastServerUpdate(lastServerUpdateId);
	}

	@Override
	public LastServerUpdate init(long _id) {
		return new LastServerUpdate(_id);
	}

	@Override
	public LastServerUpdate init(String snapEventId, String attendeeId, String type) {
		return new LastServerUpdate(snapEventId, attendeeId, type);
	}

	@Override
	public LastServerUpdate create(String snapEventId, String attendeeId, String type,long timestamp) {
		return LastServerUpdate.createLastServerUpdateRecord(snapEventId, attendeeId, type,timestamp);	
	}
	
	@Override
	public void setLastServerUpdateRecord(String snapEventId,
			String attendeeId, String type, long timestamp) {
		LastServerUpdate.setLastServerUpdateRecord(snapEventId, attendeeId, type, timestamp);
	}
	
	@Override
	public long getLastServerUpdate(String snapEventId, String attendeeId, String type){
		return LastServerUpdate.getLastServerUpdate(snapEventId, attendeeId, type);
	}
}
