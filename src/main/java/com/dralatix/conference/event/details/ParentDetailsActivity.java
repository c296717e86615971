/*
 * Shows one event's title, date, start–end time, location and HTML description, and lets the user
 * add the event to or remove it from their schedule after a yes/no confirmation. onCreate builds
 * the Event from the intent's "ID" extra. setupActivity looks up the views, and bindContents fills
 * them from that Event and then calls styleViews. Each confirmation's yes branch creates or
 * inactivates a MySchedule record keyed by the event and the current attendee id. Analytics
 * receive the event's "eventId".
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity {

    protected TextView mEmptyTextView;

    protected TextView mTitleTextView;
    
    protected TextView mTimeLabelTextView;
    protected TextView mTimeTextView;
    
    protected TextView mDateLabelTextView;
    protected TextView mDateTextView;

    
    protected TextView mLocationLabelTextView;
    protected TextView mLocationTextView;
    
    protected WebView mDescriptionWebView;
    
    protected MySchedule mMySchedule;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must return a bundle here; if the "ID" key is absent, getLong falls back to
        // 0 and the Event is built with id 0.
        long event_id = getIntent().getExtras().getLong("ID");
        // Every later read (binding, schedule changes, analytics) goes through this object, so it
        // must be set before those run.
        mDetailObject = new Event(event_id);
    }


    @Override
    protected void setupActivity() {
        super.setupActivity();
        mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);
        
        
        mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
        mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
        
        mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
        mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
        
        mDescriptionWebView = (WebView) findViewById(R.id.eventDetailsWebView);
        
        mEmptyTextView = (TextView) findViewById(R.id.empty);

        
        mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
        mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);
    }

    

    @Override
    protected void bindContents() {
        // In the usual date pattern letters this gives full weekday and month names and an
        // unpadded day, for example "Tuesday March 4".
        TextUtility.setText(mDateTextView, DateTimeExtensions.formatDateString(mDetailObject.getString(Event.EventDate), "EEEE MMMM d"));
        // The description is rendered as HTML decoded as UTF-8; the same string serves as both the
        // base URL for relative links and the history URL.
        mDescriptionWebView.loadDataWithBaseURL("www.fake.com", mDetailObject.getString("description"), "text/html", "utf-8", "www.fake.com");
        TextUtility.setText(mLocationTextView, mDetailObject.getString("location"));
        TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
        // Start and end are formatted separately and joined with " - ", so one missing value still
        // leaves the separator in the text.
        TextUtility.setText(mTimeTextView, DateTimeExtensions.formatTime(mDetailObject.getString("startTime")) + " - " + DateTimeExtensions.formatTime(mDetailObject.getString("endTime")));
        // Styling runs after the text is set, so the colours apply to the filled views on every
        // bind.
        styleViews();
    }
    
    @Override
    protected void styleViews() {
        // Only the title takes the primary colour; every label and value below it uses the
        // secondary colour.
        TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
        if (mDescriptionWebView != null) {
            // Alpha zero makes the web view transparent, so the screen background shows behind the
            // description.
            mDescriptionWebView.setBackgroundColor(0x00000000);
        }
        TextUtility.setTextColor(mLocationLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSecondaryColor());
    }
    
    /**
     * Left empty, so the details are bound only through bindContents and refresh reloads nothing.
     */
    @Override
    public void refresh() {
    }
    
    /**
     * The yes branch writes the record first and only then swaps the bar button; the no branch
     * dismisses without touching data.
     */
    protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentDetailsActivity.this);
            builder.setMessage(
                    L.getString(ParentDetailsActivity.this, L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage))
                    .setCancelable(false)
                    .setTitle(
                            TextUtility.getTextFromResource(ParentDetailsActivity.this, R.string.event_AddToMySchedule))
                    .setPositiveButton(L.getString(ParentDetailsActivity.this, L.ALERT_YES, R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    addToMySchedule();
                                    setRightBarButtonToRemoveFromMySchedule();
                                }
                            })
                    .setNegativeButton(L.getString(ParentDetailsActivity.this, L.ALERT_NO, R.string.No),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        
    };
    /**
     * Mirrors the add listener: yes inactivates the record and then switches the bar button back
     * to the add state.
     */
    protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentDetailsActivity.this);
            builder.setMessage(
                    TextUtility.getTextFromResource(ParentDetailsActivity.this, R.string.MySchedule_RemoveFromMyScheduleMessage))
                    .setCancelable(false)
                    .setTitle(
                    		TextUtility.getTextFromResource(ParentDetailsActivity.this, R.string.event_removeFromMySchedule))
                    .setPositiveButton(L.getString(ParentDetailsActivity.this, L.ALERT_YES,R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    removeFromMySchedule();
                                    setRightBarButtonToAddToMySchedule();
                                }
                            })
                    .setNegativeButton(L.getString(ParentDetailsActivity.this,L.LABEL_NO,R.string.No),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        
    };
    
    private void setRightBarButtonToAddToMySchedule() {
    }
    private void setRightBarButtonToRemoveFromMySchedule() {
    }
    
    private void removeFromMySchedule(){
        try {
            // The record is looked up by the event's "eventId" and the current attendee id, so
            // each attendee's entry for an event is addressed separately.
            MySchedule ms = new MySchedule(mDetailObject.getString("eventId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
            // inactivate is used rather than a delete; any exception is caught below.
            ms.inactivate();
        }catch (Exception e) {
            ActivityUtility.showDebugMessage(this, e.getMessage(), 0);
            QL.with(this).e(e.getMessage());
        }
        
    }
    
    private void addToMySchedule(){
        try {
            // Builds a new record from the whole Event plus the attendee id and persists it with
            // save; errors are handled the same way as in removal.
            MySchedule ms = new MySchedule().create((Event) mDetailObject, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
            ms.save();
        }catch (Exception e) {
            ActivityUtility.showDebugMessage(this, e.getMessage(), 0);
            QL.with(this).e(e.getMessage());
        }
    }
    
    @Override
    public String[] getAnalyticsParams() {
        // A single-element array that carries only the event's "eventId".
        String[] params = new String[] { mDetailObject.getString("eventId") };
        return params;
    }
}
