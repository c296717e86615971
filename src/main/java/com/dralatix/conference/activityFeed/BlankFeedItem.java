/*
 * Feed card that only makes the blank section of the card layout visible. Its priority of
 * Long.MIN_VALUE puts it after any card of higher priority, which includes every dated card, once
 * the feed sorts from highest down.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.utility.TextUtility;

/**
 * An empty card that ends the feed.
 */
public class BlankFeedItem extends FeedItem {

	public BlankFeedItem(QPSnapEvent snapEvent, boolean isTransparencyOn) {
		super(snapEvent, isTransparencyOn);
		setPriority(Long.MIN_VALUE);
	}

	@Override
	protected void showCurrentView(View view) {
		TextUtility.setViewVisibility(view.findViewById(R.id.cardItemBlank), View.VISIBLE);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
	}
}
