/*
 * Runs JSON-RPC calls on one background thread and hands their outcome back on the main thread.
 * processing() runs on the caller's thread before the call is queued. Each worker step wraps the
 * params, calls JSONRPCHttpClient and posts the callbacks to the main looper: finishedProcessing
 * first, then done. done receives the result text with a null failure, or a null result with the
 * failure.
 */
package com.dralatix.core.networking;

import android.os.Handler;
import android.os.Looper;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.jsonrpc.JSONRPCHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's NetworkManagerInterface: each call goes out through JSONRPCHttpClient, one at a time
 * in the order made, and its "result" reaches the completion callback as JSON text.
 */
public class JSONRPCNetworkManager implements NetworkManagerInterface {

	/**
	 * A single thread runs the calls one at a time in submission order. It is a daemon thread, so
	 * it does not keep the process alive on its own.
	 */
	private static final ExecutorService CALL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NetworkManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	@Override
	public void callRPCMethodName(final String url, NetworkContext networkContext, final QPJsonRequestBody body, final Object requestTag,
			final NetworkCompletionCallback completionCallback, final NetworkProgressCallback progressCallback) {
		progressCallback.processing();
		CALL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				NetworkManagerException failure = null;
				try {
					// A null requestTag skips the log line but not the call.
					if (requestTag != null) {
						QL.with(this).key(QL.LOG_KEY.RPC).i("Call " + requestTag + ": " + body.method);
					}
					JSONArray params = new JSONArray();
					if (body.params != null) {
						for (Object param : body.params) {
							// JSONObject.wrap turns each param into a JSON value, e.g. a List
							// becomes a JSONArray.
							params.put(JSONObject.wrap(param));
						}
					}
					result = new JSONRPCHttpClient(url).call(body.id, body.method, params).toString();
				} catch (Exception e) {
					// Any exception in logging, wrapping or the call itself ends up here, leaving
					// result null.
					failure = new NetworkManagerException("Call of " + body.method + " failed", e);
				}
				// Copied into final locals so the main-thread Runnable can capture them.
				final String callResult = result;
				final NetworkManagerException callFailure = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// finishedProcessing runs whether the call succeeded or failed, and always
						// before done.
						progressCallback.finishedProcessing();
						completionCallback.done(callResult, callFailure);
					}
				});
			}
		});
	}
}
