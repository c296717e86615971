package com.dralatix.twitter;

import java.util.List;

import twitter4j.Status;

/**
 * A load of tweets and the one it reports to.
 */
public class TwitterLoadTweetAsyncTask {

	/**
	 * Told when a load of tweets starts and what it found.
	 */
	public interface LoadTweetResponder {
		void tweetsLoaded(List<Status> statusList);

		void loadingTweets();
	}
}
