/*
 * Active-record model for rows of the completed surveys table in the user info database, one per
 * survey session and attendee, each with a state. It follows the poll model without the question
 * filter. Constructors keep a query cursor in mCursor, and static helpers return either a cursor
 * or a wrapped record. The state lookup reads the state column, invalidates the record and
 * converts the text with SURVEY_STATE.getValue.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class CompletedSurvey extends ActiveRecord {
	public final static String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedSurveys.toString();
	
	public final static String SurveySessionId = "surveySessionId";
	public final static String CompletedSurveyId = "completedSurveyId";
	public final static String AttendeeId = "attendeeId";
	public final static String State = "state";
	
	public CompletedSurvey() {
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	/**
	 * Takes the attendee id from the shared user manager at call time, so the same session id can
	 * match different rows depending on that value.
	 */
	public CompletedSurvey(String surveySessionId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
		.execute();
	}

	public CompletedSurvey(String surveySessionId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(AttendeeId, attendeeId)
		.execute();
	}
	
	/**
	 * appId goes to both the base record and the QueryBuilder, and Globals.context is not used
	 * here.
	 */
	public CompletedSurvey(String surveySessionId, String attendeeId, String appId) {
		super(TABLE_NAME, "UserInfoDB.db", appId);
		mCursor = new QueryBuilder("UserInfoDB.db", appId)
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId)
		.setWhereClause(AttendeeId, attendeeId)
		.execute();
	}

	public CompletedSurvey(Cursor cursor) {
		super(TABLE_NAME, cursor,"UserInfoDB.db");
	}

	public static Cursor getCompletedSurveys() {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.execute();
		return cursor;
	}
	
	/**
	 * Adds the attendee filter only for a non-empty attendeeId; with null or "" every attendee's
	 * row for the session is wrapped.
	 */
	public static CompletedSurvey getCompletedSurveysWithSurveySessionId(String surveySessionId, String attendeeId) {
		QueryBuilder qb =  new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SurveySessionId, surveySessionId);
		if (!TextUtils.isEmpty(attendeeId)) {
			qb.setWhereClause(AttendeeId, attendeeId);
		}
		Cursor cursor = qb.execute();
		return new CompletedSurvey(cursor);
	}
	
	/**
	 * Reads the state before invalidating the record, then maps the text to a SURVEY_STATE.
	 */
	public static SurveySession.SURVEY_STATE getCompletedSurveyStateWithSurveySessionId(String surveySessionId, String attendeeId) {
		CompletedSurvey completedSurvey = getCompletedSurveysWithSurveySessionId(surveySessionId, attendeeId);
		String state = completedSurvey.getString(State);
		completedSurvey.invalidate();
		return SurveySession.SURVEY_STATE.getValue(state);
	}
}
