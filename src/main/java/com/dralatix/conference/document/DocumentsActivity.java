/*
 * Lists documents using ParentActivity's query and adapter logic with the documents_row layout.
 * The layout and setup happen once in onCreate, but the list is rebound on every onStart.
 */
package com.dralatix.conference.document;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

public class DocumentsActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.list_view_sticky);	
	  	setupActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding in onStart re-queries each time the screen returns to view; ParentActivity
		// closes the cursor it replaces.
		bindListViewContents(R.layout.documents_row);
	}
	
}
