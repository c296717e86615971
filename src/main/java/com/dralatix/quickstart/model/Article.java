/*
 * Reads news articles from the Articles table, either as one record found by articleId or row _id,
 * or as a cursor of active articles sorted by pubDate, newest first, which getArticles turns into
 * a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

/**
 * A news article (Articles table).
 */
public class Article extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Article.toString();

	public Article() {
		super(TABLE_NAME);
	}

	public Article(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Article(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Article(String articleId) {
		super(TABLE_NAME);
		// Finds the record by its articleId column. The query runs after super, so mCursor holds
		// the matching row or rows.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("articleId", articleId).execute();
	}

	public Article(long _id) {
		super(TABLE_NAME);
		// _id is the table's row id. It is a different key from articleId.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	/**
	 * Active articles, newest first.
	 */
	public static Cursor getArticlesListOrderByDate() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setOrderBy("pubDate DESC")
				.execute();
	}

	public static ArrayList<Article> getArticles(Cursor cursor) {
		// Builds one Article per row index, from 0 to getCount() - 1. An empty cursor gives an
		// empty list, and the cursor is not closed here.
		ArrayList<Article> articles = new ArrayList<Article>();
		for (int i = 0; i < cursor.getCount(); i++) {
			articles.add(new Article(cursor, i));
		}
		return articles;
	}
}
