package com.dralatix.webservice;

import org.apache.http.client.methods.HttpPost;

/**
 * A POST to the given URL, carrying the default settings of MyDefaultHttpParams.
 */
public class MyDefaultHttpPost {

	public static HttpPost getMyDefaultHttpPost(String url) {
		HttpPost post = new HttpPost(url);
		post.setParams(MyDefaultHttpParams.getMyDefaultHttpParams());
		return post;
	}
}
