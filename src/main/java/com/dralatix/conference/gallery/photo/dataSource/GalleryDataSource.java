package com.dralatix.conference.gallery.photo.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Photo;

import java.util.ArrayList;

/**
 * The event's approved photos, of all its galleries, the most recent first.
 */
public class GalleryDataSource extends DataSource {

	public GalleryDataSource(QPSnapEvent qpSnapEvent, Boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
	}

	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		Cursor cursor = Photo.getRecentPhotos("", startLocation + NUMBER_ITEMS_DISPLAYED);
		ArrayList<FeedItem> feedItems = convertActiveRecordToFeedItem(cursor);
		cursor.close();
		// The query can only count from the most recent photo, so the ones before the bucket are dropped.
		return new ArrayList<FeedItem>(feedItems.subList(Math.min(startLocation, feedItems.size()), feedItems.size()));
	}

	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor cursor) {
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		for (Photo photo : Photo.getPhotos(cursor)) {
			feedItems.add(new GalleryFeedItem(mQPSnapEvent, photo, mIsTranparencyOn));
		}
		return feedItems;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}
}
