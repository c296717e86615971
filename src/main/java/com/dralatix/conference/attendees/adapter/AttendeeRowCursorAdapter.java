/*
 * Binds each cursor row to an attendee list item. After the parent's binding, it wraps the row in
 * an Attendee and lets the component set up the message button. It then loads a circular thumbnail
 * with a placeholder and colors the separator when the layout has one. The view fields are
 * reassigned on every bind, so they hold only the most recently bound row's views.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;
import com.squareup.picasso.Transformation;

public class AttendeeRowCursorAdapter extends ParentRowCursorAdapter implements Filterable {

	@SuppressWarnings("unused")
	private static final String TAG = AttendeeRowCursorAdapter.class.getName();

    // Views within the list
    protected ImageView mProfileImageView, mMessageButton;
    protected View mSeparator;
	protected Transformation mCircleTransformation = new CropCircleTransformation();
	protected QPAttendeesComponent qpAttendeesComponent;

	@SuppressWarnings("static-access")
	public AttendeeRowCursorAdapter(Context context, QPAttendeesComponent qpAttendeesComponent, Cursor c, int textViewResourceId, boolean allowItemClick) {
    	super(context, c, textViewResourceId, true, allowItemClick);
		this.qpAttendeesComponent = qpAttendeesComponent;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
    	super.bindContents(view, context, cursor);
        // The Attendee is read from the cursor's current position, which the adapter has already
        // moved to this row.
        Attendee attendee = new Attendee(cursor);
        
        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
        mSeparator = view.findViewById(R.id.viewSeparator);
        
        // The component decides the button's visibility, enabled state and click action for this
        // attendee.
        qpAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, attendee);
        
        // The placeholder shows until the thumbnail loads, and the single shared transformation
        // crops each image to a circle.
        QPic.with(context).loadWithoutMemCache(attendee.getAttendeeThumbnailUrl())
				.placeholder(R.drawable.image_attendee_default)
				.transform(mCircleTransformation)
				.into(mProfileImageView);
        
        // Not every row layout has a separator, so a missing one is skipped.
        if (mSeparator != null) {
			TextUtility.setTextBackgroundColor(mSeparator, QMDefaultStyleSheet.getSeparatorColor(mSeparator.getContext()));
        }
    }
}
