/*
 * Exhibitor search screen that offers company and booth-number filters, binds a logo row adapter
 * and takes the starting state from the launching intent. A tapped row opens "ExhibitorDetails"
 * through launchDetailsActivity with the row id under "ID". mCursor is shared between
 * setupAdapters, which hands it to the adapter, and onDestroy, which closes it when non-null.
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

public class ExhibitorSearchActivity extends SearchActivity {
	
	public ExhibitorSearchActivity(){
		super();
	}
	
	/**
	 * Filter ids. Company and booth number are the ones registered, so the filter list carries ids
	 * 0 and 3 rather than 0 and 1.
	 */
	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
	public static final int SEARCH_BOOTH_NUMBER = 3;
	
	/**
	 * Given to the adapter at construction and closed in onDestroy.
	 */
	private Cursor mCursor;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// The booth filter uses SEARCH_BOOTH_NUMBER (3), so its id differs from its list position
		// (1).
		QMSearchFilterItem searchByBoothNumber=QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_BOOTH, R.string.LABEL_SEARCH_BOOTH), rootTitle, SEARCH_BOOTH_NUMBER);
		mListOfFilterItems.add(searchByCompany);
		mListOfFilterItems.add(searchByBoothNumber);
	}
	@Override
	public void setupAdapters() {
		mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, 1);
	}
	
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where no cursor was ever held.
		if (mCursor != null){
			mCursor.close();
		}
	}

    @Override
    protected void bindContents() {
    	super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
        
        Bundle extra = getIntent().getExtras();
       
        // SEARCH_INDEX set to 3 gives mCurrentState 3. No extras, or no such key, gives 0.
        if (extra != null && extra.containsKey(QMBundleKeys.SEARCH_INDEX)) {
	            int currentState = extra.getInt(QMBundleKeys.SEARCH_INDEX);
	            mCurrentState = currentState;
        } else {
            mCurrentState = 0;
        }
        
        
    }

}
