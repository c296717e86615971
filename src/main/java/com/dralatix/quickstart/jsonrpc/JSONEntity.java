/*
 * Sends a JSONObject as an HTTP body: its toString text in the given encoding, typed
 * application/json.
 */
package com.dralatix.quickstart.jsonrpc;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * An HTTP body holding one JSON object.
 */
public class JSONEntity extends StringEntity {

	public JSONEntity(JSONObject jsonObject, String encoding) throws UnsupportedEncodingException {
		super(jsonObject.toString(), encoding);
		setContentType("application/json");
	}
}
