package com.dralatix.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.dralatix.utility.ActivityUtility;

/**
 * Asks a barcode scanner app for a code through its scan intent, and reads the code from the
 * result the scanner hands back to the activity's onActivityResult.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String EXTRA_RESULT = "SCAN_RESULT";

	/**
	 * Starts the scanner for a result with REQUEST_CODE; without a scanner app a toast says so.
	 */
	public static void initiateScan(Activity activity) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			ActivityUtility.showShortToastMessage(activity, "No barcode scanner is installed");
		}
	}

	/**
	 * The scanned code, or null when the result is not the scanner's.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
			return null;
		}
		return new IntentResult(intent.getStringExtra(EXTRA_RESULT));
	}
}
