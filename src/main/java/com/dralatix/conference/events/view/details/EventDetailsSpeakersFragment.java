/*
 * Builds a non-scrolling speaker list inside a detail screen. It asks a cursor adapter for each
 * row view and adds the row to a plain ViewGroup, so no ListView is involved. The session comes
 * from the "ID" argument in onCreate, and FRAGMENT_SHOW_SECTION_HEADER (true when absent) can hide
 * the section title. The rows are built in onCreateView from the speakers matched on the session's
 * EventId field.
 */
package com.dralatix.conference.events.view.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

/**
 * Details section listing the speakers of one session ("ID" long argument); a row opens the
 * speaker's details.
 */
public class EventDetailsSpeakersFragment extends QMDetailsListPartialFragment {

	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	private boolean mShowSectionHeader = true;

	public static EventDetailsSpeakersFragment newInstance(Bundle b) {
		EventDetailsSpeakersFragment frag = new EventDetailsSpeakersFragment();
		frag.setArguments(b);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailObject = new Event(getArguments().getLong("ID"));
		// A missing key keeps the header visible.
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The header text is filled before the visibility check, so a hidden header still carries
		// its text.
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSpeakersTitle, getString(R.string.LABEL_SPEAKERS),
				QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize() + 4.0F, 2);
		if (!mShowSectionHeader) {
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
		// Rows from an earlier bind are cleared so that a repeat call does not add them twice.
		mListViewPartial.removeAllViews();
		// Speakers are found by the session's EventId value, not by the row id that arrived as
		// "ID".
		mCursor = Speaker.getSpeakersByEventId(mDetailObject.getString(Event.EventId));
		SpeakerRowCursorAdapter adapter = new SpeakerRowCursorAdapter(mContext, mCursor, R.layout.speakers_row, null);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row, because every
			// row stays in the layout instead of being recycled.
			View rowView = adapter.getView(i, null, mListViewPartial);
			// Each row gets its own Speaker read at index i, so a tap opens SpeakerDetails for
			// that speaker.
			rowView.setOnClickListener(getItemClickListener(new Speaker(mCursor, i), "SpeakerDetails"));
			mListViewPartial.addView(rowView);
		}
	}

	@Override
	protected void styleViews() {
	}
}
