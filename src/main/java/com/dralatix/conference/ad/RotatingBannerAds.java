package com.dralatix.conference.ad;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.quickstart.model.BannerAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the event's banner ads (the BannerAds rows, in their order) one after another on an
 * ImageView, each for ROTATE_TIME, and tells the callback which banner shows and which was tapped.
 */
public class RotatingBannerAds {

	public interface BannerAdCallback {
		void onBannerAdClick(String bannerId, String title, String url);

		void onBannerAdChange(String bannerId);

		String getOnBannerAdClickAnalyticsEvent();
	}

	private static final long ROTATE_TIME = 8000;

	private final Context mContext;
	private final ImageView mImageView;
	private final BannerAdCallback mCallback;
	private final Handler mHandler = new Handler();
	private final ArrayList<String[]> mBanners = new ArrayList<String[]>();
	private int mCurrent = -1;

	private final Runnable mRotate = new Runnable() {
		@Override
		public void run() {
			showNext();
			mHandler.postDelayed(this, ROTATE_TIME);
		}
	};

	/**
	 * @param placement where the banners show; every placement shows every banner
	 */
	public RotatingBannerAds(Context context, ImageView imageView, String placement, BannerAdCallback callback) {
		mContext = context;
		mImageView = imageView;
		mCallback = callback;
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrent >= 0) {
					String[] banner = mBanners.get(mCurrent);
					mCallback.onBannerAdClick(banner[0], "", banner[1]);
				}
			}
		});
	}

	/**
	 * Reads the banners again and shows them from the first; with none the ImageView is hidden.
	 */
	public void startRotate() {
		stopRotate();
		mBanners.clear();
		Cursor cursor = BannerAd.getBannerAdsList();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			mBanners.add(new String[] { cursor.getString(cursor.getColumnIndex("bannerAdId")),
					cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("imageUrl")) });
		}
		cursor.close();
		mCurrent = -1;
		mImageView.setVisibility(mBanners.isEmpty() ? View.GONE : View.VISIBLE);
		if (!mBanners.isEmpty()) {
			mRotate.run();
		}
	}

	public void stopRotate() {
		mHandler.removeCallbacks(mRotate);
	}

	private void showNext() {
		mCurrent = (mCurrent + 1) % mBanners.size();
		String[] banner = mBanners.get(mCurrent);
		if (!TextUtils.isEmpty(banner[2])) {
			Picasso.with(mContext).load(banner[2]).into(mImageView);
		}
		mCallback.onBannerAdChange(banner[0]);
	}
}
