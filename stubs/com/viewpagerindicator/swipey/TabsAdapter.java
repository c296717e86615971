/*
 * Stand-in for the swipey tab widgets of com.viewpagerindicator (an unpublished tab-strip library
 * that no registry serves): the tab source of FixedTabsView, one view per pager page.
 */
package com.viewpagerindicator.swipey;

import android.view.View;

public interface TabsAdapter {
	public View getView(int position);
}
