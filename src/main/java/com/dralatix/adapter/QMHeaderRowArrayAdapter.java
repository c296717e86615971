package com.dralatix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Array adapter that shows a section header above the first row of each section, inflated from
 * the header row layout (none when it is 0 or section headers are off). A filter set with
 * setFilter replaces the default one.
 */
public abstract class QMHeaderRowArrayAdapter<T> extends QMArrayAdapter<T> {

	private final int mHeaderRowLayout;
	private final boolean mShowSectionHeaders;
	private Filter mFilter;

	public QMHeaderRowArrayAdapter(Context context, int rowLayout, int headerRowLayout, ArrayList<T> list,
			boolean showSectionHeaders, Class<?> modelClass, ListView listView) {
		super(context, rowLayout, list);
		mHeaderRowLayout = headerRowLayout;
		mShowSectionHeaders = showSectionHeaders;
	}

	@Override
	protected int getHeaderViewLayoutResource() {
		return mHeaderRowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout container = (LinearLayout) convertView;
		View header = null;
		View row = null;
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
		} else {
			header = container.getChildCount() > 1 ? container.getChildAt(0) : null;
			row = container.getChildAt(container.getChildCount() - 1);
		}
		boolean startsSection = position == 0 || getHeaderId(position) != getHeaderId(position - 1);
		if (mShowSectionHeaders && mHeaderRowLayout != 0 && startsSection) {
			View newHeader = getHeaderView(position, header, container);
			if (header == null) {
				container.addView(newHeader, 0);
			}
			newHeader.setVisibility(View.VISIBLE);
		} else if (header != null) {
			header.setVisibility(View.GONE);
		}
		if (row == null) {
			row = mInflater.inflate(mLayout, container, false);
			container.addView(row);
		}
		bindViews(row, position);
		return container;
	}

	/**
	 * A record's row id, so that a row tap opens that record.
	 */
	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		return item instanceof ActiveRecord ? ((ActiveRecord) item).getId() : position;
	}

	public void setFilter(Filter filter) {
		mFilter = filter;
	}

	@Override
	public Filter getFilter() {
		return mFilter != null ? mFilter : super.getFilter();
	}
}
