/*
 * Gives access to the container snap event, snap events by app id, the current event id and the
 * per-event locale manager.
 */
package com.dralatix.quickstart.configuration;

import java.util.Map;

public interface QPMultiEventManager {
	boolean isInSnapEvent();

	void resetCurrentSnapEvent();

	String getCurrentSnapEventId();

	@Deprecated
	String getAppId();

	@Deprecated
	String getRPCUrl(String optRpcUrl, int type_Conference);

	@Deprecated
	String getAnalyticsUrlFull();

	@Deprecated
	String getSelectedLocale();

	QPSnapEvent getSnapApp();

	void setSnapApp(QPSnapEvent snapApp);

    String getContainerAppId();

	Map<String, QPSnapEvent> getSnapEventsMapById();

	/**
	 * Returns null for an app id that has not been added to the map.
	 */
	QPSnapEvent getSnapEventByAppId(String snapEventAppId);

	String getEventPath();

	QPEventLocaleManager getQPEventLocaleManager();

	void setQPEventLocaleManager(QPEventLocaleManager eventLocaleManager);
}
