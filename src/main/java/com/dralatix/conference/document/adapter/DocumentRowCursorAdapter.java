package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

/**
 * The document rows of the document lists: the title, grouped under its category, with the
 * document's _id as the row view's tag.
 */
public class DocumentRowCursorAdapter extends ParentRowCursorAdapter {

	public DocumentRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
		super(context, c, layout, listView, true);
	}
}
