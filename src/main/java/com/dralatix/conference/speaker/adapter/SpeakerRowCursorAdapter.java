/*
 * Binds speaker rows from a cursor and filters them on a background thread. Each bind builds a
 * Speaker at the cursor's position, fills the name, writes a title line joined from title and
 * company, and loads the small photo with a default placeholder. styleContents styles whichever
 * views the fields point at. Filtering goes through a FilterQueryProvider when one is set;
 * otherwise it searches speakers by name and company and reports the row count through
 * sendMessageHandle.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;

/**
 * Speaker rows: photo, name, and title with company. A filter looks speakers up by name or
 * company.
 */
public class SpeakerRowCursorAdapter extends QMCursorAdapter {

	/**
	 * These view fields are overwritten on every bind, so they always point at the views of the
	 * row bound most recently.
	 */
	protected ImageView mImageView;
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected ListView mListView;

	public SpeakerRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
		super(context, c, layout, false, true);
		mListView = listView;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Speaker speaker = new Speaker(cursor, cursor.getPosition());
		mImageView = (ImageView) view.findViewById(R.id.speakerRowImage);
		mNameTextView = (TextView) view.findViewById(R.id.speakerRowName);
		mTitleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);

		TextUtility.setText(mNameTextView, speaker.getDisplayName());
		String title = speaker.getString("title");
		String company = speaker.getString(Speaker.Company);
		// The comma appears only when both parts are non-empty: "CEO" and "Acme" give "CEO, Acme",
		// while "Director" and "" give "Director".
		TextUtility.setText(mTitleTextView, TextUtils.isEmpty(title) || TextUtils.isEmpty(company) ? title + company : title + ", " + company);
		QPic.with(context).loadWithoutMemCache(speaker.getString("smallImageUrl"))
				.placeholder(R.drawable.image_speaker_default).into(mImageView);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mNameTextView);
		TextUtility.setTextStyleSecondary(mTitleTextView);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (getFilterQueryProvider() != null) {
			// A set provider takes over the whole query, and no count message is sent in that
			// case.
			return getFilterQueryProvider().runQuery(constraint);
		}
		// A null constraint is turned into an empty string before the search runs.
		Cursor results = Speaker.getSpeakersListFilterByNameAndCompanies(constraint == null ? "" : constraint.toString());
		sendMessageHandle(results.getCount());
		return results;
	}
}
