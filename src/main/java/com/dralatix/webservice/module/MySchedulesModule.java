/*
 * Builds the remote calls that fetch the user's event schedule or add or remove one event, and
 * processes the fetch reply. Static starters queue a module instance under code 80 to fetch,
 * either asynchronously or synchronously, 82 to remove or 83 to add. getWebServiceRequestParams
 * maps the code to a remote method name and positional parameters that start with the user's
 * authentication token. Add and remove share one remote method and differ only in the trailing
 * action word. Reply handling exists only for code 80.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedulesModule extends WebServiceModule {

    /**
     * Set only for add and remove; a fetch instance leaves it null.
     */
    private String mEventId;

    public static void getMySchedules(WebService ws) {
        ws.requestAsynchronously(80, new MySchedulesModule(), false);
    }

    public static void getMySchedulesSyncrhonously(WebService ws) {
        ws.requestSyncrhonously(80, new MySchedulesModule(), false);
    }

    public static void removeFromMySchedule(WebService ws, String eventId) {
        MySchedulesModule md = new MySchedulesModule(eventId);
        ws.requestAsynchronously(82, md, true);
    }

    public static void addToMySchedule(WebService ws, String eventId) {
        MySchedulesModule md = new MySchedulesModule(eventId);
        ws.requestAsynchronously(83, md, true);
    }

    private MySchedulesModule() {
    }

    private MySchedulesModule(String eventId) {
        mEventId = eventId;
    }

    /**
     * Returns the fixed value 3 for every request of this module, whatever the type code.
     */
    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        WebServiceModule.RequestBundle bundle = null;
        switch (type) {
            case 80:
                bundle = getGetMySchedulesParams(type);
                break;
            case 82:
                bundle = getRemoveMyScheduleParams(type);
                break;
            case 83:
                bundle = getAddMyScheduleParams(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response, Bundle b) throws JSONException {
        ArrayList<? extends ActiveRecord> list = null;
        switch (type) {
            case 80:
                list = handleGetMySchedulesResponses(response, b);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Each element of "AttendeeEventLinks" is handed to MySchedule.insertMyScheduleFromJSON, and
     * nothing is added to myScheduleList, so this returns an empty list for any reply. A missing
     * array throws JSONException out of the method. A non-object element aborts the loop, because
     * both lookups sit outside the try.
     */
    private ArrayList<? extends ActiveRecord> handleGetMySchedulesResponses(JSONObject response, Bundle b) throws JSONException {
        ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
        JSONArray attendeeEventLinkArray = response.getJSONArray("AttendeeEventLinks");
        for (int i = 0; i < attendeeEventLinkArray.length(); i++) {
            JSONObject obj = attendeeEventLinkArray.getJSONObject(i);
            // A failure on one link is logged and the loop moves on to the next.
            try {
                MySchedule.insertMyScheduleFromJSON(obj);
            } catch (ClassCastException e) {
                QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
            } catch (Exception e) {
                QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
            }
        }
        return myScheduleList;
    }

    private WebServiceModule.RequestBundle getGetMySchedulesParams(int type) {
        // The fetch sends only the token, while the leads fetch also sends an attendee id.
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "getMySchedule", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getRemoveMyScheduleParams(int type) {
        // Parameters are token, event id, then "Remove". The add bundle has the same shape with
        // "Add" and the same remote method name.
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mEventId,
                "Remove"};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "AddRemoveMySchedule", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getAddMyScheduleParams(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mEventId,
                "Add"};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "AddRemoveMySchedule", type, "", params);
        return bundle;
    }

}
