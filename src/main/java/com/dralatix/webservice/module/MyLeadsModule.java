/*
 * Builds the remote calls for the signed-in user's leads list and turns the fetch reply into
 * MyLead records. Each static starter creates a module instance and queues it on the WebService
 * under a numeric type code: 320 to fetch, 321 to remove and 322 to add. The add and remove
 * instances also hold the lead's fields. getWebServiceRequestParams maps the code to a named
 * remote method with a positional parameter array. That array begins with the user's
 * authentication token and attendee id from QPUserManagerClassic. Only code 320 has reply
 * handling; the other codes get null from handleResponse.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeadsModule extends WebServiceModule {

    /**
     * Set only by the three-argument constructor; a fetch instance leaves them null and never
     * reads them.
     */
    private String mObjectId, mPINCode, mTimeStamp;

    public static void getMyLeads(WebService ws) {
        ws.requestAsynchronously(320, new MyLeadsModule(),
                false);
    }

    public static void removeFromMyLeads(WebService ws, String objectId, String PINCode, String timeStamp) {
        MyLeadsModule md = new MyLeadsModule(objectId, PINCode, timeStamp);
        ws.requestAsynchronously(321, md, true);
    }

    public static void addToMyLeads(WebService ws, String objectId, String PINCode, String timeStamp) {
        MyLeadsModule md = new MyLeadsModule(objectId, PINCode, timeStamp);
        ws.requestAsynchronously(322, md, true);
    }

    private MyLeadsModule() {
    }

    private MyLeadsModule(String objectId, String PINCode, String timeStamp) {
        mObjectId = objectId;
        mPINCode = PINCode;
        mTimeStamp = timeStamp;
    }

    /**
     * An unknown code logs an error and returns a null bundle.
     */
    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        WebServiceModule.RequestBundle bundle = null;
        switch (type) {
            case 320:
                bundle = getGetLeadsParams(type);
                break;
            case 321:
                bundle = getRemoveMyLeadParams(type);
                break;
            case 322:
                bundle = getAddMyLeadParams(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    private WebServiceModule.RequestBundle getGetLeadsParams(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
                QPUserManagerClassic.sharedUserManager().getUserAttendeeId()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "getMyLeads", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getRemoveMyLeadParams(int type) {
        // Parameters are positional: token, attendee id, object id, PIN code, timestamp, then the
        // action word "Remove". The add bundle uses the same order with "Add".
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
                QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                mObjectId, mPINCode, mTimeStamp,
                "Remove"};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "removeMyLead", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getAddMyLeadParams(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
                QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                mObjectId, mPINCode, mTimeStamp,
                "Add"};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "addMyLead", type, "", params);
        return bundle;
    }

    /**
     * Codes 321 and 322 fall to the default branch and yield null without logging.
     */
    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response, Bundle b) throws JSONException {
        ArrayList<? extends ActiveRecord> list = null;
        switch (type) {
            case 320:
                list = handleGetMyLeadsResponses(response, b);
                break;
            default:
                break;
        }
        return list;
    }

    private ArrayList<? extends ActiveRecord> handleGetMyLeadsResponses(JSONObject response, Bundle b) throws JSONException {
        ArrayList<MyLead> myLeadsList = new ArrayList<MyLead>();
        // getJSONArray throws JSONException when "Leads" is missing or not an array, so the whole
        // call fails instead of returning an empty list.
        JSONArray myLeadsArray = response.getJSONArray("Leads");
        for (int i = 0; i < myLeadsArray.length(); i++) {
            // This lookup sits outside the try, so a non-object element aborts the loop with a
            // JSONException instead of being skipped.
            JSONObject obj = myLeadsArray.getJSONObject(i);
            // A failure while building one lead is logged and only that element is dropped. For
            // example, if element 1 of 3 throws, the list holds elements 0 and 2.
            try {
                MyLead mMyLead = MyLead.getMyLeadFromJSONArray(obj);
                // A null result is skipped without logging.
                if (mMyLead != null) {
                    myLeadsList.add(mMyLead);
                }
            } catch (ClassCastException e) {
                QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
            } catch (Exception e) {
                QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
            }
        }
        return myLeadsList;
    }

}
