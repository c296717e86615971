/*
 * Feed card built from a twitter4j Status. The constructor that takes a status derives the card's
 * priority from the tweet's creation time, so newer tweets sort higher. To fill a card,
 * FeedItem.populateView calls showCurrentView, then bindContents, which looks up the three views
 * and fills them, then styleContents, which styles those same views, so that order must hold. The
 * time and the date shown both come from the status's creation time.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import twitter4j.Status;

/**
 * Feed card of one tweet: its author's picture and name, and its text. Tapping it opens the tweet
 * in the browser.
 */
public class TwitterFeedItem extends FeedItem {

	protected ImageView mTwitterImage;
	protected TextView mTwitterTitle;
	protected TextView mTwitterDescription;
	private Status mStatus;

	public TwitterFeedItem(QPSnapEvent snapEvent, boolean isTransparencyOn) {
		super(snapEvent, isTransparencyOn);
	}

	/**
	 * The priority is set only after mStatus, because calculatePriorityBasedOnDisplayTime reads
	 * the time through getTimeDisplayValue and getDateDisplayValue.
	 */
	public TwitterFeedItem(QPSnapEvent snapEvent, Status status, boolean isTransparencyOn) {
		super(snapEvent, isTransparencyOn);
		mStatus = status;
		setPriority(calculatePriorityBasedOnDisplayTime());
	}

	@Override
	protected void bindContents(View view) {
		mTwitterImage = (ImageView) view.findViewById(R.id.tweetRowImage);
		mTwitterTitle = (TextView) view.findViewById(R.id.tweetRowTitle);
		mTwitterDescription = (TextView) view.findViewById(R.id.tweetRowDescription);

		// The title joins display name and handle: display name X with screen name x gives "X @x".
		TextUtility.setText(mTwitterTitle, mStatus.getUser().getName() + " @" + mStatus.getUser().getScreenName());
		TextUtility.setText(mTwitterDescription, mStatus.getText());
		// AQuery loads the author's profile picture into the image view and keeps it in both its
		// memory and file caches.
		new AQuery(view.getContext()).id(mTwitterImage).image(mStatus.getUser().getProfileImageURL(), true, true);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mTwitterTitle, QMDefaultStyleSheet.getCardTitleTextSize(), QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mTwitterDescription, QMDefaultStyleSheet.getCardSecondaryTextSize(), QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	protected void showCurrentView(View view) {
		LinearLayout twitterLayout = (LinearLayout) view.findViewById(R.id.cardItemTwitter);
		TextUtility.setViewVisibility(twitterLayout, View.VISIBLE);
	}

	@Override
	protected String getTimeDisplayValue() {
		// getTime() is in milliseconds, and dividing by 1000 gives Unix seconds: 1400000000123
		// becomes 1400000000. That value is formatted as a time, which the base class parses back
		// into a timestamp.
		return DateTimeExtensions.formatTime(mStatus.getCreatedAt().getTime() / 1000, "H:mm:ss");
	}

	@Override
	protected String getDateDisplayValue() {
		return DateTimeExtensions.formatTime(mStatus.getCreatedAt().getTime() / 1000, "yyyy-MM-dd");
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Twitter;
	}

	@Override
	public void onItemClick(Context context) {
		// Opens the tweet's page on twitter.com, built from the author's screen name and the
		// status id.
		ActivityUtility.openInDeviceBrowser(context, "https://twitter.com/" + mStatus.getUser().getScreenName() + "/status/" + mStatus.getId());
	}
}
