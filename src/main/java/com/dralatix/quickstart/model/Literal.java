package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A named setting of the event (Literals table): its text in AndroidStr, a link in AndroidUrl.
 */
public class Literal extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Literals.toString();

	private Literal(String name) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("name", name)
				.setWhereClause("qmActive", "1")
				.execute();
	}

	/**
	 * The literal of that name, or null when there is none.
	 */
	public static Literal getLiteralByKey(String name) {
		Literal literal = new Literal(name);
		if (!literal.exists()) {
			literal.invalidate();
			return null;
		}
		return literal;
	}

	/**
	 * The text of the literal of that name, or "" when there is none.
	 */
	public static String getLiteralStringByKey(String name) {
		Literal literal = new Literal(name);
		String value = literal.getString("AndroidStr");
		literal.invalidate();
		return value;
	}
}
