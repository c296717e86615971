package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a WebService asks of a module: the request for a method type, the order to send it in,
 * and the records made from the response.
 */
public interface WebServiceModuleInterface {

	WebServiceModule.RequestBundle getRequestParams(int methodNumber);

	ArrayList<? extends ActiveRecord> handleResponse(int methodNumber, JSONObject jsonObject, Bundle data) throws JSONException;

	int getPriority();
}
