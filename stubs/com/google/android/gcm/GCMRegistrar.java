/*
 * Stand-in for the push service's device side (gcm.jar's GCMRegistrar and the Google service
 * behind it, which cannot be had here). register hands back a new registration id and gives it to
 * the app's push service (the service the manifest declares for
 * com.google.android.c2dm.intent.REGISTRATION), as the real service does; the id is kept until
 * the app is removed. Pushed messages reach the app as com.google.android.c2dm.intent.RECEIVE.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class GCMRegistrar {

	public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * This device has the push service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest declares no service for the registration.
	 */
	public static void checkManifest(Context context) {
		if (getPushService(context) == null) {
			throw new IllegalStateException("No service for " + INTENT_REGISTRATION + " in the manifest of " + context.getPackageName());
		}
	}

	/**
	 * The id that register handed back, or "" before it.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	/**
	 * Registers the device for the senders and starts the app's push service with the new id.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = "gcm-" + UUID.randomUUID();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(context.getPackageName(), getPushService(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/**
	 * The app tells this stand-in nothing about its own server, so it never counts as registered
	 * there.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	private static String getPushService(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		return services == null || services.isEmpty() ? null : services.get(0).serviceInfo.name;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
