/*
 * Implements QPSnapEvent with no fields of its own: each method forwards to static members of
 * QMSnapEvent, QMSnapApp or MySnapEvent, so every instance reads and changes the same shared
 * values. Collection getters return those static fields directly, so changes a caller makes to
 * them are seen by all other readers. getAppType and the three QPComponent getters throw
 * UnsupportedOperationException, getAppXmlModTime always returns 0, and setQPMultiEventManager
 * does nothing. delete is the only method that builds an object, a SnapEvent for the current event
 * id.
 */
package com.dralatix.quickstart.configuration;

import android.graphics.drawable.Drawable;

import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class QPSnapEventClassicImpl implements QPSnapEvent {
	

	@Override
	public String getAppShortName() {
		return QMSnapEvent.APPLICATION.APP_SHORT_NAME;
	}

	@Override
	public float getVersion() {
		return QMSnapEvent.APPLICATION.VERSION;
	}

	@Override
	public String getAppKey() {
		return QMSnapEvent.APPLICATION.APP_KEY;
	}
	
	@Override
	public String getAppType() {
		// Callers that need the app type cannot use this implementation; the call always throws.
		throw new UnsupportedOperationException("AppType is not supported pre SDK");
	}

	@Override
	public String getBaseUrl() {
		return QMSnapEvent.APPLICATION.BASE_URL;
	}

	@Override
	public String getAnalyticsUrl() {
		return QMSnapEvent.APPLICATION.ANALYTICS_URL;
	}

	@Override
	public String getRPCVersion() {
		return QMSnapEvent.APPLICATION.RPC_VERSION;
	}

	@Override
	public String getTimezone() {
		return QMSnapEvent.APPLICATION.TIMEZONE;
	}

	@Override
	public long getAppXmlModTime() {
		// No modification time is tracked here, so callers always get 0.
		return 0;
	}

	@Override
	public String getEventLocation() {
		return QMSnapEvent.APPLICATION.EVENT_LOCATION;
	}

	@Override
	public String getEventDate() {
		return QMSnapEvent.APPLICATION.EVENT_DATE;
	}
	
	@Override
	public String getBackgroundDefaultColor() {
		return QMSnapEvent.STYLE.BACKGROUND_DEFAULT_COLOR;
	}

	@Override
	public String getBarTintColor() {
		return QMSnapEvent.STYLE.BAR_TINT_RGB_COLOR;
	}

	@Override
	public String getPrimaryColor() {
		return QMSnapEvent.STYLE.PRIMARY_RGB_COLOR;
	}

	@Override
	public String getSecondaryColor() {
		return QMSnapEvent.STYLE.SECONDARY_RGB_COLOR;
	}

	@Override
	public String getTertiaryColor() {
		return QMSnapEvent.STYLE.TERTIARY_RGB_COLOR;
	}

	@Override
	public String getQuarternaryColor() {
		return QMSnapEvent.STYLE.QUATERNARY_RGB_COLOR;
	}

	@Override
	public String getQuinaryColor() {
		return QMSnapEvent.STYLE.QUINARY_RGB_COLOR;
	}

	@Override
	public String getNavigationBackgroundColor() {
		return QMSnapEvent.STYLE.NAVIGATION_BACKGROUND_RGB_COLOR;
	}

	@Override
	public String getNavigationTextColor() {
		return QMSnapEvent.STYLE.NAVIGATION_TEXT_RGB_COLOR;
	}

	@Override
	public long getDatabasePollInterval() {
		return QMSnapEvent.DATABASE.POLL_INTERVAL;
	}

	@Override
	public long getDatabaseUpdateThreshold() {
		return QMSnapEvent.DATABASE.UPDATE_THRESHOLD;
	}
	
	@Override
	public ArrayList<QMComponent> getQMComponents() {
		// Returns the static list itself, not a copy.
		return QMSnapEvent.COMPONENTS.components;
	}

	@Override
	public Hashtable<String, QMDetailComponent> getQMDetailComponents() {
		return QMSnapEvent.COMPONENTS.componentDetails;
	}
	
	/**
	 * These three QPComponent lookups always throw, so callers must use getQMComponents or
	 * getQMDetailComponents with this implementation.
	 */
	@Override
	public Map<String, QPComponent> getQPComponentsByName() {
		throw new UnsupportedOperationException("getQPComponentsByName() No longer supported");
	}
	
	@Override
	public Map<String, QPComponent> getQPComponentsById() {
		throw new UnsupportedOperationException("getQPComponentsById() No longer supported");
	}
	
	@Override
	public ArrayList<QPComponent> getQPComponents() {
		throw new UnsupportedOperationException("getQPComponents() No longer supported");
	}

	@Override
	public Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> getHomeScreenContainers() {
		return QMSnapEvent.HOMESCREEN.homeScreenContainers;
	}

	@Override
	public Map<String, ?> getLayoutSmall(){
		return QMSnapEvent.LAYOUTS.small;
	}
	
	@Override
	public Map<String, ?> getLayoutLarge(){
		return QMSnapEvent.LAYOUTS.large;
	}
	
	@Override
	public Hashtable<String, QMClassMapping> getClassMappings(){
		return QMSnapEvent.CLASSMAPPINGS.classMappings;
	}
	
	@Override
	public boolean parseVerification(String fileLocation)  throws IOException, FileNotFoundException{
		// Unlike the other methods it can throw the I/O exceptions declared by
		// QMSnapEvent.parseVerification.
		return QMSnapEvent.parseVerification(fileLocation);	
	}
	
	@Override
	public String getSingleEventAppId() {
		// Locale and container flags come from QMSnapApp, while most other values come from
		// QMSnapEvent.
		return QMSnapApp.getSingleEventAppId();
	}

	@Override
	public boolean isLocaleEnabled() {
		return QMSnapApp.isLocaleEnabled();
	}
	
	@Override
	public boolean isSnapAppContainerEnabled() {
		return QMSnapApp.isEnabled();
	}

	@Override
	public Map<String, String> getLocales() {
		return QMSnapApp.getLocales();
	}
	
	@Override
	public Map<String, String> getDefaultLocales() {
		// The default-locales contract is served by QMSnapApp.getDefaultLanguage.
		return QMSnapApp.getDefaultLanguage();
	}
	
	@Override
	public Drawable getDefaultBackground() {
		return QMSnapEvent.getDefaultBackground();
	}
	
	@Override
	public Drawable getSplash() {
		return QMSnapEvent.getSplash();
	}
	
	@Override
	public String getArtifactsFolder() {
		return QMSnapEvent.getArtifactsFolder();
	}

    @Override
    public String getRPCUrlBase(String rpcUrlKey) {
        return QMSnapEvent.getRpcUrlBase(rpcUrlKey);
    }

    @Override
    public String getRPCUrl(String rpcUrlKey) {
        return QMSnapEvent.getRpcUrl(rpcUrlKey);
    }

    @Override
    public String getQSAnalyticsUrlBase() {
        // getQSAnalyticsUrlBase and getAnalyticsUrlFull call two different QMSnapEvent methods,
        // unlike getAnalyticsUrl, which reads the ANALYTICS_URL constant.
        return QMSnapEvent.getQSAnalyticsUrlBase();
    }

    @Override
    public String getAnalyticsUrlFull() {
        return QMSnapEvent.getAnalyticsUrl();
    }

	@Override
	public String getEventPath() {
		return QMSnapEvent.getEventPath();
	}
	
	@Override
	public boolean delete() {
		// Builds a SnapEvent for the current event id, asks QMSnapEvent to delete it, invalidates
		// it and returns the delete result.
		SnapEvent snapEvent = new SnapEvent(MySnapEvent.getCurrentSnapEventId());
		boolean deleted = QMSnapEvent.delete(snapEvent);
		// Invalidation runs whether or not deletion succeeded; it is skipped only if delete
		// throws.
		snapEvent.invalidate();
		return deleted;
	}
	
	@Override
	public boolean isGlobalLogin() {
		return QMSnapEvent.isGlobalLogin();
	}

    @Override
    public boolean isSettingsEnabled() {
        return QMSnapEvent.isSettingsEnabled();
    }

    @Override
    public void reset() {
        QMSnapEvent.reset();
    }
	
	@Override
	public void clearParsedXML() {
		// Forwards to QMSnapEvent.clearPrasedXml, which is spelled that way.
		QMSnapEvent.clearPrasedXml();	
	}
	
	@Override
	public void setQPMultiEventManager(QPMultiEventManager qpMultiEventManager) {
		// not needed
	}

	@Override
	public boolean isMessagingAvailable() {
		return QMSnapEvent.isMessagingAvailable();
	}
	
	@Override
	public boolean isBannerAdEnabled() {
		return QMSnapEvent.shouldEnableBannerAd();
	}


	@Override
	public String getPreviouslySelectedLocale() {
		// The previously selected locale maps to MySnapEvent's current locale, which is stored
		// apart from the current selected locale that getCurrentSelectedLocale reads.
		return MySnapEvent.getCurrentLocale();
	}


	@Override
	public void setPreviouslySelectedLocale(String currentLocale) {
		MySnapEvent.setCurrentLocale(currentLocale);
	}


	@Override
	public String getCurrentSelectedLocale() {
		// Reads the value that the deprecated setCurrentSelectedLocale writes.
		return MySnapEvent.getCurrentSnapEventSelectedLocale();
	}


	@Override
	public void setCurrentSelectedLocale(String locale) {
		// The deprecated setter still writes through, so getCurrentSelectedLocale sees the new
		// value.
		MySnapEvent.setCurrentSelectedLocale(locale);
	}
}
