/*
 * Binds a list of track rows, where each row either wraps a Track or is a plain titled row without
 * one. bindViews styles the two kinds differently: rows without a track show their own title in
 * bold primary colour with the arrow hidden, and track rows show the track's "title" in normal
 * secondary colour with the arrow shown. The subtitle view is hidden for every row. getHeaderId
 * and getHeaderViewText both test the same null check, so track rows share header id 1 with the
 * "Tracks" label, and all other rows share header id 0 with an empty label.
 */
package com.dralatix.conference.event.tracks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.event.tracks.TrackRow;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class TracksRowArrayAdapter extends QMArrayAdapter {

    /**
     * Reassigned on every bindViews call, so these only ever refer to the views of the row bound
     * most recently.
     */
    private TextView mTrackTextView;
    private ImageView mRowArrowIV;

    public TracksRowArrayAdapter(Context context, int rowLayout,
                                 ArrayList rows) {
        super(context, rowLayout, rows);
    }

    @Override
    protected void bindViews(View v, int position) {
        TrackRow qTrackRow = (TrackRow)qList.get(position);
        mTrackTextView = (TextView)v.findViewById(R.id.listSubtitleRowTitle);
        mRowArrowIV = (ImageView)v.findViewById(R.id.rowArrow);
        // A null track marks a plain titled row, and its text comes from the row's own title
        // rather than from a Track.
        if (qTrackRow.getTrack() == null) {
            TextUtility.setTextStyle(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
            TextUtility.setText(mTrackTextView, qTrackRow.getTitle());
            TextUtility.setViewVisibility(mRowArrowIV, View.GONE);
        } else {
            Track qTrack = qTrackRow.getTrack();
            TextUtility.setTextStyle(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
            TextUtility.setText(mTrackTextView, qTrack.getString("title"));
            TextUtility.setViewVisibility(mRowArrowIV, View.VISIBLE);
        }
        // The subtitle is hidden after either branch, so no row in this list ever shows a
        // description line.
        TextView trackDescriptionTextView = (TextView)v.findViewById(R.id.listSubtitleRowSubtitle);
        TextUtility.setViewVisibility(trackDescriptionTextView, View.GONE);
    }

    @Override
    public long getHeaderId(int position) {
        TrackRow qTrackRow = (TrackRow)qList.get(position);
        // Only two header ids exist, so consecutive track rows group under one header.
        return qTrackRow.getTrack() != null ? 1 : 0;
    }

    @Override
    protected String getHeaderViewText(int position) {
        TrackRow qTrackRow = (TrackRow)qList.get(position);
        return (qTrackRow.getTrack() != null ? "Tracks" : "");
    }
}
