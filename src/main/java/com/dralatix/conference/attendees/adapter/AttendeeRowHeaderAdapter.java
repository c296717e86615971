/*
 * An array-backed attendee list with section headers grouped by last-name initial. bindViews fills
 * a row with the message button, a circular thumbnail from "smallImageUrl", the separator color,
 * the name with its last-name part in bold, the title and the company. Each text field is shown
 * only if AttendeeComponentUtility marks it visible, and styleContents then applies sizes, colors
 * and typefaces. getHeaderId and getHeaderViewText both use the uppercased first letter of the
 * last name, so rows that share an initial share a header.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.componentUtility.AttendeeComponentUtility;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class AttendeeRowHeaderAdapter extends QMHeaderRowArrayAdapter {
    protected TextView mNameTextView, mTitleTextView, mCompanyTextView;

    protected ImageView mProfileImageView, mMessageButton;
    protected View mSeparator;

	protected Transformation mCircleCroptransformation = new CropCircleTransformation();

	private QPAttendeesComponent qpAttendeesComponent;
	
	@SuppressWarnings("static-access")
	public AttendeeRowHeaderAdapter(Context context, QPAttendeesComponent qpAttendeesComponent, int textViewResourceId, int textHeaderViewResourceId,
			ArrayList<Attendee> qList, boolean showSectionHeaders, Class classDao, ListView listView) {
		super(context, textViewResourceId, textHeaderViewResourceId, qList, showSectionHeaders, classDao, listView);
		this.qpAttendeesComponent = qpAttendeesComponent;
	}

    @Override
    protected void bindViews(View view, int position){
    	// qList is the list handed to the parent constructor, and position indexes it directly.
    	Attendee attendee = (Attendee) qList.get(position);
        mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);
        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
        mSeparator = view.findViewById(R.id.viewSeparator);
        
        qpAttendeesComponent.setMessageAttendeeButtonOnClickListener(getContext(), mMessageButton, attendee);
        
        QPic.with(getContext()).loadWithoutMemCache(attendee.getString("smallImageUrl"))
				.placeholder(R.drawable.image_attendee_default)
				.transform(mCircleCroptransformation)
				.into(mProfileImageView);
		
        if (mSeparator != null) {
			TextUtility.setTextBackgroundColor(mSeparator, QMDefaultStyleSheet.getSeparatorColor(mSeparator.getContext()));
        }
		String fullNameString = attendee.getFullName();
        
		// setText ends with a space when the first name is shown, and its length then marks where
		// the bold span starts.
		String setText="";
		if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName)) {
			setText = attendee.getString("firstName")+" ";
		}
		// If the last name is hidden, this is the final name text: the first name plus a space, or
		// empty when both are hidden.
		TextUtility.setText(mNameTextView, setText);
		
		if(AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName)){
			SpannableString fullNameSpannableString = new SpannableString(attendee.getFullName());
			// The bold span runs from the end of the first-name prefix to the end of the full
			// name. For example, if getFullName returns "Ann Lee" and the first name is visible,
			// setText is "Ann " (length 4), so characters 4 to 7, "Lee", are bold. If the first
			// name is hidden, the span starts at 0 and the whole name is bold.
			fullNameSpannableString.setSpan(new StyleSpan(Typeface.BOLD), setText.length(), fullNameString.length(), 0);
			TextUtility.setText(mNameTextView, fullNameSpannableString);
		}
        
		if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title)) {
			setText = attendee.getString("title");
		}
		else {
			// Hidden fields are set to an empty string rather than skipped, so a recycled row does
			// not keep another attendee's title.
			setText = "";
        }
        TextUtility.setText(mTitleTextView, setText);

		if (AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company)) {
			setText = attendee.getString("company");
		}
		else {
			setText = "";
        }
        TextUtility.setText(mCompanyTextView, setText);

        // Styling is reapplied on every bind because the view fields now point at this row's
        // views.
        styleContents();
    }

    protected void styleContents() {
        TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getAttendeeTitleTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getSansSerifLightTypeface());
    }

	
	@Override
	public long getHeaderId(int position) {
		Attendee attendee = (Attendee)qList.get(position);	
		String lastName = attendee.getString("lastName");
		// A missing or empty last name gets header id 0, grouping all such attendees together.
		if(TextUtils.isEmpty(lastName)){
			return 0;
		}
		// The hash of a one-character string is its character code. For example, "lee" gives "L",
		// which gives 76, so every last name starting with l or L shares id 76.
		return lastName.substring(0, 1).toUpperCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		Attendee attendee = (Attendee)qList.get(position);
		String lastName = attendee.getString("lastName");
		// Attendees without a last name get a blank header text, matching their id of 0 above.
		if(TextUtils.isEmpty(lastName)){
			return "";
		}
		return lastName.substring(0, 1).toUpperCase();
	}
	
	
}
