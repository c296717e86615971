/*
 * Lists the documents attached to one event, as an activity built on ParentActivity. The event's
 * id must arrive as the long extra "ID". onCreate must call bindContents before
 * bindListViewContents, because the list query reads the Event that bindContents loads. An empty
 * result hides the list and shows the R.id.empty text view instead.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;

public class EventDocumentsFragment extends ParentActivity {

	private DocumentRowCursorAdapter mDocumentAdapter;
    private Event mEvent;
    private Cursor mCursor;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		
		setupActivity();
	  	bindContents();
	  	bindListViewContents(R.layout.documents_row);
	}
	
	@Override
	protected void setBackground() {
		// Colour 0 is fully transparent in ARGB, so no background colour is painted.
		setBackgroundColor(0);
	}

	@Override
	protected void bindContents() {
	    super.bindContents();
	    
	    // Requires extras; with none, getExtras() returns null and this line throws. A missing
	    // "ID" key yields 0.
	    final long _id = getIntent().getExtras().getLong("ID");
	    mEvent = new Event(_id);
	    
	 }
	 
	 @Override
	protected void bindListViewContents(int layoutId) {
			// Visibility is reset before each bind so an earlier empty state doesn't stick.
			mtextView = (TextView) findViewById(R.id.empty);
			
			mListView.setVisibility(View.VISIBLE); // Making it visible
			
			if (mtextView != null)
				mtextView.setVisibility(View.GONE);
			
			// Queries by the event's "eventId" string field, not by the numeric row id from the
			// intent.
			mCursor = Document.getDocumentsByEventId(mEvent.getString("eventId"));
			mDocumentAdapter = new DocumentRowCursorAdapter(this, mCursor, layoutId, mListView);
			
			mDocumentAdapter.setShowHeader(false);
			mListView.setAdapter(mDocumentAdapter);

			// ParentActivity's listener reads the document id from each row view's tag.
			mListView.setOnItemClickListener(getItemClickListener());
			mListView.requestFocus();
			
			// Zero rows: swap the list for the empty-message view when the layout has one.
			if (mCursor.getCount() < 1 && mtextView != null) { // If the list is empty
				mListView.setVisibility(View.GONE);
				mtextView.setVisibility(View.VISIBLE);
			}
	 }
	 
	 @Override
	public boolean shouldReportAnalytics() {
	    	return false;
	 }
	 
	 @Override
	public String[] getAnalyticsParams() {
		 String params[] = {"Document Tab"};
		 return params;
	 }

	 @Override
	public void onDestroy() {
	    	// This class declares its own mCursor, which hides ParentActivity's field, so the
	    	// parent's onDestroy doesn't close this cursor; it is closed here.
	    	if (mCursor != null)
	    		mCursor.close();
	    	super.onDestroy();
	 }
	
}
