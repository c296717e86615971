/*
 * Declares how Message objects are built (empty, from a row id, a cursor row, a message id with an
 * optional folder, or server JSON) and how message lists and unread counts are queried, so callers
 * depend on this contract rather than on one implementation.
 */
package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.quickstart.model.Message;

import org.json.JSONObject;

public interface MessageDAO {

    Message init();

    Message init(long _id);

    Message init(Cursor cursor);

    Message init(Cursor cursor, int position);

    Message init(String messageId);

    Message init(String messageId, String folderType);

    Message init(JSONObject data, String folderType) throws Exception;

    Cursor getMessagesFrom(String folder, String attendeeId);

    int getNumberOfUnreadMessages(String recipient);

    Cursor getMessagesListFilterBySenderName(String folder, String query);

    Cursor getMessagesListFilterByRecipientName(String folder, String query);

    @Deprecated
    Cursor getMessagesListFilterBySubject(String folder, String query);

    @Deprecated
    Cursor getMessagesListFilterByBody(String folder, String query);
}
