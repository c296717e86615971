/*
 * Sends a JSON-RPC request as the UTF-8 JSON body of an HTTP/1.0 POST to the URI given at
 * construction, and parses the reply into a JSONObject. The string overload only parses its
 * argument and passes the object to the main overload. That overload builds the request, logs it
 * through logRPCCall with a login password masked, times the round trip and checks the reply's
 * "error" member. Every failure, including an error the server reports, leaves as a
 * JSONRPCException.
 */
package com.dralatix.quickstart.jsonrpc;

import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC over HTTP.
 */
public class JSONRPCHttpClient extends JSONRPCClient {
	public final static String TAG = JSONRPCHttpClient.class.getName();
	/**
	 * Set into every request's params, so calls go out as HTTP/1.0.
	 */
	private final static ProtocolVersion PROTOCOL_VERSION = new ProtocolVersion(
			"HTTP", 1, 0);

	private String serviceUri;
	/**
	 * Fetched once when the instance is created and reused by every call on it.
	 */
	private HttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();

	public JSONRPCHttpClient(String uri) {
		this.serviceUri = uri;
	}

	/**
	 * The real request.
	 */
	@Override
	protected JSONObject doJSONRequest(JSONObject jsonRequest)
			throws JSONRPCException {


		// Declared outside the try so the catch can log whatever body was read before a later step
		// failed.
		String responseString = "";
		try {

			// Throws JSONException when "method" is missing, and the catch wraps it before any
			// network call is made.
			String requestMethod = jsonRequest.getString("method");

			HttpPost request = MyDefaultHttpPost.getMyDefaultHttpPost(serviceUri);

			HttpParams params = new BasicHttpParams();

			// Both timeouts are 300000 ms: five minutes to connect and five minutes waiting for
			// data.
			HttpConnectionParams.setConnectionTimeout(params, 300000);
			HttpConnectionParams.setSoTimeout(params, 300000);

			HttpProtocolParams.setVersion(params, PROTOCOL_VERSION);
			request.setParams(params);

			QL.with(this).key(QL.LOG_KEY.RPC).i("+++++ RPC call Start - " + requestMethod);
			logRPCCall(jsonRequest);

			JSONEntity entity = new JSONEntity(jsonRequest, "UTF-8");
			request.setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");
			request.setHeader("User-Agent", "Android");

			long t = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(request);
			// Measures only execute, not the body read that follows.
			t = System.currentTimeMillis() - t;
			QL.with(this).key(QL.LOG_KEY.RPC).i("Response time: " + t + "ms");

			// Read the content stream
			responseString = EntityUtils.toString(response.getEntity());

			// trim non required characters from the response
			responseString = responseString.trim();

			if (Globals.isInProductDevelopment()) {
				QL.with(this).key(QL.LOG_KEY.RPC).i("RPC response \n" + responseString);
			}

			JSONObject jsonResponse = new JSONObject(responseString);

			if (jsonResponse.has("error")) {
				// In org.json, JSONObject.NULL equals null, so a reply carrying "error": null is
				// treated as a success.
				if (!jsonResponse.get("error").equals(null)) {
				
					// This is thrown inside the try, so the catch below wraps it in a generic
					// JSONRPCException with this one as its cause.
					throw new JSONRPCException(jsonResponse.get("error"));
				}else {

					QL.with(this).key(QL.LOG_KEY.RPC).i("----- RPC call End - " + requestMethod);
				}
			}else{

				QL.with(this).key(QL.LOG_KEY.RPC).i("----- RPC call End - " + requestMethod);
			}

			return jsonResponse;

		} catch (Exception e) {
			QL.with(this).key(QL.LOG_KEY.RPC).e(e.getClass().getSimpleName() + " while performing JSON RPC", e);
			if (!TextUtils.isEmpty(responseString)) {
				QL.with(this).key(QL.LOG_KEY.RPC).e("Response from Server. \n" + responseString);
			}
			throw new JSONRPCException("Unexpected error occurred", e);
		}

	}

	@Override
	protected JSONObject doJSONRequest(String request) throws JSONRPCException {
		try {
			JSONObject jsonObject = new JSONObject(request);
			return doJSONRequest(jsonObject);
		} catch (JSONException e) {
			throw new JSONRPCException("Unable to parse " + request + " to JSONObject", e);
		}
	}

	/**
	 * Logs the request only when it has a non-empty "method". For "login" it overwrites params[1]
	 * with a fixed mask, and it logs the unmasked text when the copy has no "params" array.
	 */
	private void logRPCCall(JSONObject jsonRequest) {
		String logString = jsonRequest.toString();
		String methodName = "";
		try {
			methodName = jsonRequest.getString("method");
		} catch (Exception e) {
			methodName = "";
		}
		if (!TextUtils.isEmpty(methodName)) {
			if ("login".equals(methodName)) {
				try {
					// Parsing a fresh copy from the string keeps the mask out of jsonRequest,
					// which is sent after logging.
					JSONObject loginJSON = new JSONObject(logString);
					// mask the password parameter before logging
					loginJSON.getJSONArray("params").put(1, "ASDFZXCV");
					logString = loginJSON.toString();
				} catch (Exception e) {
					// Not worried about this exception, logging using json object failed so log normal string
				}
			}
			QL.with(this).key(QL.LOG_KEY.RPC).i("RPC call: " + logString);
		}

	}
}
