package com.dralatix.core.tools.log;

import android.util.Log;

/**
 * The app's log helper: QL.with(this) or QL.tag(TAG) picks the tag, key(...) an optional topic
 * that prefixes the message, then d/i/w/e write it to the Android log.
 */
public class QL {

	/**
	 * Topics that log lines are filed under.
	 */
	public enum LOG_KEY {
		DatabaseUpdate,
		Lifecycle,
		Localization,
		RPC,
		SQL,
		XML
	}

	private final String mTag;
	private String mKey;

	private QL(String tag) {
		mTag = tag;
	}

	/**
	 * A String is taken as the tag itself; any other object gives its class's simple name, or the
	 * full name for an anonymous class.
	 */
	public static QL with(Object source) {
		if (source == null) {
			return new QL("QL");
		}
		if (source instanceof String) {
			return new QL((String) source);
		}
		Class<?> sourceClass = source.getClass();
		String name = sourceClass.getSimpleName();
		return new QL(name.length() == 0 ? sourceClass.getName() : name);
	}

	public static QL tag(String tag) {
		return new QL(tag == null ? "QL" : tag);
	}

	public QL key(LOG_KEY key) {
		mKey = key == null ? null : key.name();
		return this;
	}

	public QL key(String key) {
		mKey = key;
		return this;
	}

	public void d(String message) {
		Log.d(mTag, format(message));
	}

	public void d(String message, Throwable throwable) {
		Log.d(mTag, format(message), throwable);
	}

	public void i(String message) {
		Log.i(mTag, format(message));
	}

	public void w(String message) {
		Log.w(mTag, format(message));
	}

	public void w(String message, Throwable throwable) {
		Log.w(mTag, format(message), throwable);
	}

	public void e(String message) {
		Log.e(mTag, format(message));
	}

	public void e(String message, Throwable throwable) {
		Log.e(mTag, format(message), throwable);
	}

	private String format(String message) {
		String text = String.valueOf(message);
		return mKey == null ? text : "[" + mKey + "] " + text;
	}
}
