package com.dralatix.conference.start.event;

/**
 * Posted on QPEventBus when the home screen's drawer closes or opens.
 */
public class MainDrawerStatusEvent {

	public MainDrawerStatusEvent(boolean drawerClosed) {
	}
}
