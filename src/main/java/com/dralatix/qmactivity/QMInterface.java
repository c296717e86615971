package com.dralatix.qmactivity;

/**
 * What every screen offers its parts: a refresh of its contents and the action bar's progress
 * indicators. Implemented by QMActionBarFragmentActivity, QMActivity and QMFragment.
 */
public interface QMInterface {
	public void refresh();
	public void setProgressBarStatus(int progress);
	public void setLoadingProgressBarVisible(boolean isVisible);
	public boolean isLoadingProgressBarVisible();
}
