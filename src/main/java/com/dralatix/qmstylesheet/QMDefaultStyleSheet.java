/*
 * Parses each colour from the event style on every call, with fallbacks that chain: bar tint falls
 * back to primary, navigation background to bar tint, and row header background to secondary. Text
 * sizes are fixed constants, and typefaces are looked up on request.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMSnapEvent;

/**
 * The app's look: colours come from the current event's style (QMSnapEvent.STYLE, "#RRGGBB"
 * strings), sizes are in sp, typefaces are the platform's sans-serif families.
 */
public class QMDefaultStyleSheet {

	private static final String TAG = QMDefaultStyleSheet.class.getSimpleName();

	/**
	 * Fixed values that no style setting changes.
	 */
	private static final float DEFAULT_TEXT_SIZE = 14f;
	private static final float CARD_TITLE_TEXT_SIZE = 16f;
	private static final float CARD_SECONDARY_TEXT_SIZE = 13f;
	private static final float ATTENDEE_TITLE_TEXT_SIZE = 17f;
	private static final float ATTENDEE_SECONDARY_TEXT_SIZE = 13f;

	/** Card text over the event's background picture. */
	private static final int TRANSPARENT_CARD_PRIMARY_COLOR = Color.WHITE;
	/**
	 * Opaque (alpha 0xFF) light grey, so secondary card text sits just below the white primary.
	 */
	private static final int TRANSPARENT_CARD_SECONDARY_COLOR = 0xFFDDDDDD;

	public static int getPrimaryColor() {
		return parse(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR, Color.BLACK);
	}

	public static int getSecondaryColor() {
		return parse(QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, Color.DKGRAY);
	}

	public static int getBackgroundColor() {
		return parse(QMSnapEvent.STYLE.BACKGROUND_DEFAULT_COLOR, Color.WHITE);
	}

	public static int getBarTintColor() {
		// The fallback is computed even when a tint is set; with nothing set, the result ends at
		// primary, then black.
		return parse(QMSnapEvent.STYLE.BAR_TINT_RGB_COLOR, getPrimaryColor());
	}

	public static int getNavigationBackgroundColor() {
		// Two steps of fallback: navigation, then bar tint, then primary, then black.
		return parse(QMSnapEvent.STYLE.NAVIGATION_BACKGROUND_RGB_COLOR, getBarTintColor());
	}

	public static int getNavigationTextColor() {
		return parse(QMSnapEvent.STYLE.NAVIGATION_TEXT_RGB_COLOR, Color.WHITE);
	}

	public static int getButtonTextColor() {
		// Buttons have no style key of their own and follow the primary colour.
		return getPrimaryColor();
	}

	public static int getRowHeaderBackgroundColor() {
		return parse(QMSnapEvent.STYLE.TERTIARY_RGB_COLOR, getSecondaryColor());
	}

	public static int getRowHeaderTextColor() {
		return parse(QMSnapEvent.STYLE.QUATERNARY_RGB_COLOR, Color.WHITE);
	}

	/**
	 * The secondary colour at a fifth of its strength.
	 */
	public static int getSeparatorColor(Context context) {
		int color = getSecondaryColor();
		// Alpha 0x33 is 51 of 255, about 20%. With the DKGRAY fallback, 0xFF444444 becomes
		// 0x33444444.
		return Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int getActivityFeedPrimaryColor(boolean isTransparencyOn) {
		// With transparency on, the style is ignored and the fixed white is used.
		return isTransparencyOn ? TRANSPARENT_CARD_PRIMARY_COLOR : getPrimaryColor();
	}

	public static int getActivityFeedSecondaryColor(boolean isTransparencyOn) {
		return isTransparencyOn ? TRANSPARENT_CARD_SECONDARY_COLOR : getSecondaryColor();
	}

	public static float getDefaultTextSize() {
		return DEFAULT_TEXT_SIZE;
	}

	public static float getCardTitleTextSize() {
		return CARD_TITLE_TEXT_SIZE;
	}

	public static float getCardSecondaryTextSize() {
		return CARD_SECONDARY_TEXT_SIZE;
	}

	public static float getAttendeeTitleTextSize() {
		return ATTENDEE_TITLE_TEXT_SIZE;
	}

	public static float getAttendeeSecondaryTextSize() {
		return ATTENDEE_SECONDARY_TEXT_SIZE;
	}

	public static Typeface getSansSerifLightTypeface() {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public static Typeface getSansSerifTypeface() {
		return Typeface.SANS_SERIF;
	}

	/**
	 * An unset or unreadable style colour gives the fallback.
	 */
	private static int parse(String color, int fallback) {
		// Null or "" gives the fallback without a warning.
		if (TextUtils.isEmpty(color)) {
			return fallback;
		}
		try {
			// Trimmed so that " #1A2B3C " parses, to 0xFF1A2B3C.
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			// A malformed value such as "#12" makes parseColor throw; it is logged, then the
			// fallback is used.
			QL.tag(TAG).w("Unreadable style colour " + color);
			return fallback;
		}
	}
}
