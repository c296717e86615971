package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MySchedule;

/**
 * Application-wide state: the application context, the settings parsed from application.xml and
 * the device checks every part of the app asks for.
 */
public class Globals {

	/**
	 * Set by QMApplication.onCreate.
	 */
	public static Context context;

	public static class CUSTOM {
		public static String PACKAGE_NAME;
		/**
		 * Folder of the events (QMSnapEvent.getEventPath()); Database builds its paths from it.
		 */
		public static String DB_LOCATION;
		/**
		 * Full database download, from the rpcurl of method "downloadDB" in application.xml.
		 */
		public static String DB_DOWNLOAD_URL;
		public static Document.DOCUMENT_VIEW_TYPE DOCUMENT_VIEW_TYPE_OPTION = Document.DOCUMENT_VIEW_TYPE.SHOW_SUMMARY;
	}

	public static class SETTINGS {
		/**
		 * Set from a component's myScheduleType attribute.
		 */
		public static MySchedule.MYSCHEDULE_TYPE MYSCHEDULE_TYPE_OPTION;
		/**
		 * Name of the raw resource played as intro video; empty for none.
		 */
		public static String VIDEO_INTRO_NAME = "";
	}

	/**
	 * A debuggable build: databases stay plain, preferences are stored as they are and the XML is
	 * copied from the assets on every start.
	 */
	public static boolean isRunningDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Databases are encrypted in release builds only; in debug mode their key is empty.
	 */
	public static boolean shouldEncryptDB(Context context) {
		return !isRunningDebugMode(context);
	}

	public static boolean isInProductDevelopment() {
		return context != null && isRunningDebugMode(context);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Called after a configuration error has been logged: a debug build stops, so the error is
	 * seen; a release build carries on.
	 */
	public static void killAppInDebug() {
		if (context != null && isRunningDebugMode(context)) {
			Process.killProcess(Process.myPid());
		}
	}
}
