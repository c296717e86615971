package com.dralatix.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;

/**
 * Starts DatabaseUpdateService every QMSnapEvent.DATABASE.POLL_INTERVAL seconds while it runs
 * (from the service's creation to its end), and at once on forceUpdate.
 */
public class BackgroundDatabaseUpdateReminder {

	private static BackgroundDatabaseUpdateReminder sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private boolean mRunning;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				forceUpdate();
				schedulePoll();
			}
		}
	};

	/**
	 * The context is kept when given; with null the one given before, or Globals.context, is used.
	 */
	public static synchronized BackgroundDatabaseUpdateReminder getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BackgroundDatabaseUpdateReminder();
		}
		if (context != null) {
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void start() {
		stop();
		mRunning = true;
		schedulePoll();
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mPoll);
	}

	public void forceUpdate() {
		forceUpdate("", "", "", false);
	}

	/**
	 * Updates from timestamp (else the event's last server update), at url (else the method's
	 * configured one), for locale (else the selected one), or downloads the whole database.
	 */
	public void forceUpdate(String timestamp, String url, String locale, boolean fullDownload) {
		Context context = mContext != null ? mContext : Globals.context;
		Intent intent = new Intent(context, DatabaseUpdateService.class);
		intent.putExtra(DatabaseUpdateService.EXTRA_TIMESTAMP, timestamp);
		intent.putExtra(DatabaseUpdateService.EXTRA_URL, url);
		intent.putExtra(DatabaseUpdateService.EXTRA_LOCALE, locale);
		intent.putExtra(DatabaseUpdateService.EXTRA_FULL_DOWNLOAD, fullDownload);
		context.startService(intent);
	}

	/**
	 * An interval of 0 or less turns polling off.
	 */
	private void schedulePoll() {
		if (QMSnapEvent.DATABASE.POLL_INTERVAL > 0) {
			mHandler.postDelayed(mPoll, QMSnapEvent.DATABASE.POLL_INTERVAL * 1000L);
		}
	}
}
