package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;

/**
 * Base cursor adapter of the app's lists. Each row is inflated from the given layout, then
 * bindContents fills it and styleContents styles it. Rows can be grouped under section headers
 * (getHeaderId, getHeaderViewText), and subclasses filter by the search type they are set to.
 */
public abstract class QMCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	protected int mLayout;
	protected LayoutInflater mInflater;
	protected boolean mAllowListItemClick = true;
	private int mSearchType = 0;

	public QMCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery) {
		this(context, c, layout, autoRequery, true);
	}

	public QMCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowListItemClick) {
		super(context, c, autoRequery);
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
		mAllowListItemClick = allowListItemClick;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(mLayout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindContents(view, context, cursor);
		styleContents();
	}

	protected abstract void bindContents(View view, Context context, Cursor cursor);

	protected abstract void styleContents();

	@Override
	public boolean isEnabled(int position) {
		return mAllowListItemClick;
	}

	public int getSearchType() {
		return mSearchType;
	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	/**
	 * Reports the number of rows a filter run found.
	 */
	public void sendMessageHandle(int count) {
		QL.with(this).d(count + " rows match the filter");
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	protected String getHeaderViewText(int position) {
		return null;
	}

	/**
	 * A row that begins a section (a header text that is not null, and a header id that differs
	 * from the row above) shows its header above it; the row's tag is the section row's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getHeaderViewText(position) == null) {
			return super.getView(position, convertView instanceof SectionRow ? null : convertView, parent);
		}
		boolean startsSection = position == 0 || getHeaderId(position) != getHeaderId(position - 1);
		SectionRow section = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(mContext);
		View header = getHeaderView(position, section.getChildCount() > 1 ? section.getChildAt(0) : null, section);
		if (section.getChildCount() < 2) {
			section.addView(header, 0);
		}
		header.setVisibility(startsSection ? View.VISIBLE : View.GONE);
		View row = super.getView(position, section.getChildCount() > 1 ? section.getChildAt(1) : null, section);
		if (section.getChildCount() < 2) {
			section.addView(row);
		}
		section.setTag(row.getTag());
		return section;
	}

	private static class SectionRow extends LinearLayout {
		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View header = convertView;
		if (header == null) {
			header = mInflater.inflate(R.layout.header_row, parent, false);
		}
		((TextView) header.findViewById(R.id.headerTextView)).setText(getHeaderViewText(position));
		return header;
	}
}
