/*
 * Turns each announcement cursor row into a card. bindContents wraps the row in an Announcement,
 * then fills the title, the HTML description and a relative date label, and starts an image load
 * through AQuery. styleContents then colors and sizes the same views from the shared style sheet.
 * The view fields hold only the views of the row bound last, so styleContents depends on
 * bindContents having run first for that row.
 */
package com.dralatix.conference.announcement.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class AnnouncementRowCursorAdapter extends QMCursorAdapter {

    private TextView mAnnouncementsTitle;
    private TextView mAnnouncementsDescription;
    private TextView mAnnouncementsDate;
    private ImageView mAnnouncementsImage;
    protected AQuery aq;

    public AnnouncementRowCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowItemClick) {
        super(context, c, layout, autoRequery, allowItemClick);
        // One AQuery per adapter, reused for every row's image load.
        this.aq = new AQuery(context);
    }

    @Override
    protected void bindContents(View v, Context context, Cursor c) {
        Cursor rowData = c;

        Announcement announcement = new Announcement(rowData);

        mAnnouncementsImage = (ImageView) v.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView) v.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView) v.findViewById(R.id.announcementRowDescription);
        mAnnouncementsDate = (TextView) v.findViewById(R.id.cardDisplayTime);

        TextUtility.setText(mAnnouncementsTitle, announcement.getString("title"));
        TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, announcement.getString("description"));
        // The scheduled time string, read with the H:mm:ss pattern, and the scheduled date are
        // combined into a Unix timestamp. That timestamp is then formatted as the feed's
        // delayed-time label, with MMM d as the date pattern.
        String displayValue = DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(
                DateTimeExtensions.convertToUnixTimestamp(
                        announcement.getString("scheduledTime"),
                        announcement.getString("scheduledDate"),
                        "H:mm:ss"),
                "MMM d");
        TextUtility.setText(mAnnouncementsDate, displayValue);
        
        // The image loads with memory and file caching on. R.drawable.image_attendee_default is
        // the fallback when the URL cannot be loaded.
        aq.id(mAnnouncementsImage).image(announcement.getString("announcementImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, -1);
    }

    @Override
    protected void styleContents() {
        // These fields are null until bindContents has run. Calling this earlier would throw on
        // setTypeface.
        TextUtility.setTextColor(mAnnouncementsTitle, QMDefaultStyleSheet.getPrimaryColor());
        // The title is two units above the default size, so a default of 14 gives 16.
        TextUtility.setTextSize(mAnnouncementsTitle, QMDefaultStyleSheet.getDefaultTextSize() + 2.0F);
        mAnnouncementsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextUtility.setTextColor(mAnnouncementsDescription, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(mAnnouncementsDescription, QMDefaultStyleSheet.getDefaultTextSize());
        mAnnouncementsDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        TextUtility.setTextColor(mAnnouncementsDate, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(mAnnouncementsDate, QMDefaultStyleSheet.getDefaultTextSize());
        mAnnouncementsDate.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

}
