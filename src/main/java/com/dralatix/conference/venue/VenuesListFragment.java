/*
 * Lists venues ordered by name through a cursor loader and routes a tapped venue either to a
 * document viewer for its map file or to the venue details screen. The loader helper supplies the
 * cursor from getLoaderContents, and createListAdapter wraps it in a VenueRowCursorAdapter. Once
 * data arrives, onLoaderFinish installs that adapter and the click listener.
 */
package com.dralatix.conference.venue;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.venue.adapter.VenueRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Venue;

public class VenuesListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    private VenueRowCursorAdapter mVenueAdapter;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        // A no-op here; the adapter is set later in onLoaderFinish.
        bindListViewContents(R.layout.venues_row);
        return mView;
    }
    
	@Override
	protected int getRowLayout() {
		return R.layout.venues_row;
	}
	
	@Override
	public Cursor getLoaderContents() {
		return Venue.getVenuesListOrderByName();
	}
    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper(){
        return new CursorLoaderHelperImpl();
    }
   
    @Override
    protected void onLoaderFinish(Cursor data) {
    	setListAdapter(mLoaderHelper.getAdapter(), "");
	    // The click listener is set along with the adapter each time a load finishes.
	    mListView.setOnItemClickListener(getOnItemClickListener());
	}
    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
		return new VenueRowCursorAdapter(mContext, data, getRowLayout(), mListView);
	}
    
	@Override
	protected void bindListViewContents(int layout) {}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id from the adapter is used as the venue's key, and the same id is
                // passed on to VenueDetails.
                Venue venue = new Venue(id);
                double venueLat = venue.getDouble("latitude");
                double venueLng = venue.getDouble("longitude");
                String venueWeb = venue.getString("website");
                String venueAdd = venue.getString("address");

                // A venue whose only data is a map file (coordinates both exactly 0.0, no website,
                // no address) always opens the file in the document viewer, even when the URL
                // contains a space.
                if(!TextUtils.isEmpty(venue.getString("mapFileUrl")) && venueLat == 0.0 && venueLng == 0.0 && TextUtils.isEmpty(venueWeb) && TextUtils.isEmpty(venueAdd) ){
                    Bundle bundle = new Bundle();
                    bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, venue.getString("mapFileUrl"));
                    launchDetailsActivity(bundle, "DocumentViewer");
                    reportAnalytics("VenueMapView", venue.getObjectId());
                }
                else if (!TextUtils.isEmpty(venue.getString("mapFileUrl")) && venue.getDouble("latitude") == 0.0 && venue.getDouble("longitude") == 0.0) {
                    if (!venue.getString("mapFileUrl").contains(" ")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, venue.getString("mapFileUrl"));
                        launchDetailsActivity(bundle, "DocumentViewer");
                        reportAnalytics("VenueMapView", venue.getObjectId());
                        
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "VenueDetails");
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", id);
                    launchDetailsActivity(bundle, "VenueDetails");
                }
			}
		};
	}

	@Override
	protected void styleViews() {}
	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
}
