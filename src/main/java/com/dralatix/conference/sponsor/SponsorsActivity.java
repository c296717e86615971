/*
 * Lists sponsors grouped by sponsor type in a sticky list layout and routes taps through the
 * parent activity's item click listener. The activity owns the sponsor cursor it opens in
 * bindListViewContents and closes it in onDestroy.
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Sponsor;

public class SponsorsActivity extends ParentActivity {

	/**
	 * The class name labels the cursor-count log written in bindListViewContents.
	 */
	private static final String TAG = SponsorsActivity.class.getName();
	/**
	 * Opened in bindListViewContents and closed in onDestroy.
	 */
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);

		setupActivity();

		// The list view must be found before binding, because bindListViewContents attaches the
		// adapter and listener to it.
		mListView = (ListView) findViewById(R.id.listView);
		bindListViewContents(R.layout.sponsors_row);

	}

	@Override
	protected void bindListViewContents(int layout) {
		super.bindListViewContents(layout);

		mCursor = Sponsor.getSponsorsBySponsorType();
		super.showCursorCount(mCursor, TAG);

		mAdapter = new SponsorRowCursorAdapter(this, mCursor, layout, true, true);

		// The empty message fills the component's title into a localized template, with the string
		// resource as fallback.
		setListAdapter(mAdapter, L.formatWithLocalizedKey(L.LABEL_EMPTY_SPONSORS, getString(R.string.LABEL_EMPTY_SPONSORS), qComponent.getTitle()));

		mListView.setOnItemClickListener(super.getItemClickListener());

	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			// Closing before super.onDestroy releases the cursor while the activity is still torn
			// down in order.
			mCursor.close();
		}

		super.onDestroy();
	}

}
