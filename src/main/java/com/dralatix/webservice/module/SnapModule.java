/*
 * Builds and parses the snap-event remote calls. Each static entry point creates a one-shot
 * SnapModule that holds only the fields its call needs, then queues it on WebService with a
 * method-type code. The base getRequestParams turns those fields into a RequestBundle through
 * getWebServiceRequestParams and then stamps on a URL from getUrl. handleResponse turns JSON
 * replies into lists of SnapEvent records. The fields are set only in the constructors and the
 * factory, so one instance serves one request.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapModule extends WebServiceModule {
	
	/**
	 * Set only by getInstanceWithAppidAndPassword. It is null otherwise, and
	 * getGetSnapEventsParams relies on that null to send no parameters.
	 */
	private String mAppId;
	private String mPassword;
	private String mSnapPin;
	private String mPostUrl;

	public static void getSnapEvents(WebService webService) {
		SnapModule module = new SnapModule();
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_EVENTS, module, false);
	}
	
	/**
	 * mobileEventAppId becomes mAppId with an empty password, so the request sends that id as its
	 * single parameter. The no-argument overload leaves mAppId null and sends none.
	 */
	public static void getSnapEvents(WebService webService, String mobileEventAppId) {
		SnapModule module = getInstanceWithAppidAndPassword(mobileEventAppId, "");
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_EVENTS, module, false);
	}
	
	public static void getSnapEventSynopsis(WebService webService,	String pin) {
		SnapModule module = new SnapModule(pin);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS, module, false);
	}
	
	/**
	 * The url serves both as the post target that getUrl returns and as the method name inside the
	 * bundle.
	 */
	public static void getSnapEventInfo(WebService webService,	String url) {
		SnapModule module = new SnapModule("", url);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_INFO, module, false);
	}
	
	public static void verifySnapEventPassword(WebService webService,	String appId, String password) {
		SnapModule module = getInstanceWithAppidAndPassword(appId, password);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_VERIFY_EVENT_PWD, module, false);
	}

	private SnapModule() {
	}

	private SnapModule(String srguSnapPin) {
		mSnapPin = srguSnapPin;
	}
	
	// The pin argument is not stored; only the url is used.
	private SnapModule(String srguSnapPinOrEventAppId, String url) {
		mPostUrl = url;
	}

	/**
	 * A constructor taking two Strings already exists for the url form, so appId and password are
	 * set on a blank instance here instead.
	 */
	private static SnapModule getInstanceWithAppidAndPassword(String appId, String password) {
		SnapModule module = new SnapModule();
		module.mPassword = password;
		module.mAppId = appId;
		return module;
	}

	@Override
	public String getUrl(String rpc, int methodNumber) {
		String url;
		// For SNAP_GET_SNAP_INFO the caller's url is used as given. If it is empty, an error is
		// logged but the empty or null url is still returned. Every other method resolves rpc
		// through QMSnapApp.getRpcUrl instead of the base QMSnapBase lookup.
		if (methodNumber == METHOD_TYPES.SNAP_GET_SNAP_INFO) {
			if(TextUtils.isEmpty(mPostUrl))
				QL.with(this).e("Error: No url to post to getSnapInfo.");
			url = mPostUrl;
		} else {
			url = QMSnapApp.getRpcUrl(rpc);
		}
		return url;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int methodNumber) {
		RequestBundle requestBundle = null;
		// An unknown method number leaves the bundle null, and the base getRequestParams then
		// returns null without setting a url.
		switch(methodNumber){
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			requestBundle = getGetSnapEventsParams(methodNumber);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS:
			requestBundle = getGetSnapSynopsis(methodNumber);
			break;
		case METHOD_TYPES.SNAP_VERIFY_EVENT_PWD:
			requestBundle = getVerifyEventPwd(methodNumber);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_INFO:
			requestBundle = getGetSnapInfo(methodNumber);
			break;
		default:
		}
		return requestBundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodNumber, JSONObject jsonObject, Bundle data) throws JSONException {
		ArrayList<? extends ActiveRecord> snapList = null;
		// SNAP_GET_SNAP_INFO reuses the synopsis parser, so both replies must carry a single
		// snapEvent object. Verify-password replies and any other method reach the default branch,
		// which logs an error and returns null.
		switch(methodNumber){
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			snapList = handleGetSnapEventsResponse(jsonObject, data);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS:
			snapList = handleGetGetSnapSynopsisResponse(jsonObject, data);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_INFO:
			snapList = handleGetGetSnapSynopsisResponse(jsonObject, data);
			break;
		default:
			QL.with(this).e("No matching Method types found in handleResponse");
		}
		return snapList;
	}

	/**
	 * Parameters are positional: appId first, then password. A null or empty value is placed in
	 * its slot unchanged.
	 */
	private RequestBundle getVerifyEventPwd(int methodNumber){
		Object[] params = new Object[2];
		params[0] = mAppId;
		params[1] = mPassword;
		
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.SNAP_VERIFY_EVENT_PWD, methodNumber, "", params);
		
		return requestBundle;
	}
	
	/**
	 * Wraps the one snapEvent object in a one-element list, so callers get the same list type as
	 * from the events call. getJSONObject throws JSONException if the key is absent.
	 */
	private ArrayList<? extends ActiveRecord> handleGetGetSnapSynopsisResponse(JSONObject jsonObject, Bundle data) throws JSONException {
		ArrayList<SnapEvent> snapList = new ArrayList<SnapEvent>();
		JSONObject snapObj = jsonObject.getJSONObject("snapEvent");
		SnapEvent snap = new SnapEvent(snapObj);
		snapList.add(snap);
		return snapList;
	}

	/**
	 * Keeps the server's order. An empty snapEvents array yields an empty list, while a missing
	 * key throws JSONException.
	 */
	private ArrayList<? extends ActiveRecord> handleGetSnapEventsResponse(JSONObject jsonObject, Bundle data) throws JSONException {
		ArrayList<SnapEvent> snapList = new ArrayList<SnapEvent>();
		JSONArray snapArr = jsonObject.getJSONArray("snapEvents");
		for(int i=0, length=snapArr.length(); i<length; i++){
			JSONObject snapObj = snapArr.getJSONObject(i);
			SnapEvent snap = new SnapEvent(snapObj);
			snapList.add(snap);
		}
		return snapList;
	}

	/**
	 * The list lets the parameter count vary: with an app id the call sends [appId], and without
	 * one it sends an empty array.
	 */
	private RequestBundle getGetSnapEventsParams(int methodNumber) {
		ArrayList<Object> params = new ArrayList<Object>();
		if(mAppId != null)
			params.add(mAppId);
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.SNAP_GET_SNAP_EVENTS, methodNumber, "", params.toArray());
		return requestBundle;
	}
	
	/**
	 * mSnapPin is null unless the pin constructor was used, and it is sent as the only parameter
	 * either way.
	 */
	private RequestBundle getGetSnapSynopsis(int methodNumber){
		Object[] params = new Object[1];
		params[0] = mSnapPin;
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.SNAP_GET_SNAP_SYNOPSIS, methodNumber, "", params);
		return requestBundle;
	}
	
	/**
	 * Sends no parameters. mPostUrl fills the method-name slot, and getUrl returns that same
	 * mPostUrl for this method type.
	 */
	private RequestBundle getGetSnapInfo(int methodNumber){
		Object[] params = new Object[0];
		RequestBundle requestBundle = new RequestBundle(mPostUrl, methodNumber, "", params);
		return requestBundle;
	}

}
