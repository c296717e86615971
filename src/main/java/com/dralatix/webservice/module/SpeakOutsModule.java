/*
 * Drives the speak-out remote calls: listing, submitting and deleting posts attached to a table
 * name and id. Static entry points build a one-shot module whose constructor fills only the fields
 * that call needs, then queue it on WebService. getSpeakOutsSynchronous takes the synchronous
 * request path instead. getWebServiceRequestParams turns the fields into positional parameters,
 * each list led by the current user's authentication token. handleResponse parses only the listing
 * reply, and it also writes the server's vintage timestamp into the caller's Bundle.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakOutsModule extends WebServiceModule {
	
	/**
	 * Bundle key under which handleGetSpeakoutsResponses stores the reply's vintageTimestamp as a
	 * long.
	 */
	public static final String SPEAKOUT_VINTAGE = "VINTAGE";
	
	private String mSpeakOutId, mContent, mTableName, mTableId;
	private long mTimeStamp;
	private int mLimit;

	public static void deleteSpeakOut(WebService webService, String speakoutId) {
		SpeakOutsModule module = new SpeakOutsModule(speakoutId);
		webService.requestAsynchronously(SpeakOutsModule.METHOD_TYPES.DELETE_SPEAKOUT, module, true);
	}

	public static void submitSpeakOut(WebService webService,
			String contentString, String tableName, String tableId) {
		SpeakOutsModule module = new SpeakOutsModule(contentString, tableName, tableId);
		webService.requestAsynchronously(SpeakOutsModule.METHOD_TYPES.SUBMIT_SPEAKOUT, module, true);
	}
	
	/**
	 * Any negative limit becomes 50, while zero and positive values pass through unchanged. For
	 * example, -1 sends 50 and 20 sends 20.
	 */
	public static void getSpeakOuts(WebService webService, String tableName,
			String tableId, long timeStamp, int limit){
		if(limit < 0)
			limit = 50;
		SpeakOutsModule module = new SpeakOutsModule(tableName, tableId, timeStamp, limit);
		webService.requestAsynchronously(SpeakOutsModule.METHOD_TYPES.GET_SPEAKOUTS, module, false);
	}
	
	/**
	 * Takes the same parameters and applies the same limit rule as getSpeakOuts, but goes through
	 * requestSyncrhonously.
	 */
	public static void getSpeakOutsSynchronous(WebService webService, String tableName,
			String tableId, long timeStamp, int limit){
		if(limit < 0)
			limit = 50;
		SpeakOutsModule module = new SpeakOutsModule(tableName, tableId, timeStamp, limit);
		webService.requestSyncrhonously(SpeakOutsModule.METHOD_TYPES.GET_SPEAKOUTS, module, false);
	}

	private SpeakOutsModule(String speakOutId) {
		mSpeakOutId = speakOutId;
	}

	private SpeakOutsModule(String contentString, String tableName,
			String tableId) {
		mContent = contentString;
		mTableId = tableId;
		mTableName = tableName;
	}
	
	private SpeakOutsModule(String tableName,
			String tableId, long timeStamp, int limit) {
		mTableId = tableId;
		mTableName = tableName;
		mTimeStamp = timeStamp;
		mLimit = limit;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int methodNumber) {
		RequestBundle requestBundle = null;
		switch(methodNumber){
		case METHOD_TYPES.GET_SPEAKOUTS:
			requestBundle = getGetSpeakoutsParams(methodNumber);
			break;
		case METHOD_TYPES.DELETE_SPEAKOUT:
			requestBundle = getDeleteSpeakoutParams(methodNumber);
			break;
		case METHOD_TYPES.SUBMIT_SPEAKOUT:
			requestBundle = getSubmitSpeakoutParams(methodNumber);
			break;
		default:
			break;
		}
		return requestBundle;
	}

	/**
	 * Submit and delete replies are not parsed and return null; only GET_SPEAKOUTS yields a list.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodNumber,
			JSONObject jsonObject, Bundle data) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch(methodNumber){
		case METHOD_TYPES.GET_SPEAKOUTS:
			list = handleGetSpeakoutsResponses(jsonObject, data);
			break;
		default:
			break;
		}
		return list;
	}

	private RequestBundle getGetSpeakoutsParams(int methodNumber) {
		// A table name with no id is widened to the id "All". This writes back into mTableId, so
		// the module keeps the changed id. With no table name, the id is left as given.
		if(!TextUtils.isEmpty(mTableName) && TextUtils.isEmpty(mTableId)){
			mTableId = "All";
		}
		// Position matters: token, table name, table id, timestamp, limit, then a sixth slot left
		// null so the array always has six entries.
		Object[] params = new Object[6];
		params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
		params[1] = mTableName;
		params[2] = mTableId;
		// mTimeStamp and mLimit are autoboxed to Long and Integer here, so they go out as numbers
		// rather than strings.
		params[3] = mTimeStamp;
		params[4] = mLimit;
		params[5] = null;
		
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.GET_SPEAKOUTS, methodNumber, "", params);
		
		return requestBundle;
	}

	private RequestBundle getDeleteSpeakoutParams(int methodNumber) {
		Object[] params = new Object[2];
		params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
		params[1] = mSpeakOutId;
		
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.DELETE_SPEAKOUT, methodNumber, "", params);
		
		return requestBundle;
	}

	private RequestBundle getSubmitSpeakoutParams(int methodNumber) {
		Object[] params = new Object[5];
		params[0] = QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken();
		params[1] = mContent;
		params[2] = mTableName;
		params[3] = mTableId;
		// The fifth parameter is the context name that SnapEvent reports for a null argument.
		params[4] = SnapEvent.getCurrentContextName(null);
		
		RequestBundle requestBundle = new RequestBundle(METHOD_NAMES.SUBMIT_SPEAKOUT, methodNumber, "", params);
		
		return requestBundle;
	}
	
	/**
	 * Requires a non-null bundle and a vintageTimestamp string of digits. A missing key throws
	 * JSONException, while a non-numeric value throws NumberFormatException from Long.parseLong.
	 */
	private ArrayList<? extends ActiveRecord> handleGetSpeakoutsResponses(JSONObject jsonObject, Bundle bundle) throws JSONException{
		JSONArray speakOutsJSONArray = jsonObject.getJSONArray("SpeakOuts");
		ArrayList<SpeakOut> listOfSpeakOuts = new ArrayList<SpeakOut>();
		
		// The vintage is written before any item is parsed, so the bundle already holds it even if
		// a later item throws.
		bundle.putLong(SpeakOutsModule.SPEAKOUT_VINTAGE, Long.parseLong(jsonObject.getString("vintageTimestamp")));
		
		for(int i = 0; i < speakOutsJSONArray.length(); i++) {
			SpeakOut so = new SpeakOut(speakOutsJSONArray.getJSONObject(i));
			listOfSpeakOuts.add(so);
		}
		
		return listOfSpeakOuts;
	}
	

}
