/*
 * Reads sponsors from the conference database. active() picks qmActive rows ordered by
 * sponsorTypeOrder, then sponsor type, then sortOrder and name, so the rows of one type come out
 * together. The two lookups run that query as it is or with a name filter, and getSponsors wraps
 * each row of a resulting cursor by position.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

/**
 * A sponsor (Sponsors table), grouped by sponsor type.
 */
public class Sponsor extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Sponsors.toString();

	public Sponsor(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Sponsor(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	private static QueryBuilder active() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sponsorTypeOrder", lowerFunction("sponsorType"), "sortOrder", lowerFunction("name"));
	}

	public static Cursor getSponsorsBySponsorType() {
		return active().execute();
	}

	public static Cursor getSponsorsListFilterByName(String name) {
		// Same order as getSponsorsBySponsorType, narrowed to names matching the text.
		return active().setWhereContains(name, "name").execute();
	}

	/**
	 * One Sponsor per row, by position; the cursor is left open.
	 */
	public static ArrayList<Sponsor> getSponsors(Cursor cursor) {
		ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
		for (int i = 0; i < cursor.getCount(); i++) {
			sponsors.add(new Sponsor(cursor, i));
		}
		return sponsors;
	}
}
