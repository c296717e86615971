/*
 * Hosts the info booth list as a fragment. onCreate sets a generic fragment layout, runs setup and
 * then adds an InfoBoothsListFragment into the generic list container. Styling, refresh and search
 * are empty, and analytics reporting is off for this activity.
 */
package com.dralatix.conference.infobooth;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class InfoBoothsFragmentActivity extends	QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
        setupActivity();
        bindContents();
        styleViews();
	}
	
    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
    	FragmentManager fManager = getSupportFragmentManager();
    	// Skips the add when a fragment already fills the container, such as one the fragment
    	// manager restored after recreation, so the list is never added twice.
    	if (fManager.findFragmentById(R.id.genericListFragment) != null) return;
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	InfoBoothsListFragment docFrag = new InfoBoothsListFragment();
    	fTransaction.add(R.id.genericListFragment, docFrag);
    	fTransaction.commit();
    }

	@Override
	public void refresh() {

	}

	@Override
	protected void launchSearchView() {

	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

}
