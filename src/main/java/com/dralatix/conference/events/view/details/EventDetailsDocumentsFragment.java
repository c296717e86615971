/*
 * Lists the documents attached to one event as rows added to a plain ViewGroup, under an optional
 * localized section header. onCreate loads the event from the "ID" argument. Each onStart calls
 * refresh, which empties the container and inflates one documents_row per cursor row.
 * hasContentToShow runs the same query only to count the documents, returning false when there are
 * none.
 */
package com.dralatix.conference.events.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.QQuery;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

public class EventDetailsDocumentsFragment extends QMDetailsListPartialFragment {

	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	private QQuery qq;
	private boolean mShowSectionHeader = true;

	public static EventDetailsDocumentsFragment newInstance(Bundle b) {
		EventDetailsDocumentsFragment frag = new EventDetailsDocumentsFragment();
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
		// Assumes arguments are present; a missing "ID" key reads as 0.
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
		// The header shows unless the arguments set this flag to false.
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
		qq = new QQuery(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Emptying first keeps repeated onStart calls from stacking duplicate rows.
		mListViewPartial.removeAllViews();
		populatePartialList();
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The title falls back to "Documents" and is drawn 4 points above the default size, so a
		// default of 14 gives 18.
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentDocumentsTitle, "Documents",
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 4.0F,
				2);
		if (!mShowSectionHeader) {
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
	}

	protected void populatePartialList() {
		mCursor = Document.getDocumentsByEventId(mDetailObject.getObjectId());
		for (int i = 0; i < mCursor.getCount(); i++) {
			final Document qDocument = new Document(mCursor, i);
			final View rowView = View.inflate(mContext,
					R.layout.documents_row, null);
			// Retargets qq at the new row so the following id lookup finds that row's title.
			qq = qq.recycle(rowView);
			qq.id(R.id.documentRowTitle)
					.text(qDocument.getString("title")).textStylePrimary();
			// The listener is built from this row's document and the "DocumentDetails" key.
			rowView.setOnClickListener(getItemClickListener(qDocument, "DocumentDetails"));
			mListViewPartial.addView(rowView);
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public boolean hasContentToShow(Bundle extras) {
		long _id = getArguments().getLong("ID");
		// This overwrites mDetailObject with a fresh Event for the same id. It is invalidated once
		// the count is taken, and the result is true only for one or more documents.
		mDetailObject = new Event(_id);
		Cursor cursor = Document.getDocumentsByEventId(mDetailObject.getObjectId());
		int count = cursor.getCount();
		cursor.close();
		mDetailObject.invalidate();
		return count > 0;
	}

}
