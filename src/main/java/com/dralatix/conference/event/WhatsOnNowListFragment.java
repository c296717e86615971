/*
 * Lists the events on now using a loader instead of a direct query. onCreate reads the time window
 * in minutes from the int argument "PlusTimeInterval". getLoaderContents runs the query with that
 * window, and createListAdapter wraps the resulting cursor in event rows. onLoaderFinish installs
 * the helper's adapter with the empty-state texts and a click listener that opens the event detail
 * screen for the tapped row id.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

public class WhatsOnNowListFragment extends
		QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	/**
	 * Set in onCreate, so it is 0 only before onCreate runs.
	 */
	protected int mWhatsOnTimeFrameInMinutes = 0;

	@Override
	protected void styleViews() {
		// no need for styling, there's no content to style except for standard
		// empty text
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the fragment may be added without arguments; fall back to the default time frame
		Bundle args = getArguments();
		// With no arguments, or no "PlusTimeInterval" key, the window is 119 minutes.
		mWhatsOnTimeFrameInMinutes = args != null ? args.getInt("PlusTimeInterval", 119) : 119;
	}


	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}
	
	@Override
	public Cursor getLoaderContents() {
		// Uses the window fixed in onCreate; changing the argument later has no effect on this
		// value.
		return Event.getEventsWhatsOnNow(mWhatsOnTimeFrameInMinutes);
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		String title = L.getString(mContext,
				L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
		String subtext = L.getString(mContext,
				L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);
		// The adapter comes from the loader helper, not from the data parameter directly.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_whats_on_now, title,
				subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Each row uses the events_row layout from getRowLayout.
		return new EventRowCursorAdapter(mContext, data, getRowLayout());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QL.with(this).i("Item clicked: " + id);
				new Bundle();
				mListPositionToRemember = position;

				QPComponent eventComponent = (QPComponent) qpSnapEvent
						.getQPComponentsByName().get(
								QPEventsComponent.getComponentName());
				// Without an events component, a tap only logs and stores the position.
				if (eventComponent != null) {
					Intent i = eventComponent.getDetailIntent(mContext, null);
					// The detail screen receives the row id under the key "ID", the same key
					// WhatsOnNowActivity uses.
					i.putExtra("ID", id);
					startActivity(i);
				}
			}
		};
	}

}
