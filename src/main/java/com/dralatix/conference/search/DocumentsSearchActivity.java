/*
 * Document search screen. It binds a document row adapter tied to mListView, sets the search hint
 * and takes the starting state from the launching intent. When resumed it re-applies any query
 * still in the box. A tapped row opens "DocumentDetails" through launchDetailsActivity with the
 * row id under "ID". No filter items are added to mListOfFilterItems here, so SEARCH_NAME (0) is
 * the only search id this class declares.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;

public class DocumentsSearchActivity extends SearchActivity {
	
	public DocumentsSearchActivity(){
		super();
	}

	public static final int SEARCH_NAME = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "DocumentDetails");
			}
		};
		return onListClick;
	}

	@Override
	public void setupActionItems() {
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the screen comes back to the foreground with text still in the search box, that
		// text is pushed through the adapter's filter again, for example "ford" gives
		// filter("ford"). An empty box skips filtering.
		String setText = mSearchEditText.getText().toString();
	    if(!TextUtils.isEmpty(setText)){
	    	mCurrentAdapter.getFilter().filter(setText);
	    }
		
	}

	@Override
	public void setupAdapters() {
		// Besides the row layout, the adapter gets mListView and a null starting cursor.
		mCurrentAdapter = new DocumentRowCursorAdapter(this, null, R.layout.documents_row, mListView);
		
	}
	

    @Override
    protected void bindContents() {
    	super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
        
        Bundle extra = getIntent().getExtras();
       
        // With no extras or no SEARCH_INDEX key, mCurrentState is 0. Otherwise the passed value,
        // for example 2, is used as is.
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

}
