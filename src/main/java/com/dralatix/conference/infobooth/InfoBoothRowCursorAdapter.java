/*
 * Shows each cursor row as an info booth title by wrapping the cursor in an InfoBooth and reading
 * its "title" value. bindContents stores the row's title view in a field that styleContents then
 * colors, bolds and enlarges, so styleContents needs bindContents to have run first for the same
 * row.
 */
package com.dralatix.conference.infobooth;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.utility.TextUtility;

public class InfoBoothRowCursorAdapter extends QMCursorAdapter {

    protected TextView mTitleTextView;
    
    public InfoBoothRowCursorAdapter(
            Context context, 
            Cursor cursor, 
            int rowResId) {
        super(context, cursor, rowResId, true);
    }

    @Override
    protected void bindContents(View rowView, Context context, Cursor c) {
        // save references to the elements we will need to style
        mTitleTextView = (TextView)rowView.findViewById(R.id.infoBoothRowTitle);

        InfoBooth infobooth = new InfoBooth(c);
        mTitleTextView.setText(infobooth.getString("title"));
    }

    @Override
    protected void styleContents() {
        mTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The title is two units above the style sheet's default size; for example, a default of
        // 14 gives 16.
        TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2.0F);
    }
}
