/*
 * Base screen for message details: onCreate loads the Message named by the intent's "ID" extra and
 * the "folder" extra, then marks a stored message read and posts a read event. The options menu
 * asks getMenuItemIsVisible per item, and reply or forward opens a compose intent filled by
 * formatReplyBody. That method quotes the original using dateTextView, which a subclass must bind
 * first. Subclasses supply the views and both reading callbacks, and their attendees are
 * invalidated on destroy.
 */
package com.dralatix.conference.messaging.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingDidReadMessagesEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;

/**
 * Base view for messages.
 * 
 */
public abstract class ParentDetailsActivity extends QMDetailsActivity {

    /**
     * Compared against "Inbox" and "Sent" here and in subclasses; any other value takes the
     * non-Inbox paths.
     */
    protected String folder;
    protected Attendee sender;
    protected Attendee recipient;

    /**
     * Assigned and filled by a subclass; formatReplyBody copies its current text into the quoted
     * Date line.
     */
    protected TextView dateTextView;

    
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        
        Bundle extras = getIntent().getExtras();
        long id = extras.getLong("ID");
        mDetailObject = new Message(id);
        folder = extras.getString("folder");
        
        // Only a message with a positive _id is marked read and announced through
        // QPMessagingDidReadMessagesEvent; with an _id of 0 nothing is changed or posted.
        long _id = mDetailObject.getLong("_id");
        if (_id > 0) {
            ((Message) mDetailObject).setRead();
            QPEventBus.getInstance().post(new QPMessagingDidReadMessagesEvent());
        }
    }

    /**
     * Setup all view gets bound to data here.
     */
    @Override
    protected void bindContents() {

    }

    /**
     * Apply visual styles if defined.
     */
    @Override
    protected void styleViews() {

    }

    /**
     * Formats a reply message.
     * 
     * @param forward
     *            if the reply is used for forwarding
     * @return the reply bundle
     */
    private Bundle formatReplyBody(boolean forward) {
        // Replying to an Inbox message with subject "Agenda" gives "Re: Agenda" and a body of
        // "---", the From, Date, To and Subject lines, a blank line, then the original body;
        // forwarding drops the To line and uses "Fwd: ". Prefixes stack, so replying to "Re:
        // Agenda" gives "Re: Re: Agenda".
        Bundle bundle = new Bundle();
        String originalBody = mDetailObject.getString("body");
        String subject = (forward ? "Fwd: " : "Re: ") + mDetailObject.getString("subject");
        Attendee from;
        Attendee to;
        String originalTo;
        String originalFrom;

        // Both branches load the same two attendees; only the reply address differs: the sender
        // for Inbox messages, the recipient for any other folder.
        if (folder.equals("Inbox")) {
            to = new Attendee(mDetailObject.getString("recipientId"));
            from = new Attendee(mDetailObject.getString("senderId"));
            bundle.putString("toAttendeeId", mDetailObject.getString("senderId"));
        } else {
            to = new Attendee(mDetailObject.getString("recipientId"));
            from = new Attendee(mDetailObject.getString("senderId"));
            bundle.putString("toAttendeeId", mDetailObject.getString("recipientId"));
        }
        originalTo = to.getFullName();
        originalFrom = from.getFullName();

        StringBuilder buf = new StringBuilder();

        buf.append("---\n");
        buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_FROM, R.string.messageFromLabel));
        buf.append(" ");
        buf.append(originalFrom);
        buf.append("\n");
        buf.append(L.getString(this, L.LABEL_DATE, R.string.messageDateLabel));
        buf.append(" ");
        buf.append(dateTextView.getText());
        buf.append("\n");

        if (!forward) {
            bundle.putString("activity_title", L.getString(L.LABEL_REPLY, "Reply"));

            buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_TO, R.string.messageToLabel));
            buf.append(" ");
            buf.append(originalTo);
            buf.append("\n");
        } else {
            bundle.putString("activity_title", L.getString(L.LABEL_FORWARD, "Forward"));
        }

        buf.append(L.getString(this, L.LABEL_SEARCH_MESSAGE_SUBJECT, R.string.messageSubjectLabel));
        buf.append(" ");
        buf.append(subject);
        buf.append("\n\n");

        buf.append(originalBody);

        bundle.putString("body", buf.toString());
        bundle.putString("subject", subject);

        // "to" is empty for a forward, the original sender's name for an Inbox reply, and the
        // original recipient's name otherwise; the "reply" flag is true for forwards too.
        if (forward) {
            originalTo = "";
        } else if (folder.equals("Inbox")) {
            originalTo = originalFrom;
        }

        bundle.putString("to", originalTo);
        bundle.putBoolean("reply", true);

        return bundle;
    }

	@Override
	public String[] getAnalyticsParams() {
		return new String[]{mDetailObject.getString("messageId")};
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_messaging_details, menu);

        // Each inflated item is shown or hidden by getMenuItemIsVisible with a null header, so
        // subclasses decide visibility per item id.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
        }

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The compose intent is built for every selection; reply and forward add their bundle plus
        // the current component's id, delete is consumed with no action, and other items go to the
        // superclass.
        Intent intent = ((QPMessagingComponent)qpComponent).getMessageComposeIntentForRecipient(this, null);
        
        switch (item.getItemId()) {
        case R.id.reply:
            Bundle replyBundle = formatReplyBody(false);
            replyBundle.putString("component_id", qpComponent.getComponentId());
            intent.putExtras(replyBundle);
            startActivity(intent);
            return true;
        case R.id.forward:
            Bundle forwardBundle = formatReplyBody(true);
            forwardBundle.putString("component_id", qpComponent.getComponentId());
            intent.putExtras(forwardBundle);
            startActivity(intent);
            return true;
        case R.id.delete:
            //DO NOTHING
            return true;
        default:
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        // Sender and recipient stay null until a subclass assigns them, hence the checks before
        // invalidating.
        if (sender != null) {
            sender.invalidate();
        }
        if (recipient != null) {
            recipient.invalidate();
        }
        super.onDestroy();

    }
	
    /**
     * Notifies the activity that the message has been read
     * 
     * @param message
     *            the Message that was just read
     */
    public abstract void finishedReadingMessage(final Message message);

    /**
     * Notifies the activity that an error has occurred and the message could
     * not be read.
     */
    public abstract void failedReadingMessage();

}
