/*
 * Hosts a single VenuesListFragment in the generic fragment container and leaves styling, refresh
 * and search as no-ops, with analytics reporting turned off.
 */
package com.dralatix.conference.venue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class VenuesFragmentActivity extends QMActionBarFragmentActivity {
	
     
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
        setupActivity();
        bindContents();
        styleViews();
	}

	@Override
	protected void styleViews() {}
	
	@Override
	protected void bindContents() {
		FragmentManager fManager;
		FragmentTransaction fTransaction;
		VenuesListFragment docFrag;

		fManager = getSupportFragmentManager();
		// When the activity is recreated the fragment manager has already restored the list
		// fragment, so adding another here would put a duplicate in the container.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		fTransaction = fManager.beginTransaction();

		// Venues fragment
		docFrag = new VenuesListFragment();
		fTransaction.add(R.id.genericListFragment, docFrag);

		fTransaction.commit();
	}
	
	@Override
	public void refresh() {}
	
	@Override
	protected void launchSearchView() {}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
}
