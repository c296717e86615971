/*
 * Supplies the To field's suggestions from cursors: a typed constraint becomes a new attendee
 * query on the filter's background thread. Each resulting row is bound as the attendee's full
 * name. Converting a row to field text both returns that name and reports the attendee to the
 * listener.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

/**
 * The suggestions of the compose screen's To field: the attendees who accept messages, filtered by
 * the name typed. A suggestion taken into the field is handed to the listener with its attendee id.
 */
public class MessageComposeSendeeAutoCompleterAdapter extends QMCursorAdapter {

	public interface MessageSendeeAutoCompleterListener {
		void onAttendeeSelected(String attendeeName, String attendeeId);
	}

	/**
	 * Called from convertToString without a null check, so it must be supplied.
	 */
	private final MessageSendeeAutoCompleterListener mListener;

	public MessageComposeSendeeAutoCompleterAdapter(Context context, Cursor c, int layout, boolean allowListItemClick,
			MessageSendeeAutoCompleterListener listener) {
		super(context, c, layout, true, allowListItemClick);
		mListener = listener;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		TextView suggestion = (TextView) view.findViewById(R.id.autoCompleteTextView);
		TextUtility.setText(suggestion, new Attendee(cursor).getFullName());
	}

	@Override
	protected void styleContents() {
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider set on the adapter replaces the built-in attendee query.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// A null constraint is queried as the empty name.
		return Attendee.getAttendeesListFilterByMessageSettingAndName(constraint == null ? "" : constraint.toString());
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		Attendee attendee = new Attendee(cursor);
		// The listener is told inside the conversion, so every call of convertToString reports its
		// row, whatever caused the call.
		mListener.onAttendeeSelected(attendee.getFullName(), attendee.getString("attendeeId"));
		return attendee.getFullName();
	}
}
