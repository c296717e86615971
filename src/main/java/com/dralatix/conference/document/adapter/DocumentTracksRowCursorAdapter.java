/*
 * Cursor adapter that shows one row per track category: each bound row wraps the cursor's current
 * record in a Document, puts its "categoryType" in the title view and hides the subtitle view. The
 * title view found in bindContents is kept in a field, and styleContents colours and sizes
 * whichever view bindContents last stored there, so its effect depends on bindContents having run
 * first.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

public class DocumentTracksRowCursorAdapter extends QMCursorAdapter {

	private final LayoutInflater mInflater;

	private int layout;
	private TextView mTrackTextView;

	public DocumentTracksRowCursorAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout, true);

		mInflater = LayoutInflater.from(context);

		this.layout = layout;
	}

	@Override
	protected void bindContents(View v, Context context, Cursor cursor) {
		Document mDocumentTrack = new Document(cursor);

		mTrackTextView = (TextView)v.findViewById(R.id.listSubtitleRowTitle);
		TextUtility.setText(mTrackTextView, mDocumentTrack.getString("categoryType"));
		
		TextView mDocumentTypeSubtitle = (TextView)v.findViewById(R.id.listSubtitleRowSubtitle);
		// Tracks have no subtitle, so the view is set to GONE and takes no space in the row,
		// rather than staying in place empty.
		TextUtility.setViewVisibility(mDocumentTypeSubtitle, View.GONE);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mTrackTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize());
	}

}
