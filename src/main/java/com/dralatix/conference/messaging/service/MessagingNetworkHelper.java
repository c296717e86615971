package com.dralatix.conference.messaging.service;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;

/**
 * The messaging calls to the server: sending to attendee ids, and fetching the new messages.
 */
public interface MessagingNetworkHelper {

	void sendEmailMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> recipientIds, String subject, String body);

	void sendInAppMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> recipientIds, String subject, String body);

	void refresh(QMCallback<Boolean> callback);
}
