package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * The live poll of an event (LivePolls table): the poll session to open, and whether answers are
 * anonymous.
 */
public class LivePoll extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LivePolls.toString();

	public LivePoll(String eventId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("eventId", eventId)
				.setWhereClause("qmActive", "1")
				.execute();
	}

	public static boolean isPollAnonymous(String eventId) {
		LivePoll poll = new LivePoll(eventId);
		boolean anonymous = poll.getBoolean("isAnonymous");
		poll.invalidate();
		return anonymous;
	}
}
