package com.dralatix.qrcode;

/**
 * A code read by the scanner.
 */
public class IntentResult {

	private final String mContents;

	IntentResult(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}
