package com.dralatix.conference.messaging.event;

/**
 * Posted on the event bus when a message has been opened and marked read.
 */
public class QPMessagingDidReadMessagesEvent {
}
