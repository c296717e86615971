/*
 * Reads and stores, per snap event, the locale selected now and the one selected before it.
 */
package com.dralatix.quickstart.configuration;

public interface QPEventLocaleManager {
	String getSelectedLocale(String snapEventId);

    void setSelectedLocale(String snapEventId, String selectedLocale);
    
    String getPreviouslySelectedLocale(String snapEventId);

    void setPreviouslySelectedLocale(String snapEventId, String selectedLocale);
}
