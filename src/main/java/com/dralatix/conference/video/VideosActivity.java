/*
 * Lists videos from a cursor and opens the one tapped. bindListViewContents wraps
 * Video.getVideosListByTitle in a VideoRowCursorAdapter, sets a localized empty message and
 * attaches the listener from getItemClickListener. A tap loads the Video by row id. YouTube links
 * go to any app that handles ACTION_VIEW, other links go to the device browser, and the tap is
 * then reported to analytics.
 */
package com.dralatix.conference.video;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.video.adapter.VideoRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.ActivityUtility;

public class VideosActivity extends QMListActivity{

	private VideoRowCursorAdapter cursorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);

        setupActivity();
        styleViews();
        bindContents();

        setRowContentView(R.layout.video_row);
    }

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The id passed to onItemClick is the cursor row's id, and it is used as the
				// Video's id.
				Video video = new Video(id);
				String url = video.getString("AndroidUrl");

				// This is a plain substring test, so any URL containing "youtube" anywhere, for
				// example in a query parameter, takes the intent path.
				if(url.contains("youtube")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch(Exception e) {
						ActivityUtility.showShortToastMessage(VideosActivity.this, "No activity found to handle " +url);
					}
				} else {
					ActivityUtility.openInDeviceBrowser(VideosActivity.this, url);
				}

				reportAnalytics("details:primary", video.getObjectId());

				video.invalidate();

			}
		};
	}

	@Override
	protected void bindListViewContents(int layout) {
			Cursor cursor = Video.getVideosListByTitle();
			cursorAdapter = new VideoRowCursorAdapter(this, cursor, layout, mListView);

			// Component_emptyMessage is passed to L.getString as its second argument, and the
			// result is then formatted with the component title.
			String emptyMessageTitle = L.getString(L.LABEL_EMPTY_VIDEOS, getString(R.string.Component_emptyMessage));
			setListAdapter(cursorAdapter, 0, L.format(emptyMessageTitle, qComponent.getTitle()), "");
			mListView.setOnItemClickListener(getItemClickListener());
			// Shows the row count as a debug message, for example "12 records".
			ActivityUtility.showDebugMessage(this, cursor.getCount() + " records", 0);

	}
}
