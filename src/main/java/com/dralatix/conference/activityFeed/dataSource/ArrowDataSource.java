/*
 * Puts a single arrow item into the activity feed. DataSource's two-bucket buffer asks for start
 * locations 0 and 20 first and later 40, 60 and so on. Only location 0 yields an item, so the
 * first bucket holds one ArrowFeedItem and every later bucket comes back empty. An empty next
 * bucket keeps incrementFeedItems from shifting, so the arrow stays in place.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.ArrowFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.ArrayList;

public class ArrowDataSource extends DataSource {
    
    public ArrowDataSource(QPSnapEvent snapEvent, Boolean isTransparencyOn) {
        super(snapEvent, isTransparencyOn);
    }
    
    @Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int currentStartLocation) {
        ArrayList<FeedItem> arrowItemList = new ArrayList<FeedItem>();
        if(currentStartLocation == 0) {
            FeedItem nextItem = new ArrowFeedItem(mQPSnapEvent, mIsTranparencyOn);
            arrowItemList.add(nextItem);
        }
        return arrowItemList;
    }
    
    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(
            Cursor destinationCursor) {
        return null;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
    }
    
}
