/*
 * Binds one event row from a cursor. Each row shows the title, a time range optionally prefixed by
 * the event date, the location with its venue, and a marker shown only when the event carries a
 * schedule entry id. The two setters choose the date format, and bindContents reads them on every
 * bind. styleContents styles the views captured by the latest bindContents, so it must run after
 * binding. Filtering uses the supplied filter query provider when there is one, otherwise a title
 * search on events.
 */
package com.dralatix.conference.event.adapter;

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

public class ParentRowCursorAdapter extends QMCursorAdapter{
	
	/**
	 * These view fields are overwritten on every bind, so they refer only to the row most recently
	 * bound.
	 */
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
	protected ImageView mMyScheduleIndImageView;
	private boolean mShowDate=false;
	/**
	 * Has an effect only when mShowDate is also true.
	 */
	private boolean mShowShortDay=false; 

	public ParentRowCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowListItemClick) {
		super(context, c, layout, autoRequery, allowListItemClick);
	}
	
	public void setShowDate(boolean flag) {
		mShowDate = flag;
	}
	
	public void setShowShortDay(boolean flag) {
		mShowShortDay = flag;
	}
	
	protected void bindContents(View view, Context context, Cursor cursor) {
		Event event = new Event(cursor);
	
		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		mMyScheduleIndImageView = (ImageView) view.findViewById(R.id.eventMyScheduleInd);

		String eventTitle = event.getString("title");
		TextUtility.setText(mTitleTextView, eventTitle);

		// To Display Date
		
		String startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
		String endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
		
		// With mShowShortDay also set, the long "EEEE MMMM d" form (full weekday and month) is
		// replaced by an abbreviated form that adds the year.
		if (mShowDate) {
			String date = DateTimeExtensions.formatDateString(
					event.getString("eventDate"), "EEEE MMMM d");
			if (mShowShortDay) {
				date = DateTimeExtensions.formatDateString(
						event.getString("eventDate"), "EEE, MMM d, yyyy");
			}
			
			TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
		} else {
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		}

		String location = Event.getEventLocationWithVenue(event);
		TextUtility.setText(mLocationTextView, location);
		
		String myScheduleId = event.getString("myScheduleId");
		// An empty or null schedule id hides the marker with INVISIBLE rather than GONE, so it
		// keeps its space and rows stay aligned.
		if (TextUtils.isEmpty(myScheduleId)) {
			mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
		} else {
			mMyScheduleIndImageView.setVisibility(View.VISIBLE);
		}
	}

	protected void styleContents() {
		// style gets done here
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	/**
	 * The match count is reported through sendMessageHandle only on the built-in title search
	 * path; a custom provider's cursor is returned without that report.
	 */
	public Cursor runQueryOnBackgroundThread(CharSequence search) {
		Cursor cursor;
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(search);
		} else {
			switch (getSearchType()) {
			case 0:
			default:
				cursor = Event.getEventsListFilterByTitle(search.toString());
				break;
			}
			sendMessageHandle(cursor.getCount());
		}

		return cursor;
	}
}
