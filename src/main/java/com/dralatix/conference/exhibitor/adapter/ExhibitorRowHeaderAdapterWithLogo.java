/*
 * Binds an array of exhibitor records as list rows with logos, grouped under section headers by
 * category. Row binding is handed to ExhibitorRowCursorAdapterWithLogo.bindExhibitor, so these
 * rows look like the cursor adapter's. The header text and the header id are both read from the
 * exhibitor's Category field.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.quickstart.model.Exhibitor;

import java.util.ArrayList;

/**
 * The array twin of ExhibitorRowCursorAdapterWithLogo: exhibitor rows with logos under their
 * category.
 */
public class ExhibitorRowHeaderAdapterWithLogo extends QMHeaderRowArrayAdapter {

	public ExhibitorRowHeaderAdapterWithLogo(Context context, int rowLayout, int headerRowLayout, ArrayList list,
			boolean showSectionHeaders, Class modelClass, ListView listView) {
		super(context, rowLayout, headerRowLayout, list, showSectionHeaders, modelClass, listView);
	}

	@Override
	protected void bindViews(View view, int position) {
		ExhibitorRowCursorAdapterWithLogo.bindExhibitor(getContext(), view, (Exhibitor) qList.get(position), true);
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose category text is equal get equal ids, so they fall under one header.
		return getHeaderViewText(position).hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		return ((Exhibitor) qList.get(position)).getString(Exhibitor.Category);
	}
}
