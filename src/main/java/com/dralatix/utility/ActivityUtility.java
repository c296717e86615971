package com.dralatix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;

import java.io.File;

/**
 * Toasts, device intents (browser, email, dialer, calendar, documents) and screen measures.
 */
public class ActivityUtility {

	private static final String TAG = ActivityUtility.class.getSimpleName();
	/** Height of one row of home screen icons. */
	private static final int MAIN_ICON_ROW_HEIGHT_DIP = 96;
	private static final int MAIN_ICON_ROWS_DEFAULT = 3;
	private static final int MAIN_ICON_COLUMNS_PHONE = 3;
	private static final int MAIN_ICON_COLUMNS_TABLET = 4;

	private static Toast sSmartToast;

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the smart toast still showing, so repeated messages do not queue up.
	 */
	public static void showSmartToastMessage(Context context, String message) {
		if (sSmartToast != null) {
			sSmartToast.cancel();
		}
		sSmartToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		sSmartToast.show();
	}

	/**
	 * Logged always, shown only in debug mode.
	 */
	public static void showDebugMessage(Context context, String message) {
		showDebugMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showDebugMessage(Context context, String message, int duration) {
		QL.tag(TAG).d(String.valueOf(message));
		if (Globals.isRunningDebugMode(context)) {
			Toast.makeText(context, message, duration).show();
		}
	}

	public static void showMissingInternetToast(Context context) {
		showShortToastMessage(context, L.getString(context, "ALERT_NO_CONNECTION_MESSAGE", R.string.ALERT_NO_CONNECTION_MESSAGE));
	}

	/**
	 * Whether the device is online; when not, it says so in a toast.
	 */
	public static boolean isOnlineForAction(Context context) {
		boolean online = Globals.isOnline(context);
		if (!online) {
			showMissingInternetToast(context);
		}
		return online;
	}

	/**
	 * A tag unique to the object, for fragment tags and observer keys.
	 */
	public static String getObjectTag(Object object) {
		return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
	}

	public static int convertDipToPxInt(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Opens the device calendar on a new event; the times are Unix seconds.
	 */
	public static void createCalendarEventOnDevice(Context context, String title, String description, long startUnixSeconds, long endUnixSeconds, String location) {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startUnixSeconds * 1000L)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endUnixSeconds * 1000L)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		startActivity(context, intent);
	}

	/**
	 * What the home screen found out and stored under "deviceIsTablet".
	 */
	public static boolean isDeviceTablet() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, QMSharedPreferenceUtility.SP_ISTABLET);
	}

	public static int getWindowWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	/**
	 * Home screen icons that fit on one page: the columns for a phone or tablet, times the rows
	 * that fit in the height the home screen stored under "pixelsAvaialble".
	 */
	public static int getTotalNumberOfIconsPerPage() {
		int columns = isDeviceTablet() ? MAIN_ICON_COLUMNS_TABLET : MAIN_ICON_COLUMNS_PHONE;
		int pixelsAvailable = QMSharedPreferenceUtility.getIntSharedPreferences(Globals.context, QMSharedPreferenceUtility.SP_PIXELS_AVAILABLE_FOR_MAIN_ICONS);
		int rows = MAIN_ICON_ROWS_DEFAULT;
		if (pixelsAvailable > 0 && Globals.context != null) {
			rows = Math.max(1, pixelsAvailable / convertDipToPxInt(Globals.context, MAIN_ICON_ROW_HEIGHT_DIP));
		}
		return columns * rows;
	}

	public static void openInDeviceBrowser(Context context, String url) {
		if (TextUtility.isEmpty(url)) {
			return;
		}
		String address = url.contains("://") ? url : "http://" + url;
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	public static void showEmailComposer(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (!TextUtility.isEmpty(to)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(context, intent);
	}

	/**
	 * Opens the dialer (or, for an "smsto:" uri, messaging) on the number; it does not call.
	 */
	public static void dialNumber(Context context, Uri phoneUri) {
		String action = "smsto".equals(phoneUri.getScheme()) ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL;
		startActivity(context, new Intent(action, phoneUri));
	}

	/**
	 * Views the file with the app that opens its type.
	 */
	public static Intent getOpenDocumentIntent(String path) {
		File file = new File(path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Starts the device's activity; a context that is not an activity starts it in a new task.
	 */
	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			QL.tag(TAG).w("No app on the device for " + intent);
		}
	}
}
