package com.dralatix.utility;

import android.content.Context;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The app's entry to Picasso, for pictures loaded from the web.
 */
public class QPic {

	private final Picasso mPicasso;

	private QPic(Picasso picasso) {
		mPicasso = picasso;
	}

	public static QPic with(Context context) {
		return new QPic(Picasso.with(context));
	}

	/**
	 * A request that neither reads nor fills the memory cache. An empty url loads nothing, so
	 * the placeholder stays.
	 */
	public RequestCreator loadWithoutMemCache(String url) {
		return mPicasso.load(TextUtility.isEmpty(url) ? null : url)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
	}
}
