/*
 * Builds a new BasicHttpParams on each call with a connect timeout and a socket read timeout, so
 * each caller gets its own settings object.
 */
package com.dralatix.webservice;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The connection settings every plain HTTP request of the app starts from.
 */
public class MyDefaultHttpParams {

	/**
	 * 30 s to establish a connection; after that, each read may wait up to 60 s for data.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 30000;
	private static final int SOCKET_TIMEOUT_MS = 60000;

	public static HttpParams getMyDefaultHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		return params;
	}
}
