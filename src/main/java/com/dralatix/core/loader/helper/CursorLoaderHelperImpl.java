package com.dralatix.core.loader.helper;

import android.database.Cursor;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * Keeps a cursor list's adapter; an adapter that is replaced has its cursor closed, unless the
 * new one shows the same cursor.
 */
public class CursorLoaderHelperImpl implements LoaderAdapterHelper<QMCursorAdapter, Cursor> {

	private QMCursorAdapter mAdapter;

	@Override
	public QMCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(QMCursorAdapter adapter) {
		QMCursorAdapter previous = mAdapter;
		mAdapter = adapter;
		if (previous != null && previous != adapter && previous.getCursor() != null
				&& (adapter == null || adapter.getCursor() != previous.getCursor())) {
			previous.changeCursor(null);
		}
	}
}
