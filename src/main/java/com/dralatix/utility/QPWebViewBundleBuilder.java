package com.dralatix.utility;

import android.os.Bundle;

/**
 * Builds the arguments of a web view screen (QMWebFragment): each setter returns the builder,
 * build() hands out the bundle and starts a new one.
 */
public interface QPWebViewBundleBuilder {

	QPWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser);

	QPWebViewBundleBuilder loadFromWeb(boolean loadFromWeb);

	QPWebViewBundleBuilder enableZooming(boolean enableZooming);

	QPWebViewBundleBuilder enableJavaScript(boolean enableJavaScript);

	QPWebViewBundleBuilder titleActivity(String title);

	QPWebViewBundleBuilder url(String url);

	QPWebViewBundleBuilder content(String htmlContent);

	Bundle build();
}
