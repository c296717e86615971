/*
 * A QPComponent that does nothing of its own: every lifecycle method is empty, and every intent,
 * fragment and drawable getter returns null. Title, icon name, fields and list index still come
 * from the base class.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;

/**
 * A QPComponent used as a list item; all callbacks are no-ops and it provides
 * no intents, fragments or icon.
 */
public class QPListItem extends QPComponent {

	/**
	 * The object graph is always null here, so getAppObjectGraph returns null for list items.
	 */
	public QPListItem(Context _context, QPSnapEvent qpSnapEvent) {
		super(_context, qpSnapEvent, null);
	}

	@Override
	public void setup(Context context) {
	}

	@Override
	public void onPostSetup(Context context) {
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		return null;
	}

	@Override
	public QMFragment getMainFragment(Bundle savedInstance) {
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}

	/**
	 * Returns null instead of the base class's drawable lookup; the icon name from getIcon() is
	 * still available.
	 */
	@Override
	public Drawable getIcon(Context context) {
		return null;
	}

}
