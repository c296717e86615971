/*
 * Shows a login prompt in the activity feed in place of tweets, and starts the Twitter login when
 * the row is tapped. TwitterDataSource creates it as the single item at start location 0 while
 * TwitterHelper says login is required. It binds the same tweet row views as its parent but fills
 * only the title. Its time and date come from the current clock because it carries no tweet.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Feed item that asks the user to log in to Twitter and starts the Twitter login when clicked
 *
 */
public class TwitterLoginFeedItem extends TwitterFeedItem {
    
    private Context mContext;
    
    public TwitterLoginFeedItem(Context context, QPSnapEvent snapEvent, boolean isTransparencyOn) {
        super(snapEvent, isTransparencyOn);
        mContext = context;
        // A fixed priority, the same for every login item, instead of one taken from tweet data.
        setPriority(Long.MAX_VALUE - 3000);
    }
    
    @Override
    protected String getTimeDisplayValue(){
        // Current milliseconds are turned into seconds before formatting, e.g. 1700000000123 ms
        // becomes 1700000000; the date getter below does the same with a date pattern.
        String latestTime = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000,
                "HH:mm");
        return latestTime;
    }
    
    @Override
    protected String getDateDisplayValue(){
        String latestDate = DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000,
                "yyyy-MM-dd");
        return latestDate;
    }
    
    /**
     * Overriding bindContents to present login instead of twitter feed
     */
    @Override
    protected void bindContents(View view) {
        // The views are looked up on every bind, so the parent's fields always point at the row
        // currently being shown.
        mTwitterImage = (ImageView)view.findViewById(R.id.tweetRowImage);
        mTwitterTitle = (TextView)view.findViewById(R.id.tweetRowTitle);
        mTwitterDescription = (TextView)view.findViewById(R.id.tweetRowDescription);
        
        TextUtility.setText(mTwitterTitle, "Login to your Twitter account to see tweets related to the event");
        // A login prompt has no picture or tweet text, so the image and description are hidden and
        // only the title is visible.
        TextUtility.setViewVisibility(View.GONE, mTwitterImage, mTwitterDescription);
    }
    
    /**
     * Overriding onItemClick to present Login to Twitter
     */
    @Override
    public void onItemClick(Context mContext) {
        // The parameter shadows the field name, so this.mContext is needed to reach the context
        // stored by the constructor.
        TwitterHelper mTwitterHelper = TwitterHelper.getInstance(this.mContext);
            
        Bundle bundle = new Bundle();
        bundle.putBoolean(QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS, false);
        
        // launch login to Twitter and reset the datasource aggregator
        mTwitterHelper.loginAndResetDataSourceAggregator(bundle);
    }
    
    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }

    @Override
    public void cleanupFeedItem() {
    }
    
}
