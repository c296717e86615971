package com.dralatix.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's analytics client. A session runs from startSession to stopSession; each event, and
 * the session's start and end, is posted as JSON to the configuration's analytics URL on a
 * background thread. An event that cannot be sent (offline, no URL, server error) is logged and
 * dropped, so a screen never waits on or fails through analytics.
 */
public class QuickAnalytics {

	private static final String TAG = QuickAnalytics.class.getSimpleName();
	private static final String EVENT_SESSION_START = "SessionStart";
	private static final String EVENT_SESSION_END = "SessionEnd";
	private static final int TIMEOUT_MILLIS = 15000;

	private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
	private static Context sContext;
	private static String sSessionId = "";
	private static String sContextName = "";
	private static long sSessionStart;

	/**
	 * Opens a new session for the database context (event and locale) the app runs in.
	 */
	public static synchronized void startSession(Context context, String dbContextName) {
		if (context != null) {
			sContext = context.getApplicationContext();
		}
		sSessionId = UUID.randomUUID().toString();
		sContextName = dbContextName == null ? "" : dbContextName;
		sSessionStart = System.currentTimeMillis() / 1000L;
		reportEvent(EVENT_SESSION_START);
	}

	/**
	 * Ends the session, sending its length in seconds with the given detail; nothing happens
	 * when no session is open.
	 */
	public static synchronized void stopSession(String detail) {
		if (TextUtils.isEmpty(sSessionId)) {
			return;
		}
		long length = System.currentTimeMillis() / 1000L - sSessionStart;
		reportEvent(EVENT_SESSION_END, String.valueOf(length), detail == null ? "" : detail);
		sSessionId = "";
	}

	/**
	 * Sends the event with its parameters in the current session.
	 */
	public static void reportEvent(String event, String... params) {
		final JSONObject message = new JSONObject();
		try {
			message.put("event", event);
			JSONArray values = new JSONArray();
			if (params != null) {
				for (String param : params) {
					values.put(param == null ? "" : param);
				}
			}
			message.put("params", values);
			message.put("sessionId", getSessionId());
			message.put("udid", getUDID());
			message.put("context", sContextName);
			message.put("time", System.currentTimeMillis() / 1000L);
			message.put("platform", "android");
		} catch (Exception e) {
			QL.tag(TAG).w("Could not build analytics event " + event, e);
			return;
		}
		final String url = getAnalyticsUrl();
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				post(url, message);
			}
		});
	}

	/**
	 * The open session's id; "" between sessions.
	 */
	public static synchronized String getSessionId() {
		return sSessionId;
	}

	/**
	 * This installation's id; "" before the app has a context.
	 */
	public static String getUDID() {
		Context context = sContext != null ? sContext : Globals.context;
		return context == null ? "" : new Installation().getId(context);
	}

	private static String getAnalyticsUrl() {
		try {
			return QMSnapBase.getQSAnalyticsUrl();
		} catch (Exception e) {
			return null;
		}
	}

	private static void post(String url, JSONObject message) {
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			QL.tag(TAG).d("No analytics URL; dropped " + message);
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(message.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status >= 300) {
				QL.tag(TAG).w("Analytics server answered " + status + " for " + message.optString("event"));
			}
		} catch (Exception e) {
			QL.tag(TAG).w("Analytics event not sent: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
