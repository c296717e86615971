package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.announcement.dataSource.AnnouncementsDataSource;
import com.dralatix.conference.event.dataSource.PopularEventsDataSource;
import com.dralatix.conference.gallery.photo.dataSource.GalleryDataSource;
import com.dralatix.maritz.ford2014.R;

/**
 * 
 * Links the feed component types to their data sources
 * 
 */
public class DataSourceFeedItemLink {
   
    /**
     * Enumeration to match the component types and the Data sources
     */
    // @formatter:off
    public enum ComponentType {
        
        //Loaders
        Announcements(AnnouncementsDataSource.class, "Announcements", false, R.drawable.icon_activity_announcement, true),
        /**
         * The flag is true because TwitterDataSource takes a Context as its third constructor
         * argument. The other sources shown take only the event and the transparency flag.
         */
        Twitter(TwitterDataSource.class, "Twitter", true, R.drawable.icon_activity_twitter, true),
        Events(PopularEventsDataSource.class, "What's On", false, R.drawable.icon_activity_time, true),
        Gallery(GalleryDataSource.class, "Gallery", false, R.drawable.icon_activity_gallery, true),
        
        // This is one blank item at the end that is always displayed
        BlankFeedItem(BlankDataSource.class, "Blank", false, 0, false),
        /**
         * Like the blank entry, the logo and arrow entries have no icon and stay out of the filter
         * menu. 0 is never a valid resource id.
         */
        LogoFeedItem(LogoDataSource.class, "Logo", false, 0, false),
        ArrowFeedItem(ArrowDataSource.class, "Arrows", false, 0, false);
        // Comprised Data Source Class
        private final Class mDataSourceClass;
        
        // Constructor requires context
        private final boolean mConstructorRequiresContext;
        
        // Icon resource
        private final int mIconResourceId;
        
        // Default feed item title
        private final String mDefaultTitle;
        
        // Display in the filter menu
        private final boolean mDisplayInFilter;
        
        /**
         * details of the component type
         * @param dataSourceClass The DataSource Class
         * @param defaultTitle The default title
         * @param constructorRequiresContext Whether the data source constructor requires a context
         * @param iconResourceId The icon resource
         * @param displayInFilter Whether to display in the filter menu
         */
        ComponentType(Class dataSourceClass, String defaultTitle, boolean constructorRequiresContext, int iconResourceId, boolean displayInFilter) {
            this.mDataSourceClass = dataSourceClass;
            this.mDefaultTitle = defaultTitle;
            this.mConstructorRequiresContext = constructorRequiresContext;
            this.mIconResourceId = iconResourceId;
            this.mDisplayInFilter = displayInFilter;
            
        }
        
        /**
         * getConstructorRequiresContext gives this class's constructor shape: (QPSnapEvent,
         * Boolean), or (QPSnapEvent, Boolean, Context) when true.
         */
        public Class getDataSourceClass() {
            return mDataSourceClass;
        }
        
        public boolean getConstructorRequiresContext() {
            return mConstructorRequiresContext;
        }
        
        public int getIconResourceId() {
            return mIconResourceId;
        }
        
        public String getDefaultTitle() {
            return mDefaultTitle;
        }
        
        public boolean getDisplayInFilter() {
            return mDisplayInFilter;
        }
    }
    // @formatter:on
}
