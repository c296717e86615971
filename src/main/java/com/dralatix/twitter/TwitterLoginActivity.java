package com.dralatix.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * The Twitter login: Twitter's authorization page in a web view. When the page sends the user
 * back to TwitterHelper.CALLBACK_URL, the approval is traded for the access token and the screen
 * closes.
 */
public class TwitterLoginActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(TwitterHelper.CALLBACK_URL)) {
					new TwitterLoginTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
		new TwitterLoginTask().execute();
	}

	/**
	 * Without a verifier it fetches the authorization page's address and shows the page; with one
	 * it logs in and closes the screen.
	 */
	private class TwitterLoginTask extends AsyncTask<String, Void, String> {
		private boolean mFailed;

		@Override
		protected String doInBackground(String... verifier) {
			try {
				if (verifier.length == 0) {
					return TwitterHelper.getInstance(TwitterLoginActivity.this).getAuthorizationUrl();
				}
				TwitterHelper.getInstance(TwitterLoginActivity.this).login(verifier[0]);
			} catch (Exception e) {
				QL.with(this).e("Twitter login failed", e);
				mFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String authorizationUrl) {
			if (authorizationUrl != null) {
				mWebView.loadUrl(authorizationUrl);
			} else {
				if (mFailed) {
					ActivityUtility.showShortToastMessage(TwitterLoginActivity.this, L.getString(TwitterLoginActivity.this, L.LABEL_TWITTER_UNAVAILABLE, R.string.LABEL_TWITTER_UNAVAILABLE));
				}
				finish();
			}
		}
	}
}
