/*
 * Loads sponsors grouped by sponsor type through the base loader and shows them with
 * SponsorRowCursorAdapter. getLoaderContents runs the query, and onLoaderFinish installs the
 * adapter with a localized empty message and a click listener. A tap opens "SponsorDetails" with
 * the row id, and the search menu item opens "SponsorSearch". bindListViewContents is empty, so
 * rows appear only once the loader finishes.
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Sponsor;

public class SponsorsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>{
	private SponsorRowCursorAdapter mSpeakerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so the framework calls onCreateOptionsMenu for the search item.
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// setupFragment uses mView, which the super call has just created.
		setupFragment(mView);
		bindListViewContents(R.layout.sponsors_row);
		return mView;
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected int getRowLayout() {
		// createListAdapter inflates each sponsor row from this layout.
		return R.layout.sponsors_row;
	}

	@Override
	protected void bindListViewContents(int layout) {
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	Bundle bundle = new Bundle();
            	// The sponsor's row id goes in the "ID" extra for the details screen.
            	bundle.putLong("ID", id);

    			launchDetailsActivity(bundle, "SponsorDetails");
            }
         };
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The standard list menu provides the search item handled below.
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		
		switch (item.getItemId()) {
			case R.id.search:
				launchDetailsActivity(null, "SponsorSearch");
				handled = true;
				break;
			default:
				// Unhandled items fall through to the base fragment.
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	

	@Override
	public Cursor getLoaderContents() {
		// Same query as SponsorsActivity, so both screens list sponsors in the same order.
		return Sponsor.getSponsorsBySponsorType();
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
        // The empty text fills the component title into a localized template, falling back to the
        // string resource.
        setListAdapter(mLoaderHelper.getAdapter(), L.formatWithLocalizedKey(L.LABEL_EMPTY_SPONSORS, getString(R.string.LABEL_EMPTY_SPONSORS), qComponent.getTitle()));

        mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// The first true is the allowListItemClick flag, as in the speak-out adapter, keeping rows
		// clickable.
		return new SponsorRowCursorAdapter(mContext, data, getRowLayout(), true, true);
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
}
