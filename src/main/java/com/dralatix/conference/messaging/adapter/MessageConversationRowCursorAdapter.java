/*
 * Turns each cursor row into a Message and fills the sender, body and time views. It chooses one
 * alignment for all three from the sender id and the attendee id the adapter was built with.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * A message of a conversation: who wrote it, the text and the time; the other attendee's
 * messages on the left, the user's own on the right.
 */
public class MessageConversationRowCursorAdapter extends QMCursorAdapter {

	/**
	 * The other party's attendee id; it is compared with each message's sender id.
	 */
	private final String mConversationAttendeeId;

	public MessageConversationRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick,
			String conversationAttendeeId) {
		super(context, c, layout, true, allowListItemClick);
		mConversationAttendeeId = conversationAttendeeId;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Message message = new Message(cursor);
		TextView sender = (TextView) view.findViewById(R.id.messageConversationRowSender);
		TextView body = (TextView) view.findViewById(R.id.messageConversationRowBody);
		TextView date = (TextView) view.findViewById(R.id.messageConversationRowDate);
		// A message goes left when its sender id equals the conversation attendee's id ignoring
		// case ("ab12" matches "AB12"), or equals the admin sender id. Any other sender, the user
		// included, goes right.
		boolean fromOther = message.getString(Message.SenderId).equalsIgnoreCase(mConversationAttendeeId)
				|| Message.SENDER_ID_ADMIN.equalsIgnoreCase(message.getString(Message.SenderId));
		int gravity = fromOther ? Gravity.LEFT : Gravity.RIGHT;
		TextUtility.setText(sender, message.getString(Message.SenderName));
		TextUtility.setText(body, message.getString(Message.Body));
		// Shown as abbreviated month, day and 12-hour time.
		TextUtility.setText(date, DateTimeExtensions.formatTime(message.getLong(Message.SentTime), "MMM d, h:mm a"));
		// Gravity is set on every bind, left or right, so a recycled row view never keeps the side
		// of the message it showed before.
		sender.setGravity(gravity);
		body.setGravity(gravity);
		date.setGravity(gravity);
	}

	@Override
	protected void styleContents() {
	}
}
