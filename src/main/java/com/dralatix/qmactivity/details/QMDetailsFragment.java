package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Base of the fragments that show one record. Subclasses load it into mDetailObject; its cursor is
 * released when the fragment is destroyed.
 */
public abstract class QMDetailsFragment extends QMFragment {

	protected ActiveRecord mDetailObject;

	@Override
	public void onDestroy() {
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		super.onDestroy();
	}
}
