/*
 * Loads the events that can be chosen and keeps the user's choice. bindContents asks the server
 * for every event when the container app is enabled, and otherwise for the single configured app
 * id. showEvents saves each event and lists the names in the same order as mEvents. In
 * single-event mode, when exactly that event comes back, it is chosen at once. chooseEvent stores
 * it as a MySnapEvent, makes it the current event, and returns RESULT_OK with the chosen flag
 * before closing.
 */
package com.dralatix.conference.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

/**
 * The event chooser (keys SnapApp and SnapSingleEvent): lists the events the server offers, all of
 * them for a container app, the app's own event for a single-event app (which is chosen at once).
 * The chosen event is kept as a MySnapEvent and becomes the current one; the screen answers with
 * QMBundleKeys.APPLICATION_START_EVENT_CHOSEN.
 */
public class SnapEventsActivity extends QMActivity {

	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * Positions here match the list rows, so a tapped position indexes this list directly.
	 */
	private final ArrayList<SnapEvent> mEvents = new ArrayList<SnapEvent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		mListView = (ListView) findViewById(R.id.listView);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseEvent(mEvents.get(position).getAppId());
			}
		});
		setupActivity();
		setTitle(L.getString(L.LABEL_EVENTS_HEADER, getString(R.string.LABEL_EVENTS_HEADER)));
		bindContents();
	}

	@Override
	protected void bindContents() {
		JSONRPCWebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				showEvents(records);
			}

			@Override
			public void webServiceFail(String failMessage, Bundle bundle) {
				// On failure the message is shown in the empty view, and the list keeps whatever
				// it showed before.
				QL.with(this).e("The events could not be loaded: " + failMessage);
				mEmptyView.setText(failMessage);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
		if (QMSnapApp.isEnabled()) {
			SnapModule.getSnapEvents(ws);
		} else {
			SnapModule.getSnapEvents(ws, QMSnapApp.getSingleEventAppId());
		}
	}

	private void showEvents(ArrayList<? extends ActiveRecord> records) {
		// Clearing first keeps positions lined up with the new adapter when events are loaded
		// again.
		mEvents.clear();
		ArrayList<String> names = new ArrayList<String>();
		for (ActiveRecord record : records) {
			SnapEvent event = (SnapEvent) record;
			try {
				// A failed save is only logged; the event is still listed and can still be chosen.
				event.save();
			} catch (Exception e) {
				QL.with(this).e("Could not keep the event " + event.getAppId(), e);
			}
			mEvents.add(event);
			names.add(event.getString("name"));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		// An empty answer shows the empty view with its default text.
		mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		// The event is chosen at once only if exactly one event came back and its app id is the
		// configured one; otherwise the user chooses from the list.
		if (!QMSnapApp.isEnabled() && mEvents.size() == 1 && QMSnapApp.getSingleEventAppId().equals(mEvents.get(0).getAppId())) {
			chooseEvent(mEvents.get(0).getAppId());
		}
	}

	private void chooseEvent(String appId) {
		// If storing fails, the screen stays open and sets no result.
		if (!MySnapEvent.saveToMySnapEvent(appId)) {
			QL.with(this).e("Could not keep the chosen event " + appId);
			return;
		}
		MySnapEvent event = new MySnapEvent(appId);
		event.setAsCurrentSnapEvent();
		event.invalidate();
		Intent data = new Intent();
		data.putExtra(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public boolean shouldReportAnalytics() {
		// This screen reports no analytics.
		return false;
	}
}
