/*
 * Detail screen for one announcement, loaded from the long "ID" extra. onCreate sets the layout
 * and builds the Announcement record. It then runs setupActivity, which finds the views and hides
 * the details button, then styleViews, then bindContents to fill them. The views must be found
 * before they are styled or filled.
 */
package com.dralatix.conference.announcement.details;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * One announcement (its "ID" extra): its title, when it was posted, and its HTML description.
 */
public class AnnouncementDetailsActivity extends QMDetailsActivity {

	private TextView mTitleTextView, mTimeTextView;
	private WebView mDescriptionWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_details);
		// getExtras() must not be null here, and the record has to exist before bindContents reads
		// it.
		mDetailObject = new Announcement(getIntent().getExtras().getLong("ID"));
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mTimeTextView = (TextView) findViewById(R.id.summaryBody);
		mDescriptionWebView = (WebView) findViewById(R.id.summaryWebView);
		findViewById(R.id.summaryDetailsButton).setVisibility(View.GONE);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		// Shown the way the announcement list shows it.
		TextUtility.setText(mTimeTextView, DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("scheduledTime"),
						mDetailObject.getString("scheduledDate"), "H:mm:ss"), "MMM d"));
		// Each U+FFFD replacement character in the description becomes the HTML entity &#39;, an
		// apostrophe, before the text is wrapped in HTML styled with the primary color.
		String description = mDetailObject.getString("description").replace("\ufffd", "&#39;");
		mDescriptionWebView.loadDataWithBaseURL(null, TextUtility.getHTMLStringContentForWebView(description, QMSnapEvent.STYLE.PRIMARY_RGB_COLOR),
				"text/html", "utf-8", null);
		// A transparent WebView background lets the screen's own background show behind the
		// description.
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics for this screen carry the announcement's object id as their only parameter.
		String[] params = { mDetailObject.getObjectId() };
		return params;
	}

	@Override
	public void refresh() {
	}
}
