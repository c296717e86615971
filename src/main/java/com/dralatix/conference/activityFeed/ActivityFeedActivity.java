/*
 * onCreate sets the layout, then runs setupActivity, bindContents and styleViews in that order.
 * bindContents places ActivityFeedFragment in R.id.content and passes on the intent's extras as
 * its arguments.
 */
package com.dralatix.conference.activityFeed;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * The screen of the ActivityFeed component: the feed fragment, which puts its filter in the action
 * bar.
 */
public class ActivityFeedActivity extends QMActionBarFragmentActivity {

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
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second feed.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			ActivityFeedFragment fragment = new ActivityFeedFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
}
