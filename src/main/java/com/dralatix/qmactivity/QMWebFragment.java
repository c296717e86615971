/*
 * Shows a web page, inline HTML or a literal in a WebView, or hands the address to the device
 * browser or document viewer. Each pass of bindContents picks the content source and how links
 * behave, and it can run several times: from onCreateView, onStart and setMenuVisibility. Loading
 * a URL online also sends a HEAD request; if the reply is not text, the file is downloaded.
 * Downloads come from either the WebView download listener or that check, and a shared static map
 * lets a recreated fragment reattach to a download still running. Analytics for web pages are sent
 * at most once per instance.
 */
package com.dralatix.qmactivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpParams;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.params.HttpParams;

public class QMWebFragment extends QMFragment implements BackgroundDownloadNotificationCenter.DownloadNotificationListener {


	protected boolean mShowNavigation = false;
	protected boolean mShouldReportAnalytics = false;
	protected WebView webView;

	private BackgroundDownloadNotificationCenter mDownloader;
	/**
	 * Shared by every instance and keyed by component type plus detail id, so a download outlives
	 * the fragment that began it. For example, type "Doc" with id 7 gives the tag "Doc7".
	 */
	private static HashMap<String, BackgroundDownloadNotificationCenter> mFileDownloadMap = new HashMap<String, BackgroundDownloadNotificationCenter>();
	private File mFileToDownload;
	private Bundle bundle;
	private ProgressBar mWebViewProgressBarForDownloading;
	private View mWebViewProgressBarLayout;
	private String mFileUrl;
	private String mFilePath;
	/**
	 * Set on the first downloadFile call and never cleared, so each instance starts at most one
	 * download.
	 */
	private boolean mHasStartedDowloadingFile = false;
	/**
	 * True between onStart and onStop; a finished download opens its file only while this is true.
	 */
	private boolean mIsInFront;
	private String mDownloadTag;
	private String mFromDetailType;
	private long mFromDetailTypeId;
	/**
	 * Limits reportOnlineWebPageEvent to one event per instance, although bindContents may run
	 * several times.
	 */
	private boolean hasReported = false;
	
	public static QMWebFragment newInstance(Bundle bundle){
		QMWebFragment webviewFragment = new QMWebFragment();
		webviewFragment.setArguments(bundle);
		return webviewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		// The bundle is read here without a null check, so arguments must be set, as newInstance
		// does.
		mShouldReportAnalytics = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_REPORT_ANALYTICS, false);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		mIsInFront = true;
		// Runs setup and binding again on each start, after onCreateView has already done so once.
		setupFragment(mView);
		bindContents();
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsInFront = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A download still running is parked in the static map under its tag, so a later instance
		// with the same tag can pick it up in checkForPreviousFileDownloader.
		if(mDownloader != null && mDownloader.isRunning()){
			mFileDownloadMap.put(mDownloader.getDownloadTag(), mDownloader);
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.qmwebview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(view);
		styleViews();
		bindContents();
		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Rebinds when the fragment becomes the visible page; the webView check skips calls made
		// before the views exist.
		if(menuVisible && webView != null){
			bindContents();
		}
	}


	@Override
	protected void setupFragment(View view){
		super.setupFragment(view);
		webView = (WebView) view.findViewById(R.id.qmWebViewWebView);
		mWebViewProgressBarLayout = view.findViewById(R.id.webViewProgressBarLayout);
		mWebViewProgressBarForDownloading = ((ProgressBar) view.findViewById(R.id.webViewProgressBarDeterminate));
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown on every progress step and hidden once progress reaches 100.
				setLoadingProgressBarVisible(true);
				setProgressBarStatus(newProgress);
				
				if (newProgress >= 100)
					setLoadingProgressBarVisible(false);
			}
		});
		// This client lasts until bindContents loads content, which replaces it with the
		// stay-in-app client.
		setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		enableJavascriptForWebView(true);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void bindContents() {
		super.bindContents();
		boolean launchInBrowser = false;
		boolean loadFromWeb = false;
		boolean zoomingEnabled = false;
		String receivedText = "";

		// Component arguments give the defaults, and matching bundle booleans override them.
		if(qComponent != null){
			launchInBrowser = qComponent.getArgumentBoolean("LaunchDeviceBrowser", false);
			loadFromWeb = qComponent.getArgumentBoolean("LoadFromWeb", false);
			zoomingEnabled = qComponent.getArgumentBoolean("Zooming", false);
		}


		if (bundle != null) {
			launchInBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInBrowser);
			loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
			zoomingEnabled = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, zoomingEnabled);
			mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
		}
		
		// Sources are tried in order: the component "url" extra, the qpComponent URL, a bundle URL
		// (forced to web), bundle HTML content (forced offline), then the "value" extra.
		if(qComponent != null && !TextUtils.isEmpty(qComponent.getExtraWithKey("url"))){
			receivedText = qComponent.getExtraWithKey("url");	
		} else if (qpComponent != null && !TextUtils.isEmpty(qpComponent.getUrl())){
			receivedText = qpComponent.getUrl();
		} else if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)){
			loadFromWeb = true;
			receivedText = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
		} else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
			loadFromWeb = false;
			receivedText = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
		} else {			
			// With no source at all, the screen returns to its previous state and nothing is
			// loaded.
			if (qComponent == null || TextUtility.isEmpty(qComponent.getExtraWithKey("value"))){
				QL.with(this).w("No URL or context provided to the webview.");
				requestReturnToPreviousState();
				return;
			}
			// The "value" extra is first looked up as a literal key, and the raw value is used
			// when the lookup is empty.
			receivedText = Literal.getLiteralStringByKey(qComponent.getExtraWithKey("value"));
			if(TextUtility.isEmpty(receivedText))
				//if the value didn't match the literal, set it to the value column instead.
				receivedText = qComponent.getExtraWithKey("value");
			loadFromWeb = false;
		}
		
		// Text that matches this http or https pattern loads from the web whatever the flags say,
		// and any such text containing "youtube" is always sent to the device browser.
		if (receivedText.matches("((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)")) {
			loadFromWeb = true;
			if (receivedText.contains("youtube")){
				launchInBrowser = true;
			}
		}
		
		if(launchInBrowser){
			launchInDeviceBrowser(receivedText);
		}else{
			if(loadFromWeb){
				setWebviewClientToHandleUrlClicksToStayInApp();
				loadUrlInWebview(webView, receivedText);
			}else{
				setWebviewClientToHandleUrlClicksToStayInApp();
				// Inline content is rendered at once, so the progress bar is hidden here and the
				// offline HTML event is reported every time.
				TextUtility.setTextInWebView(webView, receivedText, 
						QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, false);
				setLoadingProgressBarVisible(false);
				reportOfflineHTMLContentEvent();
			}
			if(zoomingEnabled){
				enableZooming();
			}
			// Download reattachment is checked only for content shown inside the WebView.
			checkForPreviousFileDownloader();
		}
	}

	@Override
	protected void styleViews() {}

	protected void loadUrlInWebview(WebView webView,String url){
		if(!url.contains("http"))
			url = "http://"+url;

		// Twitter and LinkedIn pages get a fixed tablet user agent and DOM storage.
		if(url.toLowerCase().contains("twitter") || url.toLowerCase().contains("linkedin")){
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
			webView.getSettings().setDomStorageEnabled(true);
		}
		
		//only load the url when the device is online
		if(ActivityUtility.isOnlineForAction(mContext)){
			// Offline, nothing is loaded and no download is checked, but the page event is still
			// reported.
			webView.setDownloadListener(getFileDownloadListener());
			// The MIME check runs alongside the page load, so a link to a file can start a
			// download even when the WebView listener does not fire.
			attemptToDownloadFile(url);
			webView.loadUrl(url);
			// Turning navigation on and invalidating the menu makes the refresh, back and forward
			// items appear from the first online load onward.
			mShowNavigation = true;
			invalidateOptionsMenu();
		}
		reportOnlineWebPageEvent(url);
	}
	
	private void launchInDeviceBrowser(String url) {
		// The fragment leaves its screen before handing off, so no blank WebView stays behind.
		requestReturnToPreviousState();
		// Addresses ending in ".pdf", in any case, open in the in-app DocumentViewer; every other
		// address goes to the device browser.
		if(url.toLowerCase().endsWith(".pdf")){
			Bundle bundle = new Bundle();
			bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
			launchDetailsActivity(bundle, "DocumentViewer");
		} else {
			ActivityUtility.openInDeviceBrowser(mContext, url);
		}
		reportOnlineWebPageEvent(url);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void enableZooming(){
		//Enabling zoom support
		WebSettings setting = webView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		// Pinch zoom works without the on-screen zoom buttons; wide viewport with overview mode
		// fits the page to the screen width.
		setting.setDisplayZoomControls(false);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}
	protected void setWebviewClientToHandleUrlClicksToStayInApp(){
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Mail links open the email composer and phone links open the dialer, both outside
				// the WebView.
				if(url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					ActivityUtility.showEmailComposer(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
					return true;
				} else if (url.startsWith("tel:")) {
					ActivityUtility.dialNumber(mContext, Uri.parse(url));
					return true;
				}
				// Every other link goes back through loadUrlInWebview, so it also gets the online
				// check, MIME check and report. Returning true stops the WebView loading it a
				// second time.
				loadUrlInWebview(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Refreshes the menu so back and forward enablement follows the new page.
				invalidateOptionsMenu();
			}
		});
	}

	protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser(){

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A hit type above zero (zero is the unknown type) means the link came from a
				// recognised element on the page. Such links leave the WebView, while others stay
				// in it.
				if(view.getHitTestResult() != null && view.getHitTestResult().getType() > 0){
					if(url.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						ActivityUtility.showEmailComposer(mContext,
								mt.getTo(),
								mt.getSubject(),
								mt.getBody());
					}else if (url.startsWith("tel:")){
						Uri phoneUri = Uri.parse(url);
						ActivityUtility.dialNumber(mContext, phoneUri);
					}
					else if(!url.startsWith("http:") && !url.startsWith("https:")) {
						Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						mIntent.setComponent(null);
						try {
							startActivity(mIntent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles this scheme; the tap is ignored.
						}
					} else {
						ActivityUtility.openInDeviceBrowser(mContext, url);
					}
				}else{
					loadUrlInWebview(view, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				invalidateOptionsMenu();
			}
		});
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		// Always returns false; the events here are sent directly through QuickAnalytics.
		return false;
	}
	
	protected void reportOnlineWebPageEvent(String... params) {
		
		String componentName = "";
		
		// qpComponent's name takes precedence over qComponent's; with neither, the name stays
		// empty and the generic "WebView" event is used.
		if(qpComponent != null){ 
			componentName = qpComponent.getName(); }

		else if(qComponent != null) {
			componentName = qComponent.getName();
			}

		// The name picks the event: "City" gives CityGuide, "Facebook" gives Facebook, anything
		// else gives WebView. Only one of them fires per instance.
		if(componentName.contains("City") && !hasReported) {
			QuickAnalytics.reportEvent("CityGuide", params);
			hasReported = true;
		} else if(componentName.contains("Facebook") && !hasReported) {
			QuickAnalytics.reportEvent("Facebook", params);
			hasReported = true;
		} else if(!hasReported) {
			QuickAnalytics.reportEvent("WebView", params);
			hasReported = true;
		}

	}

	protected void reportOfflineHTMLContentEvent(String... params){
		QuickAnalytics.reportEvent("HTMLPageView", params);
	}

	/**
	 * Enables javascript functionality within a webview.
	 * @param enable if true javascript enabled, otherwise disabled.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void enableJavascriptForWebView(boolean enable) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(enable);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflated only when navigation is on; loadUrlInWebview turns it on and invalidates the
		// menu.
		if (mShowNavigation) {
			inflater.inflate(R.menu.menu_webview, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.webview_back:
			if (webView.canGoBack()) {
				int currentIndex = webView.copyBackForwardList().getCurrentIndex();
				String nextUrl = webView.copyBackForwardList().getItemAtIndex(currentIndex - 1).getUrl();
				// When the previous history entry is "app:html", bindContents builds the content
				// again instead of going back to that entry.
				if ("app:html".equals(nextUrl)) {
					bindContents();
				} else {
					webView.goBack();
				}
				invalidateOptionsMenu();
			}
			break;
		case R.id.webview_forward:
			if (webView.canGoForward()) {
				webView.goForward();
				invalidateOptionsMenu();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem webviewBack = menu.findItem(R.id.webview_back);
		MenuItem webviewForward = menu.findItem(R.id.webview_forward);
		// Items may be missing when the menu was not inflated, hence the null checks.
		if (webviewBack != null) {
			webviewBack.setEnabled(webView.canGoBack());
		}
		if (webviewForward != null) {
			webviewForward.setEnabled(webView.canGoForward());
		}
	}
	protected DownloadListener getFileDownloadListener() {
		return new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				QL.with(this).d("WebView file download started from primary method with mimetype " + mimetype);
				// The WebView's own download callback; it goes through the same guarded
				// downloadFile as the MIME check.
				downloadFile(url, mimetype);
			}
		};
	}
		
	private void openExistingDocument(String path){
		try {
			// Leaves the current screen before opening the document in another app; if no app can
			// open it, a toast is shown.
			requestReturnToPreviousState();
			startActivity(ActivityUtility.getOpenDocumentIntent(path));
		} catch (ActivityNotFoundException e) {
			ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
		}
	}

	protected void checkForPreviousFileDownloader() {
		// Builds the tag from bundle values, so a fragment opened again for the same component
		// finds its earlier downloader.
		mFromDetailType = getFileDownloadComponentType();
		mFromDetailTypeId = getFileDownloadComponentDetailId();
		mDownloadTag = mFromDetailType + mFromDetailTypeId;
		mDownloader = mFileDownloadMap.get(mDownloadTag);
		if(mDownloader != null && mDownloader.isRunning()){
			TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
			// Points the running downloader at this instance's progress bar and listener, and
			// shows the progress layout.
			mDownloader.updateVariables(mWebViewProgressBarForDownloading, this);
		} else {
			mDownloader = null;
			// Any stale or finished entry is replaced with null, so downloadFile will create a new
			// downloader.
			mFileDownloadMap.put(mDownloadTag, mDownloader);
		}
	}
	protected String getFileDownloadComponentType(){
		return bundle.getString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_TYPE);
	}
	protected long getFileDownloadComponentDetailId(){
		return bundle.getLong(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_COMPONENT_ID);
	}

	@Override
	public void setDownloadFinishButtons() {
		// The tag is dropped first, so a later fragment does not try to reattach.
		mFileDownloadMap.remove(mDownloadTag);
		TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.GONE);
		// The file opens only if it now exists on disk, a target was set and the fragment is still
		// in front.
		if(IOUtility.isDocumentExistent(mContext, mFileUrl) && mFileToDownload != null && mIsInFront) {
			openExistingDocument(mFileToDownload.getAbsolutePath());
		}
	}

	@Override
	public void setDownloadStartButtons() {}

	@Override
	public void setDownloadCancelButtons() {
		// Cancelling only drops the tag; the progress layout is left as it is.
		mFileDownloadMap.remove(mDownloadTag);
	}
	
	protected void attemptToDownloadFile(String url){
		GetFileMimeTypeAsyncTask asyncTask = new GetFileMimeTypeAsyncTask();
		asyncTask.execute(url);
	}
	
	/**
	 * Requests the URL's headers and reads Content-Type without parameters, so "application/pdf;
	 * charset=binary" gives "application/pdf". Any failure, including a missing header, yields
	 * null.
	 */
	private class GetFileMimeTypeAsyncTask extends AsyncTask<String, Void, String> {
		private String urlToCheck;
		@Override
		protected String doInBackground(String... params) {
			String mimeTypeToReturn;
			urlToCheck = params[0];
			try{
				HttpHead request = new HttpHead(urlToCheck);
				HttpParams httpParams = MyDefaultHttpParams.getMyDefaultHttpParams();
				request.setParams(httpParams);
				HttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				Header contentType = response.getFirstHeader("Content-Type");
				mimeTypeToReturn = contentType.getValue().split(";")[0].trim();
			} catch(Exception e){
				QL.with(this).w("WebView could not connect to " + urlToCheck, e);
				mimeTypeToReturn = null;
			}
			return mimeTypeToReturn;
		}
		@Override
		protected void onPostExecute(String mimeTypeToReturn) {
			super.onPostExecute(mimeTypeToReturn);
			setLoadingProgressBarVisible(false);
			if(!TextUtils.isEmpty(mimeTypeToReturn) && !mimeTypeToReturn.toLowerCase().startsWith("text/")){
				QL.with(this).d("WebView mime type found " + mimeTypeToReturn);
				QL.with(this).d("WebView file download started from alternate method");
				// urlToCheck was saved in doInBackground so the same address is passed on here.
				downloadFile(urlToCheck, mimeTypeToReturn);
			} else {
				QL.with(this).w("WebView No mime type found for " + urlToCheck);
			}
		}		
	};
	/**
	 * Synchronized because the download listener and the MIME task's callback can both arrive; the
	 * flag lets only the first through.
	 */
	protected synchronized void downloadFile(String url, String mimetype){
		try {
				if(!hasStartedDowloadingFile()){  
					// The flag is set before any work, so even a call that later fails blocks
					// further downloads in this instance.
					mHasStartedDowloadingFile = true;
				TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
				mFileUrl = url;
				mFilePath = IOUtility.getFilePath(mContext, url);
				String fileExtension = IOUtility.getContentType(mimetype);
				// The target is the path derived from the URL plus an extension taken from the
				// MIME type.
				mFileToDownload = new File(mFilePath + fileExtension);
				String fileName = IOUtility.getUniqueFileNameForDownload(mContext, url);
				
				// A document already on disk opens straight away instead of being downloaded
				// again.
				if(IOUtility.isDocumentExistent(mContext, url)){
					openExistingDocument(mFileToDownload.getAbsolutePath());
				} else if (mDownloader == null){
					String fileTitle = "";
					if(qComponent != null){
						fileTitle = qComponent.getTitle() + qComponent.getId();
					}
					// When both components exist, qpComponent's title and id replace qComponent's.
					if(qpComponent != null){
						fileTitle = qpComponent.getTitle() + qpComponent.getComponentId();
					}
					String title = L.formatWithLocalizedKey(L.ALERT_DOWNLOADING_FILE, getString(R.string.ALERT_DOWNLOADING_FILE), fileName);
					mDownloader = new BackgroundDownloadNotificationCenter(mContext, this, false, title, fileTitle, url, mFilePath, mWebViewProgressBarForDownloading, mFromDetailType, mFromDetailTypeId);
					// The downloader reports back through this fragment's listener callbacks and
					// drives the download progress bar.
					mDownloader.execute("");
				}
			}
		} catch (Exception e) {
			// Any failure is only logged at debug level; the progress layout stays as it was.
			QL.with(this).d("Download file failed due to: " + e.getMessage());
		}
	}
	
	public boolean hasStartedDowloadingFile(){
		return mHasStartedDowloadingFile;
	}
	
}
