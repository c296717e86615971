package com.dralatix.qmactivity.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * A section of a record screen that lists the records linked to it as rows (from mCursor); a row
 * tap opens the linked record's detail screen.
 */
public abstract class QMDetailsListPartialFragment extends QMDetailsFragment {

	protected Cursor mCursor;

	/**
	 * Opens the detail screen of the key with the record's row id as "ID".
	 */
	protected View.OnClickListener getItemClickListener(final ActiveRecord record, final String detailKey) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", record.getId());
				launchDetailsActivity(bundle, detailKey);
			}
		};
	}

	@Override
	public void refresh() {
		closeCursor();
		super.refresh();
	}

	@Override
	public void onDestroy() {
		closeCursor();
		super.onDestroy();
	}

	private void closeCursor() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}
}
