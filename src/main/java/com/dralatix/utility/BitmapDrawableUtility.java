package com.dralatix.utility;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Colours image buttons in the event's style.
 */
public class BitmapDrawableUtility {

	/**
	 * Paints the image's shape in the colour, keeping its transparency.
	 */
	public static void styleImageView(ImageView imageView, int color) {
		if (imageView != null) {
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
