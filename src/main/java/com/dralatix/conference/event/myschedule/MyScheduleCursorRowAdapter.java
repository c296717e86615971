package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.events.adapter.EventRowCursorAdapter;

/**
 * The rows of My Schedule: its events, shown as the event rows are.
 */
public class MyScheduleCursorRowAdapter extends EventRowCursorAdapter {

	public MyScheduleCursorRowAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout);
	}
}
