/*
 * Feeds announcements into the activity feed. getCurrentFeedItems queries limited current
 * announcements, passing the number of items already in the feed and 20.
 * convertActiveRecordToFeedItem wraps each resulting Announcement in an AnnouncementFeedItem that
 * shares this source's event and transparency flag.
 */
package com.dralatix.conference.announcement.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Announcement;

import java.util.ArrayList;

public class AnnouncementsDataSource extends DataSource {

    public AnnouncementsDataSource(QPSnapEvent qpSnapEvent, Boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
    }
    
    @Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int currentNumberOfFeedItems) {
        // With 40 items already in the feed, the call receives 40 and 20; the second argument
        // stays fixed at 20.
        Cursor cursor = Announcement.getCurrentLimitedAnnouncements(currentNumberOfFeedItems, 20);
           
        return convertActiveRecordToFeedItem(cursor);
    }
    
    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor cursor) {
        AnnouncementFeedItem announcementFeedItem;
        ArrayList<FeedItem> announcementFeedItems = new ArrayList<FeedItem>();
        
        // Only an empty cursor is closed in this method. A non-empty one goes to
        // Announcement.getAnnouncements and is not closed here.
        if(cursor.getCount() > 0) {            
            ArrayList<Announcement> announcements = Announcement.getAnnouncements(cursor);
            
            for (int x = 0; x < announcements.size(); x++) {
                announcementFeedItem = new AnnouncementFeedItem(mQPSnapEvent, announcements.get(x), mIsTranparencyOn);
                announcementFeedItems.add(announcementFeedItem);
            }
        } else {
            cursor.close();
        }
        
        // With no rows the result is an empty list, never null.
        return announcementFeedItems;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Announcements;
    }
    
    
}
