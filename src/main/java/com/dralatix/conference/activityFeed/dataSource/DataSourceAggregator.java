package com.dralatix.conference.activityFeed.dataSource;

import android.content.Context;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Joins the feed's sources, one of each DataSourceFeedItemLink.ComponentType, into one list. A
 * page holds, of the items that the enabled sources offer next, the NUMBER_ITEMS_DISPLAYED of
 * highest priority; each source then moves past its own items that the page shows.
 */
public class DataSourceAggregator {

	private final ArrayList<DataSource> mDataSources = new ArrayList<DataSource>();
	private volatile boolean mIsReset = false;

	public DataSourceAggregator(Context context, QPSnapEvent snapEvent, boolean isTransparencyOn) {
		for (DataSourceFeedItemLink.ComponentType type : DataSourceFeedItemLink.ComponentType.values()) {
			try {
				DataSource dataSource;
				if (type.getConstructorRequiresContext()) {
					dataSource = (DataSource) type.getDataSourceClass().getConstructor(QPSnapEvent.class, Boolean.class, Context.class)
							.newInstance(snapEvent, isTransparencyOn, context);
				} else {
					dataSource = (DataSource) type.getDataSourceClass().getConstructor(QPSnapEvent.class, Boolean.class)
							.newInstance(snapEvent, isTransparencyOn);
				}
				dataSource.setEnabled(true);
				mDataSources.add(dataSource);
			} catch (Exception e) {
				QL.with(this).e("No data source for " + type, e);
			}
		}
	}

	/**
	 * Enables the sources of the type, and those that the filter does not offer; null enables all.
	 */
	public void setFilter(DataSourceFeedItemLink.ComponentType type) {
		for (DataSource dataSource : mDataSources) {
			DataSourceFeedItemLink.ComponentType sourceType = dataSource.getComponentType();
			dataSource.setEnabled(type == null || sourceType == type || !sourceType.getDisplayInFilter());
		}
	}

	/**
	 * Asks the feed to start again from its first page (after a Twitter login, say).
	 */
	public void reset() {
		mIsReset = true;
	}

	public boolean isReset() {
		return mIsReset;
	}

	/**
	 * The next page, highest priority first. The sources read the database and the network, so it
	 * runs off the main thread.
	 */
	public synchronized ArrayList<FeedItem> getNextFeedItems(boolean fromFirstPage) {
		if (fromFirstPage) {
			mIsReset = false;
			for (DataSource dataSource : mDataSources) {
				dataSource.resetDataSource();
			}
		}
		ArrayList<FeedItem> offered = new ArrayList<FeedItem>();
		for (DataSource dataSource : mDataSources) {
			if (dataSource.isEnabled()) {
				offered.addAll(dataSource.getCurrentFeedItems());
			}
		}
		Collections.sort(offered, new Comparator<FeedItem>() {
			@Override
			public int compare(FeedItem first, FeedItem second) {
				return Long.compare(second.getPriority(), first.getPriority());
			}
		});
		ArrayList<FeedItem> page = new ArrayList<FeedItem>(offered.subList(0, Math.min(DataSource.NUMBER_ITEMS_DISPLAYED, offered.size())));
		for (DataSource dataSource : mDataSources) {
			if (dataSource.isEnabled()) {
				int displayed = 0;
				for (FeedItem feedItem : page) {
					if (feedItem.getComponentType() == dataSource.getComponentType()) {
						displayed++;
					}
				}
				dataSource.updatePositionOfDisplayedItems(displayed);
			}
		}
		return page;
	}
}
