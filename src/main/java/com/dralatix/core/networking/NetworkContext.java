package com.dralatix.core.networking;

/**
 * Who a network call is made for: the event, the attendee, the callback key, and whether a
 * failed call should be kept to be sent again.
 */
public class NetworkContext {
	public String appKey;
	public String attendeeId;
	public String callbackKey;
	public boolean cacheRequired;
}
