/*
 * Loads the info booth list through a cursor loader and shows it with InfoBoothRowCursorAdapter.
 * getLoaderContents supplies the cursor, createListAdapter wraps it in the row layout, and
 * onLoaderFinish installs the helper's adapter with a localized empty message and wires row taps.
 * A tap puts the row id under "ID" in a bundle, adds the app id and launches the
 * "InfoBoothDetails" screen, whose fragment reads that same key.
 */
package com.dralatix.conference.infobooth;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.InfoBooth;

public class InfoBoothsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}
	
	@Override
	protected void styleViews() {

	}

	@Override
	protected int getRowLayout() {
		return R.layout.info_booth_row;
	}
	
	@Override
	protected void bindListViewContents(int rowResId) {
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int listIndex,
					long id) {
				Bundle b = new Bundle();
				// The key "ID" must match the getLong("ID") call in
				// InfoBoothDetailsWebFragment.bindContents, or the details screen gets the default
				// id instead.
				b.putLong("ID", id);
				attachAppIdToBundle(b);
				launchDetailsActivity(b, "InfoBoothDetails");
			}
		};
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
	
	@Override
	public Cursor getLoaderContents() {
		return InfoBooth.getInfoBoothsList();
	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl(); 
	}
	
	@Override
	protected void onLoaderFinish(Cursor data) {
		// The Component_emptyMessage resource is passed alongside the localized label key, and the
		// result is then formatted with the component's title so the empty list can name this
		// component.
		String emptyMessageTitle = L.getString(L.LABEL_EMPTY_INFO_BOOTH,
				getString(R.string.Component_emptyMessage));
		setListAdapter(
				mLoaderHelper.getAdapter(),
				0,
				L.format(emptyMessageTitle, qComponent.getTitle()),
				"");
		// The listener is attached after the adapter is set, each time a load finishes, and each
		// call replaces the previous listener.
		mListView.setOnItemClickListener(getOnItemClickListener());		
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// getRowLayout supplies the row layout, so both places stay on the same info booth row.
		return new InfoBoothRowCursorAdapter(mContext, data, getRowLayout());
	}

}
