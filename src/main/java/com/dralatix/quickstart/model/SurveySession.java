package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A survey (or poll) given at an event (SurveySessions table): its survey's questions are
 * answered once per attendee.
 */
public class SurveySession extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveySessions.toString();

	/**
	 * The state of an attendee's answers: none yet, pending (not yet sent) or sent.
	 */
	public enum SURVEY_STATE {
		none, pending, sent;

		/**
		 * The state of that name, or none.
		 */
		public static SURVEY_STATE getValue(String state) {
			for (SURVEY_STATE value : values()) {
				if (value.name().equals(state)) {
					return value;
				}
			}
			return none;
		}
	}

	public SurveySession() {
		super(TABLE_NAME);
	}

	public SurveySession(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public SurveySession(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	/**
	 * True when the current attendee has answered the question in this session.
	 */
	public boolean isCompleted(String surveyQuestionId) {
		return CompletedPoll.getCompletedPollStateWithSurveyTemplateEventLinkId(getObjectId(), surveyQuestionId,
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) != SURVEY_STATE.none;
	}

	/**
	 * The event's surveys, for its details tab.
	 */
	@Override
	public Cursor getFragmentContent(String eventId) {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("eventId", eventId)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
	}
}
