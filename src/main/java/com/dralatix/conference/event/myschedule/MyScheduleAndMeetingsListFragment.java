/*
 * Builds the list from the cursor of My Schedule entries, turns each row into an entry, and sorts
 * the entries by a start string computed once per entry. A meeting takes its start from its
 * numeric startTime formatted to text. A session takes its start from its stored date and start
 * time. A tap sends meetings to one of two details screens, chosen by whether the current attendee
 * owns the meeting, and sends sessions to the Events component's details intent. The list reloads
 * on every start and on observer message 4.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingsArrayAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The user's schedule: the sessions and the meetings in it, by date and time. A session opens its
 * details, a meeting the meeting's.
 */
public class MyScheduleAndMeetingsListFragment extends QMListFragment {

	public static MyScheduleAndMeetingsListFragment newInstance(Bundle arguments) {
		MyScheduleAndMeetingsListFragment f = new MyScheduleAndMeetingsListFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_generic_header;
	}

	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		// A rebind replaces the cursor, and closing the old one first keeps each refresh from
		// leaving an open cursor behind.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = MySchedule.getMyScheduleEntries();
		// Each start is computed once into this map, because working one out opens a Meeting or
		// Event record. The comparator then only reads the map.
		final HashMap<MySchedule, String> startOf = new HashMap<MySchedule, String>();
		ArrayList<MySchedule> entries = new ArrayList<MySchedule>();
		for (int i = 0; i < mCursor.getCount(); i++) {
			MySchedule entry = new MySchedule(mCursor, i);
			startOf.put(entry, getStart(entry));
			entries.add(entry);
		}
		// Text comparison follows time order only for "yyyy-MM-dd HH:mm:ss" strings, where the
		// year comes first and every field is zero-padded. For example "... 09:00:00" sorts before
		// "... 10:30:00" on the same day. Collections.sort is stable, so entries with equal starts
		// keep their cursor order.
		Collections.sort(entries, new Comparator<MySchedule>() {
			@Override
			public int compare(MySchedule a, MySchedule b) {
				return startOf.get(a).compareTo(startOf.get(b));
			}
		});
		String title = L.getString(L.LABEL_EMPTY_MY_SCHEDULE_TITLE, getString(R.string.LABEL_EMPTY_QUICKMEETINGS_TITLE));
		setListAdapter(new MyScheduleAndMeetingsArrayAdapter(mContext, rowLayout, entries), R.drawable.bg_my_schedule, title, "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	/**
	 * The start of the entry's session or meeting, as "yyyy-MM-dd HH:mm:ss".
	 */
	private static String getStart(MySchedule entry) {
		// Entries whose objectType names the Meetings table are meetings; every other type is read
		// as a session (Event).
		if (entry.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
			Meeting meeting = new Meeting(entry.getString("objectId"));
			String start = DateTimeExtensions.formatTime(meeting.getLong("startTime"), "yyyy-MM-dd HH:mm:ss");
			meeting.invalidate();
			return start;
		}
		Event event = new Event(entry.getString("objectId"));
		// Joined with one space, so a time of "09:30:00" after its date gives the same shape as a
		// meeting start; sessions sort among meetings correctly only if their fields use that
		// shape.
		String start = event.getString(Event.EventDate) + " " + event.getString(Event.StartTime);
		event.invalidate();
		return start;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListPositionToRemember = position;
				MySchedule entry = (MySchedule) parent.getItemAtPosition(position);
				if (entry.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
					Meeting meeting = new Meeting(entry.getString("objectId"));
					// Ownership picks the screen: the meeting's owner gets QuickMeetingDetails,
					// anyone else QuickMeetingResponseDetails. The row id goes along as "ID".
					boolean mine = meeting.getString("ownerId").equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
					meeting.invalidate();
					Bundle bundle = new Bundle();
					bundle.putLong("ID", id);
					launchDetailsActivity(bundle, mine ? "QuickMeetingDetails" : "QuickMeetingResponseDetails");
				} else {
					// Sessions open through the Events component's own details intent, found by
					// component name, with the row id as the "ID" extra.
					QPComponent events = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
					Intent intent = events.getDetailIntent(mContext, null);
					intent.putExtra("ID", id);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * Message 4 (the meetings changed) reloads the list, as the invitations list does.
	 */
	@Override
	protected boolean handleObserverMessage(Message msg) {
		if (msg.what == 4) {
			refresh();
			return true;
		}
		return super.handleObserverMessage(msg);
	}
}
