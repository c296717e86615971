/*
 * Shows one info booth in a WebView. bindContents loads the booth by its "ID" argument, then
 * either loads the booth's URL or renders its stored "content" HTML, and sets link handling to
 * match each case. The client from setupFragment sends tapped links to other apps or the device
 * browser, and sends other navigations to a separate WebView screen. The booth is loaded once,
 * reused on later binds, and invalidated in onDestroy, and its id keys the file download lookup.
 */
package com.dralatix.conference.infobooth.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

public class InfoBoothDetailsWebFragment extends QMWebFragment {
    
    protected QPWebViewBundleBuilder mWebViewBundleBuilder;
    protected InfoBooth mDetailObject;
	
	public static InfoBoothDetailsWebFragment newInstance(Bundle b){
		InfoBoothDetailsWebFragment f = new InfoBoothDetailsWebFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	protected void setupFragment(View fragmentView) {
		super.setupFragment(fragmentView);
		mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();
		// Override the basic WebViewClient to intercept certain clicked URI's from the WebView content. We'll handle them our way.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // A positive hit-test type means the WebView found a tapped element. Schemes other
	            // than http and https, such as mailto:, go to whatever app handles ACTION_VIEW,
	            // and web links go to the device browser.
	            if ((view.getHitTestResult() != null) && (view.getHitTestResult().getType() > 0)) {
	                if(!url.startsWith("http:") && !url.startsWith("https:") ) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles this scheme; the tap is ignored.
						}
						// Returning true keeps the WebView from loading the URL itself, even when
						// no app took the intent.
						return true;
					} else {
		                ActivityUtility.openInDeviceBrowser(mContext, url);
		                return true;
					}
	            } else {
	                // With no hit target, this WebView is asked to go back to its previous state.
	                // The URL then opens in a separate in-app WebView screen with zoom and
	                // JavaScript on.
	                requestReturnToPreviousState();
	                Bundle b = mWebViewBundleBuilder
	                		.launchInDefaultBrowser(false)
	                		.loadFromWeb(true)
	                		.enableZooming(true)
	                		.enableJavaScript(true)
	                		.url(url)
	                		.build();
	                launchDetailsActivity(b, "WebView");
	                return true;
	            }
			}		
		});
	}

	@Override
	protected void bindContents() {
		if(mDetailObject == null){
			// If "ID" is missing, getLong returns 0 and the booth is built with id 0.
			long _id = getArguments().getLong("ID");
			mDetailObject = new InfoBooth(_id); 
		}
		String url = mDetailObject.getInfoBoothUrl();
		if (!TextUtils.isEmpty(url)) {
			// If there is a URL, lets use that first.
			loadUrlInWebview(webView, url);
			setWebviewClientToHandleUrlClicksToStayInApp();
		} else {
			// No URL, go for the content...
			String content = mDetailObject.getString("content");
			if (!TextUtils.isEmpty(content)) {
				// The last argument is true only when the content has no literal "<html>" text,
				// which separates a full document from a fragment.
				TextUtility.setTextInWebView(webView, content, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, !content
						.contains("<html>"));
				reportOfflineHTMLContentEvent();
			}
			setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
		}
		checkForPreviousFileDownloader();
	}

		@Override
		protected String getAnalyticsViewKey() {
			return "details:primary";
		}

		@Override
		protected String getFileDownloadComponentType() {
			return "InfoBoothDetails";
		}

		@Override
		protected long getFileDownloadComponentDetailId() {
			// mDetailObject is null until bindContents runs, so this must not be called before
			// then.
			return mDetailObject.getId();
		}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check is needed because the fragment can be destroyed before bindContents ever
		// loaded the booth.
		if (mDetailObject != null) {
			mDetailObject.invalidate();			
		}
	}
}
