/*
 * Shows a list of tracks read from a database cursor. Above the tracks sit two header rows: a
 * selectable "full schedule" row and a non-selectable title row. A click on either kind of row
 * opens the events component's main view. A track click passes the track's object id and title,
 * while the full-schedule row passes only a title. The cursor is owned by this activity and is
 * closed before it is replaced and when the activity is destroyed. Banner rotation is started in
 * onStart and stopped in onStop.
 */
package com.dralatix.conference.event.tracks;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.event.tracks.adapter.TracksRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Track;

public class TracksActivity extends QMListActivity {

    private TracksRowCursorAdapter cursorAdapter;
    private Cursor mCursor;
    private RotatingBannerAds mBanners;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
        // The banner ad view is hidden for this screen.
        mBannerAdImageView.setVisibility(View.GONE);
        // setupActivity runs before setRowContentView, so both list headers are in place before
        // the row layout is set.
        setupActivity();
        setRowContentView(R.layout.list_subtitle_row);
    }
    
    @Override
    protected void styleViews() {
    }

    @Override
    protected void setupActivity() {
    	super.setupActivity();
        setBackground(R.drawable.bg_views_default);
        LayoutInflater inflater = getLayoutInflater();
        View scheduleView = inflater.inflate(R.layout.generic_row, null);
        TextView tv = (TextView)scheduleView.findViewById(R.id.generic_text);
        // The localized full-schedule label, with the string resource as fallback.
        tv.setText(L.getString(this, L.BUTTON_FULL_SCHEDULE, R.string.BUTTON_FULL_SCHEDULE));
        tv.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        tv.setPadding(0, 8, 2, 8);
        ImageView iv = (ImageView)scheduleView.findViewById(R.id.generic_image);
        iv.setVisibility(View.GONE);
        // First header row, position 0, which the click listener treats as the full-schedule
        // choice.
        mListView.addHeaderView(scheduleView);
        View header = inflater.inflate(R.layout.header_row, null);
        TextView headTv = (TextView)header.findViewById(R.id.headerTextView);
        headTv.setText(QMComponent.getComponentByName("Tracks").getTitle());
        // Passing false makes the title row not selectable, so clicks arrive only from position 0
        // or from track rows.
        mListView.addHeaderView(header, null, false);
    }

    @Override
    protected void bindContents() {
        
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looked up on every click; the code assumes the events component exists in the
                // configuration.
                QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                Intent intent = qpEventsComponent.getMainViewIntent(TracksActivity.this);
                Bundle bundle = new Bundle();
                
                try {
                    if (position == 0) {
                    	bundle.putString("activity_title", L.getString(TracksActivity.this, L.BUTTON_FULL_SCHEDULE, R.string.BUTTON_FULL_SCHEDULE));
                    	intent.putExtras(bundle);
                    } else {
						// Header rows shift the positions, so the track is loaded from the row id
						// that the cursor adapter reports rather than from the position.
						Track track = new Track(id);
						bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, track.getObjectId()); 
						bundle.putString("activity_title", track.getString("title"));
						intent.putExtras(bundle);
						QuickAnalytics.reportEvent(track.getString("title"), "");
						track.invalidate();
                    }
                } catch (Exception e) {
                    QL.with(this).d(e.getMessage());
                }
                startActivity(intent);
            }
        };
    }
    
    @Override
	protected void onStart() {
        super.onStart();
        // mBanners may be null, so rotation is started and stopped only when banners exist.
        if (mBanners!=null) {
            mBanners.startRotate();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (mBanners!=null) {
            mBanners.stopRotate();
        }
    }
	
	@Override
    protected void bindListViewContents(int rowResourceId) {
        // The previous cursor is closed before a new one is queried, so rebinding does not leave
        // cursors open.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = Track.getAllTracks();
        cursorAdapter = new TracksRowCursorAdapter(this, mCursor, rowResourceId);
        mListView.setAdapter(cursorAdapter); 
        mListView.setOnItemClickListener(getItemClickListener());
        
    }
	
	@Override
	protected void onDestroy() {
	    // The current cursor is closed here because this activity owns it.
	    super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
	}
}
