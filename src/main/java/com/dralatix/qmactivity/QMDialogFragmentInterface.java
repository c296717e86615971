package com.dralatix.qmactivity;

/**
 * Analytics values a dialog reports when it is shown.
 */
public interface QMDialogFragmentInterface {
	public String getComponentAnalyticsName();
	public String getAnalyticsViewKey();
	public String[] getAnalyticsParams();
	public boolean shouldReportAnalytics();
}
