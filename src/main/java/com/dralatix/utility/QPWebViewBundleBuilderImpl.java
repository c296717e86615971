/*
 * Every setter writes into one Bundle held by the builder, and build() hands that Bundle out and
 * replaces it. One builder can thus produce several argument sets in turn, and later calls never
 * change a bundle already returned.
 */
package com.dralatix.utility;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;

/**
 * Fills the bundle under the QMBundleKeys.QM_WEBVIEW_* keys and "activity_title". An empty url
 * or a null content is left out, so the web view falls back to its next source.
 */
public class QPWebViewBundleBuilderImpl implements QPWebViewBundleBuilder {

	private Bundle mBundle = new Bundle();

	@Override
	public QPWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser) {
		mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
		return this;
	}

	@Override
	public QPWebViewBundleBuilder loadFromWeb(boolean loadFromWeb) {
		mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
		return this;
	}

	@Override
	public QPWebViewBundleBuilder enableZooming(boolean enableZooming) {
		mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
		return this;
	}

	@Override
	public QPWebViewBundleBuilder enableJavaScript(boolean enableJavaScript) {
		mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript);
		return this;
	}

	@Override
	public QPWebViewBundleBuilder titleActivity(String title) {
		// Unlike the other keys, the title's key is a literal string.
		mBundle.putString("activity_title", title);
		return this;
	}

	@Override
	public QPWebViewBundleBuilder url(String url) {
		// Null and "" both clear any url set earlier, so url("") undoes url("x").
		if (TextUtility.isEmpty(url)) {
			mBundle.remove(QMBundleKeys.QM_WEBVIEW_URL);
		} else {
			mBundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
		}
		return this;
	}

	@Override
	public QPWebViewBundleBuilder content(String htmlContent) {
		// Only null clears the content, and "" is stored as empty content.
		if (htmlContent == null) {
			mBundle.remove(QMBundleKeys.QM_WEBVIEW_CONTENT);
		} else {
			mBundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, htmlContent);
		}
		return this;
	}

	@Override
	public Bundle build() {
		Bundle built = mBundle;
		// Settings do not carry over, so the next bundle starts empty.
		mBundle = new Bundle();
		return built;
	}
}
