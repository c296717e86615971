/*
 * Binds one video row per cursor position. Each bind wraps the cursor in a Video, fills in the
 * title and the formatted duration, and loads the thumbnail with AQuery. The views found by the
 * latest bindContents call are kept in fields, and styleContents applies the primary and secondary
 * text styles to those fields.
 */
package com.dralatix.conference.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class VideoRowCursorAdapter extends QMCursorAdapter implements StickyListHeadersAdapter {

    private AQuery aq;

    protected TextView qVideoNameTextView;
    protected TextView qDurationTextView;

    protected ImageView qVideoIV;

    public VideoRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
        super(context, c, layout, true);
        aq = new AQuery(context);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        final Video video = new Video(cursor);

        qVideoNameTextView = (TextView) view.findViewById(R.id.videoTitle);
        qDurationTextView = (TextView) view.findViewById(R.id.videoSubtitle);
        qVideoIV = (ImageView) view.findViewById(R.id.videoImage);

        TextUtility.setText(qVideoNameTextView, video.getString("title"));
        int duration = video.getInt("duration");

        // A duration of 0 shows a single space instead of a formatted zero time; any other value
        // goes through DateTimeExtensions.getTimeString.
        if(duration == 0){
            TextUtility.setText(qDurationTextView, " ");
        } else {
            TextUtility.setText(qDurationTextView, DateTimeExtensions.getTimeString(duration));
        }

        String imageUrl = video.getString("imageUrl");

        // AQuery arguments: memory and file caching on, target width 0 for no downscaling, and
        // image_video_default as the fallback if the load fails.
        aq.id(qVideoIV).image(imageUrl, true, true, 0, R.drawable.image_video_default);

    }

    @Override
    protected void styleContents() {
        TextUtility.setTextStylePrimary(qVideoNameTextView);
        TextUtility.setTextStyleSecondary(qDurationTextView);
    }

}
