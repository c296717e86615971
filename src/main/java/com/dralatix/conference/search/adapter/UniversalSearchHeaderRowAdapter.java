/*
 * Shows universal search results with one header per record kind. Each record's class is mapped to
 * a component name, and the hash of that name is the header id, so records of one kind share a
 * header. The header text is the configured component's title, or else the name itself. bindViews
 * shows the header that is built into the row only where the kind changes from the row before,
 * then fills the name and company lines.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * The universal search's results: records of several kinds, each kind under a header with its
 * component's title. The row layout holds its own header (rowHeaderLayout), shown on the first
 * row of each kind; the record's name is the row's centre line, a person's company its bottom one.
 */
public class UniversalSearchHeaderRowAdapter extends QMHeaderRowArrayAdapter<Object> {

	/**
	 * This is kept here because bindViews decides itself whether each row's built-in header is
	 * shown.
	 */
	private final boolean mShowHeaders;

	@SuppressWarnings("unchecked")
	public UniversalSearchHeaderRowAdapter(Context context, QPSnapEvent qpSnapEvent, int rowLayout, int headerRowLayout, ArrayList list,
			boolean showSectionHeaders, Class<?> modelClass, ListView listView) {
		super(context, rowLayout, headerRowLayout, list, showSectionHeaders, modelClass, listView);
		mShowHeaders = showSectionHeaders;
	}

	/** The name of the component that lists the record's kind. */
	private String getComponentName(int position) {
		// A record of any other kind gives "", so all such records share one header id and an
		// empty header text.
		Object item = getItem(position);
		if (item instanceof Event) {
			return "Events";
		} else if (item instanceof Speaker) {
			return "Speakers";
		} else if (item instanceof Sponsor) {
			return "Sponsors";
		} else if (item instanceof Attendee) {
			return "Attendees";
		} else if (item instanceof Exhibitor) {
			return "Exhibitors";
		} else if (item instanceof Document) {
			return "Documents";
		} else if (item instanceof Track) {
			return "Tracks";
		}
		return "";
	}

	@Override
	public long getHeaderId(int position) {
		// Equal names give equal ids, so neighbouring records of one kind count as one section.
		return getComponentName(position).hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		QMComponent component = QMComponent.getComponentByName(getComponentName(position));
		// If no component is configured under that name, the raw name, such as "Tracks", is used.
		return component != null ? component.getTitle() : getComponentName(position);
	}

	@Override
	protected void bindViews(View view, int position) {
		// For example, with results Event, Event, Speaker, headers show on rows 0 and 2; if kinds
		// alternate, a header shows again at each change.
		boolean startsSection = position == 0 || getHeaderId(position) != getHeaderId(position - 1);
		TextUtility.setViewVisibility(view.findViewById(R.id.rowHeaderLayout), mShowHeaders && startsSection ? View.VISIBLE : View.GONE);
		TextUtility.setText((TextView) view.findViewById(R.id.headerLine1TextView), getHeaderViewText(position));
		TextUtility.setViewVisibility(view.findViewById(R.id.headerLine2TextView), View.GONE);

		ActiveRecord record = (ActiveRecord) getItem(position);
		String name = record.getDisplayName();
		if (TextUtils.isEmpty(name)) {
			// With no display name, sponsors fall back to "name" and every other kind to "title".
			name = record.getString(record instanceof Sponsor ? "name" : "title");
		}
		// Only attendees and speakers have a company line; it is hidden when empty.
		String company = record instanceof Attendee || record instanceof Speaker ? record.getString("company") : "";
		TextUtility.setViewVisibility(view.findViewById(R.id.rowTextTop), View.GONE);
		TextUtility.setText((TextView) view.findViewById(R.id.rowTextCenter), name);
		TextView bottom = (TextView) view.findViewById(R.id.rowTextBottom);
		TextUtility.setText(bottom, company);
		TextUtility.setViewVisibility(bottom, TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
	}
}
