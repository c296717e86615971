/*
 * Defines the read and lifecycle contract for a loaded app or event configuration: identity and
 * URLs, style colours, database timing, component, layout and class-mapping tables, locales, and
 * operations such as parseVerification, delete, reset and clearParsedXML.
 * QPSnapAppCoreXMLParser.parse returns this type, and QPSnapEventClassicImpl implements it by
 * forwarding to static holders.
 */
package com.dralatix.quickstart.configuration;

import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public interface QPSnapEvent {

	/**
	 * Same text as the application attribute that the core parser stores as analyticsUrl.
	 */
	public static final String RPC_URL_ANALYTICS = "analyticsURL";
	String getAppShortName();
	float getVersion();
	String getSingleEventAppId();
	String getAppKey();
	String getAppType();
	String getBaseUrl();
	String getAnalyticsUrl();
	String getRPCVersion();
	String getTimezone();
	long getAppXmlModTime();
	boolean isLocaleEnabled();
	String getEventLocation();
	String getEventDate();
	String getBackgroundDefaultColor();
	String getBarTintColor();
	String getPrimaryColor();
	String getSecondaryColor();
	String getTertiaryColor();
	String getQuarternaryColor();
	String getQuinaryColor();
	String getNavigationBackgroundColor();
	String getNavigationTextColor();
	long getDatabasePollInterval();
	long getDatabaseUpdateThreshold();
	ArrayList<QMComponent> getQMComponents();
	Hashtable<String, QMDetailComponent> getQMDetailComponents();
	Map<String,QPComponent> getQPComponentsByName();
	Map<String,QPComponent> getQPComponentsById();
	ArrayList<QPComponent> getQPComponents();
	Map<String, String> getLocales();
	Map<String, String> getDefaultLocales();
	Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> getHomeScreenContainers();
	Map<String, ?> getLayoutSmall();
	Map<String, ?> getLayoutLarge();
	Hashtable<String, QMClassMapping> getClassMappings();
	boolean isSnapAppContainerEnabled();
	/**
	 * Unlike the getters, this may throw I/O exceptions and is the only member that takes a file
	 * path.
	 */
	boolean parseVerification(String fileLocation) throws IOException, FileNotFoundException;
	Drawable getDefaultBackground();
	Drawable getSplash();
	String getArtifactsFolder();
    String getRPCUrl(String rpcType);
    String getRPCUrlBase(String rpcType);
    String getQSAnalyticsUrlBase();
    String getAnalyticsUrlFull();
    String getEventPath();
    boolean delete();
    boolean isGlobalLogin();
    boolean isSettingsEnabled();
    void reset();
    void clearParsedXML();
    boolean isMessagingAvailable();
    boolean isBannerAdEnabled();    
    String getPreviouslySelectedLocale();
    void setPreviouslySelectedLocale(String currentLocale);
    String getCurrentSelectedLocale();
    /**
     * Still implemented by the classic class, which forwards it to
     * MySnapEvent.setCurrentSelectedLocale.
     */
    @Deprecated
    void setCurrentSelectedLocale(String locale);
	/**
	 * The classic implementation ignores this call.
	 */
	void setQPMultiEventManager(QPMultiEventManager qpMultiEventManager);
}
