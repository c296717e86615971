package com.dralatix.conference.messaging.event;

/**
 * Posted on the event bus when a refresh of the messages has ended.
 */
public class QPMessagingDidRefreshMessagesEvent {
	public boolean updateStatus;
	public boolean isFromPeriodicRefresh;
}
