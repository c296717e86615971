/*
 * Event search screen with no filter choices. It sets the search hint after base creation and
 * re-applies any query left in the box when resumed. Its adapter is fixed to SEARCH_TITLE with
 * date display options. A tap starts the events component's detail intent carrying the row id
 * under "ID".
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class EventSearchActivity extends SearchActivity {
	public static final String TAG = EventSearchActivity.class.getName();
	
	public static final int SEARCH_TITLE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes after super.onCreate so that the inherited search field is read only once the
		// base class's creation step has run.
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		mSearchEditText.setHint(rootTitle);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Text still in the box on resume is filtered again, for example "keynote" gives
		// filter("keynote"). An empty box leaves the adapter untouched.
		String setText = mSearchEditText.getText().toString();
	    if(!TextUtils.isEmpty(setText)){
	    	mCurrentAdapter.getFilter().filter(setText);
	    }
	}
	
	/**
	 * Leaves mListOfFilterItems without any entries from this class.
	 */
	@Override
	public void setupActionItems() {
		//no filters
	}
	
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
				Intent intent = qpEventsComponent.getDetailIntent(EventSearchActivity.this, null);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		return onListClick;
	}
	
	@Override
	public void setupAdapters() {
		// Right after creation the adapter is set to search type SEARCH_TITLE (0), with
		// setShowDate and setShowShortDay both turned on.
		mCurrentAdapter = new EventRowCursorAdapter(this, null, R.layout.events_row);
		((EventRowCursorAdapter)mCurrentAdapter).setSearchType(SEARCH_TITLE);
		((EventRowCursorAdapter)mCurrentAdapter).setShowDate(true);
		((EventRowCursorAdapter)mCurrentAdapter).setShowShortDay(true);
	}
}
