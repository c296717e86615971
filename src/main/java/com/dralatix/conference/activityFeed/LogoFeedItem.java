/*
 * Feed card that only makes the logo section of the card layout visible. With priority
 * Long.MAX_VALUE no card can outrank it, so the descending sort puts it first, and the arrow card
 * at 1000 less follows it.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.utility.TextUtility;

/**
 * The event's logo, the first card of the feed.
 */
public class LogoFeedItem extends FeedItem {

	public LogoFeedItem(QPSnapEvent snapEvent, boolean isTransparencyOn) {
		super(snapEvent, isTransparencyOn);
		setPriority(Long.MAX_VALUE);
	}

	@Override
	protected void showCurrentView(View view) {
		TextUtility.setViewVisibility(view.findViewById(R.id.cardItemLogo), View.VISIBLE);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
	}
}
