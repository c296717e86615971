/*
 * Event row adapter that reuses ParentRowCursorAdapter's binding and styling unchanged.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public class EventRowCursorAdapter extends ParentRowCursorAdapter {

    public EventRowCursorAdapter(Context context, Cursor c, int layout) {
        // Fixes the parent's flags to autoRequery false and allowListItemClick true.
        super(context, c, layout, false, true);

    }

    protected void bindContents(View v, Context context, Cursor cursor) {
        super.bindContents(v, context, cursor);
    }

    protected void styleContents() {
        super.styleContents();
    }

}
