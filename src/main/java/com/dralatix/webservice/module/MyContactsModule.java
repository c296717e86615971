/*
 * Fetches, adds and removes entries in the user's contact list. A fetch carries no fields of its
 * own, while add and remove keep an object id, a PIN code and a timestamp from their constructor.
 * Every builder sends the token and the user's attendee id from the shared user manager; add and
 * remove append their stored fields and the word "Add" or "Remove". Replies to fetch and remove
 * are parsed the same way into MyContact records; an add reply yields null.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactsModule extends WebServiceModule{
	
	/**
	 * Only the three-argument constructor sets these fields; a fetch module leaves them null.
	 */
	private String mPINCode, mObjectId, mTimeStamp;

	public static void getMyContacts(WebService ws) {
		MyContactsModule md = new MyContactsModule();
		// Type 304 is the fetch; types 305 and 306 below are remove and add.
		ws.requestAsynchronously(304,
				md, false);
	}

	public static void removeFromMyContact(WebService ws, String objectId,
			String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId, PINCode, timeStamp);

		ws.requestAsynchronously(
				305, md, true);
	}

	public static void addToMyContacts(WebService ws, String objectId,
			String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId, PINCode, timeStamp);

		ws.requestAsynchronously(
				306, md, true);
	}

	private MyContactsModule() {
	}

	private MyContactsModule(String objectId, String PINCode, String timeStamp) {
		mObjectId = objectId;
		mPINCode = PINCode;
		mTimeStamp = timeStamp;

	}

	@Override
	public RequestBundle getWebServiceRequestParams(int methodType) {
		RequestBundle requestBundle = null;
		switch (methodType) {

		// Begin Case statements for different webmethod calls.
		case 304:
			requestBundle = getGetMyContactsParams(methodType);
			break;
		case 305:
			requestBundle = getRemoveMyContactParams(methodType);
			break;
		case 306:
			requestBundle = getAddMyContactParams(methodType);
			break;
		default:
			// An unknown type is logged and yields a null bundle.
			QL.with(this).e(
					"No matching Method types found in getRequestParams");
			requestBundle = null;
		}
		return requestBundle;
	}

	private RequestBundle getGetMyContactsParams(int methodType) {
		RequestBundle bundle = null;
		// Parameter order: token, then the user's attendee id.
		Object[] params = new Object[] {
				QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId() };
		bundle = new RequestBundle("getMyContacts", methodType, "", params);
		return bundle;
	}

	private RequestBundle getRemoveMyContactParams(int methodType) {
		RequestBundle bundle = null;
		// Parameter order: token, attendee id, object id, PIN code, timestamp, then the literal
		// "Remove".
		Object[] params = new Object[] {
				QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), mObjectId, mPINCode,
				mTimeStamp, "Remove" };
		bundle = new RequestBundle("removeMyContact", methodType, "", params);
		return bundle;
	}

	private RequestBundle getAddMyContactParams(int methodType) {
		RequestBundle bundle = null;
		// This matches the remove builder except for the final "Add" and the call name.
		Object[] params = new Object[] {
				QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(),
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), mObjectId, mPINCode,
				mTimeStamp, "Add" };
		bundle = new RequestBundle("addMyContact", methodType, "", params);
		return bundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodType,
			JSONObject json, Bundle b) throws JSONException {
		ArrayList<? extends ActiveRecord> responseList = null;
		switch (methodType) {
		case 304:
			responseList = handleGetMyContactsResponses(json, b);
			break;
		case 306:
			// An add reply is not parsed and returns null.
			break;
		case 305:
			// A removal reply goes through the same contact-list parser, so it must carry a
			// "Contacts" array or JSONException is thrown.
			responseList = handleGetMyContactsResponses(json, b);
			break;
		}
		return responseList;
	}

	private ArrayList<? extends ActiveRecord> handleGetMyContactsResponses(
			JSONObject json, Bundle b) throws JSONException {
		ArrayList<MyContact> myContactsList = new ArrayList<MyContact>();

		JSONArray myContactsArray = json.getJSONArray("Contacts");

		// An empty array gives an empty list, not null.
		for (int i = 0; i < myContactsArray.length(); i++) {
			JSONObject obj = myContactsArray.getJSONObject(i);
			try {
				// A null result is dropped without logging, while an exception is logged and that
				// item is skipped.
				MyContact mMyContact = MyContact
						.getMyContactFromJSONArray(obj);
				if (mMyContact != null) {
					myContactsList.add(mMyContact);
				}
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}

		return myContactsList;
	}

}
