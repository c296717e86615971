/*
 * A Service that drives DatabaseUpdateModule and receives its progress callbacks through
 * DatabaseUpdateProgressInterface. startUpdate sets mUpdateRunning and records the last server
 * update, then starts a download or a delta request. Every way out of a started update (finished,
 * no update, failed, canceled) passes through finishUpdate, which clears the flag and broadcasts a
 * final status at 100 percent. Cancel requests only set mCancelRequested, which the module reads
 * through isDatabaseUpdateCancelRequested.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;

/**
 * Keeps the current event's conference data up to date. Each start runs one update unless one is
 * running: the full database download for an event that has no data yet, else the delta update
 * from the event's last server update. A start with QMBundleKeys.DB_UPDATE_REQUEST_CANCEL cancels
 * the running update. The outcome is broadcast locally (ACTION_DATABASE_UPDATE_STATUS); a
 * downloaded database is swapped in before "finished" is sent. While the service lives,
 * BackgroundDatabaseUpdateReminder starts it again at the event's poll interval.
 */
public class DatabaseUpdateService extends Service implements DatabaseUpdateModule.DatabaseUpdateProgressInterface {

	/**
	 * Action and extras of the outgoing status broadcast.
	 */
	public static final String ACTION_DATABASE_UPDATE_STATUS = "com.dralatix.quickstart.service.DATABASE_UPDATE_STATUS";
	public static final String EXTRA_STATUS = "databaseUpdateStatus";
	public static final String EXTRA_PERCENTAGE = "databaseUpdatePercentage";
	public static final String EXTRA_MESSAGE = "databaseUpdateMessage";

	/**
	 * Extras read from the starting intent to override the timestamp, URL or locale, or to force a
	 * full download.
	 */
	public static final String EXTRA_TIMESTAMP = "databaseUpdateTimestamp";
	public static final String EXTRA_URL = "databaseUpdateUrl";
	public static final String EXTRA_LOCALE = "databaseUpdateLocale";
	public static final String EXTRA_FULL_DOWNLOAD = "databaseUpdateFullDownload";

	/**
	 * Sent as the constant's name string in EXTRA_STATUS.
	 */
	public enum STATUS {
		progress, noUpdate, failed, canceled, finished
	}

	/**
	 * volatile so that writes made on one thread are seen on others.
	 */
	private volatile boolean mUpdateRunning;
	private volatile boolean mCancelRequested;
	/**
	 * Snapshot taken at the start, compared in onDatabaseUpdateCompleted to tell finished from
	 * noUpdate.
	 */
	private long mLastServerUpdateBefore;

	@Override
	public void onCreate() {
		super.onCreate();
		BackgroundDatabaseUpdateReminder.getInstance(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or missing extras becomes an empty bundle, so every option falls back to
		// its default.
		Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (extras.getBoolean(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, false)) {
			// Set to true only while an update runs, so a cancel arriving when idle cannot carry
			// over to the next update.
			mCancelRequested = mUpdateRunning;
		} else if (!mUpdateRunning) {
			startUpdate(extras);
		}
		// The system does not recreate the service after killing it; the reminder or a caller must
		// start it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		BackgroundDatabaseUpdateReminder.getInstance(this).stop();
		// Asks a running update to stop, since the service is going away.
		mCancelRequested = mUpdateRunning;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startUpdate(Bundle extras) {
		String appId = QMSnapBase.getAppId();
		// With no event or no network it returns before setting the running flag, and no status is
		// broadcast.
		if (TextUtils.isEmpty(appId) || !Globals.isOnline(this)) {
			return;
		}
		// Set before the request starts, so further starts are ignored until finishUpdate clears
		// it.
		mUpdateRunning = true;
		mCancelRequested = false;
		mLastServerUpdateBefore = Database.getLastServerUpdate(this);

		String timestamp = extras.getString(EXTRA_TIMESTAMP);
		if (TextUtils.isEmpty(timestamp)) {
			// With no timestamp given, the stored last update is sent instead: 0 becomes "0".
			timestamp = "" + mLastServerUpdateBefore;
		}
		String locale = extras.getString(EXTRA_LOCALE);
		if (TextUtils.isEmpty(locale)) {
			locale = QMSnapBase.getSelectedLocale();
		}
		JSONRPCWebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				onDatabaseUpdateFailed(errorMessage);
			}
		});
		// A last server update of 0 means the event has no data yet, so the whole database is
		// fetched.
		if (mLastServerUpdateBefore == 0 || extras.getBoolean(EXTRA_FULL_DOWNLOAD, false)) {
			// The download is written beside the current database with a ".download" suffix, so
			// the existing file stays in use until the swap.
			String newFilePath = Database.getDbPath(Database.CONFERENCE_DB_NAME, appId) + ".download";
			DatabaseUpdateModule.startDownload(ws, this, timestamp, appId, newFilePath);
		} else {
			String url = extras.getString(EXTRA_URL);
			// A missing URL is passed as "".
			DatabaseUpdateModule.startUpdate(ws, this, timestamp, locale, url == null ? "" : url);
		}
	}

	private void broadcast(STATUS status, int percentage, String message) {
		Intent intent = new Intent(ACTION_DATABASE_UPDATE_STATUS);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_PERCENTAGE, percentage);
		intent.putExtra(EXTRA_MESSAGE, message);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void finishUpdate(STATUS status, String message) {
		QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Database update " + status);
		// The flag is cleared before broadcasting, so any start handled after this status begins a
		// new update.
		mUpdateRunning = false;
		broadcast(status, 100, message);
	}

	@Override
	public void onDatabaseDownloadStart() {
		broadcast(STATUS.progress, 0, "");
	}

	@Override
	public void onDatabaseUpdateStart() {
		broadcast(STATUS.progress, 0, "");
	}

	@Override
	public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status, int percent) {
		// The module's step name travels as the message.
		broadcast(STATUS.progress, percent, status.name());
	}

	/**
	 * The swap closes and reopens the databases, so it runs on the main thread like every other
	 * use of them by the screens.
	 */
	@Override
	public void onDatabaseDownloadCompleted(String newDbPath, String appId, long timeStamp) {
		// The new file is registered before the swap is posted, and "finished" is sent only after
		// the swap has run.
		Database.markReadyToSwapFilePath(appId, newDbPath);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Database.swapDatabase();
				finishUpdate(STATUS.finished, "");
			}
		});
	}

	@Override
	public void onDatabaseDownloadFailed(String msg) {
		finishUpdate(STATUS.failed, msg);
	}

	@Override
	public void onDatabaseUpdateCompleted() {
		// A delta that leaves the last server update as it was, say 1000 before and 1000 after,
		// reports noUpdate.
		boolean updated = Database.getLastServerUpdate(this) != mLastServerUpdateBefore;
		finishUpdate(updated ? STATUS.finished : STATUS.noUpdate, "");
	}

	@Override
	public void onDatabaseUpdateFailed(String msg) {
		finishUpdate(STATUS.failed, msg);
	}

	@Override
	public boolean isDatabaseUpdateCancelRequested() {
		return mCancelRequested;
	}

	@Override
	public void onDatabaseUpdateCanceled() {
		finishUpdate(STATUS.canceled, "");
	}
}
