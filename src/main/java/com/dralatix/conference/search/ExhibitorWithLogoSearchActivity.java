/*
 * Exhibitor search screen with company and country filters (ids 0 and 1). It sets the exhibitor
 * logo row layout in onCreate and passes the same layout to its adapter. Like the other search
 * screens, it reads the starting state from the launching intent and opens "ExhibitorDetails" with
 * the tapped row id under "ID". mCursor links setupAdapters, which hands it to the adapter, with
 * onDestroy, which closes it when non-null.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;

public class ExhibitorWithLogoSearchActivity extends SearchActivity {
	
	public ExhibitorWithLogoSearchActivity(){
		super();
	}

	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
	
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate. The layout set here is the one setupAdapters also gives the
		// adapter.
		setRowContentView(R.layout.exhibitor_row_with_logo);
	}
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "ExhibitorDetails");
			}
		};
		return onListClick;
	}
	@Override
	public void setupActionItems() {
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		QMSearchFilterItem searchByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COMPANY, R.string.Company),rootTitle, SEARCH_COMPANY);
		// Country uses id 1, so here the filter ids match their list positions 0 and 1.
		QMSearchFilterItem searchByCountry = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COUNTRY, R.string.Country), rootTitle, SEARCH_COUNTRY);
		mListOfFilterItems.add(searchByCompany);
		mListOfFilterItems.add(searchByCountry);
	}
	@Override
	public void setupAdapters() {
		mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, 1);
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after the base teardown, and only when a cursor is present.
		if (mCursor != null){
			mCursor.close();
		}
	}
   

    
    @Override
    protected void bindContents() {
    	super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
        
        Bundle extra = getIntent().getExtras();
       
        // A passed SEARCH_INDEX, for example 1, becomes mCurrentState. Without extras or the key,
        // the state is 0.
        if (extra != null && extra.containsKey(QMBundleKeys.SEARCH_INDEX)) {
	            int currentState = extra.getInt(QMBundleKeys.SEARCH_INDEX);
	            mCurrentState = currentState;
        } else {
            mCurrentState = 0;
        }
        
        
    }
}
