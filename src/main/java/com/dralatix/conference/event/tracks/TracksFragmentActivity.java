/*
 * Hosts the track list fragment in a generic fragment container. It can also open the events
 * component's main view as a search screen.
 */
package com.dralatix.conference.event.tracks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPComponent;

public class TracksFragmentActivity extends QMActionBarFragmentActivity {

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
    
    public void refresh() {
        
    }
    
    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        // A fragment already in the container, such as one the fragment manager restored, is kept,
        // so a second copy is never added.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();
        TracksListFragment frag = new TracksListFragment();
        // A fresh fragment is added only when the container holds none.
        fTransaction.add(R.id.genericListFragment, frag);
        fTransaction.commit();
    }

    /**
     * Returns without doing anything when the events component is not configured.
     */
    protected void launchSearchView() {
	      
    	QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
    	if (qpEventsComponent == null) {
    		return;
    	}
        Intent intent = qpEventsComponent.getMainViewIntent(this);
        Bundle b = new Bundle();
        // Marks the launch so that the events screen reports it under "Search" in analytics.
        b.putString("component_name_analytics_override", "Search");
        intent.putExtras(b);
        startActivity(intent);
    }
}
