/*
 * Sends survey answers and free-text posts to the server at high priority. Each static call builds
 * a one-shot module through one of two constructors, which differ only in the type of the second
 * argument (a JSONArray of answers or a String comment), and queues it asynchronously.
 * getWebServiceRequestParams picks the builder by method type. Whether the locale is sent depends
 * on QMSnapApp.isLocaleEnabled() at the moment the request is built. The class keeps the base
 * handleResponse, which returns null.
 */
package com.dralatix.webservice.module;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.webservice.WebService;

import org.json.JSONArray;

public class SurveysModule extends WebServiceModule {
	
	private JSONArray mResponse;
	private String mObjectId, mContent, mSurveySessionId, mLocale;

	public static void submitPost(WebService webService, String eventId,
			String commentAtRaw, String locale) {
		// eventId is stored as mObjectId and sent as the post's target id.
		SurveysModule module = new SurveysModule(eventId, commentAtRaw, locale);
		webService.requestAsynchronously(METHOD_TYPES.SUBMIT_POST, module, true);
	}

	public static void submitSurvey(WebService webService, String surveySessionId, JSONArray surveyResponseJSON, String locale) {
		SurveysModule module = new SurveysModule(surveySessionId, surveyResponseJSON, locale);
		webService.requestAsynchronously(METHOD_TYPES.SUBMIT_SURVEY, module, true);
	}
	
	private SurveysModule(String surveySessionId, JSONArray response, String locale){
		mSurveySessionId = surveySessionId;
		mResponse = response;
		mLocale = locale;
	}
	
	private SurveysModule(String id, String content, String locale){
		mObjectId = id;
		mContent = content;
		mLocale = locale;
	}

	/**
	 * Replaces the base PRIORITY_MEDIUM (2) with PRIORITY_HIGH (3) for both survey calls.
	 */
	@Override
	public int getPriority() {
		return PRIORITY_HIGH;
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(int methodNumber) {
		RequestBundle requestBundle = null;
		switch(methodNumber){
		case METHOD_TYPES.SUBMIT_SURVEY:
			requestBundle = getSubmitSurveyParams(methodNumber);
			break;
		// This method type builds nothing here, so getRequestParams returns null and no url is
		// set.
		case METHOD_TYPES.GET_COMOPLETED_SURVEYS:
			break;
		case METHOD_TYPES.SUBMIT_POST:
			requestBundle = getSubmitPostParams(methodNumber);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
		}
		return requestBundle;
	}
	
	/**
	 * Sends the token, the comment text and the object id, in that order.
	 */
	private RequestBundle getSubmitPostParams(int methodNumber) {
		RequestBundle requestBundle = null;
		if(QMSnapApp.isLocaleEnabled()){
            Object[] params = new Object[3];
            params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
            params[1] = mContent;
            params[2] = mObjectId;
            requestBundle = new RequestBundle(METHOD_NAMES.SUBMIT_POST, methodNumber, "", params);
        }else{
            Object[] params = new Object[3];
            params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
            params[1] = mContent;
            params[2] = mObjectId;
            requestBundle = new RequestBundle(METHOD_NAMES.SUBMIT_POST, methodNumber, "", params);
        }
		return requestBundle;
	}

	/**
	 * With locales enabled, the locale is appended as a fourth parameter; otherwise three are
	 * sent. Both branches attach the same callback key string to the bundle.
	 */
	private RequestBundle getSubmitSurveyParams(int methodNumber) {
		RequestBundle requestBundle = null;
		if(QMSnapApp.isLocaleEnabled()){
            Object[] params = new Object[4];
            params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
            params[1] = mSurveySessionId;
            // mResponse is the JSONArray itself, so toBundle nests it as an array inside the
            // params array rather than as a quoted string.
            params[2] = mResponse;
            params[3] = mLocale;
            requestBundle = new RequestBundle(METHOD_NAMES.SUBMIT_SURVEY, methodNumber, "", params, "com.dralatix.callback.SurveyCallbackReceiver");
        }else{
            Object[] params = new Object[3];
            params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
            params[1] = mSurveySessionId;
            params[2] = mResponse;
            requestBundle = new RequestBundle(METHOD_NAMES.SUBMIT_SURVEY, methodNumber, "", params, "com.dralatix.callback.SurveyCallbackReceiver");
        }
		
		return requestBundle;
	}

}
