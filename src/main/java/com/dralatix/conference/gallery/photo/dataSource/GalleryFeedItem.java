/*
 * Shows one approved gallery photo in the activity feed as a card with the image and its
 * description. bindContents must run before styleContents, because it stores the description view
 * that styling uses. The time and date shown come from the photo's approval time, and a tap opens
 * the same image URL in the device browser.
 */
package com.dralatix.conference.gallery.photo.dataSource;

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
import com.dralatix.quickstart.model.Photo;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Feed card of one gallery photo and its description, at the time it was approved. Tapping it
 * opens the large photo.
 */
public class GalleryFeedItem extends FeedItem {

	private Photo mPhoto;
	private TextView mDescription;

	public GalleryFeedItem(QPSnapEvent qpSnapEvent, Photo photo, boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
		mPhoto = photo;
		// The priority is set at construction from calculatePriorityBasedOnDisplayTime, after the
		// photo is stored.
		setPriority(calculatePriorityBasedOnDisplayTime());
	}

	@Override
	protected void bindContents(View view) {
		ImageView image = (ImageView) view.findViewById(R.id.galleryRowImage);
		// Kept for styleContents, which styles this view.
		mDescription = (TextView) view.findViewById(R.id.galleryRowDescription);
		// Loaded with memory and file caching.
		new AQuery(view.getContext()).id(image).image(getImageUrl(), true, true);
		TextUtility.setText(mDescription, mPhoto.getString(Photo.Description));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mDescription, QMDefaultStyleSheet.getCardSecondaryTextSize(), QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	protected void showCurrentView(View view) {
		LinearLayout galleryLayout = (LinearLayout) view.findViewById(R.id.cardItemGallery);
		// Only makes the gallery section of the shared card layout visible.
		TextUtility.setViewVisibility(galleryLayout, View.VISIBLE);
	}

	@Override
	protected String getTimeDisplayValue() {
		// Formatted as 24-hour time without a leading zero on the hour, e.g. 9:05:07.
		return DateTimeExtensions.formatTime(mPhoto.getLong(Photo.ApprovedTime), "H:mm:ss");
	}

	@Override
	protected String getDateDisplayValue() {
		// Date part of the approval time, as year-month-day with four, two and two digits.
		return DateTimeExtensions.formatTime(mPhoto.getLong(Photo.ApprovedTime), "yyyy-MM-dd");
	}

	/**
	 * The large image, or the medium one when there is no large one.
	 */
	private String getImageUrl() {
		String url = mPhoto.getString(Photo.LargeImageUrl);
		return TextUtility.isEmpty(url) ? mPhoto.getString(Photo.MediumImageUrl) : url;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}

	@Override
	public void onItemClick(Context context) {
		// Opens the large image, or the medium one as fallback, outside the app.
		ActivityUtility.openInDeviceBrowser(context, getImageUrl());
	}
}
