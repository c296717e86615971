/*
 * Cursor adapter for document rows with optional category headers and title search. bindContents
 * wraps the cursor's current record in a Document, tags the row view with its "_id" and sets the
 * title; styleContents then styles the title view that bindContents last stored. Header id and
 * text are read from the record at the requested position, using "categoryType" with the localized
 * General label as fallback. runQueryOnBackgroundThread supplies filtered cursors, preferring an
 * installed FilterQueryProvider.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter{
	
	public static final int SHOW_NAME = 0;
	
	protected boolean mShowHeader = true;
	public static String DOCUMENT_TAG = "";
	
	public ParentRowCursorAdapter(Context context, Cursor c, int layout, ListView listView, boolean autorequery) {
		super(context, c, layout, autorequery);
	}
	
	public void setShowHeader(boolean isVisible){
		mShowHeader = isVisible;
	}
	
	protected TextView mTextView = null;
	protected TextView mTextViewDate = null;
	protected TextView mTextViewSize = null;
	
	@Override
	protected void bindContents(View v, Context context, Cursor cursor){
		Document document = new Document(cursor);

		// Tagging the row with the record's id lets the id be read back later from the view
		// itself.
		v.setTag(document.getString("_id"));
		mTextView = (TextView)v.findViewById(R.id.documentRowTitle);
		mTextView.setText(document.getString("title"));
	}
		
	@Override
	protected void styleContents(){
		TextUtility.setTextStylePrimary(mTextView);
	}
	
	@Override
	public long getHeaderId(int position) {
		long result = 0;

		// With headers off, every position returns 0, so all rows share a single header id.
		if (mShowHeader) {
			Cursor cursor = getCursor();
			// Reads the record at the given position rather than the cursor's current one, so
			// header lookups do not depend on which row was bound last.
			String value = new Document(cursor,position)
					.getString("categoryType");
			if (TextUtils.isEmpty(value)) {
				result = L.getString(L.LABEL_GENERAL, "General").hashCode();
			} else {
				result = value.hashCode();
			}
		}

		return result;
	}

	@Override
	protected String getHeaderViewText(int position) {

		String result = null;

		if (mShowHeader) {
			Cursor cursor = getCursor();

			result = new Document(cursor, position)
					.getString("categoryType");
			if (TextUtils.isEmpty(result)) {
				// Empty or null categories show the localized General label, matching the id
				// fallback in getHeaderId.
				result = L.getString(L.LABEL_GENERAL, "General");
			}
		}

		return result;
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		Cursor result = null;

		// pull up the query filter
		FilterQueryProvider f = getFilterQueryProvider();
		// A provider set by the caller takes over the search; sendMessageHandle is called only in
		// the default branch, so only the built-in title search reports its result count.
		if (f != null) {
			result = f.runQuery(constraint);
		} else {
			// default implementation
			switch (getSearchType()) {
			// Both the SHOW_NAME case and any other search type run the same title search on the
			// constraint text.
			case SHOW_NAME:
				result = Document.getDocumentsByTitle(constraint.toString());
				break;
			default:
				result = Document.getDocumentsByTitle(constraint.toString());
				break;
			}
			sendMessageHandle(result.getCount());
		}
		return result;
	}
}
