/*
 * Sends in-app and email messages and fetches the user's messages. Send calls keep recipients, a
 * subject and a body, while a fetch keeps only a timestamp. getWebServiceRequestParams dispatches
 * on method type 51, 52 or 53 to a builder that puts the user authentication token first. Only a
 * fetch reply is parsed: outbox items become Messages tagged "Sent" and inbox items "Inbox", in
 * that order, and the reply's vintageTimestamp is copied into the Bundle passed in.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Message;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesModule extends WebServiceModule {

    /**
     * This key is used both to read the reply field and to store it in the caller's Bundle.
     */
    public static final String VINTAGE_TIMESTAMP = "vintageTimestamp";

    private String mTimeStamp, mSubject, mBody;

    /**
     * The recipient list must not be null for types 52 and 53, because both builders iterate over
     * it.
     */
    private ArrayList<String> mTo;

    public static void sendAppMessage(WebService ws, ArrayList<String> to, String subject, String body) {
        MessagesModule md = new MessagesModule(to, subject, body);
        // Type 53 is the in-app send; type 52 below is the email send, and both take the same
        // inputs.
        ws.requestAsynchronously(53, md, true);
    }

    public static void sendEmailMessage(WebService ws, ArrayList<String> to, String subject, String body) {
        MessagesModule md = new MessagesModule(to, subject, body);
        ws.requestAsynchronously(52, md, true);
    }

    public static void getMessages(WebService ws, String timestamp) {
        MessagesModule md = new MessagesModule(timestamp);
        // Type 51 is the only type whose reply is turned into records.
        ws.requestAsynchronously(51, md, false);
    }

    private MessagesModule(String timestamp) {
        mTimeStamp = timestamp;
    }

    private MessagesModule(ArrayList<String> to, String subject, String body) {
        mSubject = subject;
        mBody = body;
        mTo = to;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int methodType) {
        RequestBundle requestBundle = null;
        switch (methodType) {
            case 51:
                requestBundle = getGetMessagesParams(methodType);
                break;
            case 52:
                requestBundle = getSendEmailMessageParams(methodType);
                break;
            case 53:
                requestBundle = getSendAppMessageParams(methodType);
                break;
            default:
                // An unknown type is logged and yields a null bundle.
                QL.with(this).e("No matching Method types found in getRequestParams");
                requestBundle = null;
        }
        return requestBundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int methodType, JSONObject json, Bundle b) throws JSONException {
        ArrayList<? extends ActiveRecord> responseList = null;
        switch (methodType) {
            // Replies to the send types are not parsed, so they return null like an unknown type.
            case 52:
                break;
            case 53:
                break;
            case 51:
                responseList = handleGetMessagesResponses(json, b);
                break;
        }
        return responseList;
    }

    private RequestBundle getSendAppMessageParams(int methodType) {
        RequestBundle bundle = null;
        JSONArray toAttendeeIds = new JSONArray();
        // Recipients are copied into a JSONArray so the whole list goes as one parameter.
        for (String to : mTo) {
            toAttendeeIds.put(to);
        }
        // Parameter order: token, recipient array, subject, body; the email builder differs only
        // in the call name.
        Object[] params = new Object[]{QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), toAttendeeIds, mSubject, mBody};
        bundle = new RequestBundle("sendInAppMessage", methodType, "", params);
        return bundle;
    }

    private RequestBundle getSendEmailMessageParams(int methodType) {
        RequestBundle bundle = null;
        JSONArray toAttendeeIds = new JSONArray();
        for (String to : mTo) {
            toAttendeeIds.put(to);
        }
        Object[] params = new Object[]{QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), toAttendeeIds, mSubject, mBody};
        bundle = new RequestBundle("sendEmailMessage", methodType, "", params);
        return bundle;
    }

    private RequestBundle getGetMessagesParams(int methodType) {
        RequestBundle listBundle = null;

        // The parameters are the token and then the timestamp given to getMessages.
        Object[] postLoveParams = new Object[]{QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mTimeStamp};

        listBundle = new RequestBundle("getMessages", methodType, "", postLoveParams);

        return listBundle;
    }

    private ArrayList<? extends ActiveRecord> handleGetMessagesResponses(JSONObject json, Bundle b) throws JSONException {
        // Outbox messages come first, then inbox: 2 sent and 3 received give five items, the first
        // two tagged "Sent".
        ArrayList<Message> messageList = new ArrayList<Message>();

        // A missing "outbox" or "inbox" array throws JSONException and ends the parse.
        JSONArray outboxArray = json.getJSONArray("outbox");
        for (int i = 0; i < outboxArray.length(); i++) {
            JSONObject obj = outboxArray.getJSONObject(i);
            // A message that fails to build is logged and skipped, so one bad item doesn't drop
            // the rest.
            try {
                Message msg = new Message(obj, "Sent");
                messageList.add(msg);
            } catch (ClassCastException e) {
                QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
            } catch (Exception e) {
                QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
            }
        }

        JSONArray inboxArray = json.getJSONArray("inbox");
        for (int i = 0; i < inboxArray.length(); i++) {
            JSONObject obj = inboxArray.getJSONObject(i);
            try {
                Message msg = new Message(obj, "Inbox");
                messageList.add(msg);
            } catch (ClassCastException e) {
                QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
            } catch (Exception e) {
                QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
            }
        }

        // This runs after both arrays are read, so a reply without vintageTimestamp still fails
        // the whole parse with JSONException.
        String vintageTime = json.getString(VINTAGE_TIMESTAMP);
        // The bundle b must not be null on this path.
        b.putString(VINTAGE_TIMESTAMP, vintageTime);

        return messageList;
    }
}
