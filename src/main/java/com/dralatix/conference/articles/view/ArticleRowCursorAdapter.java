/*
 * Binds one article cursor row to a two-line list row, with the title on top and the publication
 * date below, and tints each line from the default stylesheet.
 */
package com.dralatix.conference.articles.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ArticleRowCursorAdapter extends QMCursorAdapter {
    protected TextView qSubtitleTextView;
    protected TextView qTitleTextView;

    public ArticleRowCursorAdapter(Context context, Cursor c, int layout) {
        super(context, c, layout, true);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // Reads the cursor's current row into an Article so fields can be fetched by column name.
        Article currentArticle = new Article(cursor);

        // The views are kept in fields because styleContents colors the ones found by the latest
        // bind, so it relies on running after bindContents.
        qTitleTextView = ((TextView) view.findViewById(R.id.listSubtitleRowTitle));
        qSubtitleTextView = ((TextView) view.findViewById(R.id.listSubtitleRowSubtitle));

        String title = currentArticle.getString("title");
        String pubDate = currentArticle.getString("pubDate");

        TextUtility.setText(qTitleTextView, title);
        // The raw pubDate string is reformatted into an abbreviated month, a day without padding
        // and a four-digit year.
        TextUtility.setText(qSubtitleTextView, DateTimeExtensions.formatDateString(pubDate, "MMM d, yyyy"));
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(qTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextColor(qSubtitleTextView, QMDefaultStyleSheet.getSecondaryColor());
    }
}
