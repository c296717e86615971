/*
 * Stand-in for the swipey tab widgets of com.viewpagerindicator (an unpublished tab-strip library
 * that no registry serves): the button that shows one tab's label.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
