/*
 * Detail fragment for one document that switches among three states: a Download button, a progress
 * bar while a BackgroundDownloadNotificationCenter runs, and an Open button once the file exists
 * on the device. newInstance hands over the listener, the document and any running download.
 * onCreateView then finds, styles and binds the views, and bindContents picks the starting state.
 * downloadDocument leaves the buttons as they are; the host's START_DOWNLOAD, FINISH_DOWNLOAD and
 * CANCEL_DOWNLOAD messages move between the states.
 */
package com.dralatix.conference.document.details;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;

/**
 * A document's title and description, with its Download button (a background download with a
 * notification and a progress bar, which the host screen hears of as the download listener) and,
 * once the file is on the device, its Open button (the DocumentViewer screen). The host's observer
 * messages (DocumentDetailsFragmentActivity.START_DOWNLOAD, FINISH_DOWNLOAD, CANCEL_DOWNLOAD) switch
 * the buttons.
 */
public class DocumentDetailsFragment extends QMDetailsFragment {

	private BackgroundDownloadNotificationCenter.DownloadNotificationListener mListener;
	private BackgroundDownloadNotificationCenter mDownloader;
	private TextView mTitleTextView;
	private WebView mDescriptionWebView;
	private Button mDownloadButton, mOpenButton;
	private ProgressBar mProgressBar;

	/**
	 * downloader is the download of this document still running from an earlier screen, or null.
	 */
	public static DocumentDetailsFragment newInstance(BackgroundDownloadNotificationCenter.DownloadNotificationListener listener,
			Document document, BackgroundDownloadNotificationCenter downloader) {
		// These fields are set directly on the instance and are not stored in the fragment's
		// arguments.
		DocumentDetailsFragment fragment = new DocumentDetailsFragment();
		fragment.mListener = listener;
		fragment.mDetailObject = document;
		fragment.mDownloader = downloader;
		return fragment;
	}

	public BackgroundDownloadNotificationCenter getDownloader() {
		return mDownloader;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.document_details_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are found before they are styled or bound, because both of those steps use the
		// fields that setupFragment fills.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mTitleTextView = (TextView) view.findViewById(R.id.documentDetailsTitle);
		mDescriptionWebView = (WebView) view.findViewById(R.id.documentDetailsWebView);
		mDownloadButton = (Button) view.findViewById(R.id.documentDetailsDownloadButton);
		mOpenButton = (Button) view.findViewById(R.id.documentDetailsOpenButton);
		mProgressBar = (ProgressBar) view.findViewById(R.id.documentDetailsProgressBar);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDocument();
			}
		});
		mOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, getDocumentUrl());
				launchDetailsActivity(bundle, "DocumentViewer");
			}
		});
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		String description = mDetailObject.getString("description").replace("\ufffd", "&#39;");
		mDescriptionWebView.loadDataWithBaseURL(null, TextUtility.getHTMLStringContentForWebView(description, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR),
				"text/html", "utf-8", null);
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
		TextUtility.setText(mDownloadButton, L.getString(mContext, L.BUTTON_DOWNLOAD, R.string.Download));
		TextUtility.setText(mOpenButton, L.getString(mContext, L.BUTTON_VIEW_DOCUMENT, R.string.BUTTON_VIEW_DOCUMENT));
		// A download still running for this document is attached to this fragment's progress bar
		// and listener, and only the progress bar shows. Otherwise, whether the file exists
		// decides between Download and Open.
		if (mDownloader != null && mDownloader.isRunning()) {
			mDownloader.updateVariables(mProgressBar, mListener);
			showButtons(false, false, true);
		} else {
			boolean downloaded = IOUtility.isDocumentExistent(mContext, getDocumentUrl());
			// For example, a file found on the device gives showButtons(false, true, false), which
			// shows Open only.
			showButtons(!downloaded, downloaded, false);
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), android.graphics.Typeface.BOLD);
	}

	@Override
	protected boolean handleObserverMessage(Message msg) {
		// START_DOWNLOAD shows the progress bar alone, FINISH_DOWNLOAD the Open button alone and
		// CANCEL_DOWNLOAD the Download button alone. Each returns true as handled, and other
		// messages go to the parent.
		switch (msg.what) {
		case DocumentDetailsFragmentActivity.START_DOWNLOAD:
			showButtons(false, false, true);
			return true;
		case DocumentDetailsFragmentActivity.FINISH_DOWNLOAD:
			showButtons(false, true, false);
			return true;
		case DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD:
			showButtons(true, false, false);
			return true;
		default:
			return super.handleObserverMessage(msg);
		}
	}

	/**
	 * Each view shows when its flag is true and is GONE otherwise, so hidden views take no space.
	 */
	private void showButtons(boolean download, boolean open, boolean progress) {
		mDownloadButton.setVisibility(download ? View.VISIBLE : View.GONE);
		mOpenButton.setVisibility(open ? View.VISIBLE : View.GONE);
		mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	private String getDocumentUrl() {
		return mDetailObject.getString("documentUrl");
	}

	private void downloadDocument() {
		String url = getDocumentUrl();
		// An empty or null URL stops here with a toast, before any downloader is made.
		if (TextUtils.isEmpty(url)) {
			ActivityUtility.showShortToastMessage(mContext, "No document url found");
			return;
		}
		String title = L.formatWithLocalizedKey(L.ALERT_DOWNLOADING_FILE, getString(R.string.ALERT_DOWNLOADING_FILE),
				mDetailObject.getString("title"));
		// The download is tagged with the Documents table's object name followed by the record id,
		// and the name and id are also passed separately. The file goes to the path that IOUtility
		// derives from the URL.
		String documents = Database.TABLES_INFO.TABLES.Documents.getObjectName();
		// The progress bar starts from zero so that it does not show the progress of an earlier
		// download.
		mProgressBar.setProgress(0);
		// The new downloader replaces mDownloader, so getDownloader returns it from now on.
		mDownloader = new BackgroundDownloadNotificationCenter(mContext, mListener, false, title, documents + mDetailObject.getId(),
				url, IOUtility.getFilePath(mContext, url), mProgressBar, documents, mDetailObject.getId());
		// The download runs in the background, and an analytics event with the document's object
		// id is reported as soon as it starts.
		mDownloader.execute("");
		reportAnalytics("DocumentDownload", mDetailObject.getObjectId());
	}

	/**
	 * The document belongs to the host screen, which releases it.
	 */
	@Override
	public void onDestroy() {
		mDetailObject = null;
		super.onDestroy();
	}
}
