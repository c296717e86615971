package com.dralatix.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.dralatix.core.tools.log.QL;
import com.dralatix.webservice.MyDefaultHttpClient;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a file in the background, showing its progress in a notification and in the screen's
 * progress bar. The file is saved under filePath plus the extension of its MIME type. The listener
 * hears of the start, the finish and a failure or cancel; a screen that is recreated hands its new
 * bar and itself over through updateVariables.
 */
public class BackgroundDownloadNotificationCenter extends AsyncTask<String, Integer, Boolean> {

	public interface DownloadNotificationListener {
		void setDownloadFinishButtons();

		void setDownloadStartButtons();

		void setDownloadCancelButtons();
	}

	private final Context mContext;
	private DownloadNotificationListener mListener;
	private final boolean mOpenWhenFinished;
	private final String mTitle;
	private final String mFileTitle;
	private final String mUrl;
	private final String mFilePath;
	private ProgressBar mProgressBar;
	/**
	 * detailType and detailId are joined with no separator; for example "session" and 12 give
	 * "session12".
	 */
	private final String mDownloadTag;
	private NotificationCompat.Builder mNotification;
	/**
	 * Set only after a 200 answer, so it stays null when the request itself fails.
	 */
	private String mDownloadedFilePath;

	/**
	 * openWhenFinished opens the file once it is saved; otherwise the listener does what it wants
	 * with it.
	 */
	public BackgroundDownloadNotificationCenter(Context context, DownloadNotificationListener listener, boolean openWhenFinished,
			String title, String fileTitle, String url, String filePath, ProgressBar progressBar, String detailType, long detailId) {
		mContext = context.getApplicationContext();
		mListener = listener;
		mOpenWhenFinished = openWhenFinished;
		mTitle = title;
		mFileTitle = fileTitle;
		mUrl = url;
		mFilePath = filePath;
		mProgressBar = progressBar;
		mDownloadTag = detailType + detailId;
	}

	/**
	 * AsyncTask keeps reporting RUNNING until the work ends, so a task that has been cancelled but
	 * is still working counts as not running here.
	 */
	public boolean isRunning() {
		return getStatus() == Status.RUNNING && !isCancelled();
	}

	public String getDownloadTag() {
		return mDownloadTag;
	}

	/**
	 * A recreated screen calls this so that progress and button changes reach its new views
	 * instead of the old ones. Either argument may be null, because every use checks for null
	 * first.
	 */
	public void updateVariables(ProgressBar progressBar, DownloadNotificationListener listener) {
		mProgressBar = progressBar;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// A determinate bar at 0 of 100, posted as an ongoing notification so the user cannot
		// swipe it away while the download runs.
		mNotification = new NotificationCompat.Builder(mContext).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(mTitle).setOngoing(true).setProgress(100, 0, false);
		notifyProgress();
		if (mListener != null) {
			mListener.setDownloadStartButtons();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			HttpResponse response = MyDefaultHttpClient.getMyDefaultHttpClient().execute(new HttpGet(mUrl));
			// Any status other than 200, including other 2xx codes, counts as a failure and ends
			// in the cancel path.
			if (response.getStatusLine().getStatusCode() != 200) {
				QL.with(this).w("Download of " + mUrl + " answered " + response.getStatusLine());
				return false;
			}
			HttpEntity entity = response.getEntity();
			// The length is negative when the server does not send it; then no percentages are
			// published until the completion callback sends 100.
			final long contentLength = entity.getContentLength();
			Header contentType = response.getFirstHeader("Content-Type");
			// The suffix comes from IOUtility.getContentType, given the Content-Type header's
			// value or null when the header is absent.
			mDownloadedFilePath = mFilePath + IOUtility.getContentType(contentType == null ? null : contentType.getValue());
			return IOUtility.writeStreamTo(entity.getContent(), mDownloadedFilePath, new IOUtilityWriteStreamCallback() {
				@Override
				public void onFileWrite(int bytesRead) throws Exception {
					if (isCancelled()) {
						// Throwing from the callback is how a requested cancel stops the write.
						throw new Exception("Download cancelled");
					}
					if (contentLength > 0) {
						publishProgress((int) (bytesRead * 100L / contentLength));
					}
				}

				@Override
				public void onFileWriteCompleted() {
					publishProgress(100);
				}
			});
		} catch (Exception e) {
			QL.with(this).e("Download of " + mUrl + " failed", e);
			// Null when the failure came before a file name was chosen, so there is no partial
			// file to delete.
			if (mDownloadedFilePath != null) {
				new File(mDownloadedFilePath).delete();
			}
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Each update reposts under the same tag and id, so it replaces the previous notification
		// instead of adding one.
		mNotification.setProgress(100, values[0], false);
		notifyProgress();
		if (mProgressBar != null) {
			mProgressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Progress of 0 of 0 removes the bar, and the icon switches to "done". The notification is
		// posted even on failure, and the failure branch below then removes it.
		mNotification.setOngoing(false).setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done);
		notifyProgress();
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// A failed download reuses onCancelled, which removes the notification and sets the cancel
		// buttons. A real AsyncTask cancel skips onPostExecute and calls onCancelled directly.
		if (!success) {
			onCancelled();
			return;
		}
		if (mOpenWhenFinished) {
			Intent open = ActivityUtility.getOpenDocumentIntent(mDownloadedFilePath);
			// mContext is the application context, so NEW_TASK is needed to start an activity from
			// it.
			mContext.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		if (mListener != null) {
			mListener.setDownloadFinishButtons();
		}
	}

	@Override
	protected void onCancelled() {
		// Tag mFileTitle and id 0 match notifyProgress, so this removes the notification that the
		// download posted.
		getNotificationManager().cancel(mFileTitle, 0);
		if (mListener != null) {
			mListener.setDownloadCancelButtons();
		}
	}

	private void notifyProgress() {
		getNotificationManager().notify(mFileTitle, 0, mNotification.build());
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
