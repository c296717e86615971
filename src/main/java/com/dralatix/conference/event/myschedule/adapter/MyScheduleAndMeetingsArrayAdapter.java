/*
 * Binds "my schedule" entries into a list grouped under date headers. Each MySchedule entry points
 * at either an Event or a Meeting through its objectType and objectId fields. bindViews and
 * getItemId load that referenced record on demand, read from it and invalidate it at once. Header
 * ids and header text both come from the entry's header text.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingsArrayAdapter extends QMArrayAdapter{
    
    protected String TAG = MyScheduleAndMeetingsArrayAdapter.class.getName();
    
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
	
    public MyScheduleAndMeetingsArrayAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
    }
        
    

	private String startTime = "";
	private String endTime = "";
    
    @Override
    protected void bindViews(View v, int position) {
        Object obj = getItem(position);
        mTimeTextView = (TextView)v.findViewById(R.id.rowTextTop);
        mTitleTextView = (TextView)v.findViewById(R.id.rowTextCenter);
        mLocationTextView = (TextView)v.findViewById(R.id.rowTextBottom);
        TextUtility.setTextStylePrimary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mTimeTextView);
        TextUtility.setTextStyleSecondary(mLocationTextView);
        // Every item is cast to MySchedule without a type check, unlike getItemId.
        MySchedule mySchedule = (MySchedule) obj;
        // The objectType is compared with table object names to pick the record type; an entry
        // matching neither table leaves the three views with whatever text they held before.
        if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
        	Event event = new Event(mySchedule.getString("objectId"));
        	// Event times are read as strings, while meeting times below are longs formatted with
        	// an explicit "h:mm a" pattern such as "9:05 AM".
        	startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
    		endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, event.getString("title"));
            // Location for events comes from a helper that includes the venue, not the raw
            // location field.
            TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
            event.invalidate();
        } else if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
        	Meeting meeting = new Meeting(mySchedule.getString("objectId"));
        	startTime = DateTimeExtensions.formatTime(meeting.getLong("startTime"), "h:mm a");
    		endTime = DateTimeExtensions.formatTime(meeting.getLong("endTime"), "h:mm a");
    		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
    		TextUtility.setText(mTitleTextView, meeting.getString("title"));
    		TextUtility.setText(mLocationTextView, meeting.getString("location"));
    		meeting.invalidate();
        }
    }
    
    @Override
	public long getItemId(int position) {
    	// Position is the id when the item is not a MySchedule.
    	long l = position;
    	if (MySchedule.class.isInstance(getItem(position)))
    	{
    		MySchedule s = (MySchedule) getItem(position);
    		if (s.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
    			Meeting m = new Meeting(s.getString("objectId"));
    			l = m.getLong("_id");
    			m.invalidate();
    		} else {
    			Event event = new Event(s.getString("objectId"));
    			l = event.getLong("_id");
    			event.invalidate();
    		}
    	}
		return l;
	}
    
    public long getHeaderId(int position){
		MySchedule qMySchedule = (MySchedule) qList.get(position);
	    String date = qMySchedule.getHeaderText();
	    // Entries with the same header text share a header; empty text gives 0.
	    return TextUtils.isEmpty(date) ? 0 : date.hashCode();
    }
    
    protected String getHeaderViewText(int position)
    {
    	MySchedule qMySchedule = (MySchedule) qList.get(position);
        String date = qMySchedule.getHeaderText();
        // Empty header text yields an empty header; otherwise the date string is reformatted as
        // full weekday, month name and day.
        return TextUtils.isEmpty(date) ? "" : DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
    }

}
