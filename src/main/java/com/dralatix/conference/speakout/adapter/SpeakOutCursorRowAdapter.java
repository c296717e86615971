/*
 * Binds one speak-out row per cursor position: poster name, a short sent date and the post text,
 * with the profile image always hidden. Attendee records are cached by attendee id, so rows from
 * the same poster share one loaded record. styleContents sizes and colours the three text views,
 * and tearDown invalidates every cached attendee.
 */
package com.dralatix.conference.speakout.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpeakOutCursorRowAdapter extends QMCursorAdapter {

	/**
	 * These view fields are reassigned on every bind, so styleContents styles whichever row was
	 * bound last.
	 */
	private TextView left;
	private TextView right;
	private TextView content;
	private ImageView profileImageView;
	/**
	 * Keyed by attendee id; for example, ten posts by two attendees load only two Attendee
	 * records.
	 */
	private Map<String,Attendee> mapOfAttendees = new HashMap<String, Attendee>();

	public SpeakOutCursorRowAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		super(context, c, layout, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {

		left = (TextView) view.findViewById(R.id.lefttext);
		right = (TextView) view.findViewById(R.id.righttext);
		content = (TextView) view.findViewById(R.id.bottomtext);
		profileImageView = (ImageView) view.findViewById(R.id.userImageView);
		// The image is hidden for every row, so the row layout's image slot is never shown.
		profileImageView.setVisibility(View.GONE);

		SpeakOut qSpeakout = new SpeakOut(cursor);
		
		String attendeeId = qSpeakout.getString("attendeeId");
		Attendee qAttendee = mapOfAttendees.get(attendeeId);
		if(qAttendee==null){
			//not found add it
			qAttendee = new Attendee(attendeeId);
			mapOfAttendees.put(attendeeId, qAttendee);
		}
        // TextUtils.equals treats null safely, so an unset publish value leaves the name blank
        // just as "0" does.
        if(TextUtils.equals(qAttendee.getString("publish"),"1")){
        	TextUtility.setText(left, qAttendee.getFullName());
        } else {       	
        	TextUtility.setText(left, "");
        }

		// sentTime is shown as a delay from now, with "MMM d" as the date pattern for the
		// formatter.
		String delayTime = DateTimeExtensions.showDelayedTimeFromDateTime(qSpeakout.getLong("sentTime"), "MMM d");
		TextUtility.setText(right, delayTime);

		TextUtility.setText(content, qSpeakout.getString("content"));

	}

	@Override
	protected void styleContents() {
		// Name and date use secondary colour at 2 points under the default size; the post text
		// keeps the default size and primary colour.
		TextUtility.setTextStyle(left, QMDefaultStyleSheet.getDefaultTextSize()-2f, QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(right, QMDefaultStyleSheet.getDefaultTextSize()-2f, QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(content, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), 0);
	}

	
	/**
	 * Each cached attendee is invalidated, but the map keeps its entries.
	 */
	public void tearDown(){
		if(mapOfAttendees!=null){
			Collection<Attendee> attendees = mapOfAttendees.values();
			for(Attendee qa : attendees){
				qa.invalidate();
			}
		}
	}
	
}
