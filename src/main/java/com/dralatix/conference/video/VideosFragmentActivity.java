/*
 * Hosts the video list as a fragment. onCreate inflates generic_fragment, and bindContents adds a
 * VideosListFragment to its container. refresh and search do nothing here.
 */
package com.dralatix.conference.video;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class VideosFragmentActivity extends QMActionBarFragmentActivity {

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
		// A non-null result means the fragment manager already restored the list, for example
		// after a rotation, so returning early avoids stacking a second list.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
			VideosListFragment docFrag = new VideosListFragment();
		// Adds a VideosListFragment unless the container already holds one.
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
		// Returns false here, while VideosListFragment, which reports taps, returns true.
		return false;
	}

}
