package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Base of the screens that show one record. Subclasses load it into mDetailObject; its cursor is
 * released when the screen is destroyed.
 */
public abstract class QMDetailsActivity extends QMActionBarFragmentActivity {

	protected ActiveRecord mDetailObject;

	@Override
	protected void onDestroy() {
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		super.onDestroy();
	}
}
