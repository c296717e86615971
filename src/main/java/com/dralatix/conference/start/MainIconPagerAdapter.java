/*
 * Splits a list of prebuilt icon views into pages for a ViewPager. The page count is the icon
 * count divided by icons per page, rounded up. Each page is a GridView over its own slice of the
 * list; it is created when the pager asks for it and removed from the container when destroyed.
 * The page view itself serves as the key object for that page.
 */
package com.dralatix.conference.start;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the icon home screen: the component tiles in order, as many on a page as
 * ActivityUtility.getTotalNumberOfIconsPerPage() allows, laid out in a grid.
 */
public class MainIconPagerAdapter extends PagerAdapter {

	private final ArrayList<ViewGroup> mIconViews;
	private final int mIconsPerPage;

	public MainIconPagerAdapter(FragmentManager fragmentManager, ArrayList<ViewGroup> iconViews) {
		mIconViews = iconViews;
		// Math.max keeps the page size at least 1, so a result of 0 from
		// getTotalNumberOfIconsPerPage cannot cause a division by zero below.
		mIconsPerPage = Math.max(1, ActivityUtility.getTotalNumberOfIconsPerPage());
	}

	@Override
	public int getCount() {
		// This is a ceiling division: 10 icons at 4 per page give (10 + 3) / 4 = 3 pages, 8 icons
		// give 2 pages, and 0 icons give 0 pages.
		return (mIconViews.size() + mIconsPerPage - 1) / mIconsPerPage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 10 icons and 4 per page, page 2 takes indexes 8 up to min(10, 12) = 10, which is
		// two icons. subList is a view backed by mIconViews, not a copy.
		final List<ViewGroup> icons = mIconViews.subList(position * mIconsPerPage, Math.min(mIconViews.size(), (position + 1) * mIconsPerPage));
		GridView page = new GridView(container.getContext());
		// The column count fits as many columns of main_icon_width as the width allows, and the
		// leftover space is spread evenly between them.
		page.setNumColumns(GridView.AUTO_FIT);
		page.setColumnWidth(container.getResources().getDimensionPixelSize(R.dimen.main_icon_width));
		page.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		page.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return icons.size();
			}

			@Override
			public Object getItem(int position) {
				return icons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewGroup icon = icons.get(position);
				// A view can have only one parent, so an icon still held by another grid is
				// detached before this grid takes it. convertView is ignored because the icons are
				// prebuilt.
				if (icon.getParent() != null && icon.getParent() != parent) {
					((ViewGroup) icon.getParent()).removeViewInLayout(icon);
				}
				return icon;
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity, because instantiateItem returns the GridView itself.
		return view == object;
	}
}
