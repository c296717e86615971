package com.dralatix.conference.start.event;

/**
 * Posted on QPEventBus when the home screen's drawer closes or opens.
 */
public class MainDrawerStatusEvent {

	private final boolean mDrawerClosed;

	public MainDrawerStatusEvent(boolean drawerClosed) {
		mDrawerClosed = drawerClosed;
	}

	public boolean isDrawerClosed() {
		return mDrawerClosed;
	}
}
