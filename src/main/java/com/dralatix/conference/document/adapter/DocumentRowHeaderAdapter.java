/*
 * Binds a list of Document objects to rows and groups them under category headers. bindViews fills
 * and styles each row's title, while getHeaderId and getHeaderViewText both read the row's
 * "categoryType" and fall back to the localized General label, so each group's id and header text
 * are derived from the same value. When the static mShowHeaders switch is off, every id is 0 and
 * the header text is null.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

import java.util.ArrayList;

public class DocumentRowHeaderAdapter extends QMHeaderRowArrayAdapter {
	
	protected static final String TAG = DocumentRowHeaderAdapter.class.getName();
	
	public DocumentRowHeaderAdapter(Context context, int resource, int headerRowLayout, ArrayList<Document> objects, boolean hasHeader, Class componentClass, ListView list){
		super(context, resource, headerRowLayout, objects, hasHeader, componentClass, list);
	}
	
	protected TextView mTextView = null;
	
	protected TextView mHeaderView = null;
	
	/**
	 * Static, so changing it affects every instance of this adapter at once, not just one list.
	 */
	public static boolean mShowHeaders = true;
	
	@Override
	protected void bindViews(View v, int position){
		Document document = (Document)qList.get(position);
		
		mTextView = (TextView)v.findViewById(R.id.documentRowTitle);
		mTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		// Titles are drawn 2 units above the style sheet's default size, in the primary colour and
		// bold.
		mTextView.setTextSize(QMDefaultStyleSheet.getDefaultTextSize()+2f);
		mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTextView.setText(document.getString("title"));
	}
	
	@Override
	public long getHeaderId(int position) {
		long result = 0;

		if (mShowHeaders) {
			String value = ((Document) qList.get(position)).getString("categoryType");
			// A null or empty category uses the General label's hash, so all such rows share one
			// id; for example, null and "" both map to the same header.
			if (TextUtils.isEmpty(value)) {
				result = L.getString(L.LABEL_GENERAL, "General").hashCode();
			} else {
				// Rows with equal category strings get equal ids, e.g. every "Keynotes" row gets
				// "Keynotes".hashCode().
				result = value.hashCode();
			}
		}

		return result;
	}

	@Override
	protected String getHeaderViewText(int position) {

		String result = null;

		if (mShowHeaders) {

			result = ((Document) qList.get(position))
					.getString("categoryType");
			if (TextUtils.isEmpty(result)) {
				result = L.getString(L.LABEL_GENERAL, "General");
			}
		}

		return result;
	}

}
