/*
 * Active-record model for rows of the completed polls table in the user info database, each
 * linking an attendee to one question of a survey session with a state. Constructors build a query
 * with QueryBuilder and keep the resulting cursor in the inherited mCursor. Static helpers either
 * return raw cursors or wrap one in a CompletedPoll. State lookups read the state column,
 * invalidate the record and convert the text to SURVEY_STATE. isPollCompleted compares the
 * session's rows in the sent state with the question count that SurveyQuestion reports for the
 * session's survey.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class CompletedPoll extends ActiveRecord {
	public final static String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedPolls.toString();
	
	/**
	 * Column names of the table, also used as the where-clause keys by every query below.
	 */
	public final static String SurveyQuestionId = "surveyQuestionId";
	public final static String SurveySessionId = "surveySessionId";
	public final static String CompletedPollId = "completedPollId";
	public final static String AttendeeId = "attendeeId";
	public final static String State = "state";

	public CompletedPoll() {
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	/**
	 * Matches completedPollId through a hand-built where string, so the id is passed through
	 * escapeQuotes to keep a quote inside it from ending the SQL literal.
	 */
	public CompletedPoll(String completedPollId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(CompletedPollId + "='" + escapeQuotes(completedPollId) + "'").execute();
	}

	public CompletedPoll(Cursor cursor) {
		super(TABLE_NAME, cursor,"UserInfoDB.db");
	}

	/**
	 * The attendee filter comes from the shared user manager at call time, so the row found
	 * depends on whose attendee id it holds then.
	 */
	public CompletedPoll(String surveySessionId, String surveyQuestionId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(SurveyQuestionId, surveyQuestionId)
		.setWhereClause(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
		.execute();
	}
	
	public CompletedPoll(String surveySessionId, String surveyQuestionId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(SurveyQuestionId, surveyQuestionId)
		.setWhereClause(AttendeeId, attendeeId)
		.execute();
	}
	
	/**
	 * Passes appId to both the base record and the QueryBuilder and builds the query without
	 * Globals.context, unlike the other constructors.
	 */
	public CompletedPoll(String surveySessionId, String surveyQuestionId, String attendeeId, String appId) {
		super(TABLE_NAME, "UserInfoDB.db", appId);
		mCursor = new QueryBuilder("UserInfoDB.db", appId)
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(SurveyQuestionId, surveyQuestionId)
		.setWhereClause(AttendeeId, attendeeId)
		.execute();
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static Cursor getCompletedPolls() {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.execute();
		return cursor;
	}
	
	public static Cursor getCompletedPollsWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId) {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveyTemplateEventLinkId)
		.execute();
		return cursor;
	}
	
	/**
	 * The attendee filter is added only when attendeeId is non-empty; with null or "" the wrapped
	 * cursor covers every attendee's row for that session and question.
	 */
	public static CompletedPoll getCompletedPollsWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId, String surveyQuestionId, String attendeeId) {
		QueryBuilder qb =  new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveyTemplateEventLinkId)
		.setWhereClause(SurveyQuestionId, surveyQuestionId);
		if (!TextUtils.isEmpty(attendeeId)) {
			qb.setWhereClause(AttendeeId, attendeeId);
		}
		Cursor cursor = qb.execute();
		
		return new CompletedPoll(cursor);
	}
	
	/**
	 * Invalidates the record right after reading its state text, so the caller gets back the enum
	 * value and never the record itself.
	 */
	public static SurveySession.SURVEY_STATE getCompletedPollStateWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId, String surveyQuestionId, String attendeeId) {
		CompletedPoll completedPoll = getCompletedPollsWithSurveyTemplateEventLinkId(surveyTemplateEventLinkId, surveyQuestionId, attendeeId);
		String state = completedPoll.getString(State);
		completedPoll.invalidate();
		return SurveySession.SURVEY_STATE.getValue(state);
	}

	/**
	 * Counts this session's sent rows (for one attendee when attendeeId is non-empty) against the
	 * questions of the survey named by the session's surveyId; completed stays true unless the
	 * answered count is lower. Example: 3 questions and 2 sent rows gives false, while 3 and 3, or
	 * a survey with 0 questions, gives true.
	 */
	public static boolean isPollCompleted(SurveySession surveySession, String attendeeId) {
		boolean completed = true;

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId,surveySession.getObjectId())
		.setWhereClause(State, SurveySession.SURVEY_STATE.sent.name() );
		if (!TextUtils.isEmpty(attendeeId)) {
			qb.setWhereClause(AttendeeId, attendeeId);
		}
		Cursor cursor = qb.execute();

		final int numberOfAnsweredPollQuestions = cursor.getCount();

		// Closed as soon as its count is read, before the variable is reused for the question
		// query.
		cursor.close();

		cursor = SurveyQuestion.getSurveyQuestionsBySurveyId(surveySession.getString("surveyId"));
		final int numberOfPollQuestions = cursor.getCount();
		cursor.close();
		if (numberOfAnsweredPollQuestions < numberOfPollQuestions) {
			completed = false;
		}

		return completed;
	}


}
