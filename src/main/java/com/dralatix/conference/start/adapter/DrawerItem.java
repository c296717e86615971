package com.dralatix.conference.start.adapter;

import com.dralatix.quickstart.configuration.QMComponent;

/**
 * One row of the home screen's drawer: a component of the event.
 */
public class DrawerItem {

	private final QMComponent mComponent;

	public DrawerItem(QMComponent component) {
		mComponent = component;
	}

	public QMComponent getQMComponent() {
		return mComponent;
	}

	@Override
	public String toString() {
		return mComponent.getTitle();
	}
}
