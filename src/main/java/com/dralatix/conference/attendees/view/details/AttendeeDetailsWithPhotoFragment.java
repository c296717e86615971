/*
 * Attendee details fragment that uses a layout with a photo. After the parent fills its fields, it
 * loads the attendee's medium image into that photo view.
 */
package com.dralatix.conference.attendees.view.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.maritz.ford2014.R;

/**
 * The attendee details with the attendee's photo above them.
 */
public class AttendeeDetailsWithPhotoFragment extends AttendeeDetailsFragment {

	private ImageView mPhotoImageView;

	/**
	 * The record's object id travels in the arguments under "activeRecordObjectID", so it is still
	 * there when the fragment is recreated.
	 */
	public static AttendeeDetailsWithPhotoFragment newInstance(String activeRecordObjectID) {
		AttendeeDetailsWithPhotoFragment frag = new AttendeeDetailsWithPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", activeRecordObjectID);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.attendee_details_with_photo_fragment;
	}

	@Override
	protected void setupFragment(View view) {
		mPhotoImageView = (ImageView) view.findViewById(R.id.attendeeDetailsPhoto);
		super.setupFragment(view);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// AQuery caches the image in memory and on file, and shows image_attendee_default when the
		// image cannot load.
		new AQuery(mContext).id(mPhotoImageView).image(mDetailObject.getString("mediumImageUrl"), true, true, 0, R.drawable.image_attendee_default, null, -1);
	}
}
