/*
 * Base for the venue list screens: bindContents rebuilds venues from a name-ordered cursor each
 * time it runs. The click listener forwards the tapped row's adapter id to the "VenueDetails"
 * screen under the key "ID".
 */
package com.dralatix.conference.venue;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Venue;

import java.util.ArrayList;

/**
 * Base of the venue lists: bindContents reads the venues by name order into venues, a tap opens
 * the venue's details.
 */
public abstract class ParentActivity extends QMListActivity {

	protected ArrayList<Venue> venues = new ArrayList<Venue>();

	@Override
	protected void bindContents() {
		Cursor cursor = Venue.getVenuesListOrderByName();
		// A new list is made on every bind, so binding again replaces the old venues instead of
		// appending to them.
		venues = new ArrayList<Venue>();
		for (int i = 0; i < cursor.getCount(); i++) {
			// Venue reads row i by position, so the loop covers positions 0 to getCount()-1 before
			// the cursor is closed.
			venues.add(new Venue(cursor, i));
		}
		cursor.close();
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// id is whatever the list's adapter reports from getItemId; VenueRowHeaderAdapter
				// reports the venue's own id.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "VenueDetails");
			}
		};
	}

	@Override
	protected void styleViews() {
	}
}
