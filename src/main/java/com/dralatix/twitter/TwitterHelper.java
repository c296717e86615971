package com.dralatix.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.activityFeed.dataSource.DataSourceAggregator;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The event's tweets through twitter4j, and the Twitter login (OAuth) that they need. Twitter's
 * service is the rpcurl "twitter" of application.xml: its REST base is that URL plus "1.1/", its
 * OAuth pages that URL plus "oauth/...". The app's consumer key and secret are string resources;
 * the user's access token is kept in the shared preferences.
 */
public class TwitterHelper {

	/**
	 * Where Twitter's authorization page sends the user back to, with the verifier.
	 */
	public static final String CALLBACK_URL = "twitterlogin://callback";
	private static final String SP_ACCESS_TOKEN = "twitterAccessToken";
	private static final String SP_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";

	private static TwitterHelper sInstance;

	private final Context mContext;
	private RequestToken mRequestToken;
	private DataSourceAggregator mDataSourceAggregator;

	private TwitterHelper(Context context) {
		mContext = context;
	}

	public static synchronized TwitterHelper getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new TwitterHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Twitter answers searches for a logged-in user only.
	 */
	public boolean requireLogin() {
		return TextUtils.isEmpty(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_ACCESS_TOKEN));
	}

	/**
	 * The tweets that name any of the tags, newest first, from maxId down (all when it is not
	 * positive); null when they cannot be loaded.
	 */
	public List<Status> getFeedsSynchronous(ArrayList<String> tags, long maxId, int count, TwitterLoadTweetAsyncTask.LoadTweetResponder responder) {
		responder.loadingTweets();
		List<Status> tweets = new ArrayList<Status>();
		if (!tags.isEmpty()) {
			Query query = new Query(TextUtils.join(" OR ", tags));
			query.setCount(count);
			if (maxId > 0) {
				query.setMaxId(maxId);
			}
			try {
				tweets = getTwitter().search(query).getTweets();
			} catch (TwitterException e) {
				QL.with(this).e("Tweets could not be loaded", e);
				tweets = null;
			}
		}
		responder.tweetsLoaded(tweets);
		return tweets;
	}

	/**
	 * The feed that the login starts again from its first page.
	 */
	public void setDataSourceAggregator(DataSourceAggregator dataSourceAggregator) {
		mDataSourceAggregator = dataSourceAggregator;
	}

	/**
	 * Opens the Twitter login; the feed starts again from its first page when it shows next.
	 */
	public void loginAndResetDataSourceAggregator(Bundle bundle) {
		if (mDataSourceAggregator != null) {
			mDataSourceAggregator.reset();
		}
		mContext.startActivity(new Intent(mContext, TwitterLoginActivity.class).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Asks Twitter for a request token; the user approves it at the page returned.
	 */
	String getAuthorizationUrl() throws TwitterException {
		mRequestToken = getTwitter().getOAuthRequestToken(CALLBACK_URL);
		// RequestToken.getAuthorizationURL would name twitter4j's default service, not this one.
		return QMSnapEvent.getRpcUrlBase("twitter") + "oauth/authorize?oauth_token=" + mRequestToken.getToken();
	}

	/**
	 * Trades the approved request token for the user's access token, and keeps it.
	 */
	void login(String verifier) throws TwitterException {
		AccessToken accessToken = getTwitter().getOAuthAccessToken(mRequestToken, verifier);
		QMSharedPreferenceUtility.putStringSharedPreferences(mContext, SP_ACCESS_TOKEN, accessToken.getToken());
		QMSharedPreferenceUtility.putStringSharedPreferences(mContext, SP_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
	}

	private Twitter getTwitter() {
		String url = QMSnapEvent.getRpcUrlBase("twitter");
		ConfigurationBuilder configuration = new ConfigurationBuilder()
				.setOAuthConsumerKey(mContext.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(mContext.getString(R.string.twitter_consumer_secret))
				.setRestBaseURL(url + "1.1/")
				.setOAuthRequestTokenURL(url + "oauth/request_token")
				.setOAuthAccessTokenURL(url + "oauth/access_token");
		if (!requireLogin()) {
			configuration.setOAuthAccessToken(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_ACCESS_TOKEN))
					.setOAuthAccessTokenSecret(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_ACCESS_TOKEN_SECRET));
		}
		return new TwitterFactory(configuration.build()).getInstance();
	}
}
