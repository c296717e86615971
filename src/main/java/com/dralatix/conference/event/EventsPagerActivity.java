/*
 * Sets the pager layout before running setupActivity, styleViews and bindContents, because setup
 * finds the views that bindContents fills.
 */
package com.dralatix.conference.event;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

public class EventsPagerActivity extends EventsPagerParentActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_fragment_pager);
        setupActivity();
        styleViews();
        bindContents();

    }

	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void styleViews() {
		super.styleViews();
	}
	
}
