package com.dralatix.conference.speakout;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * The screen of the SpeakOut component: the wall of speak-outs.
 */
public class SpeakOutsFragmentActivity extends QMActionBarFragmentActivity {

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
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			SpeakOutsListFragment fragment = new SpeakOutsListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	/**
	 * Back from a new post, the wall is loaded again so that the post shows.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		((QMFragment) getSupportFragmentManager().findFragmentById(R.id.content)).refresh();
	}
}
