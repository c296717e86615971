package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * An answer offered for a survey question (SurveyAnswers table), with the attendee's choice:
 * selected, or the text typed as the response.
 */
public class SurveyAnswer extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyAnswers.toString();

	public boolean selected;
	public String response;

	public SurveyAnswer() {
		super(TABLE_NAME);
	}

	public SurveyAnswer(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	/**
	 * The answers offered for the question, in their order.
	 */
	public static Cursor getSurveyAnswersBySurveyQuestionId(String surveyQuestionId) {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("surveyQuestionId", surveyQuestionId)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
	}
}
