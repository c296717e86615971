/*
 * Shows current announcements as a clickable card list with a search menu item. The loader helper
 * gets a cursor from getLoaderContents. When loading finishes, the adapter made by
 * createListAdapter is set on the list, and clicks pass the row id to the details screen. onStart
 * calls refresh, which asks an existing adapter to redraw.
 */
package com.dralatix.conference.announcement;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.announcement.adapter.AnnouncementRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Announcement;

public class AnnouncementsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
    
    public static AnnouncementsListFragment newInstance(Bundle bundle) {
        AnnouncementsListFragment frag = new AnnouncementsListFragment();
        // The hosting activity passes null, which leaves the fragment with no arguments.
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the search item does not
        // appear.
        setHasOptionsMenu(true);
    }
    

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }
    
    @Override
    protected void bindListViewContents(int length) {
    }
    
    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void refresh() {
        // mAdapter may still be null at the first onStart, before any load has finished. The check
        // avoids a NullPointerException.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void styleViews() {
    }
    
	@Override
    public Cursor getLoaderContents() {
		return Announcement.getCurrentAnnouncements();
	}

	@Override
    protected void onLoaderFinish(Cursor cursor) {		
		// The text is the one shown when there are no announcements. The click listener is
		// attached again after each load finishes.
		setListAdapter(mLoaderHelper.getAdapter(), "No announcements available now");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.list_standard_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnMenu = false;
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
		case R.id.search:
			launchDetailsActivity(bundle, "AnnouncementSearch");
			returnMenu = true;
			break;
		default:
			// Items other than search go to the superclass. Its result tells the framework whether
			// the item was handled.
			returnMenu = super.onOptionsItemSelected(item);
			break;
		}
		return returnMenu;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// id is the adapter's id for the clicked row, and the details screen receives it
				// under the key ID.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "AnnouncementDetails");
			}
		};
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor cursor) {
		// The two true values are passed as autoRequery and allowItemClick, in the order the
		// adapter's constructor takes them.
		return new AnnouncementRowCursorAdapter(mContext, cursor, R.layout.cards_row, true, true);

	}


}
