package com.dralatix.quickstart.configuration;

import android.content.Context;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The analytics event names of application.xml:
 * &lt;analytics&gt;&lt;analytic component="Events" key="listing:primary" event="..."/&gt;.
 */
public class QMAnalytics {

	private static final Hashtable<String, String> EVENT_NAMES = new Hashtable<String, String>();

	/**
	 * Returns the entries of these elements, keyed "component:key", and keeps them for
	 * getAnalyticsEventName.
	 */
	public static Hashtable<String, String> parse(Context context, NodeList analytics) {
		Hashtable<String, String> events = new Hashtable<String, String>();
		for (int i = 0; i < analytics.getLength(); i++) {
			Element ele = (Element) analytics.item(i);
			events.put(ele.getAttribute("component") + ":" + ele.getAttribute("key"), ele.getAttribute("event"));
		}
		EVENT_NAMES.putAll(events);
		return events;
	}

	/**
	 * The event reported for this component and key; "" when none is configured.
	 */
	public static String getAnalyticsEventName(String componentName, String eventKey) {
		String event = EVENT_NAMES.get(componentName + ":" + eventKey);
		return event == null ? "" : event;
	}
}
