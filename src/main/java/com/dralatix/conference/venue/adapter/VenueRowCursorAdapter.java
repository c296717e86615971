/*
 * Binds each cursor row to a venue row view, filling the name and address texts. styleContents
 * then styles the views that were bound last.
 */
package com.dralatix.conference.venue.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

/**
 * Venue rows: the venue's name in bold over its address.
 */
public class VenueRowCursorAdapter extends QMCursorAdapter {

	/**
	 * These hold the views from the most recent bindContents call, so styleContents affects only
	 * that row and must run after a bind.
	 */
	protected TextView mNameTextView, mAddressTextView;

	public VenueRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
		super(context, c, layout, true);
	}

	@Override
	protected void bindContents(View v, Context context, Cursor cursor) {
		// The venue is built from the row at the cursor's current position, which the cursor
		// adapter has already moved to.
		Venue venue = new Venue(cursor, cursor.getPosition());
		mNameTextView = (TextView) v.findViewById(R.id.venueRowName);
		mAddressTextView = (TextView) v.findViewById(R.id.venueRowAddress);
		TextUtility.setText(mNameTextView, venue.getString("name"));
		TextUtility.setText(mAddressTextView, venue.getString("address"));
	}

	@Override
	protected void styleContents() {
		// The name is drawn two units larger than the stylesheet's default text size, e.g. 16 when
		// the default is 14.
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mAddressTextView);
	}
}
