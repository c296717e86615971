/*
 * Attendee search screen built on SearchActivity. It registers name and company filter choices and
 * binds an attendee row adapter. It reads the starting state from the launching intent and opens
 * attendee details for a tapped row. The adapter setup and the click handler both fetch the
 * attendees component from qpSnapEvent by its component name, so that component has to be
 * registered there for either step to work. Details open through that component's own detail
 * intent, with the tapped row id under the "ID" key.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class AttendeeSearchActivity extends SearchActivity {
    
	public AttendeeSearchActivity(){
		super();
	}
	
	/**
	 * Filter ids handed to buildSearchFilterItem. setupActionItems registers filters only for
	 * SEARCH_NAME (0) and SEARCH_COMPANY (1).
	 */
	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_COMPANY = 1;
	public static final int SEARCH_CITY = 2;
	public static final int SEARCH_STATE = 3;
	public static final int SEARCH_CATEGORY = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	public void setupActionItems() {
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		QMSearchFilterItem searchByName = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_NAME, R.string.Name), rootTitle, SEARCH_NAME);
		QMSearchFilterItem searchByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COMPANY, R.string.Company), rootTitle, SEARCH_COMPANY);
		
		// Adding order is list order, so position 0 holds the name filter and position 1 holds the
		// company filter, matching their ids 0 and 1.
		mListOfFilterItems.add(searchByName);
		mListOfFilterItems.add(searchByCompany);
	}
	
	@Override
	public void setupAdapters() {
		QPAttendeesComponent qpAttendeesComponent = ((QPAttendeesComponent)qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName()));
		// The adapter is built from the attendees component with a null starting cursor and the
		// attendees_row layout. The last argument is what hasDetailsComponent reports for
		// "AttendeeDetails".
		mCurrentAdapter = new AttendeeRowCursorAdapter(this, qpAttendeesComponent, null, R.layout.attendees_row, QMActivity.hasDetailsComponent("AttendeeDetails"));
	}
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				String comp = QPAttendeesComponent.getComponentName();
				QPComponent qpAttendeeComponent = qpSnapEvent.getQPComponentsByName().get(comp);
				// The detail intent comes from the attendees component with a null second
				// argument. The row id is added to its extras below, before it is started.
				Intent intent = qpAttendeeComponent.getDetailIntent(AttendeeSearchActivity.this, null);
				QL.with(this).i("Attendee Searched is: " + id);
				Bundle bundle = new Bundle();
				// The selected row's id is passed to the details screen under "ID". This is the id
				// the list handed to onItemClick.
				bundle.putLong("ID", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		return onListClick;
	}
	
	

    @Override
    protected void bindContents() {
    	super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
        
        Bundle extra = getIntent().getExtras();
       
        // Picks the starting state. With SEARCH_INDEX set to 1 in the extras, mCurrentState
        // becomes 1. With no extras, or extras without that key, it falls back to 0.
        if (extra != null && extra.containsKey(QMBundleKeys.SEARCH_INDEX)) {
	            int currentState = extra.getInt(QMBundleKeys.SEARCH_INDEX);
	            mCurrentState = currentState;
        } else {
            mCurrentState = 0;
        }
        
        
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
	}

    

	/**
	 * Overriding method to return a one-dimensional array of parameters for use
	 * in Analytics tracking<br/>
	 * 
	 * @return String[]
	 */
	@Override
	public String[] getAnalyticsParams() {
		return new String[] { "Attendee" };
	}

	
    
}
