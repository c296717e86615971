package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.quickstart.configuration.QPSnapEvent;

import java.util.ArrayList;

/**
 * Pages the items of one component through a window of two adjacent buckets of
 * NUMBER_ITEMS_DISPLAYED locations each. Bucket n covers n*20 to n*20+19, e.g. bucket 2 is 40..59.
 */
public abstract class DataSource {
    public static final int NUMBER_ITEMS_DISPLAYED = 20;
    
    /**
     * The startlocation
     */
    private int mCurrentStartLocation;
    
    private boolean isEnabled = false;
    
    /**
     * The second bucket number is always the first plus one.
     */
    private int numberOfFirstBucket;
    private int numberOfSecondBucket;
    
    private ArrayList<FeedItem> mFeedItemsFirstBucket = null;
    private ArrayList<FeedItem> mFeedItemsSecondBucket = null;
    
    protected QPSnapEvent mQPSnapEvent;
    protected boolean mIsTranparencyOn;
    
    public DataSource(QPSnapEvent snapEvent, Boolean isTransparencyOn) {
        this.mQPSnapEvent = snapEvent;
        this.mIsTranparencyOn = isTransparencyOn;
        
        resetDataSource();
    }
    
    /**
     * Reset the startLocation and the bucket pointers, and clear the existing buffer
     */
    protected void resetDataSource() {
        cleanupAndResetPointers();
    }
    
    /**
     * Cleanup all feed items and reset the pointers to the 0 starting point
     */
    protected void cleanupAndResetPointers() {
        cleanupDataSource();
        mCurrentStartLocation = 0;
        numberOfFirstBucket = 0;
        // Bucket 1 directly follows bucket 0, so the window starts at locations 0..39.
        numberOfSecondBucket = 1;
        
    }
    
    /**
     * Both buckets load from their start locations, e.g. 0 and 20 for buckets 0 and 1.
     */
    protected void resetBuckets() {
        this.mFeedItemsFirstBucket = getCurrentFeedItems(computeStartLocationOfBucket(numberOfFirstBucket));
        this.mFeedItemsSecondBucket = getCurrentFeedItems(computeStartLocationOfBucket(numberOfSecondBucket));
    }
    
    protected abstract ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor c);
    
    /**
     * Returns the list of feed items of the bucket starting at the given location.
     * 
     * @param currentStartIndex The start location of the bucket
     * @return The feed items of the bucket
     */
    protected abstract ArrayList<FeedItem> getCurrentFeedItems(int currentStartIndex);
    
    /**
     * Provides the component type of a datasource
     * 
     * @return The component type
     */
    public abstract DataSourceFeedItemLink.ComponentType getComponentType();
    
    /**
     * Moves the start past the displayed items, e.g. 0 with 20 displayed gives 20.
     */
    public void updatePositionOfDisplayedItems(int currentDisplayedListSize) {
        mCurrentStartLocation = mCurrentStartLocation + currentDisplayedListSize;
    }
    
    private void incrementFeedItems() {
        // Shifts only once the start has passed the first bucket's end, e.g. beyond 19 for bucket
        // 0.
        if(mCurrentStartLocation > computeEndLocationOfBucket(numberOfFirstBucket)) {
            // The next bucket starts right after the second one's end, e.g. 40. Subclasses must
            // return a non-null list, because size() is called on it.
            ArrayList<FeedItem> nextBucket = getCurrentFeedItems(computeEndLocationOfBucket(numberOfSecondBucket)+1);
            // An empty next bucket leaves the window unchanged, so the same load is repeated on
            // every later call until items come back.
            if(nextBucket.size() > 0) {
                //There are more now
                mFeedItemsFirstBucket = mFeedItemsSecondBucket;
                mFeedItemsSecondBucket = nextBucket;
                numberOfFirstBucket =  numberOfSecondBucket;
                numberOfSecondBucket++;
            }
        }
    }
    
    /**
     * The algorithm uses a buffer of two buckets: the buckets are loaded on the
     * first call and afterwards shifted forward once the start location has
     * passed the first bucket.
     * 
     * @return List of Feed items
     */
    public ArrayList<FeedItem> getCurrentFeedItems() {
        if(bucketResetNeedsToBePerformed()) {
            resetBuckets();
        } else {
            incrementFeedItems();
        }
        ArrayList<FeedItem> feedItems = null;
        // Covers a subclass that returned null for the first bucket.
        if(mFeedItemsFirstBucket == null) {
            feedItems = new ArrayList<FeedItem>();
        } else {
            // First bucket
            if(mCurrentStartLocation <= computeEndLocationOfBucket(numberOfFirstBucket) && mCurrentStartLocation < (computeStartLocationOfBucket(numberOfFirstBucket) + mFeedItemsFirstBucket.size())) {
                feedItems = new ArrayList<FeedItem>(mFeedItemsFirstBucket.subList(mCurrentStartLocation-computeStartLocationOfBucket(numberOfFirstBucket), mFeedItemsFirstBucket.size()));
            } else {
                feedItems = new ArrayList<FeedItem>();
            }
            // Second bucket
            if(mCurrentStartLocation <= computeEndLocationOfBucket(numberOfSecondBucket) && mCurrentStartLocation < (computeStartLocationOfBucket(numberOfSecondBucket) + mFeedItemsSecondBucket.size())) {
                int numberItemsSecondBucket = Math.min(NUMBER_ITEMS_DISPLAYED - feedItems.size(), mFeedItemsSecondBucket.size());
                // When the first bucket already filled the page, the difference is zero or
                // negative and nothing is added.
                if(numberItemsSecondBucket > 0) {
                    feedItems.addAll(mFeedItemsSecondBucket.subList(0,  numberItemsSecondBucket));
                }
            }
        }
        return feedItems;
    }
    
    private int computeStartLocationOfBucket(int bucketNumber) {
        return bucketNumber*NUMBER_ITEMS_DISPLAYED;
    }
    
    private int computeEndLocationOfBucket(int bucketNumber) {
        return (bucketNumber+1)*NUMBER_ITEMS_DISPLAYED - 1;
    }
    
    /**
     * Each item may release its resources before the lists are dropped. A null first bucket makes
     * the next getCurrentFeedItems reload both buckets.
     */
    public void cleanupDataSource() {
        if(mFeedItemsFirstBucket != null) {
            FeedItem.cleanupFeedItemList(mFeedItemsFirstBucket);
            mFeedItemsFirstBucket.clear();
            mFeedItemsFirstBucket = null;
        }
        if(mFeedItemsSecondBucket != null) {
            FeedItem.cleanupFeedItemList(mFeedItemsSecondBucket);
            mFeedItemsSecondBucket.clear();
            mFeedItemsSecondBucket = null;
        }
    }
    
    /**
     * if feed items bucket is null, a reset on the buckets needs to be performed
     * @return True if the feed items bucket is null, false otherwise
     */
    protected boolean bucketResetNeedsToBePerformed() {
        return (mFeedItemsFirstBucket == null);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

}
