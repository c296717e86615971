package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

/**
 * Shows web content in a QMWebFragment built from the intent extras: a component's page, or the
 * URL or HTML of a QPWebViewBundleBuilder bundle. Subclasses that need their own data prepare it
 * before calling onCreate, which sets the content view, then calls setupActivity, bindContents and
 * styleViews. An "activity_backgroundColor" extra sets the background.
 */
public class QMWebActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setBackground() {
		Bundle extras = getIntent().getExtras();
		int backgroundColor = extras == null ? 0 : extras.getInt("activity_backgroundColor", 0);
		if (backgroundColor != 0) {
			setBackgroundColor(backgroundColor);
		} else {
			super.setBackground();
		}
	}

	@Override
	protected void bindContents() {
		Bundle extras = getIntent().getExtras();
		QMWebFragment frag = QMWebFragment.newInstance(extras == null ? new Bundle() : extras);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
	}

	@Override
	protected void styleViews() {
	}
}
