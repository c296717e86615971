/*
 * Logs the device into a remote polling service and then shows that event's poll page in a
 * WebView. onCreate reads the header HTML and event id from the intent extras, builds the WebView
 * and binds the title and a JavaScript bridge. onStart runs DoLumiLoginAsync until a login has
 * stored cookies; that task posts a JSON login body, copies the response cookies into the WebView
 * cookie store and loads the poll URL. Each finished page gets the header HTML and a vote-state
 * callback that reports poll state back through the bridge, which hides or shows the action bar.
 * onResume and onPause pair cookie syncing with a connectivity receiver that warns when the device
 * goes offline.
 */
package com.dralatix.conference.lumi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dralatix.analytics.Installation;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.jsonrpc.JSONEntity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.LivePoll;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QMLumiWebActivity extends QMActivity implements
		QMAlertDialogFragment.AlertDialogFragmentListener {

	static final String TAG = QMLumiWebActivity.class.getName();
	static final boolean DEBUG = false;

	/**
	 * Dialog ids passed to QMAlertDialogFragment and handed back to onPositiveButtonClicked, where
	 * only the leave dialog gets extra handling.
	 */
	private static final int DIALOGE_NETWORK_CONNECTION_LOST = 1035;
	private static final int DIALOG_LEAVING_JOININ = 1036;
	private static final int DIALOG_LOGIN_FAILURE_CONFIRMATION = 1034;
	protected WebView webView;
	private Bundle bundle;
	private String mTitle = "";
	private String eventDetailHtml = "";
	private String mEventId = "";

	private boolean isPollOpen = false;// true while a poll is open in the web view

	private BroadcastReceiver mNetworkChangedReceiver;
	/**
	 * Set to true on the background thread only when the login response left at least one cookie,
	 * so a login with no cookies runs again on every onStart.
	 */
	private boolean isLoggedInToLumi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below.
		supportRequestWindowFeature(android.view.Window.FEATURE_PROGRESS);
		bundle = getIntent().getExtras();

		String tmp = "";

		if (bundle != null) {

			// The event id is read only when detail HTML is present; otherwise mEventId stays
			// empty and is still used for the poll lookup and the anonymity check.
			if (bundle.getString("lumiEventDetailInfo") != null) {

				tmp = bundle.getString("lumiEventDetailInfo");
				eventDetailHtml = tmp;
				mEventId = bundle.getString(QMBundleKeys.EVENT_ID);
			}

		}

		// Creates the sync manager that onResume, onPause and the login task later fetch with
		// getInstance().
		CookieSyncManager.createInstance(this);

		setContentView(R.layout.qmwebview);

		// setupActivity must run first because bindContents attaches the client and bridge to the
		// webView it finds.
		setupActivity();
		bindContents();

	}

	/**
	 * A nonzero color extra and a resource extra other than -1 are both applied when present,
	 * color first, so the resource is applied last; with neither, the default background is used.
	 */
	@Override
	protected void setBackground() {

		boolean hasSetCustomBackground = false;
		if (bundle != null) {

			int backgroundColor = bundle.getInt("activity_backgroundColor", 0);
			if (backgroundColor != 0) {
				hasSetCustomBackground = true;
				super.setBackgroundColor(backgroundColor);
			}

			int backgroundResourceId = bundle.getInt(
					"activity_backgroundResourceId", -1);
			if (backgroundResourceId != -1) {
				hasSetCustomBackground = true;
				super.setBackground(backgroundResourceId);
			}
		}
		if (!hasSetCustomBackground) {
			super.setBackground();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!isLoggedInToLumi) {

			new DoLumiLoginAsync().execute();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: stopping sync and unregistering the receiver while paused keeps the
		// pair balanced.
		CookieSyncManager.getInstance().stopSync();
		stopListening();

	}

	@Override
	protected void onResume() {

		super.onResume();

		CookieSyncManager.getInstance().startSync();
		startListening();

	}

	public void onDestroy() {
		super.onDestroy();

	}

	protected void enableJavascriptForWebView(boolean enabled) {
		WebSettings webSettings = webView.getSettings();
		boolean javascriptPermission = enabled;
		webSettings.setJavaScriptEnabled(javascriptPermission);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		webView = (WebView) findViewById(R.id.qmWebViewWebView);

		// scrollbars are drawn over the web content
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		enableJavascriptForWebView(true);

	}

	@Override
	protected void bindContents() {
		// Title precedence: the title extra, then a non-empty component title, then the localized
		// default label.
		if (bundle.containsKey("activity_title")) {
			mTitle = bundle.getString("activity_title");
			setTitle(mTitle);
		} else if (qComponent != null && qComponent.getTitle() != null) {
			mTitle = qComponent.getTitle();
			if (mTitle.isEmpty()) {
				setTitle(L.getString(QMLumiWebActivity.this,
						L.LABEL_LUMI_JOININ_TITLE, R.string.JOIN_IN));
			} else {

				setTitle(mTitle);
			}
		} else {

			setTitle(L.getString(QMLumiWebActivity.this,
					L.LABEL_LUMI_JOININ_TITLE, R.string.JOIN_IN));
		}

		// enable drilling js pages in the webview
		webView.setWebViewClient(new LumiWebViewClient());

		// enable  active js behavior in the webview content and providing a JS interface
		webView.addJavascriptInterface(new JavaScriptInterface(this),
				INTERFACE);

	}

	/**
	 * Bridge methods are called by the page on a WebView thread, so call() posts its work with
	 * runOnUiThread before touching the action bar. Method names other than the two poll states
	 * are ignored.
	 */
	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void call(String methodName) {

			if (methodName.equals("pollIsOpen")) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						pollIsOpen();

					}
				});

			} else if (methodName.equals("pollIsClosed")) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						pollIsClosed();

					}
				});
			}

		}// end of function call

	}// end of class JavaScriptInterface

	/**
	 * isPollOpen is read by onKeyDown, which blocks back navigation while a poll is showing.
	 */
	void pollIsOpen() {
		// hide the action bar while a poll is open
		getSupportActionBar().hide();
		isPollOpen = true;

	}

	void pollIsClosed() {
		getSupportActionBar().show();
		isPollOpen = false;
	}

	/**
	 * A positive click finishes the activity for every dialog id, including the OK buttons of the
	 * connection and login-failure dialogs; the leave dialog first blanks the page.
	 */
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
		switch (dialogId) {
		case DIALOG_LEAVING_JOININ: {
			webView.loadUrl("about:blank");

		}
			break;
		}

		finish();

	}

	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle bundle) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void showWarningofNetworkConnectionLoss() {

		QMAlertDialogFragment mAlertDialogFragment;
		mAlertDialogFragment = QMAlertDialogFragment
				.newInstsance(
						DIALOGE_NETWORK_CONNECTION_LOST,
						null,
						(L.getString(this, L.ALERT_CONNECTION_ERROR_TITLE,
								R.string.ALERT_CONNECTION_ERROR_TITLE)),
						(L.getString(this, L.ALERT_CONNECTION_ERROR_MESSAGE,
								R.string.ALERT_CONNECTION_ERROR_MESSAGE)),
						L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
						null);
		mAlertDialogFragment.show(getSupportFragmentManager(),
				QMAlertDialogFragment.TAG);

	}

	private void showWarningOfLeavingJoinInDialog() {
		QMAlertDialogFragment mAlertDialogFragment;
		mAlertDialogFragment = QMAlertDialogFragment.newInstsance(
				DIALOG_LEAVING_JOININ,
				null,
				null,
				(L.getString(this, L.ALERT_LUMI_LEAVE_JOININ_MESSAGE,
						R.string.ALERT_LUMI_LEAVE_JOININ_MESSAGE)),
				L.getString(this, L.LABEL_YES, R.string.Yes),
				L.getString(this, L.LABEL_NO, R.string.No));
		mAlertDialogFragment.show(getSupportFragmentManager(),
				QMAlertDialogFragment.TAG);
	}

	private void showLoginFailureDialog() {
		QMAlertDialogFragment mAlertDialogFragment;
		mAlertDialogFragment = QMAlertDialogFragment.newInstsance(
				DIALOG_LOGIN_FAILURE_CONFIRMATION,
				null,
				L.getString(this, L.LABEL_LUMI_LOGIN_FAIL_TITLE,
						R.string.LABEL_LUMI_LOGIN_FAIL_TITLE),
				L.getString(this, L.LABEL_LUMI_LOGIN_FAIL_MESSAGE,
						R.string.LABEL_LUMI_LOGIN_FAIL_MESSAGE),
				L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), null);
		mAlertDialogFragment.show(getSupportFragmentManager(),
				QMAlertDialogFragment.TAG);
	}

	/**
	 * The result is returned without calling super, so only the cases below decide whether the key
	 * is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With no history, no open poll and the first press, back asks for confirmation
			// instead of leaving.
			if (event.getRepeatCount() == 0 && !isPollOpen
					&& webView.canGoBack() == false) {

				showWarningOfLeavingJoinInDialog();
				handled = false;
			} else {
				if (event.getRepeatCount() == 0 && !isPollOpen) {
					// Only reached when the page can go back, so the previous index is at least 0;
					// for example current index 3 gives entry 2. An "app:html" entry is rebound
					// locally rather than navigated to.
					int MAGIC_NUMBER = 1;
					int historyIndex = webView.copyBackForwardList()
							.getCurrentIndex()
							- MAGIC_NUMBER;
					String previousUrl = webView.copyBackForwardList()
							.getItemAtIndex(historyIndex).getUrl();
					if ("app:html".equals(previousUrl)) {
						bindContents();
					} else {
						webView.goBack();
					}

					handled = false;
				} else if (event.getRepeatCount() != 0) {
					handled = false;
				}
			}

			break;
		// The search key is always consumed.
		case KeyEvent.KEYCODE_SEARCH:
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Home goes through the same leave confirmation as back.
			showWarningOfLeavingJoinInDialog();

			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	private class LumiWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			supportInvalidateOptionsMenu();
		}

		/**
		 * Returning false keeps every link inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Runs after every page load: the detail HTML replaces the #quickMobileHeader element,
			// with JSONObject.quote turning it into a valid JavaScript string literal.
			webView.loadUrl("javascript:$(\"#quickMobileHeader\").html("
					+ JSONObject.quote(eventDetailHtml) + ");", null);

			// Registers a METiS vote-state callback that calls the bridge named by INTERFACE with
			// "pollIsOpen" or "pollIsClosed", which JavaScriptInterface.call dispatches.
			webView.loadUrl("javascript:window.METiS.RegisterVoteStateCallback(function (state) {  window.console.debug(\"voteStateCallBack\"); \n"
					+ " if (state === true)  \n      WebViewJavascriptBridge.call(\"pollIsOpen\"); \n"
					+ "else \n     WebViewJavascriptBridge.call(\"pollIsClosed\"); \n"
					+ "}); \n");

			if (url.contains("Discussions")) {

				supportInvalidateOptionsMenu();

			} else if (url.contains("Session")) {

				supportInvalidateOptionsMenu();

			}

		}
	}

	/**
	 * A logged-in user whose event poll is not anonymous sends the attendee id and names;
	 * otherwise the installation id is sent as "Anonymous". Any exception is logged and the JSON
	 * built so far is returned.
	 */
	public JSONObject getLoginJSONrequest() {

		JSONObject json = new JSONObject();

		try {
			if (isUserLumiPublished()) {
				// The attendee name lookup below is called once per field, building the Attendee
				// twice.
				json.put("qmUserId", getLumiLogInUserAttendeeId());
				json.put("firstName", getLumiLoginUserAttendeeName()[0]);
				json.put("lastName", getLumiLoginUserAttendeeName()[1]);
			} else {
				json.put("qmUserId", getUDIDForLumiLogIn());
				json.put("firstName", "Anonymous");
				json.put("lastName", "");
			}

		} catch (Exception e) {
			QL.tag(TAG).d(e.getMessage());
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Registered in onResume and unregistered in onPause; the lazy getter returns the same
	 * instance so the unregister call matches it.
	 */
	private void startListening() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(getNetworkChangedBroadcastReceiver(), filter);
	}

	private void stopListening() {
		try {
			unregisterReceiver(getNetworkChangedBroadcastReceiver());
		} catch (IllegalArgumentException e) {
			QL.tag(TAG).d(e.getMessage());
		}
	}

	protected BroadcastReceiver getNetworkChangedBroadcastReceiver() {
		if (mNetworkChangedReceiver == null) {
			mNetworkChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// warn only when connectivity changed and we are now offline
					if (intent.getAction().equals(
							"android.net.conn.CONNECTIVITY_CHANGE")
							&& !Globals.isOnline(QMLumiWebActivity.this)) {
						showWarningofNetworkConnectionLoss();
					}
				}
			};
		}
		return mNetworkChangedReceiver;
	}

	/**
	 * onPreExecute clears session cookies and shows progress on the UI thread, doInBackground logs
	 * in, and onPostExecute loads the poll page whatever the login result was.
	 */
	public class DoLumiLoginAsync extends AsyncTask<Void, Void, Boolean> {

		String sessionCookie;

		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			setLoadingProgressBarVisible(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpResponse response;
			JSONObject json = getLoginJSONrequest();
			Boolean returnValue = null;
			try {
				HttpClient httpclient = MyDefaultHttpClient
						.getMyDefaultHttpClient();
				// The login URL is lumiBaseURL followed by lumiLoginPath, both taken from the
				// "Join In" component extras.
				String loginUrl = (String) QMComponent.getComponentByName(
						"Join In").getExtras().get("lumiBaseURL")
						+ (String) QMComponent.getComponentByName("Join In")
								.getExtras().get("lumiLoginPath");
				HttpPost httppost = MyDefaultHttpPost
						.getMyDefaultHttpPost(loginUrl);
				HttpParams httpParameters = new BasicHttpParams();

				httppost.setParams(httpParameters);
				JSONEntity se = new JSONEntity(json, HTTP.UTF_8);
				httppost.setEntity(se);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader(HTTP.CONTENT_TYPE, "application/json");
				httppost.setHeader(HTTP.USER_AGENT, "Android");

				long t = System.currentTimeMillis();
				response = httpclient.execute(httppost);

				int responseCode = response.getStatusLine().getStatusCode();
				{

					// A non-200 status shows the failure dialog but still lets the method return
					// true.
					if (responseCode != 200) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoginFailureDialog();
							}
						});

					} else {

						// Each cookie in the HTTP client's store is handed to the WebView
						// CookieManager as "name=value" under its domain, so the pages loaded next
						// share the login session.
						List<Cookie> cookies = ((AbstractHttpClient) httpclient)
								.getCookieStore().getCookies();

						for (int i = 0; i < cookies.size(); i++) {
							Cookie cookie = cookies.get(i);
							String cookieString = cookie.getName() + "="
									+ cookie.getValue();
							cookieManager
									.setCookie(cookie.getDomain(), cookieString);
							// save this flag for further webVersion calls by
							// the browser
							isLoggedInToLumi = true;
						}

						// Pushes the copied cookies to persistent storage before the poll page is
						// requested.
						CookieSyncManager.getInstance().sync();

					}

					t = System.currentTimeMillis() - t;

					String responseString = EntityUtils
							.toString(response.getEntity()).trim();

				}

				returnValue = true;

			} catch (SSLHandshakeException e) {
				QL.tag(TAG).d(e.getMessage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWarningofNetworkConnectionLoss();
					}
				});
				returnValue = null;
			} catch (Exception e1) {

				QL.tag(TAG).d(e1.getMessage());
				e1.printStackTrace();
				returnValue = null;

			}

			return returnValue;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			CookieSyncManager.getInstance().sync();
			setLoadingProgressBarVisible(false);
			String pollId;
			String baseUrl = (String) QMComponent.getComponentByName("Join In")
					.getExtras().get("lumiBaseURL");
			String pollPath = (String) QMComponent.getComponentByName(
					"Join In").getExtras().get("lumiPollPath");
			LivePoll poll = new LivePoll(mEventId);
			pollId = poll.getString("sessionId");
			// The poll URL is plain concatenation, for example base "B", path "P/" and session id
			// "42" give "BP/42".
			String urlPoll = baseUrl + pollPath + pollId;

			webView.loadUrl(urlPoll);

		}

	}// end of Async Class

	/**
	 * True only when a user is logged in and the event's poll is not marked anonymous.
	 */
	public boolean isUserLumiPublished() {

		return QPUserManagerClassic.sharedUserManager().getUserLoggedIn()
				&& !LivePoll.isPollAnonymous(mEventId);

	}

	public String getUDIDForLumiLogIn() {
		Installation mInstallation = new Installation();

		String deviceInstallationUUID = mInstallation.getId(this);

		return deviceInstallationUUID;
	}

	public String getLumiLogInUserAttendeeId() {
		return QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
	}

	public String[] getLumiLoginUserAttendeeName() {

		Attendee mAttendee = new Attendee(
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
		String[] nameArray = new String[2];

		nameArray[0] = mAttendee.getString("firstName");
		nameArray[1] = mAttendee.getString("lastName");

		return nameArray; // index0 FirstName; index 1 LastName

	}

	/**
	 * This name must match the WebViewJavascriptBridge object that the script injected in
	 * onPageFinished calls.
	 */
	private static final String INTERFACE = "WebViewJavascriptBridge";

}
