/*
 * Spinner for search filters whose XML-inflation constructor supplies R.attr.actionDropDownStyle
 * as the default style attribute. The three-argument constructor passes the caller's style
 * straight through to IcsSpinner.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatix.conference.view.abs.IcsSpinner;
import com.dralatix.maritz.ford2014.R;

public class QMSearchFilterSpinnerView extends IcsSpinner {

	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.actionDropDownStyle);	
	}

	public QMSearchFilterSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
