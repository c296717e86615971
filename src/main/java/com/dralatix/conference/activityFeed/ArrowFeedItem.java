/*
 * Feed card that only makes the arrow section of the card layout visible. Its priority of
 * Long.MAX_VALUE - 1000 sorts it just after the logo card (Long.MAX_VALUE) and ahead of every card
 * dated in Unix seconds.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.utility.TextUtility;

/**
 * An arrow under the logo that points down the feed.
 */
public class ArrowFeedItem extends FeedItem {

	public ArrowFeedItem(QPSnapEvent snapEvent, boolean isTransparencyOn) {
		super(snapEvent, isTransparencyOn);
		setPriority(Long.MAX_VALUE - 1000);
	}

	@Override
	protected void showCurrentView(View view) {
		TextUtility.setViewVisibility(view.findViewById(R.id.cardItemArrow), View.VISIBLE);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
	}
}
