/*
 * Base for the per-feature request modules. A subclass supplies the method name, numeric method
 * type and positional parameters for one call. This class stamps on the target URL and supplies
 * defaults for priority and response handling. getRequestParams is final, so every request takes
 * the same two steps in order: build the bundle with getWebServiceRequestParams, then resolve the
 * URL with getUrl from the bundle's method name and type. METHOD_TYPES and METHOD_NAMES are the
 * shared tables of numeric codes and remote names the modules switch on and send. RequestBundle
 * carries one call and can flatten itself into an Android Bundle.
 */
package com.dralatix.webservice.module;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebServiceModule implements WebServiceModuleInterface{

    /**
     * getPriority returns one of these values: the base returns PRIORITY_MEDIUM and SurveysModule
     * returns PRIORITY_HIGH.
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH = 3;

    static final String IS_OK = "isOk";
    static final String IS_ERROR = "isError";

    /**
     * Returns null when a module has nothing to send for the method, and getRequestParams passes
     * that null through unchanged.
     */
    protected abstract RequestBundle getWebServiceRequestParams(int methodNumber);

    /**
     * Default for calls that need no parsed result. Overrides return the records built from the
     * reply and may also write extra values into data, as SpeakOutsModule does.
     */
    public ArrayList<? extends ActiveRecord> handleResponse(int methodNumber, JSONObject jsonObject, Bundle data) throws JSONException{
        return null;
    }

    public int getPriority() {
        return PRIORITY_MEDIUM;
    }

    /**
     * rpc is the bundle's method name. Subclasses override this when a call targets a different
     * address, as SnapModule does.
     */
    public String getUrl(String rpc, int methodNumber) {
        return QMSnapBase.getOptRpcUrl(rpc, methodNumber);
    }

    /**
     * getUrl runs after the bundle is built because the URL depends on the method name and type
     * the subclass chose. Any url given to a RequestBundle constructor is overwritten here.
     * Because the method is final, a subclass cannot skip the URL step.
     */
    @Override
    public final RequestBundle getRequestParams(int methodNumber) {
        RequestBundle requestBundle = getWebServiceRequestParams(methodNumber);
        if(requestBundle != null) {
            String url = getUrl(requestBundle.getMethod(), requestBundle.getMethodType());
            requestBundle.setUrl(url);
        }
        return requestBundle;
    }

    /**
     * Numeric codes passed to WebService and switched on in each module. All values here are
     * distinct, which the switch statements need. Related calls share a block of sixteen, for
     * example snap calls 272 to 275 and speak-out calls 144 to 146.
     */
    public interface METHOD_TYPES {
        public static final int REGISTER_PUSH_NOTIFICATION = 1;
        public static final int UNREGISTER_PUSH_NOTIFICATION = 2;

        public static final int SUBMIT_SURVEY = 32;
        public static final int GET_COMOPLETED_SURVEYS = 33;
        public static final int SUBMIT_POST = 34;

        public static final int FORGET_PASSWORD = 17;
        public static final int LOGIN = 16;

        public static final int GET_MESSAGES = 51;
        public static final int SEND_EMAIL_MESSAGE = 52;
        public static final int SEND_APP_MESSAGE = 53;

        public static final int GET_APP_XML = 64;
        public static final int GET_DB_LIST = 65;

        public static final int GET_SPEAKOUTS = 146;
        public static final int SUBMIT_SPEAKOUT = 145;
        public static final int DELETE_SPEAKOUT = 144;

        public static final int CONTRIBUTE_PHOTO = 112;

        public static final int GET_MY_SCHEDULE = 80;
        public static final int SYNC_MY_SCHEDULE = 81;
        public static final int REMOVE_MY_SCHEDULE = 82;
        public static final int ADD_MY_SCHEDULE = 83;

        public static final int GET_SETTINGS = 97;
        public static final int SAVE_SETTINGS = 96;

        public static final int MY_PROFILE_SAVE = 98;
        public static final int MY_PROFILE_UPDATE_PHOTO = 99;
        public static final int MY_PROFILE_REMOVE_PHOTO = 100;

        public static final int MEETING_GET = 129;
        public static final int MEETING_CREATE = 128;
        public static final int MEETING_EDIT = 130;
        public static final int MEETING_SEND_MEETING_RESPONSE = 131;
        public static final int MEETING_OWNER_HAS_READ_MEETING = 132;

        public static final int GET_MY_CONTACT = 304;
        public static final int ADD_MY_CONTACT = 306;
        public static final int REMOVE_MY_CONTACT = 305;

        public static final int GET_MY_LEAD = 320;
        public static final int ADD_MY_LEAD = 322;
        public static final int REMOVE_MY_LEAD = 321;

        public static final int LOCALIZATION_GET_AVAILABLE_LOCALES = 288;

        public final static int DATABASE_UPDATE_CHECK = 256;
        public static final int DATABASE_UPDATE = 257;
        public static final int GAME_SUBMIT = 336;

        public static final int SNAP_GET_SNAP_EVENTS = 272;
        public static final int SNAP_GET_SNAP_SYNOPSIS = 273;
        public static final int SNAP_GET_SNAP_INFO = 274;
        public static final int SNAP_VERIFY_EVENT_PWD = 275;

        public static final int RPC_LOG = 352;

    }

    /**
     * Remote method names placed in each RequestBundle and handed to getUrl as rpc. They are
     * matched to METHOD_TYPES codes only by the module that builds the bundle.
     */
    public interface METHOD_NAMES {
        public static final String PUSH_MESSAGE_REGISTER = "pushRegister";
        public static final String PUSH_MESSAGE_UNREGISTER = "pushUnregister";

        public static final String SUBMIT_POST = "submitPost";
        public static final String SUBMIT_SURVEY = "submitSurvey";

        public static final String LOGIN = "login";
        public static final String FORGET_PASSWORD = "forgetPassword";

        public static final String GET_MESSAGES = "getMessages";
        public static final String SEND_EMAIL_MESSAGE = "sendEmailMessage";
        public static final String SEND_APP_MESSAGE = "sendInAppMessage";

        public static final String GET_DB_LIST = "getDBList";
        public static final String DATABASE_UPDATE = "downloadDeltaDB";
        public static final String DATABASE_UPDATE_CHECK = "checkDBUpdates";
        public static final String DATABASE_DOWNLOAD = "downloadDB";

        public static final String GET_SPEAKOUTS = "getSpeakOuts";
        public static final String DELETE_SPEAKOUT = "deleteSpeakOut";
        public static final String SUBMIT_SPEAKOUT = "submitSpeakOut";

        public static final String CONTRIBUTE_PHOTO = "contributePhoto";
        public static final String GET_MY_SCHEDULE = "getMySchedule";
        /**
         * Add and remove share this remote name, so within these tables only their numeric types,
         * 83 and 82, tell them apart.
         */
        public static final String ADD_MY_SCHEDULE = "AddRemoveMySchedule";
        public static final String REMOVE_MY_SCHEDULE = "AddRemoveMySchedule";

        public static final String GET_SETTINGS = "getSettings";
        public static final String SAVE_SETTINGS = "saveSettings";

        public static final String MY_PROFILE_SAVE = "updateAttendeeProfile";
        public static final String MY_PROFILE_UPDATE_PHOTO = "updateAttendeePhoto";
        public static final String MY_PROFILE_REMOVE_PHOTO = "removeAttendeeProfilePhoto";

        public static final String MEETING_GET = "getMyMeetings";
        public static final String MEETING_CREATE = "createMeeting";
        public static final String MEETING_EDIT = "editMeeting";
        public static final String MEETING_SEND_MEETING_RESPONSE = "sendMeetingResponse";
        public static final String MEETING_OWNER_HAS_READ_MEETING = "ownerHasReadMeetingResponse";

        public static final String GET_MY_CONTACT = "getMyContacts";
        public static final String ADD_MY_CONTACT = "addMyContact";
        public static final String REMOVE_MY_CONTACT = "removeMyContact";

        public static final String GET_MY_LEAD = "getMyLeads";
        public static final String ADD_MY_LEAD = "addMyLead";
        public static final String REMOVE_MY_LEAD = "removeMyLead";

        public static final String LOCALIZATION_GET_AVAILABLE_LOCALES = "getLocaleList";

        public static final String GET_COMOPLETED_SURVEYS = "getCompletedSurveys";
        public static final String GAME_SUBMIT = "gameSubmit";

        public static final String SNAP_GET_SNAP_EVENTS = "getSnapEvents";
        public static final String SNAP_GET_SNAP_SYNOPSIS = "getSnapEventSynopsis";
        public static final String SNAP_VERIFY_EVENT_PWD = "verifySnapEventPwd";

        public static final String RPC_LOG = "logError";
    }

    /**
     * A non-static inner class, so each instance is bound to the module that creates it and is
     * built from within module instance methods. It holds one call: remote method name, numeric
     * type, request string, positional params, URL and a callback key.
     */
    public class RequestBundle {
        private String mMethod;
        private int mMethodType;
        private String mRequest;
        private String mUrl;
        private Object[] mParams;
        /**
         * Starts as an empty string, so getCallbackKey returns a non-null value unless a caller
         * sets null.
         */
        private String mCallbackKey = "";

        public RequestBundle(Cursor cursor) {

        }

        public RequestBundle(String method, int methodType, String request, Object[] params) {
            mMethod = method;
            mMethodType = methodType;
            mRequest = request;
            mParams = params;
        }

        /**
         * Chains to the four-argument form, then replaces the default callback key.
         */
        public RequestBundle(String method, int methodType, String request, Object[] params, String callbackKey) {
            this(method, methodType, request, params);
            mCallbackKey = callbackKey;
        }

        /**
         * The URL-first forms set mUrl directly. This one passes an empty key so the key stays
         * non-null.
         */
        public RequestBundle(String url, String method, int methodType, String request, Object[] params) {
            this(url, method, methodType, request, params, "");
        }

        public RequestBundle(String url, String method, int methodType, String request, Object[] params, String callbackKey) {
            this(method, methodType, request, params, callbackKey);
            mUrl = url;
        }

        public String getMethod() {
            return mMethod;
        }

        public void setMethod(String method) {
            mMethod = method;
        }

        public int getMethodType() {
            return mMethodType;
        }

        public void setMethodType(int methodType) {
            mMethodType = methodType;
        }

        public String getRequest() {
            return mRequest;
        }

        public void setRequest(String request) {
            mRequest = request;
        }

        public void setParams(Object[] params) {
            mParams = params;
        }

        public Object[] getParams() {
            return mParams;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getCallbackKey() {
            return mCallbackKey;
        }

        public void setCallbackKey(String callbackKey) {
            mCallbackKey = callbackKey;
        }

        /**
         * Flattens the call into string and int extras. The params become one JSON array string in
         * their original order; for example, {"abc", 5} is stored as ["abc",5]. With null params
         * the params key is left out entirely, and the callback key is never written.
         */
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_URL, getUrl());
            b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD, getMethod());
            b.putInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID, getMethodType());
            b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_REQUEST, getRequest());
            if (getParams() != null) {
                JSONArray paramArray = new JSONArray();
                for (int i = 0; i < getParams().length; i++) {
                    paramArray.put(getParams()[i]);
                }
                b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_PARAMS, paramArray.toString());
            }

            return b;
        }
    }

}
