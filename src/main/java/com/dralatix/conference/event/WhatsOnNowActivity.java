/*
 * Lists the events on now, using a window of extra minutes read as a string from the component
 * argument "PlusTimeInterval". bindListViewContents runs the query, creates the row adapter on its
 * first call and swaps in the new cursor on later calls. Tapping a row opens the events
 * component's detail screen with that row's id. The last cursor is closed when the activity is
 * destroyed.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

public class WhatsOnNowActivity extends QMListActivity {

	protected Cursor mCursor;
	private EventRowCursorAdapter mEventAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The row layout is set again on every resume.
		setRowContentView(R.layout.events_row);
	}

	@Override
	protected void styleViews() {
		// no need for styling, there's no content to style except for standard
		// empty text
	}

	@Override
	protected void bindContents() {
		// there no bind for contents for this scenario
	}

	@Override
	protected void bindListViewContents(int layout) {
		int plusMins = 0;
		// If the argument is missing or not a whole number, the window stays at 0 minutes.
		try {
			plusMins = Integer.parseInt(qComponent.getArgument("PlusTimeInterval"));
		} catch (Exception e) { }
	
		mCursor = Event.getEventsWhatsOnNow(plusMins);
		
		String title = L.getString(this, L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
		String subtext = L.getString(this, L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);

		// Only the first bind creates the adapter and sets the empty-state background, title and
		// subtext; later binds just change the cursor.
		if (mEventAdapter == null) {
			mEventAdapter = new EventRowCursorAdapter(this, mCursor, layout);
			setListAdapter(mEventAdapter, R.drawable.bg_whats_on_now, title, subtext);
		} else {
			mEventAdapter.changeCursor(mCursor);
		}

		mListView.setOnItemClickListener(getItemClickListener());

	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// mCursor holds the cursor from the latest bind and is still null if no bind ran.
    	if (mCursor != null){
    		mCursor.close();
    	}
    }

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QL.with(this).i("Item clicked: " + id);
				new Bundle();
				// Keeps the tapped position in the inherited field mListPositionToRemember.
				mListPositionToRemember = position;

				QPComponent eventComponent = qpSnapEvent.getQPComponentsByName()
						.get(QPEventsComponent.getComponentName());
				// Without a configured events component, a tap only logs and stores the position.
				if (eventComponent != null) {
					Intent i = eventComponent.getDetailIntent(
							WhatsOnNowActivity.this, null);
					i.putExtra("ID", id);
					startActivity(i);
				}
			}
		};
	}
	
}
