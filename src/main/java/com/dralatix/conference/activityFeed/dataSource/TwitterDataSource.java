/*
 * Fills the Twitter part of the activity feed through TwitterHelper. While login is required, it
 * yields only a TwitterLoginFeedItem at start location 0. Otherwise each call to
 * getCurrentFeedItems requests the next page of NUMBER_ITEMS_DISPLAYED tweets for the configured
 * tags and wraps each tweet in a TwitterFeedItem. Paging follows mCurrentLastId rather than the
 * start location DataSource passes in, so pages arrive in the order of the calls.
 * cleanupAndResetPointers sets the id back to -1 so that loading starts over.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.TwitterFeedItem;
import com.dralatix.conference.activityFeed.TwitterLoginFeedItem;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.twitter.TwitterLoadTweetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.Twitter;

/**
 * Datasource for Twitter
 * 
 */
public class TwitterDataSource extends DataSource {
    protected Context context;

    /**
     * -1 means no page has been loaded yet; otherwise it holds the id of the last tweet in the
     * latest page.
     */
    private long mCurrentLastId = -1;
    private Twitter mTwitter;
    private TwitterHelper mTwitterHelper;
    
    // Array list of all the search terms
    private ArrayList<String> searchTerms = new ArrayList<String>();

    /**
     * This source takes a context on top of the base arguments, matching the true
     * constructorRequiresContext flag of the Twitter entry in DataSourceFeedItemLink.
     */
    public TwitterDataSource(QPSnapEvent snapEvent, Boolean isTransparencyOn, Context mContext) {
        super(snapEvent, isTransparencyOn);
        this.context = mContext;
        this.mTwitterHelper = TwitterHelper.getInstance(this.context);
        searchTerms = com.dralatix.quickstart.model.Twitter.getListTwitterTags();
    }

    @Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int currentStartLocation) {
        ArrayList<FeedItem> feedItems = null;
        
        // The login check comes first, so no tweets are fetched before login. Location 0 gets the
        // prompt and every other bucket is empty.
        if(mTwitterHelper.requireLogin()) {
            //Add a twitter login feed item
            if(currentStartLocation == 0) {
                FeedItem feedItem = new TwitterLoginFeedItem(context, mQPSnapEvent, mIsTranparencyOn);
                feedItems = new ArrayList<FeedItem>();
                feedItems.add(feedItem);
            } else {
                feedItems = new ArrayList<FeedItem>();
            }
            return feedItems;
        } else {
            // currentStartLocation is not used here: resetBuckets asks for 0 and then 20, and the
            // two calls simply load successive pages starting from mCurrentLastId.
            List<Status> tweets = loadAllTweetsFromTwitter();
            
            // A null result becomes an empty list, so DataSource can call size() on the bucket
            // without a null check.
            if(tweets == null) {
                feedItems = new ArrayList<FeedItem>();
            } else {
                if(tweets.size() > 0) {
                    // The last tweet in the list sets the starting point for the next page; an
                    // empty page leaves mCurrentLastId unchanged.
                    Status status = tweets.get(tweets.size() - 1);
                    mCurrentLastId = status.getId();
                }
                feedItems = convertTweetsToFeedItems(tweets);
                return feedItems;
            }
        }
        return feedItems;
    }
    
    @Override
    protected void cleanupAndResetPointers() {
        // The base constructor already calls this before the field initializer runs, and it runs
        // again on every reset, so each reset starts again from the first page.
        super.cleanupAndResetPointers();
        mCurrentLastId = -1;
    }
    
    /**
     * Load the next page of tweets older than the last loaded tweet
     * 
     * @return The loaded tweets, or null if login is required
     */
    private List<Status> loadAllTweetsFromTwitter() {
        List<Status> tweets = null;
        
        // Don't load tweets if we require login
        if(!mTwitterHelper.requireLogin()) {
            // return the initial set
            boolean initialSet = mCurrentLastId == -1;
            
            // After the first page, the id passed on is one below the last loaded id, e.g. 500
            // becomes 499; the first page passes -1 unchanged.
            long id = mCurrentLastId;
            if(!initialSet) {
                id = mCurrentLastId - 1;
            }
            // The tweets come back as the return value of this synchronous call; the responder's
            // callbacks are left empty.
            tweets = TwitterHelper.getInstance(context).getFeedsSynchronous(searchTerms, id, DataSource.NUMBER_ITEMS_DISPLAYED, new TwitterLoadTweetAsyncTask.LoadTweetResponder() {
    
                @Override
                public void tweetsLoaded(List<Status> statusList) {
                    
                }
    
                @Override
                public void loadingTweets() {
                }
                
            });
        }
        return tweets;
    }
    
    /**
     * Converts the list of tweets to Feed items and returns a list
     * of feed items
     * @param tweets The tweets received from the twitter api
     * @return The list of twitter feed items
     */
    private ArrayList<FeedItem> convertTweetsToFeedItems(List<Status> tweets) {
        ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
        for (int i = 0; i < tweets.size(); i++) {
            FeedItem feedItem = new TwitterFeedItem(mQPSnapEvent, tweets.get(i), mIsTranparencyOn);
            feedItems.add(feedItem);
        }
        return feedItems;
    }

    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(
            Cursor destinationCursor) {
        return null;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }
   
}
