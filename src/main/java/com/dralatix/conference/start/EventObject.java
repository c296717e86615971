package com.dralatix.conference.start;

import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * One step of ApplicationStart's start-up chain: the public no-argument method that runs it, and
 * when it may run. A repeatable step runs on every pass. Any other step runs once: its executed
 * state is kept in memory for the running app, or, when it is not semi-persistent and has a
 * preference key, in that preference, so it runs once per install.
 */
public class EventObject {

	private String mFuncName = "";
	private boolean mShouldWaitForResult = false;
	private boolean mSemiPersistent = false;
	private boolean mRepeatable = false;
	private String mPrefKey = "";
	private boolean mHasExecuted = false;

	public EventObject setFuncName(String funcName) {
		mFuncName = funcName;
		return this;
	}

	public String getFuncName() {
		return mFuncName;
	}

	/**
	 * A step that waits stops the pass when it reports that it opened another screen.
	 */
	public EventObject setShouldWaitForResult(boolean shouldWaitForResult) {
		mShouldWaitForResult = shouldWaitForResult;
		return this;
	}

	public boolean shouldWaitForResult() {
		return mShouldWaitForResult;
	}

	public EventObject setSemiPersistent(boolean semiPersistent) {
		mSemiPersistent = semiPersistent;
		return this;
	}

	public EventObject setRepeatable(boolean repeatable, String prefKey) {
		mRepeatable = repeatable;
		mPrefKey = prefKey == null ? "" : prefKey;
		return this;
	}

	public void setHasExecuted(boolean hasExecuted) {
		mHasExecuted = hasExecuted;
		if (isPersistedInPreference()) {
			QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, mPrefKey, hasExecuted);
		}
	}

	public boolean isExecutable() {
		if (mRepeatable) {
			return true;
		}
		if (isPersistedInPreference()) {
			return !QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, mPrefKey, false);
		}
		return !mHasExecuted;
	}

	private boolean isPersistedInPreference() {
		return !mRepeatable && !mSemiPersistent && !TextUtils.isEmpty(mPrefKey);
	}
}
