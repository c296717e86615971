/*
 * Loads the tracks into an array-backed list fragment, with a "full schedule" row always at index
 * 0. getLoaderContents builds the rows from a track cursor and keeps them in listOfTracks. After
 * loading, onLoaderFinish sets the adapter and the click listener. Clicks then index listOfTracks
 * by position to choose what to pass to the events screen. onDestroy invalidates every track held
 * by those rows.
 */
package com.dralatix.conference.event.tracks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.tracks.adapter.TracksRowArrayAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.core.loader.helper.ArrayLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Track;

import java.util.ArrayList;

public class TracksListFragment extends QMListLoaderFragment<QMArrayAdapter<?>, ArrayList<?>> {
    
    /**
     * The same list handed to the adapter; the click handler and onDestroy both rely on it.
     */
    private ArrayList<TrackRow> listOfTracks;
    
	@Override
	protected int getRowLayout() {
		return R.layout.list_subtitle_row;
	}

	@Override
	public ArrayList<?> getLoaderContents() {
	    ArrayList<TrackRow> resultList = new ArrayList<TrackRow>();
	    String fullScheduleTitle = L.getString(mContext, L.BUTTON_FULL_SCHEDULE, R.string.BUTTON_FULL_SCHEDULE);
	    // The full-schedule row has no track, which is why onDestroy checks for null.
	    TrackRow fullScheduleTrackRow = new TrackRow(fullScheduleTitle, null);
	    resultList.add(fullScheduleTrackRow);
	    mCursor = Track.getAllTracks();
	    // Builds one Track per cursor row, so the list order follows the order of the cursor
	    // returned by getAllTracks.
	    for(int i = 0; i < mCursor.getCount(); i++) {
	            Track qTrack = new Track(mCursor, i);
	            TrackRow qTrackRow = new TrackRow(qTrack);
	            resultList.add(qTrackRow);
	    }
	    listOfTracks = resultList;
	    return resultList;
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<?>, ArrayList<?>> getLoaderHelper() {
		return new ArrayLoaderHelperImpl<QMArrayAdapter<?>, ArrayList<?>>();
	}

	@Override
	protected void onLoaderFinish(ArrayList<?> data) {
		setListAdapter(mLoaderHelper.getAdapter(), "");
        mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMArrayAdapter createListAdapter(ArrayList<?> data) {
		return new TracksRowArrayAdapter(mContext, getRowLayout(), data);
	}
	
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
    	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   
                QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                Intent intent = qpEventsComponent.getMainViewIntent(mContext);
                Bundle bundle = new Bundle();
                // Position indexes listOfTracks directly, so the adapter rows must stay in the
                // same order as the loaded list, with no extra rows before them.
                TrackRow qTrackRow = listOfTracks.get(position);

        		// Index 0 is the full-schedule row, which sends only a title and no track id.
        		if(position == 0) {
        			bundle.putString("activity_title", L.getString(mContext, L.BUTTON_FULL_SCHEDULE, R.string.BUTTON_FULL_SCHEDULE));
        		} else {
        		    Track track = qTrackRow.getTrack();
        			bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, track.getObjectId()); 
        			bundle.putString("activity_title", track.getString("title"));
        			QuickAnalytics.reportEvent(track.getString("title"), "");
        		}
                
                
                intent.putExtras(bundle);
                
                startActivity(intent);
                
            }
        };
        return onItemClickListener;
    }
    
    @Override
    protected void styleViews() {
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing to release if the loader never produced contents.
        if (listOfTracks == null) {
            return;
        }
        for (TrackRow trackRow : listOfTracks) {
            if(trackRow.getTrack() != null) {
                trackRow.getTrack().invalidate();
            }
        }
    }
}
