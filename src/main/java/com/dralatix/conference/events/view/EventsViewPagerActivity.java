/*
 * Hosts a single fragment, supplied by qpComponent from this activity's intent extras, inside
 * R.id.content. The search action starts qpComponent's search intent, and analytics reporting is
 * switched off for the activity itself.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class EventsViewPagerActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		setupActivity();
		styleViews();
		bindContents();

	}

	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}



	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

		QMFragment frag = qpComponent
				.getMainFragment(getIntent().getExtras());
		// replace, not add, so a fragment restored into R.id.content after recreation is swapped
		// for the newly built one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, frag).commit();
	}

	@Override
	protected void launchSearchView() {
		Intent intent = qpComponent.getSearchIntent(this);
		startActivity(intent);
	}
	
}
