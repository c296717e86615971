/*
 * Base screen for an article's details. onCreate builds the Article from the intent's "ID" extra
 * into mDetailObject, which the later lifecycle steps read. setupActivity finds the title and date
 * views, bindContents fills them, and styleViews colors them. Subclasses must set a layout
 * containing summaryTitle and summaryBody before calling setupActivity. The title also acts as a
 * link to the article's "link" value.
 */
package com.dralatix.conference.articles.view.details;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * 
 * An activity which displays an article object and its data.
 * 
 */
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

    protected TextView mArticleTitleTextView, mArticlesPubDateTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // If the "ID" key is absent, getLong returns 0.
        long _id = extras.getLong("ID");

        mDetailObject = new Article(_id);
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        mArticleTitleTextView = (TextView)findViewById(R.id.summaryTitle);
        mArticlesPubDateTextView = (TextView)findViewById(R.id.summaryBody);
    }

    
    @Override
    protected void bindContents() {
    	
    	// The pattern gives an abbreviated month name, an unpadded day and a four-digit year.
    	String pubDate = DateTimeExtensions.formatDateString(mDetailObject.getString("pubDate"), "MMM d, yyyy");

    	// The localized label falls back to "Posted on " and is joined directly to the date, so
    	// the trailing space separates them.
    	TextUtility.setText(mArticlesPubDateTextView, L.getString(L.LABEL_POSTED_ON, "Posted on ") + pubDate);
		// Passing this as the callback sends title taps to urlClicked, which reports them under
		// "ArticleWebSite".
		TextUtility.setClickableTextViewToURL( mArticleTitleTextView, mDetailObject.getString("title"),
				 mDetailObject.getString("link"), QMDefaultStyleSheet.getPrimaryColor(), this, true, this);

    }

    @Override
    protected void styleViews() {
        TextUtility.setTextColor(mArticleTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextColor(mArticlesPubDateTextView, QMDefaultStyleSheet.getSecondaryColor());

    }

    @Override
    public String[] getAnalyticsParams() {
        // The single analytics parameter is the object's "articleId" field, not its object id.
        String[] params = { mDetailObject.getString("articleId") };
        return params;
    }

    @Override
    public void emailClicked(String email) {

    }

    @Override
    public void phoneClicked(String phoneNumber) {

    }

    @Override
    public void urlClicked(String url) {
		reportAnalytics("ArticleWebSite", mDetailObject.getObjectId());
    }

    @Override
    public void refresh() {
    	
    }

}
