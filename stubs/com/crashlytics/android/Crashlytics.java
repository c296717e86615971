/*
 * Stand-in for the Crashlytics 1.x crash-report service (a hosted service that cannot be had
 * here): start accepts the app and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
