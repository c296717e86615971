/*
 * Keeps both locales in shared preferences through QMSharedPreferenceUtility with Globals.context.
 * Each key is a fixed prefix joined to the event app id, so every event keeps its own pair of
 * values.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.utility.QMSharedPreferenceUtility;

public class QPEventLocaleManagerImpl implements QPEventLocaleManager {

	private static QPEventLocaleManager singleton;

	private QPEventLocaleManagerImpl() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static QPEventLocaleManager getInstance() {
		if (singleton == null) {
			singleton = new QPEventLocaleManagerImpl();
		}
		return singleton;
	}
	
	@Override
	public String getSelectedLocale(String snapeventAppId) {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
				getSnapLocaleIdentifier("selectedLocale", snapeventAppId));
	}

	@Override
	public void setSelectedLocale(String snapeventAppId, String selectedLocale) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getSnapLocaleIdentifier("selectedLocale", snapeventAppId),
				selectedLocale);
	}

	@Override
	public String getPreviouslySelectedLocale(String snapeventAppId) {
		// The previously selected locale is stored under the "currentLocale" prefix, not under a
		// name matching this method.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context,
				getSnapLocaleIdentifier("currentLocale", snapeventAppId));
		
	}

	@Override
	public void setPreviouslySelectedLocale(String snapeventAppId, String selectedLocale) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context,
				getSnapLocaleIdentifier("currentLocale", snapeventAppId),
				selectedLocale);
	}

	private String getSnapLocaleIdentifier (String localeIdentifier, String snapeventAppId) {
		// Plain concatenation with no separator: prefix "selectedLocale" and app id "42" give the
		// key "selectedLocale42".
		return localeIdentifier + snapeventAppId;
	}
}
