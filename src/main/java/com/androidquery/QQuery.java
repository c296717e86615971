package com.androidquery;

import android.content.Context;

import com.dralatix.utility.TextUtility;

/**
 * The app's android-query: AQuery's chained view operations plus the app's own text styles.
 */
public class QQuery extends AbstractAQuery<QQuery> {

	public QQuery(Context context) {
		super(context);
	}

	/**
	 * Gives the current text view the primary text style of the event.
	 */
	public QQuery textStylePrimary() {
		TextUtility.setTextStylePrimary(getTextView());
		return this;
	}
}
