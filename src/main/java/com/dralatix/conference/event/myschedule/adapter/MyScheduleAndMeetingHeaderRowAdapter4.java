/*
 * Binds meeting rows and their sticky date headers in a schedule list, where invitations and
 * invitation responses share one list. Rows are grouped by each meeting's header text, so
 * consecutive meetings with the same text fall under one header. The header also carries a section
 * title on the first row of each group. That first row is found from the externally set
 * visiblePosition, from position 0, or from a change from an invite to a non-invite between
 * adjacent rows. getHeaderViewText and bindHeaderViews apply the same title rules, one joined into
 * a single string and one split over two text views.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingHeaderRowAdapter4 extends QMArrayAdapter{

    
    protected String TAG = MyScheduleAndMeetingHeaderRowAdapter4.class.getName();
    
    private TextView mHeaderTextView = null;
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    
    /**
     * Position treated as the top of a section, set by setVisiblePosition; both header methods
     * compare against it to decide whether a section title appears.
     */
    private int visiblePosition = 0;
	
    public MyScheduleAndMeetingHeaderRowAdapter4(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
    }
        
    

	private String startTime = "";
	private String endTime = "";
    
    @Override
    protected void bindViews(View v, int position) {
        // Items that are not Meeting instances get their text views looked up and styled, but no
        // text is written.
        Object obj = getItem(position);
        mTimeTextView = (TextView)v.findViewById(R.id.rowTextTop);
        mTitleTextView = (TextView)v.findViewById(R.id.rowTextCenter);
        mLocationTextView = (TextView)v.findViewById(R.id.rowTextBottom);
        TextUtility.setTextStylePrimary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mTimeTextView);
        TextUtility.setTextStyleSecondary(mLocationTextView);
        if (Meeting.class.isInstance(obj)) {
            Meeting m = (Meeting) obj;
            // The meeting stores start and end as long values, formatted with formatTime's default
            // pattern.
            startTime = DateTimeExtensions.formatTime(m.getLong("startTime"));
    		endTime = DateTimeExtensions.formatTime(m.getLong("endTime"));
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, m.getString("title"));
            TextUtility.setText(mLocationTextView, m.getString("location"));
        }
    }
    
    @Override
	public long getItemId(int position) {
    	// Falls back to the row position when the item is not a Meeting.
    	long id = position;
    	if (Meeting.class.isInstance(getItem(position)))
    	{
    		Meeting m = (Meeting)getItem(position);
    		// A second Meeting is loaded by its meetingId to read the record id, then invalidated
    		// so the temporary object is released straight after.
    		Meeting meet = new Meeting(m.getString("meetingId"));
    		id = meet.getId();
    		meet.invalidate();
    	}
		return id;
	}
    
    /**
     * Rows with equal header text share one header id, so they group under a single header; for
     * example, two meetings whose header text is the same day give the same hash. Empty or null
     * header text maps to id 0.
     */
    public long getHeaderId(int position){
		Meeting qMeeting = (Meeting) qList.get(position);
		boolean isInvite = qMeeting.getBoolean("isInvite");
	    String headerText = qMeeting.getHeaderText();
	    return TextUtils.isEmpty(headerText) ? 0 : headerText.hashCode();
    }
    
    @Override
    protected String getHeaderViewText(int position) {
    	Meeting qMeeting = (Meeting) qList.get(position);
		boolean isInvite = qMeeting.getBoolean("isInvite");
	    String headerText = qMeeting.getHeaderText();
	    if(TextUtils.isEmpty(headerText)) {
	       return "";
	    } else {
	       // The header text is reformatted with pattern "EEEE MMMM d", giving full weekday, full
	       // month name and day of month.
	       headerText = DateTimeExtensions.formatDateString(headerText, "EEEE MMMM d");
	       	// The section title is shown on the first row of the invitations or responses group
	       	if(isInvite) {
	       		// Position 0 is checked here so that the else branch below never reads index -1.
	       		if(position == visiblePosition || position == 0) {
	       			headerText = "Meeting Invitations \n" + headerText;
	       		}
       		} else {
	       		if(position == visiblePosition || position == 0) {
	       			headerText = "Invitation Responses \n" + headerText;
	       		} else {
	       			// A non-invite row right after an invite row starts the responses section; for
	       			// example, with invites at rows 0 and 1, row 2 gets the "Invitation Responses"
	       			// title.
	       			boolean tempMeetingIsInvite = ((Meeting) qList.get(position-1)).getBoolean("isInvite");
					if(tempMeetingIsInvite) {
						headerText = "Invitation Responses \n" + headerText;
					}
       			}
       		}	   
	       return headerText;
	    }
    }
    
    public void setVisiblePosition(int visiblePosition) {
    	this.visiblePosition = visiblePosition;
    }

    /**
     * Fills a two-line header: the first line holds the section title or stays null, and the
     * second line holds the formatted date.
     */
    protected void bindHeaderViews(View view, int position) {
    	View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
		TextView mHeader1Text = (TextView)view.findViewById(R.id.headerLine1TextView);
		TextView mHeader2Text = (TextView)view.findViewById(R.id.headerLine2TextView);
		mHeaderRowLayout.setVisibility(View.VISIBLE);

		// The title line uses a fixed light gray background, while the date line takes the
		// stylesheet's row header background.
		mHeader1Text.setBackgroundColor(Color.LTGRAY);
		TextUtility.setTextStyle(mHeader1Text, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		mHeader2Text.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		TextUtility.setTextStyle(mHeader2Text, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		
		Meeting qMeeting = (Meeting) qList.get(position);
		boolean isInvite = qMeeting.getBoolean("isInvite");
		String header1Text = null;
		// Unlike getHeaderViewText, the date is formatted here without first checking for empty
		// header text.
		String header2Text = DateTimeExtensions.formatDateString(qMeeting.getHeaderText(), "EEEE MMMM d");
		// Same section title rules as getHeaderViewText, so the two header paths agree on which
		// rows show a title.
		if(isInvite) {
			if(position == visiblePosition || position == 0) {
				header1Text = "Meeting Invitations";
			}
		} else {
			if(position == visiblePosition || position == 0) {
				header1Text = "Invitation Responses";
			} else {
				boolean tempMeetingIsInvite = ((Meeting) qList.get(position-1)).getBoolean("isInvite");
				if(tempMeetingIsInvite) {
					header1Text = "Invitation Responses";
				}
			}
		}
		
		TextUtility.setText(mHeader1Text, header1Text);
		TextUtility.setText(mHeader2Text, header2Text);
    }
    
    /**
     * Two-line header layout that holds the headerLine1TextView and headerLine2TextView views used
     * by bindHeaderViews.
     */
    protected int getHeaderViewLayoutResource() {
    	return R.layout.list_view_header_two_lines;
    }

}
