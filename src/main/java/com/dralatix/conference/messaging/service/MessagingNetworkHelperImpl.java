/*
 * Talks to the messaging RPC endpoint to send email or in-app messages and to pull new messages
 * into local storage. Each public call builds a NetworkContext and a request body whose first
 * parameter is the user's auth token, then hands both to the injected network manager with a
 * callback from a matching protected factory. A refresh sends the last stored server timestamp.
 * Its callback parses the outbox and inbox arrays, inserts or updates each message, and only then
 * stores the response's vintageTimestamp for the next refresh.
 */
package com.dralatix.conference.messaging.service;

import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.conference.user.UserManagerInterface;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.LastServerUpdateDAO;
import com.dralatix.quickstart.model.LastServerUpdateDAOClassic;
import com.dralatix.quickstart.model.Message;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingNetworkHelperImpl implements MessagingNetworkHelper {

    /**
     * Field-injected and not set by the constructor, so it must be injected before any send or
     * refresh call, or that call throws a NullPointerException.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private QPSnapEvent mQPSnapEvent;
    private UserManagerInterface mUserManager;
    private LastServerUpdateDAO mLastServerUpdateDAO;
    private MessageDAO mMessageDAO;

    private final static String JSON_KEY_MESSAGE_OUTBOX = "outbox";
    private final static String JSON_KEY_MESSAGE_INBOX = "inbox";
    private final static String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";


    /**
     * The user manager defaults to the shared instance and the last-update store to a new one;
     * both can be replaced by the setters at the end of the class.
     */
    public MessagingNetworkHelperImpl(QPSnapEvent qpSnapEvent, MessageDAO messageDAO) {
        mQPSnapEvent = qpSnapEvent;
        mMessageDAO = messageDAO;
        mUserManager = QPUserManagerClassic.sharedUserManager();
        mLastServerUpdateDAO = new LastServerUpdateDAOClassic();
    }

    /**
     * Each constant's name() is used both to look up the RPC URL and as the request method, and
     * its number becomes the request id. For example, getMessages is sent with id "51", so
     * renaming a constant changes what goes over the wire.
     */
    protected enum MESSAGING_RPC_METHOD_NAMES {
        sendEmailMessage(52),
        sendInAppMessage(53),
        getMessages(51),
        ;
        @Deprecated
        private final int methodId;

        MESSAGING_RPC_METHOD_NAMES(int methodId) {
            this.methodId = methodId;
        }

        public int getMethodId() {
            return methodId;
        }

    }

    @Override
    public void sendEmailMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> recipientIds, String subject, String body) {
        NetworkCompletionCallback networkCompletionCallback = getSendEmailMessageWithIdsNetworkCallback(callback);

        String url = mQPSnapEvent.getRPCUrl(MESSAGING_RPC_METHOD_NAMES.sendEmailMessage.name());

        NetworkContext currentContext = new NetworkContext();
        currentContext.appKey = mQPSnapEvent.getAppKey();
        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = true;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = MESSAGING_RPC_METHOD_NAMES.sendEmailMessage.name();
        requestBody.id = "" + MESSAGING_RPC_METHOD_NAMES.sendEmailMessage.getMethodId();
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        requestBody.params.add(recipientIds);
        requestBody.params.add(subject);
        requestBody.params.add(body);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback, getDoNothingProgressNotifier());
    }

    /**
     * Reports false with the network exception on failure. On success the body is parsed only so
     * that malformed JSON gets logged, and true is reported even when that parse fails. A null
     * callback is allowed and is simply skipped.
     */
    protected NetworkCompletionCallback getSendEmailMessageWithIdsNetworkCallback(final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {

                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                } else {
                    try {
                        new JSONObject(result);
                    } catch(JSONException e) {
                        QL.with(this).e("Error parsing success response for sending in-app message", e);
                    }
                    if (callback != null) {
                        callback.done(true, null);
                    }
                }

            }
        };
    }

    @Override
    public void sendInAppMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> recipientIds, String subject, String body) {
        NetworkCompletionCallback networkCompletionCallback = getSendInAppMessageWithIdsNetworkCallback(callback);

        String url = mQPSnapEvent.getRPCUrl(MESSAGING_RPC_METHOD_NAMES.sendInAppMessage.name());

        NetworkContext currentContext = new NetworkContext();
        currentContext.appKey = mQPSnapEvent.getAppKey();
        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = true;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = MESSAGING_RPC_METHOD_NAMES.sendInAppMessage.name();
        requestBody.id = "" + MESSAGING_RPC_METHOD_NAMES.sendInAppMessage.getMethodId();
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        requestBody.params.add(recipientIds);
        requestBody.params.add(subject);
        requestBody.params.add(body);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback, getDoNothingProgressNotifier());
    }

    /**
     * Mirrors the email callback: a network error yields false, any response body yields true, and
     * a JSON parse error is only logged.
     */
    protected NetworkCompletionCallback getSendInAppMessageWithIdsNetworkCallback(final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {

                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                } else {
                    try {
                        new JSONObject(result);
                    } catch(JSONException e) {
                        QL.with(this).e("Error parsing success response for sending in-app message", e);
                    }
                    if (callback != null) {
                        callback.done(true, null);
                    }
                }

            }
        };
    }

    @Override
    public void refresh(QMCallback<Boolean> callback) {
        NetworkCompletionCallback networkCompletionCallback = getGetMessageNetworkCallback(callback);

        String url = mQPSnapEvent.getRPCUrl(MESSAGING_RPC_METHOD_NAMES.getMessages.name());

        NetworkContext currentContext = new NetworkContext();
        currentContext.appKey = mQPSnapEvent.getAppKey();
        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        // Unlike the two send calls, this request has caching turned off.
        currentContext.cacheRequired = false;

        // Looked up per app key and attendee, so each attendee keeps a separate sync point.
        long messageUpdateLastServerTimestamp = mLastServerUpdateDAO.getLastServerUpdate(mQPSnapEvent.getAppKey(), mUserManager.getUserAttendeeId(), LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.messaging.name());

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = MESSAGING_RPC_METHOD_NAMES.getMessages.name();
        requestBody.id = "" + MESSAGING_RPC_METHOD_NAMES.getMessages.getMethodId();
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        // Sent as a decimal string; a stored 12345, for example, goes out as "12345".
        requestBody.params.add("" + messageUpdateLastServerTimestamp);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback, getDoNothingProgressNotifier());
    }

    /**
     * Here a parse or save failure does become false, and the exception from parsing, saving or
     * the timestamp update is passed to the callback. A network error is passed through unchanged.
     */
    protected NetworkCompletionCallback getGetMessageNetworkCallback(final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {

                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                } else {
                    boolean parseSucceeded = true;

                    Exception parsingException = null;
                    try {
                        JSONObject response = new JSONObject(result);

                        // Saving must come before updateVintageTime. If any message fails to save,
                        // the rethrown exception skips the timestamp update, and the next refresh
                        // asks again from the older time.
                        parseMessagesAndSaveToDB(response);

                        updateVintageTime(response);
                    } catch (Exception e) {
                        QL.with(this).e("Error parsing success response for sending getMessage", e);
                        parseSucceeded = false;
                        parsingException = e;
                    }
                    if (callback != null) {
                        callback.done(parseSucceeded, parsingException);
                    }
                }

            }
        };
    }

    /**
     * Builds every Message before saving any: outbox entries first with folder "Sent", then inbox
     * entries with folder "Inbox". A missing array key or a bad element throws before anything is
     * written.
     */
    private void parseMessagesAndSaveToDB(JSONObject response) throws Exception {

        ArrayList<Message> messageList = new ArrayList<Message>();
        JSONArray outboxArray = response.getJSONArray(JSON_KEY_MESSAGE_OUTBOX);
        for(int i = 0; i < outboxArray.length(); i++) {
            JSONObject obj = outboxArray.getJSONObject(i);
            Message msg = mMessageDAO.init(obj, "Sent");
            messageList.add(msg);
        }

        JSONArray inboxArray = response.getJSONArray(JSON_KEY_MESSAGE_INBOX);
        for(int j = 0; j < inboxArray.length(); j++) {
            JSONObject obj = inboxArray.getJSONObject(j);
            Message msg = mMessageDAO.init(obj, "Inbox");
            messageList.add(msg);
        }

        parseMessageResponse(messageList);

    }

    /**
     * Upserts each message by its messageId and folderType. An existing row only gets qmActive and
     * isRead copied over; otherwise the new message is saved whole. One failure does not stop the
     * loop: the first error is kept and rethrown after all messages were tried, so the callback
     * reports false even though the others were saved.
     */
    private void parseMessageResponse(ArrayList<Message> messageList) {
        RuntimeException saveFailure = null;
        for(int i = 0; i < messageList.size(); i ++){
            Message message = messageList.get(i);
            try {
                String messageId = message.getString("messageId");
                String folderType = message.getString("folderType");
                Message check = mMessageDAO.init(messageId, folderType);

                boolean exists = check.exists();

                if(exists){
                    check.setValue("qmActive", message.getInt("qmActive"));
                    check.setValue("isRead", message.getInt("isRead"));
                    check.save();

                } else {
                    message.save();
                }
                check.invalidate();

            } catch (Exception e) {
                QL.with(this).e("Could not commit JSON update: " + e.getMessage(), e);
                if (saveFailure == null) {
                    saveFailure = new RuntimeException(e);
                }
            }
        }
        if (saveFailure != null) {
            throw saveFailure;
        }

    }

    /**
     * Reads vintageTimestamp as a string and parses it, so "12345" becomes 12345 and is stored as
     * the new sync point. A missing key or a non-numeric value throws, which leaves the previous
     * timestamp in place even though the messages were already saved.
     */
    private void updateVintageTime(JSONObject response) throws Exception {
        long messageUpdateVintageTimeStamp = Long.parseLong(response.getString("vintageTimestamp"));
        mLastServerUpdateDAO.setLastServerUpdateRecord(mQPSnapEvent.getAppKey(), mUserManager.getUserAttendeeId(), LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.messaging.name(), messageUpdateVintageTimeStamp);
    }

    /**
     * Returns a progress callback whose hooks do nothing, so each request gets a listener without
     * reporting progress.
     */
    private NetworkProgressCallback getDoNothingProgressNotifier() {
        return new NetworkProgressCallback() {

            @Override
            public void processing() {

            }

            @Override
            public void finishedProcessing() {

            }
        };
    }


    /**
     * These setters replace the collaborators chosen in the constructor. Callbacks read the fields
     * when they run, so a change also affects responses still in flight.
     */
    public void setLastServerUpdateDAO(LastServerUpdateDAO lastServerUpdateDAO) {
        mLastServerUpdateDAO = lastServerUpdateDAO;
    }

    public void setUserManager(UserManagerInterface userManager) {
        mUserManager = userManager;
    }

    public void setMessageDAO(MessageDAO messageDAO) {
        mMessageDAO = messageDAO;
    }
}
