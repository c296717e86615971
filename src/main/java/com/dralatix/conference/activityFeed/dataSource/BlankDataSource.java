/*
 * Supplies one blank item to the activity feed through the DataSource bucket scheme. Only the
 * request for start location 0 creates a BlankFeedItem. Requests for 20, 40 and later get an empty
 * list, so the feed never holds more than this one item from this source and the buckets are never
 * shifted forward.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.BlankFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.ArrayList;

public class BlankDataSource extends DataSource {
    
    public BlankDataSource(QPSnapEvent snapEvent, Boolean isTransparencyOn) {
        super(snapEvent, isTransparencyOn);
    }
    
    @Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int currentStartLocation) {
        ArrayList<FeedItem> blankItemList = new ArrayList<FeedItem>();
        if(currentStartLocation == 0) {
            FeedItem nextItem = new BlankFeedItem(mQPSnapEvent, mIsTranparencyOn);
            blankItemList.add(nextItem);
        }
        return blankItemList;
    }
    
    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(
            Cursor destinationCursor) {
        return null;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
    }
    
}
