/*
 * Shows one message: by the time onCreate runs its own code, the parent has loaded the Message and
 * folder from the launch intent, and bindContents fills the sender, recipient, subject, date and
 * HTML body views. It then wires a tappable attendee panel that opens the other party's attendee
 * details. The folder ("Inbox" or "Sent") decides which names fill the From and To rows, which
 * attendee the panel points to, and which of reply and forward appear in the menu. The reading
 * callbacks replace the body and close the progress dialog on the UI thread, and onResume reloads
 * the message and both attendees from the intent's ID.
 */
package com.dralatix.conference.messaging.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.net.URL;

public class MessageDetailsActivity extends ParentDetailsActivity {

    private WebView bodyWebView;
    private TextView fromTextView;
    private TextView subjectTextView;
    private ProgressDialog progressDialog = null;
    /**
     * Dialog ids handed to onCreateDialog and dismissDialog; they must differ from each other and
     * from any id the superclass's onCreateDialog handles.
     */
    private static final int DIALOG_PROGRESS = 1212;
    private static final int DIALOG_WEBSERVICE_ALERT = 1213;
    private LinearLayout fromAttendeeView;
    private ImageView fromAttendeeImageView;
    private ImageView attendeeInfoIndicator;
    private TextView messageDetailsToLabel;
    private TextView toTextView;
    private View toLayout;

    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate loads mDetailObject and folder from the intent extras, so both are
        // ready before bindContents runs below.
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.message_details);
        setupActivity();

        // set views
        bodyWebView = (WebView) findViewById(R.id.messageDetailsBodyWebView);
        fromTextView = (TextView) findViewById(R.id.messageDetailsFrom);
        toTextView = (TextView) findViewById(R.id.messageDetailsTo);
        toLayout = findViewById(R.id.messageDetailsToLayout);

        subjectTextView = (TextView) findViewById(R.id.messageDetailsSubject);
        dateTextView = (TextView) findViewById(R.id.messageDetailsDate);
        fromAttendeeView = (LinearLayout) findViewById(R.id.fromAttendeeView);
        fromAttendeeImageView = (ImageView) findViewById(R.id.fromAttendeeImageView);
        attendeeInfoIndicator = (ImageView) findViewById(R.id.attendeeInfoIndicator);
        messageDetailsToLabel = (TextView) findViewById(R.id.messageDetailsToLabel);

        // Must come after every findViewById above, because it writes into those views.
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        aq = new AQuery(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the message and both attendees from the "ID" extra, invalidating
        // the previous message first; bindContents is not rerun here, so the views keep what
        // onCreate bound.
        long id = getIntent().getExtras().getLong("ID");
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
        mDetailObject = new Message(id);
        sender = new Attendee(mDetailObject.getString("senderId"));
        recipient = new Attendee(mDetailObject.getString("recipientId"));
    }

    /**
     * Determines if various menu items are available or not.
     * 
     * @param menuId
     *            the menu resource id
     * @param header
     *            the QM header
     * @return a flag indicating if a menu item is available.
     */
    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        // Forward turns visible only for a message in the Sent folder whose senderId is not
        // "Admin"; reply only for an Inbox message from a non-Admin sender whose allowMessage flag
        // is true. Every other id is decided by the superclass.
        boolean isVisible = false;

        switch (menuId) {

        case R.id.forward:
            if (!mDetailObject.getString("senderId").equals("Admin")) {
                if (folder.equals("Sent")) {
                    isVisible = true;
                
                } else if (folder.equals("Inbox")) {
                    if (sender.getBoolean("allowMessage")) {
                    }
                }
            }
            break;

        case R.id.reply:
            if (!mDetailObject.getString("senderId").equals("Admin")) {
                if (folder.equals("Sent")) {

                } else if (folder.equals("Inbox")) {
                    if (sender.getBoolean("allowMessage")) {
                        isVisible = true;
                    }
                }
            }
            break;

        default:
            isVisible = super.getMenuItemIsVisible(menuId, header);
            break;
        }

        return isVisible;
    }

    /**
     * True only when mediumImageUrl parses as a URL and converts to a URI; a null value, a string
     * without a protocol such as "img/a.png", or any other exception gives false.
     */
    private boolean hasImage(Attendee sender) {
        boolean hasImage = false;
        String url = sender.getString("mediumImageUrl");
        try {
            URL u = new URL(url);
            u.toURI();
            hasImage = true;
        } catch (Exception ex) {
            hasImage = false;
        }
        return hasImage;
    }

    @Override
    protected void bindContents() {
        sender = new Attendee(mDetailObject.getString("senderId"));
        recipient = new Attendee(mDetailObject.getString("recipientId"));
        
        // A recipient with a blank full name only fills To from recipientName; an Admin message
        // uses the stored senderName and recipientName; a Sent message puts the sender's full name
        // in the To value and recipientName in the From value, and relabels the To label with the
        // From text; anything else shows the recipient's full name as To and senderName as From.
        if(recipient.getFullName().trim().isEmpty()){
            TextUtility.setText(toTextView, mDetailObject.getString("recipientName"));           
        }else if ("Admin".equals(mDetailObject.getString("senderId"))) {
            TextUtility.setText(fromTextView, mDetailObject.getString("senderName"));
            TextUtility.setText(toTextView, mDetailObject.getString("recipientName"));
        } else if (folder.equals("Sent")) {
            TextUtility.setText(toTextView, (String)sender.getFullName());
            TextUtility.setText(fromTextView, mDetailObject.getString("recipientName"));
            TextUtility.setText(messageDetailsToLabel, L.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.messageFromLabel)));

        } else {
            TextUtility.setText(toTextView, recipient.getFullName());
            TextUtility.setText(fromTextView, mDetailObject.getString("senderName"));
            TextUtility.setText(messageDetailsToLabel, L.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.messageToLabel)));
        }

        // Runs after the branches above, so an Admin sender always reads "Admin" in the From
        // value, including when the blank-recipient branch was taken.
        if ("Admin".equals(mDetailObject.getString("senderId"))) {
            TextUtility.setText(fromTextView, "Admin");
        }

        subjectTextView.setText(mDetailObject.getString("subject"));

        try {
            // The pattern yields weekday, month, day, year and 12-hour time with AM/PM; a
            // NumberFormatException while reading or formatting sentTime shows a debug message and
            // the date view is not set.
            String receivedTime = DateTimeExtensions.formatTime(mDetailObject.getLong("sentTime"), "EEE, MMM d, yyyy, h:mm a");

            dateTextView.setText(receivedTime);
        } catch (NumberFormatException e) {
            ActivityUtility.showDebugMessage(this, e.getMessage());
        }

        String body = mDetailObject.getString("body");

        if (!TextUtils.isEmpty(body)) {
            // The body is loaded as HTML, where raw newlines collapse into spaces, so "Hi\nThanks"
            // becomes "Hi<br/>Thanks" to keep the break; an empty or null body leaves the web view
            // unloaded.
            body = body.replaceAll("\n", "<br/>");
            bodyWebView.loadDataWithBaseURL("www.fake.com", body, "text/html", "utf-8", "www.fake.com");
        }

        // Only an Inbox message with an existing sender, or a Sent message with an existing
        // recipient, gets the info indicator and a clickable panel opening that attendee's
        // details.
        if (sender.exists() == true && folder.equals("Inbox")) {
            attendeeInfoIndicator.setVisibility(View.VISIBLE);

            fromAttendeeView.setClickable(true);
            fromAttendeeView.setVisibility(View.VISIBLE);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Looks up the attendees component by name from the event configuration, asks
                    // it for a detail intent and passes the sender's id under "ID", the same extra
                    // key this screen reads.
                    QPComponent qpAttendeeComponent = (QPComponent) MessageDetailsActivity.this.qpSnapEvent
                            .getQPComponentsByName().get(QPAttendeesComponent.getComponentName());

                    Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);

                    QL.with(this).i("Message sender is: " + sender.getId());
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", sender.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            // Without a usable URL the default attendee picture is set directly; otherwise AQuery
            // fetches the image with memory and file caching, fades it in and is given the default
            // messaging image as its fallback.
            if (hasImage(sender) == false) {
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
            } else {

                ((AQuery) aq.id(fromAttendeeImageView)).image(sender.getString("mediumImageUrl"), true, true, 0, R.drawable.image_messaging_default, null, AQuery.FADE_IN);
            }

        } else if (recipient.exists() == true && folder.equals("Sent")) {
            attendeeInfoIndicator.setVisibility(View.VISIBLE);

            fromAttendeeView.setClickable(true);
            fromAttendeeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    QPComponent qpAttendeeComponent = (QPComponent) MessageDetailsActivity.this.qpSnapEvent
                            .getQPComponentsByName().get(QPAttendeesComponent.getComponentName());

                    Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);

                    // Same flow as the Inbox listener, but it opens the recipient's attendee
                    // details.
                    QL.with(this).i("Message recipient is: " + recipient.getId());
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", recipient.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            if (hasImage(recipient) == false) {
                fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
            } else {
                ((AQuery) aq.id(fromAttendeeImageView)).image(recipient.getString("mediumImageUrl"), true, true, 0, R.drawable.image_messaging_default, null, AQuery.FADE_IN);
            }
        } else {
            // Also reached for any folder value other than "Inbox" or "Sent", whatever the
            // attendees.
            attendeeInfoIndicator.setVisibility(View.GONE);
            fromAttendeeView.setClickable(false);
        }

    }

    /**
     * Apply visual styles if defined.
     */
    @Override
    protected void styleViews() {

    }

    @Override
    public void failedReadingMessage() {
        // dismissDialog must run on the UI thread, so the work is posted there; dismissing a
        // dialog that was never shown throws, which is caught and logged at debug level.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    QL.with(this).d((e.getMessage() + " - Dialog_progress was never shown"), e);
                }
            }
        });

    }

    @Override
    public void finishedReadingMessage(final Message newMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the body with the freshly read message's text and then closes the
                // progress dialog; runOnUiThread lets this callback be called from any thread.
                bodyWebView.loadDataWithBaseURL("app:html", newMessage.getString("body"), "text/html", "utf-8", "www.fake.com");
                try {
                    dismissDialog(DIALOG_PROGRESS);
                } catch (Exception e) {
                    QL.with(this).d((e.getMessage() + " - Dialog_progress was never shown"), e);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS:
            // ProgressDialog.show creates and shows an indeterminate dialog with no title; it is
            // also kept in progressDialog.
            progressDialog = ProgressDialog.show(this, null, "Downloading message...", true);
            dialog = progressDialog;
            break;
        case DIALOG_WEBSERVICE_ALERT:
            // A non-cancelable alert, so only its OK button closes it; the button's listener does
            // nothing beyond the default dismissal.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Web Service failed  - ").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
	public void refresh() {
		
	}
    	
}
