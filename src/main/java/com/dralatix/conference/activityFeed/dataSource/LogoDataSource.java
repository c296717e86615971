/*
 * Provides one logo item for the activity feed. DataSource loads its buckets by asking for start
 * locations 0 and 20, then 40 and upward as the user scrolls. A LogoFeedItem is created only for
 * location 0, and every other location returns an empty list, so the source shows exactly one logo
 * row and never advances.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.LogoFeedItem;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.ArrayList;

public class LogoDataSource extends DataSource {
    
    public LogoDataSource(QPSnapEvent snapEvent, Boolean isTransparencyOn) {
        super(snapEvent, isTransparencyOn);
    }

    @Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int currentStartLocation) {
        ArrayList<FeedItem> logoItemList = new ArrayList<FeedItem>();
        if(currentStartLocation == 0) {
            FeedItem nextItem = new LogoFeedItem(mQPSnapEvent, mIsTranparencyOn);
            logoItemList.add(nextItem);
        }
        return logoItemList;
    }

    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(
            Cursor destinationCursor) {
        return null;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
    }
    
}
