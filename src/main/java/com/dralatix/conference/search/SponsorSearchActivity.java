/*
 * Gives the base search screen a single sponsor-row adapter and no filter items, so the base class
 * hides the spinner and typing filters this adapter directly. Tapping a result opens that
 * sponsor's details.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;

/**
 * Sponsor search by name, with no filter choices. A tapped row opens "SponsorDetails" with the
 * row id under "ID".
 */
public class SponsorSearchActivity extends SearchActivity {

	@Override
	public void setupActionItems() {
		//no filters
	}

	@Override
	public void setupAdapters() {
		// The adapter starts with no cursor; the list fills only when the base class runs its
		// filter.
		mCurrentAdapter = new SponsorRowCursorAdapter(this, null, R.layout.sponsors_row, true, true);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SponsorDetails");
			}
		};
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
	}
}
