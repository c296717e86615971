/*
 * Exhibitor search screen with two modes, chosen by the "activityIsCalledForReturn" extra that
 * bindContents reads. In pick mode a tapped exhibitor is resolved to its landmark on the active
 * map, and that landmark's id is returned as the activity result. Otherwise the exhibitor's
 * details screen opens. The filter items use ids 10 and 11, and the adapter starts with search
 * type 10, matching the first of them.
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
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;

public class ExhibitorLandmarkSearchActivity extends SearchActivity {
	
	public ExhibitorLandmarkSearchActivity(){
		super();
	}

	/**
	 * Ids 10 and 11 are the ones registered as filters. Ids 0 to 4 are declared alongside but are
	 * not registered by this class.
	 */
	public static final int SEARCH_LANDMARK_BY_COMPANY = 10;
	public static final int SEARCH_LANDMARK_BY_BOOTH_NUMBER = 11;
	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
	public static final int SEARCH_BOOTH_NUMBER = 3;
	public static final int SEARCH_PRODUCT = 4;
	
	/**
	 * Passed to the adapter in setupAdapters and closed in onDestroy when non-null.
	 */
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Empty override, so this screen runs no styling step of its own.
	 */
	@Override
	protected void styleViews() {
		
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				if (isCalledForReturn){
					// return the landmark of the selected exhibitor on the active map
					Exhibitor qExhibitor = new Exhibitor(id);
					// Finds the landmark row in the exhibitor table keyed by the exhibitor's
					// "exhibitorId" value, limited to the active map.
					Landmark qLandmark = new Landmark(Landmark.getLandmarkByTableAndId(Landmark.TABLE_EXHIBITOR, qExhibitor.getString("exhibitorId"), Map.getActiveMap()));
					Bundle extras = new Bundle();
					extras.putLong("ID", qLandmark.getId());
					// The result reuses the intent that started this screen, so the caller gets
					// back its own extras plus "ID" holding the landmark id rather than the
					// exhibitor row id.
					getIntent().putExtras(extras);
					setResult(RESULT_OK, getIntent());
					finishSearchView();
					// Both models are invalidated only after the landmark id has been copied into
					// the result bundle.
					qLandmark.invalidate();
					qExhibitor.invalidate();
				}else{
					Bundle bundle = new Bundle();
					bundle.putLong("ID", id);
					launchDetailsActivity(bundle, "ExhibitorDetails");
				}
			}
		};
		return onListClick;
	}
	@Override
	public void setupActionItems() {
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		QMSearchFilterItem searchByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COMPANY, R.string.Company),rootTitle, SEARCH_LANDMARK_BY_COMPANY);
		QMSearchFilterItem searchByLocation =QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_BOOTH, R.string.LABEL_SEARCH_BOOTH), rootTitle, SEARCH_LANDMARK_BY_BOOTH_NUMBER);
		mListOfFilterItems.add(searchByCompany);
		mListOfFilterItems.add(searchByLocation);
	}
	@Override
	public void setupAdapters() {
		// Starts in search type 10, the same id as the first filter item added in
		// setupActionItems.
		mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, 1);
		((ExhibitorRowCursorAdapterWithLogo)mCurrentAdapter).setSearchType(SEARCH_LANDMARK_BY_COMPANY);
	}
	
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy, and only when a cursor is present.
		if (mCursor != null){
			mCursor.close();
		}
	}

    @Override
    protected void bindContents() {
    	super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
        
        Bundle extra = getIntent().getExtras();
       
        // Extras without SEARCH_INDEX leave mCurrentState as it was. Only a missing bundle forces
        // it to 0. The pick-mode flag defaults to false when its key is absent.
        if (extra != null) {
        	if (extra.containsKey(QMBundleKeys.SEARCH_INDEX)) {
	            int currentState = extra.getInt(QMBundleKeys.SEARCH_INDEX);
	            mCurrentState = currentState;
        	}
        	isCalledForReturn = extra.getBoolean("activityIsCalledForReturn", false);
        } else {
            mCurrentState = 0;
        }
        
        
    }

}
