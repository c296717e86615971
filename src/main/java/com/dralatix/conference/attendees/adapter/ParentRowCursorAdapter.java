/*
 * Renders attendee cursor rows as name, title and company lines and groups them under headers
 * keyed by the upper-cased first letter of the last name. bindContents fills each field only when
 * the attendee component configuration marks it visible, and writes an empty string when it does
 * not. Filtering runs in runQueryOnBackgroundThread, which uses an installed filter query provider
 * if there is one and otherwise picks an Attendee query by the search type, set to 0 (name) in the
 * constructor. The three TextView fields are reassigned on every bind, and styleContents styles
 * whichever views they hold at that time.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.componentUtility.AttendeeComponentUtility;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class ParentRowCursorAdapter extends QMCursorAdapter {
	
	public ParentRowCursorAdapter(Context context, Cursor c, int rowResourceId, boolean autoRequery, boolean allowItemClick) {
		super(context, c, rowResourceId, autoRequery, allowItemClick);
        // Search type 0 makes background filtering match on name until a caller changes it.
        setSearchType(0);
	}
	
	/**
	 * These point at the views of the most recently bound row, because bindContents looks them up
	 * again for each row.
	 */
	protected TextView mNameTextView, mTitleTextView, mCompanyTextView;
	
	@Override
	protected void styleContents() {
		// The name gets the light sans-serif face in the primary color at the title size, the
		// title gets regular sans-serif, and the company gets light sans-serif, both at the
		// secondary size and color.
		TextUtility.setTextStyle(
				mNameTextView, 
				QMDefaultStyleSheet.getAttendeeTitleTextSize(), 
				QMDefaultStyleSheet.getPrimaryColor(),
				QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(
				mTitleTextView, 
				QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), 
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getSansSerifTypeface());
		TextUtility.setTextStyle(
				mCompanyTextView, 
				QMDefaultStyleSheet.getAttendeeSecondaryTextSize(), 
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Attendee attendee = new Attendee(cursor);

		mNameTextView = (TextView)view.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView)view.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView)view.findViewById(R.id.attendeeRowCompany);
		
		
		// Setup the Name textview with the first name plain and the last name bolded.
		// These fields could be blank if not wanted at att comp level
		
		String nameText = attendee.getFullName();
		// This stays empty when the first name is hidden, so the bold span below starts at 0 and
		// bolds the whole full name.
		String attendeeNameFirst = "";
		
		if(AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName))
		{
			attendeeNameFirst = attendee.getString("firstName")+" ";
		}
		// With the last name hidden, only the first name and its trailing space are shown;
		// otherwise the spannable below replaces this text.
		TextUtility.setText(mNameTextView, attendeeNameFirst);
		
		if(AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName))
		{
			SpannableString namePartSpannable = new SpannableString(attendee.getFullName());
			// The bold span covers everything after the first name and its space, e.g. first "Ann"
			// and full name "Ann Lee" give 4..7, bolding "Lee".
			namePartSpannable.setSpan(new StyleSpan(Typeface.BOLD), attendeeNameFirst.length(), nameText.length(), 0);
			TextUtility.setText(mNameTextView, namePartSpannable);
		}
		
		// The empty default is still written to the view, so a reused row view never keeps text
		// from an earlier attendee.
		String title = "";
		if(AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title))
		{
			title = attendee.getString("title");
		}
		TextUtility.setText(mTitleTextView, title);
		
		String company = "";
		if(AttendeeComponentUtility.isComponentFieldVisible(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company))
		{
			company = attendee.getString("company");
		}
		TextUtility.setText(mCompanyTextView, company);
	}

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        // An installed provider takes precedence, and on that path no count message is sent.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Type 2 and unknown values fall through to the name filter, and type 3 filters by
            // state.
            switch (getSearchType()) {
                case 0:
                    cursor = Attendee.getAttendeesListFilterByName(constraint.toString());
                    break;
                case 1:
                    cursor = Attendee.getAttendeesListFilterByCompany(constraint.toString());
                    break;
                case 3:
                    cursor = Attendee.getAttendeesListFilterByState(constraint.toString());
                    break;
                default:
                    cursor = Attendee.getAttendeesListFilterByName(constraint.toString());
            }
            // The match count is reported only for the built-in queries.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }

    @Override
	public long getHeaderId(int position) {
		// Every last name starting with the same letter shares one id, e.g. "lee" gives
		// "L".hashCode() = 76, and an empty or null last name maps to 0.
		String lastName = new Attendee(getCursor(), position).getString("lastName");
		if(TextUtils.isEmpty(lastName)){
			return 0;
		}
		return lastName.substring(0, 1).toUpperCase().hashCode(); 
	}
	@Override
	protected String getHeaderViewText(int position) {
		// This mirrors getHeaderId so that header text and header id always agree, and an empty
		// last name gives an empty header.
		String lastName = new Attendee(getCursor(), position).getString("lastName");
		if(TextUtils.isEmpty(lastName)){
			return "";
		}
		return lastName.substring(0, 1).toUpperCase();
	}	
}
