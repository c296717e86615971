package com.dralatix.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.webservice.module.WebServiceModule;
import com.dralatix.webservice.module.WebServiceModuleInterface;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends requests off the main thread, one at a time, the module with the highest priority first.
 * A module request's records and failures reach the callback on the main thread; a raw request's
 * HTTP response reaches webServiceResponse on the request thread, so that its body can be read
 * there. Module requests need a transport: see JSONRPCWebService.
 */
public class WebService {

	private static final String TAG = WebService.class.getName();

	private static final AtomicLong REQUEST_ORDER = new AtomicLong();

	private static final ThreadPoolExecutor REQUEST_EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "WebService");
					thread.setDaemon(true);
					return thread;
				}
			});

	protected final WebServiceCallback mCallback;
	protected final Bundle mExtras;

	public WebService(WebServiceCallback callback, Bundle extras) {
		mCallback = callback;
		mExtras = extras;
	}

	public void requestAsynchronously(final int type, final WebServiceModuleInterface module, boolean cacheRequired) {
		REQUEST_EXECUTOR.execute(new Request(module.getPriority()) {
			@Override
			public void run() {
				perform(type, module, true);
			}
		});
	}

	/**
	 * Sends the request on the calling thread and calls back on it.
	 */
	public void requestSyncrhonously(int type, WebServiceModuleInterface module, boolean cacheRequired) {
		perform(type, module, false);
	}

	/**
	 * POSTs request as the body to url. The response, whatever its status, goes to
	 * webServiceResponse; a connection failure goes to webServiceFail.
	 */
	public void requestAsynchronously(final String url, final String request) {
		REQUEST_EXECUTOR.execute(new Request(WebServiceModule.PRIORITY_MEDIUM) {
			@Override
			public void run() {
				HttpResponse response;
				try {
					HttpPost post = MyDefaultHttpPost.getMyDefaultHttpPost(url);
					post.setEntity(new StringEntity(request, "UTF-8"));
					response = MyDefaultHttpClient.getMyDefaultHttpClient().execute(getHttpPost(post));
				} catch (Exception e) {
					QL.tag(TAG).key(QL.LOG_KEY.RPC).e("Request to " + url + " failed", e);
					deliver(null, mExtras == null ? new Bundle() : new Bundle(mExtras), failMessage(e), true);
					return;
				}
				try {
					mCallback.webServiceResponse(response);
				} catch (RuntimeException e) {
					QL.tag(TAG).key(QL.LOG_KEY.RPC).e("Response from " + url + " could not be handled", e);
				}
			}
		});
	}

	/**
	 * Lets a subclass add to the raw request, such as headers.
	 */
	protected HttpPost getHttpPost(HttpPost post) {
		return post;
	}

	/**
	 * Sends a module's request and returns the result object of its response.
	 */
	protected JSONObject sendRequest(WebServiceModule.RequestBundle request) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " sends no module requests");
	}

	private void perform(int type, WebServiceModuleInterface module, boolean onMainThread) {
		WebServiceModule.RequestBundle request = module.getRequestParams(type);
		Bundle data = request == null ? new Bundle() : request.toBundle();
		if (mExtras != null) {
			data.putAll(mExtras);
		}
		ArrayList<? extends ActiveRecord> records;
		try {
			if (request == null) {
				throw new IllegalArgumentException("No request for method type " + type);
			}
			records = module.handleResponse(type, sendRequest(request), data);
		} catch (Exception e) {
			QL.tag(TAG).key(QL.LOG_KEY.RPC).e("Request of type " + type + " failed", e);
			deliver(null, data, failMessage(e), onMainThread);
			return;
		}
		deliver(records == null ? new ArrayList<ActiveRecord>() : records, data, null, onMainThread);
	}

	private void deliver(final ArrayList<? extends ActiveRecord> records, final Bundle data, final String failMessage,
			boolean onMainThread) {
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				if (failMessage != null) {
					mCallback.webServiceFail(failMessage, data);
				} else {
					mCallback.webServiceCallback(records, data);
				}
			}
		};
		if (onMainThread) {
			new Handler(Looper.getMainLooper()).post(delivery);
		} else {
			delivery.run();
		}
	}

	/**
	 * The server's error message where the server sent one, else the failure's own message.
	 */
	private static String failMessage(Throwable e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof JSONRPCException && ((JSONRPCException) cause).getError() != null) {
				Object error = ((JSONRPCException) cause).getError();
				return error instanceof JSONObject ? ((JSONObject) error).optString("message", error.toString()) : error.toString();
			}
		}
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}

	/**
	 * Orders the queue: higher priority first, then first come first served.
	 */
	private abstract static class Request implements Runnable, Comparable<Request> {
		private final int mPriority;
		private final long mOrder = REQUEST_ORDER.getAndIncrement();

		Request(int priority) {
			mPriority = priority;
		}

		@Override
		public int compareTo(Request other) {
			return mPriority != other.mPriority ? other.mPriority - mPriority : Long.compare(mOrder, other.mOrder);
		}
	}
}
