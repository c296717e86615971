package com.dralatix.conference.start.event;

/**
 * Posted on QPEventBus when the drawer home screen shows a component.
 */
public class MainDrawerComponentSelectedEvent {

	private final String mComponentId;

	public MainDrawerComponentSelectedEvent(String componentId) {
		mComponentId = componentId;
	}

	public String getComponentId() {
		return mComponentId;
	}
}
