package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * One card of the activity feed (layout activity_feed_card). The feed shows its cards by
 * priority, the highest first; a card made from a record takes its display time (Unix seconds) as
 * its priority, so the newest comes first. Each kind of card shows its own section of the layout.
 */
public abstract class FeedItem {

	protected QPSnapEvent mQPSnapEvent;
	protected boolean mIsTransparencyOn;
	private long mPriority;

	public FeedItem(QPSnapEvent snapEvent, boolean isTransparencyOn) {
		mQPSnapEvent = snapEvent;
		mIsTransparencyOn = isTransparencyOn;
	}

	public void setPriority(long priority) {
		mPriority = priority;
	}

	public long getPriority() {
		return mPriority;
	}

	/**
	 * The display time in Unix seconds, 0 when the item has none or it cannot be read.
	 */
	public int calculatePriorityBasedOnDisplayTime() {
		return (int) toUnixTimestamp(getTimeDisplayValue(), getDateDisplayValue());
	}

	/**
	 * Fills a card: the item's section, its contents and their style, its time and the icon of its
	 * source.
	 */
	public void populateView(View view) {
		showCurrentView(view);
		bindContents(view);
		styleContents();
		setCardDisplayTime(view, getTimeDisplayValue(), getDateDisplayValue());
		ImageView icon = (ImageView) view.findViewById(R.id.cardIcon);
		int iconResourceId = getComponentType().getIconResourceId();
		if (iconResourceId != 0) {
			icon.setImageResource(iconResourceId);
		} else {
			TextUtility.setViewVisibility(icon, View.GONE);
		}
	}

	protected void bindContents(View view) {
	}

	protected void styleContents() {
	}

	protected void showCurrentView(View view) {
	}

	/**
	 * The time shown, "H:mm:ss" or "H:mm"; null for an item that shows none.
	 */
	protected String getTimeDisplayValue() {
		return null;
	}

	/**
	 * The date shown, "yyyy-MM-dd".
	 */
	protected String getDateDisplayValue() {
		return null;
	}

	public void setCardDisplayTime(View view, String timeValue, String dateValue) {
		TextView cardDisplayTime = (TextView) view.findViewById(R.id.cardDisplayTime);
		long unixTime = toUnixTimestamp(timeValue, dateValue);
		if (unixTime == 0) {
			TextUtility.setViewVisibility(cardDisplayTime, View.GONE);
		} else {
			TextUtility.setText(cardDisplayTime, DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(unixTime, "MMM d"));
			TextUtility.setTextColor(cardDisplayTime, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		}
	}

	public abstract DataSourceFeedItemLink.ComponentType getComponentType();

	public void onItemClick(Context context) {
	}

	/**
	 * Releases what the item holds, such as its record's cursor.
	 */
	public void cleanupFeedItem() {
	}

	public static void cleanupFeedItemList(ArrayList<FeedItem> feedItems) {
		for (FeedItem feedItem : feedItems) {
			feedItem.cleanupFeedItem();
		}
	}

	private static long toUnixTimestamp(String time, String date) {
		if (TextUtility.isEmpty(time) || TextUtility.isEmpty(date)) {
			return 0;
		}
		long unixTime = DateTimeExtensions.convertToUnixTimestamp(time, date, "H:mm:ss");
		return unixTime != 0 ? unixTime : DateTimeExtensions.convertToUnixTimestamp(time, date, "H:mm");
	}
}
