/*
 * Keeps the container app's settings in statics that parse fills from the application, rpcurl and
 * language elements of one XML file and that the getters read back; before parse runs the strings
 * are null and the maps empty. Each parse replaces the URL and language maps rather than adding to
 * them. RPC URLs are assembled by QMSnapBase.buildRpcUrl from these statics, with the app key as
 * id unless the caller passes another.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.quickstart.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The container app, read from the application element of Default/application.xml: its type
 * (a container of snap events, or a single MobileEvent), key, single event, service URLs and
 * languages.
 */
public class QMSnapApp extends QMSnapBase {

	private static String APP_TYPE;
	private static String APP_KEY;
	private static String SINGLE_EVENT_APP_ID;
	private static String BASE_URL;
	private static String RPC_VERSION;
	private static boolean LOCALIZED;
	private static final Map<String, String> RPC_URLS = new HashMap<String, String>();
	private static final Map<String, String> LANGUAGES = new LinkedHashMap<String, String>();
	private static final Map<String, String> DEFAULT_LANGUAGES = new LinkedHashMap<String, String>();

	public static void parse(Context context) throws IOException {
		Document doc = parseDocument(QMGlobalsXMLParser.getSnapXmlPath() + QMGlobalsXMLParser.APPLICATION_XML);
		Element app = first(doc, "application");
		APP_TYPE = app.getAttribute("appType");
		APP_KEY = app.getAttribute("appKey");
		SINGLE_EVENT_APP_ID = app.getAttribute("singleEventAppId");
		BASE_URL = app.getAttribute("baseURL");
		RPC_VERSION = app.getAttribute("rpcVersion");
		// Only the exact text "true" turns localization on; "True" or an absent attribute leaves
		// it off.
		LOCALIZED = "true".equals(app.getAttribute("localized"));
		readRpcUrls(doc, RPC_URLS);
		LANGUAGES.clear();
		DEFAULT_LANGUAGES.clear();
		NodeList languages = doc.getElementsByTagName("language");
		for (int i = 0; i < languages.getLength(); i++) {
			Element ele = (Element) languages.item(i);
			// Keyed by language name in file order; a repeated name keeps its first position but
			// takes the later locale.
			LANGUAGES.put(ele.getAttribute("language"), ele.getAttribute("locale"));
			// Several languages may carry isDefault="true", so this map can hold more than one
			// entry.
			if ("true".equals(ele.getAttribute("isDefault"))) {
				DEFAULT_LANGUAGES.put(ele.getAttribute("language"), ele.getAttribute("locale"));
			}
		}
	}

	/**
	 * True for a container of snap events, false for a single MobileEvent app.
	 */
	public static boolean isEnabled() {
		// A null or empty appType counts as no container, and so does the MobileEvent type's name;
		// any other text enables it.
		return APP_TYPE != null && APP_TYPE.length() > 0
				&& !APP_TYPE.equals(QPSnapEventCoreImpl.SNAPAPP_TYPE.MobileEvent.toString());
	}

	/**
	 * Leaves the current event: the next start asks for an event again.
	 */
	public static void reset() {
		User.setUserHasChosenEvent(false);
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getSingleEventAppId() {
		return SINGLE_EVENT_APP_ID;
	}

	public static String getBaseUrl() {
		return BASE_URL;
	}

	public static String getRpcVersion() {
		return RPC_VERSION;
	}

	public static boolean isLocaleEnabled() {
		return LOCALIZED;
	}

	/**
	 * Language name to locale.
	 */
	public static Map<String, String> getLocales() {
		return LANGUAGES;
	}

	public static Map<String, String> getDefaultLanguage() {
		return DEFAULT_LANGUAGES;
	}

	public static String getRpcUrl(String method) {
		// With no rpcurl for the method or "default", base url B, key K and version 2 give
		// "B/K/2".
		return getRpcUrlWithAppId(method, APP_KEY);
	}

	public static String getRpcUrlWithAppId(String method, String appId) {
		return buildRpcUrl(RPC_URLS, BASE_URL, method, appId, RPC_VERSION);
	}
}
