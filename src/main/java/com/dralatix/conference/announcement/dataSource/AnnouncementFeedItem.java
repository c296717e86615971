/*
 * Wraps one Announcement as an activity-feed card. The constructor sets the feed priority from
 * calculatePriorityBasedOnDisplayTime. The scheduled time and date reach the superclass through
 * getTimeDisplayValue and getDateDisplayValue. bindContents fills the title, the HTML description
 * and the image. styleContents styles them according to the transparency flag, and showCurrentView
 * reveals the announcement section of the card layout. cleanupFeedItem invalidates the held
 * record.
 */
package com.dralatix.conference.announcement.dataSource;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.TextUtility;

public class AnnouncementFeedItem extends FeedItem {
    
    /**
     * The record this card reads from. It is kept until cleanupFeedItem invalidates it.
     */
    private Announcement mAnnouncement;
    
    private ImageView mAnnouncementsImage;
    private TextView mAnnouncementsTitle;
    private TextView mAnnouncementsDescription;

    public AnnouncementFeedItem(QPSnapEvent qpSnapEvent, Announcement announcement, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
        mAnnouncement = announcement;
        
        // mAnnouncement is assigned before this call, so any read of the scheduled time or date
        // through the overridden getters finds the record.
        int priority = calculatePriorityBasedOnDisplayTime();
        setPriority(priority);
    }

    @Override
    protected void bindContents(View v) {
        mAnnouncementsImage = (ImageView) v.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView) v.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView) v.findViewById(R.id.announcementRowDescription);
        
        TextUtility.setText(mAnnouncementsTitle, mAnnouncement.getString("title"));
        TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, mAnnouncement.getString("description"));
        String announcementImage = mAnnouncement.getString("announcementImageUrl");
        // With no image URL the ImageView is hidden, so the card keeps no empty image slot. Unlike
        // the list adapter, no fallback image is set here.
        if(!TextUtility.isEmpty(announcementImage)) {
            // A new AQuery is made on each bind from the view's context. Memory and file caching
            // are both on.
            AQuery aq = new AQuery(v.getContext());
            aq.id(mAnnouncementsImage).image(announcementImage, true, true);
        } else {
            TextUtility.setViewVisibility(mAnnouncementsImage, View.GONE);
        }
    }

    @Override
    protected void styleContents() {
        // The mIsTransparencyOn flag from the constructor chooses the feed color variant for both
        // text views.
        TextUtility.setTextColor(mAnnouncementsTitle, QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsTitle, QMDefaultStyleSheet.getCardTitleTextSize());
        mAnnouncementsTitle.setTypeface(QMDefaultStyleSheet.getSansSerifLightTypeface());

        TextUtility.setTextColor(mAnnouncementsDescription, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsDescription, QMDefaultStyleSheet.getCardSecondaryTextSize());
        mAnnouncementsDescription.setTypeface(QMDefaultStyleSheet.getSansSerifLightTypeface());
    }
    
    @Override
    protected void showCurrentView(View v) {
        // Only the announcement section of the card layout is made visible here. Other sections
        // are left unchanged.
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.cardItemAnnouncement);
        TextUtility.setViewVisibility(ll, View.VISIBLE);
    }
    
    @Override
    protected String getTimeDisplayValue() {
        return mAnnouncement.getString("scheduledTime");
    }
    
    @Override
    protected String getDateDisplayValue() {
        return mAnnouncement.getString("scheduledDate");
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Announcements;
    }

    /**
     * Tapping an announcement card does nothing.
     */
    @Override
    public void onItemClick(Context context) {
        
    }

    @Override
    public void cleanupFeedItem() {
        // The null check guards against a null announcement passed to the constructor.
        if(mAnnouncement != null) {
            mAnnouncement.invalidate();
        }
    }
}
