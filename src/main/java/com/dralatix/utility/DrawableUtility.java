package com.dralatix.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds drawables by the names the configuration gives, such as "icon-schedule.png".
 */
public class DrawableUtility {

	/**
	 * The drawable resource of that name, or null when there is none.
	 */
	public static Drawable getDrawable(Context context, String name) {
		int resourceId = getDrawableId(context, name);
		return resourceId == 0 ? null : context.getResources().getDrawable(resourceId);
	}

	/**
	 * The drawable resource of that name, or the default one when there is none.
	 */
	public static Drawable getDrawable(Context context, String name, int defaultResourceId) {
		Drawable drawable = getDrawable(context, name);
		return drawable != null ? drawable : context.getResources().getDrawable(defaultResourceId);
	}

	/**
	 * A file name becomes a resource name: no extension, lower case, '-' and ' ' as '_'.
	 */
	private static int getDrawableId(Context context, String name) {
		if (TextUtility.isEmpty(name)) {
			return 0;
		}
		String resourceName = name.trim();
		int dot = resourceName.lastIndexOf('.');
		if (dot > 0) {
			resourceName = resourceName.substring(0, dot);
		}
		resourceName = resourceName.toLowerCase().replace('-', '_').replace(' ', '_');
		return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
	}
}
