/*
 * Runs on the UI thread, except LoadConfigurationTask, which reads the current event and loads its
 * configuration in the background. If the task succeeds and the event is already available, the
 * screen closes at once. Otherwise DatabaseUpdateService is started and the DownloadReceiverHelper
 * callbacks decide the end. No update or a finished download marks the folder ready and closes the
 * screen. A failure marks the folder failed and keeps the screen open with the message. A cancel
 * closes without marking.
 */
package com.dralatix.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;

import java.io.File;

/**
 * Loads the chosen event (the current MySnapEvent): its configuration, fetched from the event's
 * url into its folder when the folder has none, then its data through DatabaseUpdateService, with
 * the download's progress. The event's folder is marked ready once its data is in place (failed
 * when the download fails), and the screen returns to its caller.
 */
public class SplashSnapEventLoadingActivity extends Activity implements DownloadReceiverHelper.OnDownloadStatusChangedListener {

	/**
	 * Same string as SplashActivity's key, so a bundle from either getIntentBundle is read the
	 * same way by both screens.
	 */
	private static final String RETURN_RESULT = "splashReturnResult";

	private DownloadReceiverHelper mDownloadReceiverHelper;
	private ProgressBar mProgressBar;
	private TextView mStatusText;

	/**
	 * @param returnResult whether the screen answers its caller with RESULT_OK once the event is
	 *        loaded
	 */
	public static Bundle getIntentBundle(boolean returnResult) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(RETURN_RESULT, returnResult);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		mProgressBar = (ProgressBar) findViewById(R.id.splashProgressBar);
		mStatusText = (TextView) findViewById(R.id.splashStatusText);
		mProgressBar.setVisibility(View.VISIBLE);
		mStatusText.setText(L.getString(L.LABEL_LOADING, getString(R.string.LABEL_LOADING)));

		mDownloadReceiverHelper = new DownloadReceiverHelper(this);
		// The receiver is registered before the task can start the service, so no status broadcast
		// of that download goes unheard. onDestroy unregisters it.
		mDownloadReceiverHelper.registerWithDatabaseDownloadReceiver(this);
		new LoadConfigurationTask().execute();
	}

	@Override
	protected void onDestroy() {
		mDownloadReceiverHelper.unregisterReceivers();
		super.onDestroy();
	}

	private class LoadConfigurationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
			if (event == null) {
				return false;
			}
			// The url is read before invalidate is called, and later steps use only this local
			// copy.
			String url = event.getString("url");
			event.invalidate();
			QMGlobalsXMLParser.initGeneralProperties(SplashSnapEventLoadingActivity.this);
			String folder = QMGlobalsXMLParser.getSnapEventXMLPath();
			new File(folder).mkdirs();
			// An application.xml already in the folder is used as it stands. The web service is
			// asked only when the file is missing and the event has a url.
			if (!new File(folder + QMGlobalsXMLParser.APPLICATION_XML).exists() && !TextUtils.isEmpty(url)) {
				QMGlobalsXMLParser.getNewApplicationXMLViaWebservice(SplashSnapEventLoadingActivity.this, url);
			}
			return QMGlobalsXMLParser.start(SplashSnapEventLoadingActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			if (!loaded) {
				// A failed configuration takes the download-failure path with no intent. The
				// folder is marked failed, the message is shown, and the screen stays open.
				onDownloadFailed(null, "The event's configuration could not be loaded");
				return;
			}
			MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
			boolean available = event.isAvailable();
			event.invalidate();
			if (available) {
				finishLoading();
			} else {
				startService(new Intent(SplashSnapEventLoadingActivity.this, DatabaseUpdateService.class));
			}
		}
	}

	private void finishLoading() {
		// Without the flag no result is set, so the caller receives the activity default,
		// RESULT_CANCELED.
		if (getIntent().getBooleanExtra(RETURN_RESULT, false)) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Marks the current event's folder: "ready" when its data is in place, else "failed".
	 */
	private void markCurrentEvent(boolean ready) {
		MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
		if (event != null) {
			if (ready) {
				try {
					// The failed marker is removed first, so a folder never holds both markers
					// after a retry succeeds.
					new File(event.getEventFolder() + "/failed").delete();
					new File(event.getEventFolder() + "/ready").createNewFile();
				} catch (Exception e) {
					QL.with(this).e("Couldn't mark the event ready", e);
				}
			} else {
				event.markAsFailed();
			}
			event.invalidate();
		}
	}

	@Override
	public void onDownloadNoUpdate() {
		markCurrentEvent(true);
		finishLoading();
	}

	@Override
	public void onDownloadFinished(Intent intent) {
		markCurrentEvent(true);
		finishLoading();
	}

	@Override
	public void onDownloadFailed(Intent intent, String errorMessage) {
		markCurrentEvent(false);
		mProgressBar.setVisibility(View.GONE);
		mStatusText.setText(errorMessage);
		QL.with(this).e("Loading the event failed: " + errorMessage);
	}

	@Override
	public void onDownloadProgressChange(Intent intent, int percentage) {
		mProgressBar.setProgress(percentage);
	}

	/**
	 * A cancel closes the screen without marking the folder or setting a result.
	 */
	@Override
	public void onDownloadCanceled() {
		finish();
	}
}
