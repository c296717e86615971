/*
 * Shows an article's details on top of the parent screen. The parent's onCreate loads the Article,
 * and then this activity inflates its layout, finds its views, binds the content and colors the
 * views. The views must be found before bindContents runs, because it writes to them. The content
 * adds an optional "view online" button to the parent's title and date, and renders the
 * description as HTML in a WebView. Link taps report analytics, while email and phone taps do
 * nothing.
 */
package com.dralatix.conference.articles.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public class ArticleDetailsActivity extends ParentDetailsActivity implements TextUtility.TextUtilsCallback {

    private Button mViewOnlineButton;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupActivity, because the parent's setupActivity looks up
        // summaryTitle and summaryBody in it.
        setContentView(R.layout.summary_details);

        setupActivity();

        mWebView = (WebView) findViewById(R.id.summaryWebView);

        mViewOnlineButton = (Button) findViewById(R.id.summaryDetailsButton);

        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put("articleId", mDetailObject.getObjectId());

        bindContents();

        styleViews();
    }

    protected void bindContents() {
        super.bindContents();

        // A missing or empty link hides the button with GONE, so it takes no space in the layout.
        if(TextUtils.isEmpty(mDetailObject.getString("link"))){
            mViewOnlineButton.setVisibility(View.GONE);
        }
        else{
            mViewOnlineButton.setVisibility(View.VISIBLE);

            // Passing this as the callback routes taps on the button to urlClicked below.
            TextUtility.setClickableTextViewToURL(mViewOnlineButton,
                    L.getString(this,L.BUTTON_VIEW_DOCUMENT,R.string.Article_viewOnline),
                    mDetailObject.getString("link"),
                         QMDefaultStyleSheet.getButtonTextColor(), this,false, this);
        }

        String contents;

       
        // replace the replacement character with an apostrophe
        contents = mDetailObject.getString("description").replace((char) 65533 + "", "&#39;");

        // The description is HTML, so the apostrophe entity from the line above renders as a
        // character here.
        String htmlContent = TextUtility.getHTMLStringContentForWebView(contents, QMSnapEvent.STYLE.PRIMARY_RGB_COLOR);

        // The string is handed over as UTF-8 HTML with no base URL, and the transparent background
        // lets the activity's own background show through.
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

    }

    
    @Override
    public void emailClicked(String url) {

    }

    @Override
    public void phoneClicked(String url) {

    }

    @Override
    public void urlClicked(String url) {
		reportAnalytics("ArticleWebSite", mDetailObject.getObjectId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;

    }


}
