package com.dralatix.webservice;

import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.jsonrpc.JSONRPCHttpClient;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends each module request as a JSON-RPC call to the module's URL: the method name, the
 * positional params, and the method type as the id. The modules read the call's result object.
 */
public class JSONRPCWebService extends WebService {

	public JSONRPCWebService(WebServiceCallback callback) {
		super(callback, null);
	}

	@Override
	protected JSONObject sendRequest(WebServiceModule.RequestBundle request) throws JSONRPCException {
		JSONArray params = new JSONArray();
		if (request.getParams() != null) {
			for (Object param : request.getParams()) {
				params.put(JSONObject.wrap(param));
			}
		}
		Object result = new JSONRPCHttpClient(request.getUrl()).call(request.getMethodType(), request.getMethod(), params);
		return result instanceof JSONObject ? (JSONObject) result : new JSONObject();
	}
}
