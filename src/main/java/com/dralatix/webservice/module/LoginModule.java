/*
 * Builds the login and forgot-password calls for the web service and turns a login reply into
 * local state. Each static entry point creates a module that holds its inputs and queues it with a
 * method type. The service then calls getWebServiceRequestParams with that type to get the call
 * name and its ordered parameters, and later calls handleResponse with the JSON reply. A login
 * reply can carry an attendee, which is returned in a one-item list, a MySchedules array, which
 * replaces the local table, and a token, which is stored on the shared user manager.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModule extends WebServiceModule {

	/**
	 * Only the three-argument constructor sets these login fields; a forgot-password module leaves
	 * them null and false.
	 */
	private String mUsername;
	private String mPassword;
	/**
	 * Only the one-argument constructor sets this field, and it becomes the sole forgetPassword
	 * parameter.
	 */
	private String mEmail;
	private boolean mGetInfo;

	public static void login(WebService ws, String un, String pwd,
			boolean getInfo) {
		LoginModule md = new LoginModule(un, pwd, getInfo);
		// Method type 16 selects the login branch in both getWebServiceRequestParams and
		// handleResponse.
		ws.requestAsynchronously(16, md, false);
	}

	public static void forgetPassword(WebService ws, String un) {
		LoginModule md = new LoginModule(un);
		// Type 17 has no case in handleResponse, so its reply always produces null.
		ws.requestAsynchronously(17,
				md, false);
	}

	private LoginModule(String username, String password, boolean getInfo) {
		mUsername = username;
		mPassword = password;
		mGetInfo = getInfo;
	}

	private LoginModule(String email) {
		mEmail = email;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int methodType) {
		RequestBundle requestBundle = null;
		switch (methodType) {
		case 16:
			requestBundle = getLoginParams(methodType);
			break;
		case 17:
			requestBundle = getForgetPasswordParams(methodType);
			break;
		default:
			// Any other method type is logged and yields a null bundle.
			QL.with(this).e("No matching Method types found in getRequestParams");
			requestBundle = null;
		}
		return requestBundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodType,
			JSONObject json, Bundle bundle) throws JSONException {
		// Only type 16 parses the reply; every other type returns null.
		ArrayList<? extends ActiveRecord> responseList = null;
		switch (methodType) {
		case 16:
			responseList = handleLoginResponse(json, bundle);
			break;
		}
		return responseList;
	}

	private RequestBundle getLoginParams(int methodType) {
		RequestBundle loginParams = null;
		// Values are passed by position: username, password, an empty string, "1" or "0" from
		// mGetInfo, the analytics session id, then the device id.
		Object[] params = new Object[] { mUsername, mPassword, "",
				mGetInfo ? "1" : "0", QuickAnalytics.getSessionId(),
				QuickAnalytics.getUDID() };
		loginParams = new RequestBundle("login", methodType, "", params);
		return loginParams;
	}

	private RequestBundle getForgetPasswordParams(int methodType) {
		RequestBundle forgetPassParams = null;
		Object[] params = new Object[] { mEmail };
		forgetPassParams = new RequestBundle("forgetPassword", methodType, "",
				params);
		return forgetPassParams;
	}

	private ArrayList<? extends ActiveRecord> handleLoginResponse(
			JSONObject json, Bundle b) throws JSONException {

		Attendee attendeeInfo = null;
		String key = "";

		String tokenResponseString = "";

		Iterator<?> keys = json.keys();
		// Each key is handled as it comes, and keys other than the three below are ignored.
		while (keys.hasNext()) {
			key = (String) keys.next();
			if (key.equals("attendee")) {
				// The logged-in attendee's info
				JSONObject jsonAttendee = (JSONObject) json.getJSONObject(key);
				attendeeInfo = new Attendee(jsonAttendee);
			} else if (key.equals("MySchedules")) {
				// The user's MySchedules; the local table is replaced by them
				JSONArray jsonMySchedule = json.getJSONArray(key);
				int arraySize = jsonMySchedule.length();

				// The table is cleared before the loop, so an empty MySchedules array leaves no
				// local rows, while a reply without the key leaves the table as it was.
				Database.clearTable(
						QMSnapBase.getAppId(),
						"MySchedules",
						"UserInfoDB.db");

				for (int i = 0; i < arraySize; i++) {

					JSONObject MSItem = jsonMySchedule.getJSONObject(i);
					MySchedule newMySchedul = new MySchedule(
							MSItem,
							Database.TABLES_INFO.TABLES.MySchedules.toString());
					// Rows that come from the server are stored with userAdded set to "0".
					newMySchedul.setValue("userAdded", "0");
					// A failed save is printed and skipped so later items are still stored, but a
					// non-object item throws JSONException out of the whole parse.
					try {
						newMySchedul.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (key.equals("token")) {
				Object tokenResponse = (Object) json.get(key);
				// The token can be any JSON value; toString turns a number 123 into "123" before
				// it is stored.
				tokenResponseString = tokenResponse.toString();
				QPUserManagerClassic.sharedUserManager().setUserAuthenticationToken(
						tokenResponseString);
			}
		}
		// The result is null, not an empty list, when the reply had no attendee key.
		ArrayList<Attendee> attendeesList = null;
		if (attendeeInfo != null) {
			attendeesList = new ArrayList<Attendee>();
			attendeesList.add(attendeeInfo);
		}
		return attendeesList;
	}
}
