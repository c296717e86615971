/*
 * Loads the session record by row id in onCreate, before any view exists, and fills four text
 * views each time onCreateView runs. onCreateView lets the base class inflate into mView, then
 * finds the views, binds the text and styles it, in that order. Styling before setupFragment would
 * act on views not yet found. The title is drawn bold in the primary color at four points above
 * the default size; the other three take the secondary text style.
 */
package com.dralatix.conference.events.view.details;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * The head of a session's details: its title, date, time and place. The session is the "ID" long
 * argument (its row id).
 */
public class EventDetailsInfoFragment extends QMDetailsFragment {

	private TextView mTitleTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private TextView mLocationTextView;

	public static EventDetailsInfoFragment newInstance(Bundle b) {
		EventDetailsInfoFragment frag = new EventDetailsInfoFragment();
		frag.setArguments(b);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.event_details_info_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong gives 0 when "ID" is absent; the record is created once per fragment
		// instance, not per view.
		mDetailObject = new Event(getArguments().getLong("ID"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call's return value is dropped; mView, which the base class fills, is what this
		// method returns.
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mTitleTextView = (TextView) view.findViewById(R.id.eventDetailsTitle);
		mDateTextView = (TextView) view.findViewById(R.id.eventDetailsDate);
		mTimeTextView = (TextView) view.findViewById(R.id.eventDetailsTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventDetailsLocation);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mTitleTextView, mDetailObject.getString(Event.Title));
		// The pattern "EEEE MMMM d" shows the full weekday, the full month name and the day of
		// month, with no year.
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatDateString(mDetailObject.getString(Event.EventDate), "EEEE MMMM d"));
		TextUtility.setText(mTimeTextView, DateTimeExtensions.formatTime(mDetailObject.getString(Event.StartTime)) + " - "
				+ DateTimeExtensions.formatTime(mDetailObject.getString(Event.EndTime)));
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue((Event) mDetailObject));
	}

	@Override
	protected void styleViews() {
		// Four points are added to the default size, so with a default of 14 the title is 18.
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 4, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mDateTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
	}
}
