/*
 * Binds a cursor of track records into rows that show only the track's "title" and keep the
 * subtitle hidden. Each bindContents call wraps the current cursor row in a Track. styleContents
 * colours and sizes mTrackTextView, so it affects whichever title view the latest bindContents
 * call stored.
 */
package com.dralatix.conference.event.tracks.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

public class TracksRowCursorAdapter extends QMCursorAdapter{

    private final LayoutInflater mInflater;
    private TextView mTrackTextView;
    private int layout;

    public TracksRowCursorAdapter(Context context, Cursor c, int layout) {
        super(context, c, layout, true);
        mInflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    @Override
    protected void bindContents(View v, Context context, Cursor cursor) {

        // Track reads its fields from the cursor's current position, so the cursor must already be
        // moved to this row.
        Track qTrack = new Track(cursor);

        mTrackTextView = (TextView) v.findViewById(R.id.listSubtitleRowTitle);
        TextUtility.setText(mTrackTextView, qTrack.getString("title"));

        TextView trackDescriptionTextView = (TextView)v.findViewById(R.id.listSubtitleRowSubtitle);
        TextUtility.setViewVisibility(trackDescriptionTextView, View.GONE);
    }

    /**
     * Works on the field set by bindContents, so it must run after a bind or it receives a null
     * view.
     */
    protected void styleContents() {
        TextUtility.setTextColor(mTrackTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize());
    }

}
