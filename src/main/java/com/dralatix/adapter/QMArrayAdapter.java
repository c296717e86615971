/*
 * Serves list rows and sticky section headers from one list and one inflater. getView and
 * getHeaderView each reuse the view the list hands back, or inflate one when there is none, and
 * then call a binder. Subclasses must supply bindViews and may override the four header hooks. By
 * default every row reports header id 0 and a null header text, so all rows fall in one section.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.maritz.ford2014.R;

import java.util.List;

/**
 * Base array adapter of the app's lists: each row is inflated from the given layout and filled by
 * bindViews from qList. Rows can be grouped under section headers.
 */
public abstract class QMArrayAdapter<T> extends ArrayAdapter<T> implements StickyListHeadersAdapter {

	/**
	 * Keeps the list handed to the superclass, so bindViews can read a row's data by its position.
	 */
	protected List<T> qList;
	protected int mLayout;
	protected LayoutInflater mInflater;

	public QMArrayAdapter(Context context, int layout, List<T> objects) {
		super(context, layout, objects);
		qList = objects;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);
		}
		// Binding runs for reused views too, so bindViews must set every field it shows. Otherwise
		// a recycled row keeps the previous item's values.
		bindViews(view, position);
		return view;
	}

	protected abstract void bindViews(View view, int position);

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	protected String getHeaderViewText(int position) {
		return null;
	}

	protected int getHeaderViewLayoutResource() {
		return R.layout.header_row;
	}

	protected void bindHeaderViews(View view, int position) {
		((TextView) view.findViewById(R.id.headerTextView)).setText(getHeaderViewText(position));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View header = convertView;
		if (header == null) {
			header = mInflater.inflate(getHeaderViewLayoutResource(), parent, false);
		}
		bindHeaderViews(header, position);
		return header;
	}
}
