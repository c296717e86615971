/*
 * Shows an attendee's details as a full activity: it sets the attendee_details layout, then runs
 * the parent's setup, binding and styling steps in that order.
 */
package com.dralatix.conference.attendees.view.details;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

@Deprecated
public class AttendeeDetailsActivity extends ParentDetailsActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details);
		
		setupActivity();
		bindContents();
		styleViews();
	}
	
}
