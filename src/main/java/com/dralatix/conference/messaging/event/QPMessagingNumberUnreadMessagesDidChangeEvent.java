package com.dralatix.conference.messaging.event;

/**
 * Posted on the event bus by the messaging component when the number of unread messages changed.
 */
public class QPMessagingNumberUnreadMessagesDidChangeEvent {
}
