/*
 * Hosts one MyFavouritesFragment in a generic layout. The fragment receives its arguments from the
 * current component's argument-and-extras bundle, which is where it reads "FavouriteType". The
 * activity itself does no refresh, search or analytics.
 */
package com.dralatix.conference.myFavourites;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MyFavouritesFragmentActivity extends QMActionBarFragmentActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
        
    	setupActivity();
    	// On recreation the fragment manager restores the existing fragment, so adding another
    	// here would show two lists.
    	if (savedInstanceState == null) {
    		bindContents();
    	}
    	styleViews();
    }

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		MyFavouritesFragment docFrag = new MyFavouritesFragment();
		// The fragment reads "FavouriteType" from these arguments in its onCreate, so this bundle
		// must carry that key.
		docFrag.setArguments(qComponent.getComponentArgumentAndExtrasBundle());
		fTransaction.add(R.id.genericListFragment,docFrag);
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
