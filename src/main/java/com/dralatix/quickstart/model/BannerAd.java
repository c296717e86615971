/*
 * Reads the banner ads to show: only the active rows, in their sortOrder.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A banner advertisement (BannerAds table).
 */
public class BannerAd extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.BannerAds.toString();

	/**
	 * Private, so no instance is made. Only the static query below is used.
	 */
	private BannerAd() {
		super(TABLE_NAME);
	}

	public static Cursor getBannerAdsList() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
	}
}
