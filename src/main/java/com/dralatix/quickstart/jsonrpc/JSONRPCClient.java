package com.dralatix.quickstart.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC client: builds the {"id", "method", "params"} request and returns the response's
 * "result". Subclasses carry the request.
 */
public abstract class JSONRPCClient {

	protected abstract JSONObject doJSONRequest(JSONObject request) throws JSONRPCException;

	protected JSONObject doJSONRequest(String request) throws JSONRPCException {
		try {
			return doJSONRequest(new JSONObject(request));
		} catch (JSONException e) {
			throw new JSONRPCException("Unable to parse " + request + " to JSONObject", e);
		}
	}

	/**
	 * Calls method with the positional params and returns its "result" (JSONObject.NULL when the
	 * server sent none).
	 */
	public Object call(Object id, String method, JSONArray params) throws JSONRPCException {
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			request.put("method", method);
			request.put("params", params);
		} catch (JSONException e) {
			throw new JSONRPCException("Unable to build the request for " + method, e);
		}
		Object result = doJSONRequest(request).opt("result");
		return result == null ? JSONObject.NULL : result;
	}
}
