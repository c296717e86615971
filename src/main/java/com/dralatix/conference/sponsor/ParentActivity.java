/*
 * Base for the sponsor list screens. Tapping a row puts the row id in a bundle under "ID" and
 * launches "SponsorDetails". Search launches "SponsorSearch" with an empty bundle. The binding and
 * styling hooks are empty here.
 */
package com.dralatix.conference.sponsor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.qmactivity.QMListActivity;

/**
 * Base of the sponsor lists: a row tap opens the sponsor's details, search opens the sponsor
 * search.
 */
public class ParentActivity extends QMListActivity {

	@Override
	protected void bindListViewContents(int layout) {
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id is the adapter's row id, which SponsorDetailsActivity reads back as "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SponsorDetails");
			}
		};
	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(new Bundle(), "SponsorSearch");
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
