/*
 * Binds event cursor rows to a title, a time range, a location and a my-schedule indicator, and
 * supplies the title filter for search. The text views are stored in fields during bindContents,
 * and styleContents then styles them. setShowDate and setShowShortDay choose whether the time line
 * starts with a date and which date pattern it uses. runQueryOnBackgroundThread uses a filter
 * query provider when one is set. Otherwise it searches event titles and reports the result count
 * through sendMessageHandle.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {

    /**
     * These views are overwritten on each bind, so styleContents and subclasses see only the
     * latest row's views.
     */
    protected TextView mTitleTextView;
    protected TextView mTimeTextView;
    protected TextView mLocationTextView;

    protected ImageView mMyScheduleIndImageView;
    private boolean mShowDate = false;
    /**
     * Only has an effect when mShowDate is true, where it swaps the long date pattern for the
     * short one with the year.
     */
    private boolean mShowShortDay = false;

    public ParentRowCursorAdapter(Context context, Cursor c, int layout,
                                  boolean autoRequery, boolean allowListItemClick) {
        super(context, c, layout, autoRequery, allowListItemClick);
    }

    public void setShowDate(boolean showDate) {
        mShowDate = showDate;
    }

    public void setShowShortDay(boolean showShortDay) {
        mShowShortDay = showShortDay;
    }

    protected void bindContents(View v, Context context, Cursor cursor) {
        Event qEvent = new Event(cursor);

        mTitleTextView = (TextView) v.findViewById(R.id.eventRowTitle);
        mTimeTextView = (TextView) v.findViewById(R.id.eventRowScheduledTime);
        mLocationTextView = (TextView) v
                .findViewById(R.id.eventRowLocation);
        mMyScheduleIndImageView = (ImageView)v.findViewById(R.id.eventMyScheduleInd);

        String titleData = qEvent.getString("title");
        TextUtility.setText(mTitleTextView, titleData);

        // Both times pass through formatTime before they are joined, so the row shows formatted
        // times rather than the stored strings.
        String startTimeString = qEvent.getString("startTime");
        startTimeString = DateTimeExtensions.formatTime(startTimeString);
        String endTimeString = qEvent.getString("endTime");
        endTimeString = DateTimeExtensions.formatTime(endTimeString);

        // With both flags on, the text is the date in "EEE, MMM d, yyyy", then a space, the start
        // time, " - " and the end time. With mShowDate off, only "start - end" is shown.
        if(mShowDate) {
              String dateString = DateTimeExtensions.formatDateString(qEvent.getString("eventDate"), "EEEE MMMM d");
              if(mShowShortDay) {
                dateString = DateTimeExtensions.formatDateString(qEvent.getString("eventDate"), "EEE, MMM d, yyyy");
              }
            TextUtility.setText(mTimeTextView, dateString + " " + startTimeString + " - " + endTimeString);
        }else{
            TextUtility.setText(mTimeTextView, startTimeString + " - " + endTimeString);
        }

        TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(qEvent));

        String myScheduleId = qEvent.getString("myScheduleId");
        // TextUtils.isEmpty is true for both null and "". INVISIBLE rather than GONE keeps the
        // indicator's space, so rows line up whether or not the event is scheduled.
        if(TextUtils.isEmpty(myScheduleId)) {
            mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
        } else {
            mMyScheduleIndImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void styleContents() {
        TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,
                QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor results;

        // When a provider is set, its query runs and no count message is sent.
        if (getFilterQueryProvider() != null) {
            results = getFilterQueryProvider().runQuery(constraint);
        }

        else {
            // Every search type, including 0, runs the same title filter on the constraint's text.
            switch(getSearchType()) {
                case 0:
                    results = Event.getEventsListFilterByTitle(constraint.toString());
                    break;
                default:
                    results = Event.getEventsListFilterByTitle(constraint.toString());
                    break;
            }
            // Reports how many events matched the title filter.
            sendMessageHandle(results.getCount());
        }

        return results;
    }
}
