package com.dralatix.conference.messaging.view;

/**
 * Told by the compose screen when its message was sent.
 */
public interface MessageComposeListener {
	void onMessageSentSuccess();
}
