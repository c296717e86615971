/*
 * A lazily created singleton that holds the container snap event and a map of snap events by app
 * id. Several methods only forward to static methods of QMSnapBase and QMSnapEvent. The current
 * event id is kept in shared preferences under "snapEventAppId".
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.HashMap;
import java.util.Map;

public class QPMultiEventManagerImpl implements QPMultiEventManager {

	private static QPMultiEventManager singleton;

	protected QPSnapEvent snapApp;

	/**
	 * The map is returned directly by getSnapEventsMapById, so callers fill it, and
	 * getSnapEventByAppId reads from that same map.
	 */
	protected Map<String, QPSnapEvent> snapEventsMapById = new HashMap<String, QPSnapEvent>();

	protected QPEventLocaleManager eventLocalManager = QPEventLocaleManagerImpl.getInstance();

	private QPMultiEventManagerImpl() {

	}

	public static QPMultiEventManager getInstance() {
		if (singleton == null) {
			singleton = new QPMultiEventManagerImpl();
		}
		return singleton;
	}

	@Override
	public boolean isInSnapEvent() {
		return QMSnapBase.isInSnapEvent();
	}

	@Override
	public void resetCurrentSnapEvent() {
		QMSharedPreferenceUtility.removeKey(Globals.context, "snapEventAppId");

	}

	@Override
	public String getCurrentSnapEventId() {
		// Passes "" as the default value; resetCurrentSnapEvent removes this same key.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "snapEventAppId", "");
	}

	@Override
	public String getAppId() {
		return QMSnapBase.getAppId();
	}

	@Override
	public String getRPCUrl(String optRpcUrl, int type_Conference) {
		return QMSnapBase.getOptRpcUrl(optRpcUrl, type_Conference);
	}

	@Override
	public String getAnalyticsUrlFull() {
		return QMSnapBase.getQSAnalyticsUrl();
	}

	@Override
	public String getSelectedLocale() {
		return QMSnapBase.getSelectedLocale();
	}

	@Override
	public QPSnapEvent getSnapApp() {
		return snapApp;
	}

	@Override
    public void setSnapApp(QPSnapEvent snapApp) {
        this.snapApp = snapApp;
    }

    @Override
    public String getContainerAppId() {
        // snapApp starts out null, so setSnapApp must be called before this, or a
        // NullPointerException follows.
        return snapApp.getAppKey();
    }

    @Override
	public Map<String, QPSnapEvent> getSnapEventsMapById() {
		return snapEventsMapById;
	}

	@Override
	public QPSnapEvent getSnapEventByAppId(String appId) {
		return snapEventsMapById.get(appId);
	}

	@Override
	public String getEventPath() {
		return QMSnapEvent.getEventPath();
	}

	@Override
	public QPEventLocaleManager getQPEventLocaleManager() {
		return eventLocalManager;
	}

	@Override
	public void setQPEventLocaleManager(QPEventLocaleManager eventLocaleManager) {
		this.eventLocalManager = eventLocaleManager;
	}

}
