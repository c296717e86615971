/*
 * Lists a survey's questions through the SurveyQuestionsSurveys link table, ordered by the link's
 * sortOrder, so a question's place is kept per survey rather than per question.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A question of a survey (SurveyQuestions table, linked to surveys through
 * SurveyQuestionsSurveys); its type is the name of a SURVEY_QUESTION_TYPE.
 */
public class SurveyQuestion extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestions.toString();
	private static final String LINKS = Database.TABLES_INFO.TABLES.SurveyQuestionsSurveys.toString();

	/**
	 * The question's type column holds one of these names.
	 */
	public enum SURVEY_QUESTION_TYPE {
		CHECK_BOXES, RADIO_BUTTONS, TEXT
	}

	public SurveyQuestion(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public static Cursor getSurveyQuestionsBySurveyId(String surveyId) {
		// Only SurveyQuestions columns are selected, the join is on surveyQuestionId, and qmActive
		// is checked on the question table itself.
		return new QueryBuilder()
				.setSelect(TABLE_NAME + ".*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, LINKS, "surveyQuestionId")
				.setWhereClause(LINKS, "surveyId", surveyId)
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setOrderBy(LINKS + ".sortOrder")
				.execute();
	}
}
