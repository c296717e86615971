package com.dralatix.conference.document.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.IOUtility;

import java.io.File;

/**
 * Opens the file at the QMBundleKeys.DOCUMENT_VIEWER_DOC_URL address in an app of the device: a
 * file downloaded before opens at once, any other is downloaded first (with its progress shown
 * here and in a notification) and opens when it is saved. The screen closes once the file opens
 * or its download fails.
 */
public class DocumentViewerActivity extends QMActionBarFragmentActivity implements
		BackgroundDownloadNotificationCenter.DownloadNotificationListener {

	private String mUrl;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_viewer);
		mUrl = getIntent().getStringExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mProgressBar = (ProgressBar) findViewById(R.id.documentViewerProgressBar);
	}

	@Override
	protected void bindContents() {
		String path = getDownloadedFilePath(this, mUrl);
		if (path != null) {
			try {
				startActivity(ActivityUtility.getOpenDocumentIntent(path));
			} catch (ActivityNotFoundException e) {
				ActivityUtility.showShortToastMessage(this, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
			}
			finish();
		} else if (TextUtils.isEmpty(mUrl)) {
			ActivityUtility.showShortToastMessage(this, "No document url found");
			finish();
		} else {
			String fileName = IOUtility.getUniqueFileNameForDownload(this, mUrl);
			String title = L.formatWithLocalizedKey(L.ALERT_DOWNLOADING_FILE, getString(R.string.ALERT_DOWNLOADING_FILE), fileName);
			new BackgroundDownloadNotificationCenter(this, this, true, title, fileName, mUrl,
					IOUtility.getFilePath(this, mUrl), mProgressBar, "DocumentViewer", 0).execute("");
		}
	}

	/**
	 * The file an earlier download of the url was saved to (its path with the extension of its
	 * type), or null.
	 */
	private static String getDownloadedFilePath(Context context, String url) {
		if (TextUtils.isEmpty(url) || !IOUtility.isDocumentExistent(context, url)) {
			return null;
		}
		File file = new File(IOUtility.getFilePath(context, url));
		if (file.isFile()) {
			return file.getAbsolutePath();
		}
		for (File sibling : file.getParentFile().listFiles()) {
			if (sibling.getName().startsWith(file.getName() + ".")) {
				return sibling.getAbsolutePath();
			}
		}
		return null;
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void setDownloadStartButtons() {
	}

	@Override
	public void setDownloadFinishButtons() {
		finish();
	}

	@Override
	public void setDownloadCancelButtons() {
		ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTION_ERROR_MESSAGE, R.string.ALERT_CONNECTION_ERROR_MESSAGE));
		finish();
	}
}
