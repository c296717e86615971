/*
 * Hosts WhatsOnNowListFragment in the generic fragment container and sends search to the events
 * component. onCreate sets the layout, then runs setupActivity, bindContents and styleViews.
 * bindContents adds the list fragment only while the container is empty, so a fragment already in
 * the container is not added a second time when the activity is recreated. launchSearchView opens
 * the events component's search screen with "Search" as the analytics name, or does nothing if
 * that component is absent.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPComponent;

public class WhatsOnNowFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
		setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {
        // no need for styling, there's no content to style except for standard empty text
    }

    @Override
    protected void bindContents() {
    	FragmentManager fManager = getSupportFragmentManager();
    	// If a fragment already occupies the container, nothing is added.
    	if (fManager.findFragmentById(R.id.genericListFragment) != null) return;
    	FragmentTransaction fTransaction = fManager.beginTransaction();
    	WhatsOnNowListFragment docFrag = new WhatsOnNowListFragment();
    	fTransaction.add(R.id.genericListFragment, docFrag);
    	fTransaction.commit();
    }
    
    @Override
	public void refresh() {
    }
    
    @Override
    protected void launchSearchView(){
		QPComponent qpEventsComponents = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
		// With no events component configured, search does nothing.
		if (qpEventsComponents == null) {
			return;
		}
		Intent intent = qpEventsComponents.getSearchIntent(WhatsOnNowFragmentActivity.this);
		Bundle b = new Bundle();
		b.putString("component_name_analytics_override", "Search");
		intent.putExtras(b);
		startActivity(intent);
    }

}
