/*
 * Lists the events of a single date, optionally limited to one track, as one page of the events
 * pager. newInstance stores the date and the track in the fragment arguments, and onCreate reads
 * them back into fields. The loader helper calls getLoaderContents to query the events,
 * createListAdapter wraps the cursor in an EventRowCursorAdapter, and onLoaderFinish attaches the
 * adapter and the row click listener. Tapping a row opens the events component's detail screen
 * with the row id and remembers the tapped position.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.model.Event;

public class EventPagerFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	private EventRowCursorAdapter mEventAdapter;
	private String mEventDateArg;
	private String mEventTrackName;

	/**
	 * The track is stored only when it is non-empty, so onCreate then reads null for it.
	 */
	public static EventPagerFragment newInstance(String arg, String trackName ) {
		EventPagerFragment f = new EventPagerFragment();
		Bundle args = new Bundle();
		args.putString("componentArgument", arg);
		if(!TextUtils.isEmpty(trackName)){
			args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackName);
		}
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no arguments at all, both fields fall back to the empty string.
		mEventDateArg = getArguments() != null ? getArguments().getString("componentArgument") : "";
		mEventTrackName = getArguments() != null ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "";
		
	}

	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("componentArgument", mEventDateArg);
		outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackName);
		
		// The position of the last tapped row is saved along with the date and track.
		outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
	}

	@Override
	protected void bindListViewContents(int direction) {
	}

	@Override
	public Cursor getLoaderContents() {
		// Called through the loader helper; the cursor holds the events for this fragment's date
		// and track.
		return Event.getEventsByDate(mEventDateArg, mEventTrackName);
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// The adapter comes from the loader helper, and the click listener is set again after
		// every load.
		setListAdapter(mLoaderHelper.getAdapter(), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new EventRowCursorAdapter(mContext, data, getRowLayout());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail intent comes from the events component, looked up by its name in
				// qpSnapEvent.
				QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
				Intent intent = qpEventsComponent.getDetailIntent(mContext, null);
				QL.with(this).i("Item clicked: " + id);
		        Bundle bundle = new Bundle();
				// Kept so onSaveInstanceState can store the tapped position.
				mListPositionToRemember = position;
				// The list's row id is passed as the "ID" extra of the detail intent.
				bundle.putLong("ID", id);
				intent.putExtras(bundle);
		        startActivity(intent);
			}
		};
	}

}
