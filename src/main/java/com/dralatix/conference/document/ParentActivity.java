/*
 * Base document-list activity. It reads an optional category from the intent extras and lists
 * either all documents or that category's documents through a DocumentRowCursorAdapter.
 * bindListViewContents installs the new adapter before closing the cursor it replaces. A tapped
 * row opens "DocumentDetails" with the id taken from the row view's tag, and search opens
 * "DocumentSearch" without a transition animation.
 */
package com.dralatix.conference.document;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

public class ParentActivity extends QMListActivity {
	
	protected Cursor mCursor;
	private static final String TAG = ParentActivity.class.getName();
	protected DocumentRowCursorAdapter mDocumentAdapter;
	protected String categoryType;
	protected TextView mtextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, categoryType stays null and the list is unfiltered.
		if(this.getIntent().getExtras() != null){
			categoryType = this.getIntent().getExtras().getString(QMBundleKeys.DOCUMENT_TRACKS_CATEGORY_TYPE);
		}
	  	}
	  
	 @Override
	protected void launchSearchView() {
		    	
	    	Bundle bundle = new Bundle();
			// Analytics for the search screen are recorded under "Search".
			bundle.putString("component_name_analytics_override", "Search");
			launchDetailsActivity(bundle, "DocumentSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	   }
	    
	    @Override
	    public AdapterView.OnItemClickListener getItemClickListener() {
	    	return new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View view, int position, long id) {
					
					Bundle bundle = new Bundle();
					// The id comes from the row view's tag, not the id argument, so the adapter
					// must tag each row with a numeric string; a missing tag or a non-numeric one
					// throws here.
					bundle.putLong("ID", Long.parseLong(view.getTag().toString()) );
					launchDetailsActivity(bundle, "DocumentDetails");
				}
			};    	
	    }
	    
	    protected void bindListViewContents(int rowLayoutId) {

	    	// The old cursor is kept until the new adapter is installed, so the list never draws
	    	// from a closed cursor.
	    	Cursor oldCursor = mCursor;
	    	if(TextUtility.isEmpty(categoryType)){
	    		mCursor = Document.getDocumentsList();
	    	} else {
	    		mCursor = Document.getDocumentsListByCategory(categoryType);
	    	}
	        
	        String title = L.getString(this, L.LABEL_EMPTY_DOCUMENTS_TITLE, R.string.Component_emptyMessage);
	        mDocumentAdapter = new DocumentRowCursorAdapter(this, mCursor, rowLayoutId, mListView);

	        // Section headers are shown only in the unfiltered list.
	        if(!TextUtility.isEmpty(categoryType)){
	        	mDocumentAdapter.setShowHeader(false);
	        }
	        // Shows the bg_documents background and uses the component title in the localized
	        // empty-state text.
	        setListAdapter(mDocumentAdapter, R.drawable.bg_documents, L.format(title, qComponent.getTitle()), "");
	        // The identity check prevents closing the cursor that was just installed.
	        if(oldCursor != null && oldCursor != mCursor) {
	        	oldCursor.close();
	        }
			mListView.setOnItemClickListener(getItemClickListener());
			mListView.requestFocus();
	 }
	    
	    @Override
	    protected void bindContents() {
	    }

	    @Override
	    protected void styleViews() {
	    }


	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();

	    	// Closes the last cursor bound by bindListViewContents.
	    	if(mCursor != null) {
	    		mCursor.close();
	    	}
	    }
}
