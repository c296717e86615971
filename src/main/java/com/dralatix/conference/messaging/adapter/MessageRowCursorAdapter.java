/*
 * Each cursor row becomes a Message whose conversation name, subject and send time fill the row,
 * with name and subject in bold for an unread inbox message. Filtering runs a folder-limited query
 * chosen by the search type. It reports the number of matches through sendMessageHandle before
 * handing the cursor back.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * A row of a message folder: the other party (the sender in the Inbox, the recipient in Sent), the
 * subject and the date, in bold while unread. As a search list it filters the folder by sender (1),
 * recipient (2) or subject (3), the search type it is set to.
 */
public class MessageRowCursorAdapter extends QMCursorAdapter {

	/**
	 * Passed to each built-in filter query, so those searches stay inside this folder.
	 */
	private final String mFolder;
	/**
	 * These hold the views of the row bound last; styleContents colours them, so it acts on
	 * whichever row bindContents filled most recently.
	 */
	private TextView mNameTextView, mSubjectTextView, mDateTextView;

	public MessageRowCursorAdapter(Context context, Cursor c, int layout, String folder) {
		super(context, c, layout, true);
		mFolder = folder;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Message message = new Message(cursor);
		mNameTextView = (TextView) view.findViewById(R.id.messageRowName);
		mSubjectTextView = (TextView) view.findViewById(R.id.messageRowSubject);
		mDateTextView = (TextView) view.findViewById(R.id.messageRowDate);

		TextUtility.setText(mNameTextView, message.getMessageConversationName());
		TextUtility.setText(mSubjectTextView, message.getString(Message.Subject));
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatTime(message.getLong(Message.SentTime), "MMM d, h:mm a"));
		// Only inbox-type messages can be bold; a sent message shows as read whatever its IsRead
		// value.
		boolean unread = message.isMessageInboxType() && !message.getBoolean(Message.IsRead);
		// The typeface is set both ways on every bind, so a recycled row does not stay bold.
		mNameTextView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		mSubjectTextView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mSubjectTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSecondaryColor());
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider set on the adapter replaces the built-in folder queries, and
		// then no count is reported.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		String query = constraint == null ? "" : constraint.toString();
		Cursor cursor;
		// Type 2 searches recipient names and 3 searches subjects; any other value, 1 included,
		// searches sender names.
		switch (getSearchType()) {
			case 2:
				cursor = Message.getMessagesListFilterByRecipientName(mFolder, query);
				break;
			case 3:
				cursor = Message.getMessagesListFilterBySubject(mFolder, query);
				break;
			default:
				cursor = Message.getMessagesListFilterBySenderName(mFolder, query);
				break;
		}
		// The match count is reported from the filter's background thread before the cursor is
		// returned.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
