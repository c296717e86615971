/*
 * Hosts SponsorsListFragment in a generic fragment container and sends the search action to the
 * "SponsorSearch" screen. The fragment is added only when the container is empty.
 */
package com.dralatix.conference.sponsor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class SponsorsFragmentActivity extends QMActionBarFragmentActivity{
	
	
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
		// After recreation the fragment manager restores the fragment itself, so adding another
		// here would stack a second copy.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		SponsorsListFragment docFrag = new SponsorsListFragment();
		
		fTransaction.add(R.id.genericListFragment, docFrag);
		fTransaction.commit();
	}

	@Override
	public void refresh() {
		
	}
	
	@Override
	protected void launchSearchView(){
		// Search opens with an empty bundle rather than null.
		launchDetailsActivity(new Bundle(), "SponsorSearch");
	}

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }
}
