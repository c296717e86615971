package com.dralatix.conference.venue.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

/**
 * Base of the venue screens of layout venue_details: the venue's info fields above the event's
 * interactive map (the Map the interactiveMapId literal names), its image with a pin on each of its
 * Landmarks at the landmark's x and y (map pixels). The map is shown once the screen is created.
 */
public abstract class ParentDetailsActivity extends QMDetailsActivity {

	private static final int PIN_SIZE_DIP = 24;

	protected View mName, mAddress, mCityState, mPhone, mWebsite;
	protected FrameLayout mMapLayout;
	protected ImageView mMapImageView;

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mName = findViewById(R.id.venueDetailsName);
		mAddress = findViewById(R.id.venueDetailsAddress);
		mCityState = findViewById(R.id.venueDetailsCityState);
		mPhone = findViewById(R.id.venueDetailsPhone);
		mWebsite = findViewById(R.id.venueDetailsWebsite);
		mMapLayout = (FrameLayout) findViewById(R.id.venueDetailsMapLayout);
		mMapImageView = (ImageView) findViewById(R.id.venueDetailsMapImage);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		Map map = Map.getActiveMap();
		if (map == null) {
			mMapLayout.setVisibility(View.GONE);
			return;
		}
		String imageUrl = map.getString("imageUrl");
		if (TextUtils.isEmpty(imageUrl)) {
			mMapImageView.setImageResource(R.drawable.image_map_default);
		} else {
			new AQuery(this).id(mMapImageView).image(imageUrl, true, true, 0, R.drawable.image_map_default);
		}
		Cursor cursor = Landmark.getLandmarkByMapId(map.getString("mapId"));
		ArrayList<Landmark> landmarks = Landmark.getLandmarks(cursor);
		cursor.close();
		map.invalidate();
		int pinSize = ActivityUtility.convertDipToPxInt(this, PIN_SIZE_DIP);
		for (Landmark landmark : landmarks) {
			ImageView pin = new ImageView(this);
			pin.setImageResource(R.drawable.icon_map_pin);
			pin.setContentDescription(landmark.getString(Landmark.Name));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pinSize, pinSize);
			params.leftMargin = landmark.getInt(Landmark.X) - pinSize / 2;
			params.topMargin = landmark.getInt(Landmark.Y) - pinSize / 2;
			mMapLayout.addView(pin, params);
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * The screen's bar buttons; a venue screen has none unless a subclass sets them.
	 */
	public void setCenterMiddleBarButton(Context context, String name) {
	}

	public void setLeftMiddleBarButton(Context context, String name) {
	}
}
