/*
 * Hosts a DocumentsListFragment in R.id.content. onCreate runs setup, binding and styling in that
 * order, and binding adds the fragment only if none is there yet.
 */
package com.dralatix.conference.document;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class DocumentsFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		// After a configuration change the fragment manager restores the existing fragment, so
		// adding another would stack a duplicate list.
		if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
			return;
		}
		DocumentsListFragment docListFrag = DocumentsListFragment.newInstance(null);
		getSupportFragmentManager().beginTransaction().add(R.id.content, docListFrag).commit();
		
	}

	@Override
	public boolean shouldReportAnalytics() {
		// Analytics are left to the hosted fragment, whose shouldReportAnalytics returns true.
		return false;
	}
	
	
	
}
