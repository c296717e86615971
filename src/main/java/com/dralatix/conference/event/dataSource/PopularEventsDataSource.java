/*
 * Supplies the activity-feed cards for popular events. Each Event row is wrapped in a
 * PopularEventsFeedItem that shares this data source's snap event and transparency setting.
 */
package com.dralatix.conference.event.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Event;

import java.util.ArrayList;

public class PopularEventsDataSource extends DataSource {

	public PopularEventsDataSource(QPSnapEvent qpSnapEvent, Boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
	}

	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		// Fetches a page of 20 events starting at startLocation, passing a value of 15 minutes and
		// a true flag to the popular-events query.
		int plusMins = 15;
		Cursor cursor = Event.getPopularEvents(plusMins, true, startLocation, 20);
		return convertActiveRecordToFeedItem(cursor);
	}

	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor cursor) {
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		if (cursor.getCount() > 0) {
			ArrayList<Event> events = Event.getEventsList(cursor);
			for (int i = 0; i < events.size(); i++) {
				PopularEventsFeedItem feedItem = new PopularEventsFeedItem(mQPSnapEvent, events.get(i), mIsTranparencyOn);
				feedItems.add(feedItem);
			}
		} else {
			// An empty cursor is closed here and an empty list is returned; a non-empty cursor is
			// handed to Event.getEventsList instead.
			cursor.close();
		}

		return feedItems;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Events;
	}
}
