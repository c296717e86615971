/*
 * Array-backed venue rows built from qList, with text and style applied together in one bindViews
 * pass. Each item id is the venue's id rather than the row position, so list clicks carry the
 * venue id.
 */
package com.dralatix.conference.venue.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * The venue rows of a list of venues: the venue's name in bold over its address.
 */
public class VenueRowHeaderAdapter extends QMHeaderRowArrayAdapter<Venue> {

	public VenueRowHeaderAdapter(Context context, int rowLayout, int headerRowLayout, ArrayList<Venue> venues,
			boolean showSectionHeaders, Class<?> modelClass, ListView listView) {
		super(context, rowLayout, headerRowLayout, venues, showSectionHeaders, modelClass, listView);
	}

	@Override
	protected void bindViews(View view, int position) {
		// position indexes qList directly, so it must lie between 0 and qList.size()-1.
		Venue venue = qList.get(position);
		TextView name = (TextView) view.findViewById(R.id.venueRowName);
		TextView address = (TextView) view.findViewById(R.id.venueRowAddress);
		TextUtility.setText(name, venue.getString("name"));
		TextUtility.setText(address, venue.getString("address"));
		// Styling is applied during every bind, unlike the cursor adapter, which leaves it to a
		// separate styleContents call.
		TextUtility.setTextStyle(name, QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(address);
	}

	@Override
	public long getItemId(int position) {
		// Returning the venue id makes onItemClick receive it as id, which ParentActivity puts in
		// the details bundle as "ID".
		return qList.get(position).getId();
	}
}
