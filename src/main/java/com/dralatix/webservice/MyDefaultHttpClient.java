package com.dralatix.webservice;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A new HTTP client with the default settings of MyDefaultHttpParams.
 */
public class MyDefaultHttpClient {

	public static DefaultHttpClient getMyDefaultHttpClient() {
		return new DefaultHttpClient(MyDefaultHttpParams.getMyDefaultHttpParams());
	}
}
