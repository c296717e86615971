/*
 * Exposes the static methods of L through the Localer interface, so callers can hold a Localer
 * object instead of calling L directly. Every method forwards its arguments to L unchanged and
 * returns L's result.
 */
package com.dralatix.quickstart.localization;

public class LocalizationHelper implements Localer {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static LocalizationHelper SINGLETON;

	private LocalizationHelper() {

	}
	
	public static LocalizationHelper getInstance(){

		if (SINGLETON == null) {
			SINGLETON = new LocalizationHelper();
		}

		return SINGLETON;
	}

	@Override
	public void setLocaleKeyIndicator(boolean showLocaleKey) {
		L.setLocaleKeyIndicator(showLocaleKey);	
	}

	@Override
	public String getString(L localizedKey) {
		return L.getString(localizedKey);
	}

	@Override
	public String getString(L localizedKey, String defaultString) {
		return L.getString(localizedKey, defaultString);
	}

	@Override
	public String format(String defaultString, String... args) {
		return L.format(defaultString, args);
	}

	@Override
	public String formatWithLocalizedKey(L localizedKey, String defaultString, String... args) {
		return L.formatWithLocalizedKey(localizedKey, defaultString, args);
		
	}
	
}
