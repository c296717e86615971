/*
 * Contract for looking up and formatting localized strings by an L key, with default-string
 * fallbacks and a locale-key display toggle.
 */
package com.dralatix.quickstart.localization;

public interface Localer {
	public void setLocaleKeyIndicator(boolean showLocaleKey);
	public String getString(L localizedKey);
	public String getString(L localizedKey, String defaultString);
	public String format(String defaultString, String... args);
	public String formatWithLocalizedKey(L localizedKey, String defaultString, String... args);
	
}
