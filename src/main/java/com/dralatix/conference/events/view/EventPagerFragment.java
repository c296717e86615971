/*
 * Shows the events of one date as a list, optionally limited to one track, and opens a detail
 * screen when a row is tapped. The date and track arrive as arguments, are read in onCreate, and
 * feed Event.getEventsByDate when the loader calls getLoaderContents. Once loading finishes,
 * onLoaderFinish installs the helper's adapter and the click listener. A click records its row
 * position, which onSaveInstanceState writes out together with the date and track.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Event;

public class EventPagerFragment extends
		QMListLoaderFragment<QMCursorAdapter, Cursor> {
	private String mEventDateArg;
	private EventRowCursorAdapter mEventAdapter;
	private String mEventTrackName;

	public static EventPagerFragment newInstance(Bundle args) {
		EventPagerFragment frag = new EventPagerFragment();
		frag.setArguments(args);
		return frag;
	}

	public static EventPagerFragment newInstance(String appKey,
			String componentId, String date, String trackName) {
		EventPagerFragment frag = new EventPagerFragment();
		Bundle args = new Bundle();

		args.putString("component_id", componentId);
		args.putString("snapEventAppId", appKey);
		args.putString("componentArgument", date);
		// The track key is only stored when a name is given, so for an empty or null trackName
		// onCreate reads null for the track.
		if (!TextUtils.isEmpty(trackName)) {
			args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackName);
		}
		frag.setArguments(args);

		return newInstance(args);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields fall back to "" only when there are no arguments at all; a bundle that lacks
		// a key gives null instead.
		mEventDateArg = (getArguments() != null) ? getArguments().getString(
				"componentArgument") : "";
		mEventTrackName = (getArguments() != null) ? getArguments().getString(
				QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("componentArgument", mEventDateArg);
		outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackName);
		outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public Cursor getLoaderContents() {
		Cursor returnCursor = Event.getEventsByDate(mEventDateArg,
				mEventTrackName);
		return returnCursor;
	}

	@Override
	protected void onLoaderFinish(Cursor result) {
		// The adapter comes from mLoaderHelper rather than from result, and the item listener is
		// set again every time a load finishes.
		setListAdapter(mLoaderHelper.getAdapter(), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor result) {
		return new EventRowCursorAdapter(mContext, result,
				getRowLayout());
	}

	@Override
	protected void bindListViewContents(int pos) {
	}

	protected void styleViews() {
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QL.with(this).i("Item clicked: " + id);
				Bundle args = new Bundle();
				// Kept so that onSaveInstanceState can store the clicked position under
				// EVENT_TAB_INDEX.
				mListPositionToRemember = position;

				Intent i = qpComponent.getDetailIntent(mContext, null);
				// The row id goes in as a long under "ID", the same key the documents detail
				// fragment reads with getLong.
				i.putExtra("ID", id);
				startActivity(i);
			}

		};
	}

}
