package com.dralatix.conference.search.adapter;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * One choice of a search screen's filter spinner: its title, the query field's hint, the search
 * type the adapter filters by and, on screens that search several lists, the state and adapter of
 * the list it searches.
 */
public class QMSearchFilterItem {

	private String mTitle;
	private String mHint;
	private int mSearchType;
	private int mState;
	private QMCursorAdapter mAdapter;

	public static QMSearchFilterItem buildSearchFilterItem(String title, String hint, int searchType) {
		return buildSearchFilterItem(title, hint, searchType, -1, null);
	}

	public static QMSearchFilterItem buildSearchFilterItem(String title, String hint, int searchType, int state, QMCursorAdapter adapter) {
		QMSearchFilterItem item = new QMSearchFilterItem();
		item.mTitle = title;
		item.mHint = hint;
		item.mSearchType = searchType;
		item.mState = state;
		item.mAdapter = adapter;
		return item;
	}

	public String getHint() {
		return mHint;
	}

	public int getSearchType() {
		return mSearchType;
	}

	public int getState() {
		return mState;
	}

	public QMCursorAdapter getAdapter() {
		return mAdapter;
	}

	/** The spinner shows the title. */
	@Override
	public String toString() {
		return mTitle;
	}
}
