/*
 * Implements the message access interface by handing every call straight to Message: each init
 * overload calls the matching Message constructor and each query calls the matching static Message
 * method. Behavior on null, missing rows or malformed JSON is therefore whatever Message itself
 * does.
 */
package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.quickstart.model.Message;

import org.json.JSONObject;

public class MessageDAOClassic implements MessageDAO {


    @Override
    public Message init() {
        return new Message();
    }

    @Override
    public Message init(Cursor data) {
        return new Message(data);
    }

    @Override
    public Message init(Cursor data, int position) {
        return new Message(data, position);
    }

    @Override
    public Message init(String key) {
        return new Message(key);
    }

    @Override
    public Message init(long row) {
        return new Message(row);
    }

    @Override
    public Message init(String key, String folderType) {
        return new Message(key, folderType);
    }

    @Override
    public Message init(JSONObject data, String folderType) throws Exception {
        return new Message(data, folderType);
    }

    @Override
    public Cursor getMessagesFrom(String folderType, String attendeeId) {
        return Message.getMessagesFrom(folderType, attendeeId);
    }

    @Override
    public int getNumberOfUnreadMessages(String recipient) {
        return Message.getNumberOfUnreadMessages(recipient);
    }

    @Override
    public Cursor getMessagesListFilterBySenderName(String folderType, String searchTerm) {
        return Message.getMessagesListFilterBySenderName(folderType, searchTerm);
    }

    @Override
    public Cursor getMessagesListFilterByRecipientName(String folderType, String searchTerm) {
        return Message.getMessagesListFilterByRecipientName(folderType, searchTerm);
    }

    /**
     * Deprecated in the interface yet still forwarded unchanged, like the body filter below.
     */
    @Override
    public Cursor getMessagesListFilterBySubject(String folderType, String searchTerm) {
        return Message.getMessagesListFilterBySubject(folderType, searchTerm);
    }

    @Override
    public Cursor getMessagesListFilterByBody(String folderType, String searchTerm) {
        return Message.getMessagesListFilterByBody(folderType, searchTerm);
    }
}
