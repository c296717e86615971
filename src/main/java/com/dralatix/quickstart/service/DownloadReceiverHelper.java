/*
 * Listens on the app's local broadcast manager for the status broadcasts of DatabaseUpdateService
 * and turns each one's status extra into one call on the listener. At most one receiver is
 * registered at a time. Registering again first removes the earlier receiver, so a screen that
 * takes over replaces the previous listener. Screens should call unregisterReceivers when they
 * stop listening.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The screens' side of DatabaseUpdateService's broadcasts: hands each to the listener that was
 * registered last.
 */
public class DownloadReceiverHelper {

	public interface OnDownloadStatusChangedListener {
		void onDownloadNoUpdate();

		void onDownloadFailed(Intent intent, String errorMessage);

		void onDownloadFinished(Intent intent);

		void onDownloadProgressChange(Intent intent, int percentage);

		void onDownloadCanceled();
	}

	private Context mContext;
	private BroadcastReceiver mReceiver;

	public DownloadReceiverHelper(Context context) {
		mContext = context;
	}

	/**
	 * Pairs the helper with the screen that now shows.
	 */
	public void attach(Context context) {
		mContext = context;
	}

	public void registerWithDatabaseDownloadReceiver(final OnDownloadStatusChangedListener listener) {
		// Drops any earlier receiver first, so only the newest listener hears broadcasts and no
		// receiver is left registered twice.
		unregisterReceivers();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra(DatabaseUpdateService.EXTRA_MESSAGE);
				// The status extra must hold the exact name of a STATUS constant; Enum.valueOf
				// throws on any other text or on null.
				switch (DatabaseUpdateService.STATUS.valueOf(intent.getStringExtra(DatabaseUpdateService.EXTRA_STATUS))) {
					case progress:
						// A progress broadcast without a percentage reports 0.
						listener.onDownloadProgressChange(intent, intent.getIntExtra(DatabaseUpdateService.EXTRA_PERCENTAGE, 0));
						break;
					case noUpdate:
						listener.onDownloadNoUpdate();
						break;
					case failed:
						listener.onDownloadFailed(intent, message);
						break;
					case canceled:
						listener.onDownloadCanceled();
						break;
					case finished:
						listener.onDownloadFinished(intent);
						break;
				}
			}
		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
				new IntentFilter(DatabaseUpdateService.ACTION_DATABASE_UPDATE_STATUS));
	}

	public void unregisterReceivers() {
		// The guard makes a second call, or a call before any registration, do nothing.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
