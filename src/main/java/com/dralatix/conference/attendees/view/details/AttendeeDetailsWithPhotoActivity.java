/*
 * Shows attendee details with a photo as a full activity. After the parent's setup and binding, it
 * loads the record's "mediumImageUrl" into the photo view through AQuery.
 */
package com.dralatix.conference.attendees.view.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.maritz.ford2014.R;

@Deprecated
public class AttendeeDetailsWithPhotoActivity extends ParentDetailsActivity{

	private AQuery aq;
	private ImageView mAttendeeImageView;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details_with_photo);
		
		setupActivity();
		bindContents();
		styleViews();
		
	}
	
	@Override
	protected void setupActivity() {
		
		super.setupActivity();
		
		// Created here, so setupActivity must run before bindContents uses it.
		aq = new AQuery(this);
		
		mAttendeeImageView = (ImageView)findViewById(R.id.attendeeDetailsPhoto);
	}
	
	@Override
	protected void bindContents() {
	
		super.bindContents();
		
		// Loads the image with memory and file caching and target width 0, falling back to the
		// default attendee drawable.
		aq.id(mAttendeeImageView).image(mDetailObject.getString("mediumImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, -1);
	}
	
	@Override
	protected void styleViews() {
		
		super.styleViews();
	}
	
}
