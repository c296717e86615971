/*
 * Holds the current event's configuration in nested static holders, which the static initializer
 * sets to defaults through clearPrasedXml so every field has a value before the first parse. parse
 * fills them from one application.xml, starting with the application element and stopping with
 * false without it; style, database, layout, classMappings and homeScreen values change only where
 * the file supplies them, so values of an earlier parse stay unless clearPrasedXml runs between.
 * Service and analytics URLs are built from RPC_URLS with the event's app key and RPC version, and
 * the feature flags ask QMComponent about the COMPONENTS lists.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.NotificationUtility;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The current event's configuration as statics, read from its application.xml by parse (the same
 * file QPSnapEventCoreXMLParser reads): application, rpcurls, style, database, layouts,
 * classMappings, homeScreen, analytics and languages. The components and detail keys come from
 * Components.xml (QMComponent.parse).
 */
public class QMSnapEvent extends QMSnapBase {

	private static final String TAG = QMSnapEvent.class.getName();

	public static class APPLICATION {
		public static String APP_SHORT_NAME;
		public static String APP_KEY;
		public static String BASE_URL;
		public static String ANALYTICS_URL;
		public static String RPC_VERSION;
		public static String TIMEZONE;
		public static String EVENT_LOCATION;
		public static String EVENT_DATE;
		public static float VERSION;
	}

	public static class STYLE {
		public static String BACKGROUND_DEFAULT_COLOR;
		public static String BAR_TINT_RGB_COLOR;
		public static String PRIMARY_RGB_COLOR;
		public static String SECONDARY_RGB_COLOR;
		public static String TERTIARY_RGB_COLOR;
		public static String QUATERNARY_RGB_COLOR;
		public static String QUINARY_RGB_COLOR;
		public static String NAVIGATION_BACKGROUND_RGB_COLOR;
		public static String NAVIGATION_TEXT_RGB_COLOR;
	}

	public static class DATABASE {
		/**
		 * 1800 and 50000 until a database element supplies pollInterval or updateThreshold.
		 */
		public static long POLL_INTERVAL;
		public static long UPDATE_THRESHOLD;
	}

	/**
	 * Replaced as a whole by QMComponent.parse; neither parse nor clearPrasedXml touches them, and
	 * both start empty.
	 */
	public static class COMPONENTS {
		public static ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		public static Hashtable<String, QMDetailComponent> componentDetails = new Hashtable<String, QMDetailComponent>();
	}

	public static class HOMESCREEN {
		/**
		 * Null until a file with a homeScreen element is parsed, and again after clearPrasedXml.
		 */
		public static Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> homeScreenContainers;
	}

	public static class LAYOUTS {
		/**
		 * Each stays null until a layout element of that size is read; a second layout of the same
		 * size replaces the first.
		 */
		public static Map<String, QMLayout> small;
		public static Map<String, QMLayout> large;
	}

	public static class CLASSMAPPINGS {
		public static Hashtable<String, QMClassMapping> classMappings;
	}

	public static class LOCALE {
		/**
		 * The reverse of QMSnapApp's language map: locale as key, language name as value.
		 */
		private static final Map<String, String> localeLanguages = new LinkedHashMap<String, String>();

		/**
		 * Locale (e.g. "en") to language name, from the languages element.
		 */
		public static Map<String, String> getLocaleLanguageMap() {
			return localeLanguages;
		}
	}

	/**
	 * Method name to base url from rpcurl elements, emptied by readRpcUrls at each parse and by
	 * clearPrasedXml.
	 */
	private static final Map<String, String> RPC_URLS = new HashMap<String, String>();

	static {
		// Runs once on first use of the class, so getters and URL builders see defaults instead of
		// null before any parse.
		clearPrasedXml();
	}

	/**
	 * Reads the event's application.xml into the statics above. Returns false when the file is
	 * missing or is not a valid event configuration (no application element, a non-numeric
	 * database setting).
	 */
	public static boolean parse(Context context, String xmlPath) {
		try {
			// A missing file throws FileNotFoundException and a malformed one an IOException from
			// parseDocument; both end in the catch below and give false.
			Document doc = parseDocument(xmlPath);
			// Nothing is assigned when the application element is absent, so a false return here
			// leaves the previous configuration whole.
			if (!parseApplication(doc)) {
				return false;
			}
			// Must precede getRpcUrl below so DB_DOWNLOAD_URL uses this file's URLs; the key and
			// version it appends are already set by parseApplication.
			readRpcUrls(doc, RPC_URLS);
			// With an rpcurl method="downloadDB" url="U", key K and version V this becomes
			// "U/K/V"; without it the "default" url or baseURL takes the place of U.
			Globals.CUSTOM.DB_DOWNLOAD_URL = getRpcUrl("downloadDB");

			Element style = first(doc, "style");
			if (style != null) {
				// Passing the current colour keeps it when the attribute is absent; a missing
				// style element keeps all of them.
				STYLE.PRIMARY_RGB_COLOR = color(style, "primaryRGBColor", STYLE.PRIMARY_RGB_COLOR);
				STYLE.SECONDARY_RGB_COLOR = color(style, "secondaryRGBColor", STYLE.SECONDARY_RGB_COLOR);
				STYLE.TERTIARY_RGB_COLOR = color(style, "tertiaryRGBColor", STYLE.TERTIARY_RGB_COLOR);
				STYLE.QUATERNARY_RGB_COLOR = color(style, "quaternaryRGBColor", STYLE.QUATERNARY_RGB_COLOR);
				STYLE.QUINARY_RGB_COLOR = color(style, "quinaryRGBColor", STYLE.QUINARY_RGB_COLOR);
				STYLE.BAR_TINT_RGB_COLOR = color(style, "barTintColor", STYLE.BAR_TINT_RGB_COLOR);
				STYLE.BACKGROUND_DEFAULT_COLOR = color(style, "backgroundColor", STYLE.BACKGROUND_DEFAULT_COLOR);
				STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = color(style, "navigationBackgroundColor", STYLE.NAVIGATION_BACKGROUND_RGB_COLOR);
				STYLE.NAVIGATION_TEXT_RGB_COLOR = color(style, "navigationTextColor", STYLE.NAVIGATION_TEXT_RGB_COLOR);
			}

			Element database = first(doc, "database");
			if (database != null) {
				// A non-numeric value throws NumberFormatException, caught below as false, yet the
				// application, URL and style values of this file are already in place by then.
				if (database.hasAttribute("pollInterval")) {
					DATABASE.POLL_INTERVAL = Long.parseLong(database.getAttribute("pollInterval"));
				}
				if (database.hasAttribute("updateThreshold")) {
					DATABASE.UPDATE_THRESHOLD = Long.parseLong(database.getAttribute("updateThreshold"));
				}
			}

			// Each layout's component elements are taken only from inside it, which keeps them
			// apart from the component elements under classMappings.
			NodeList layouts = doc.getElementsByTagName("layout");
			for (int i = 0; i < layouts.getLength(); i++) {
				Element layout = (Element) layouts.item(i);
				// QMLayout.parse uses Integer.parseInt on order, so a non-numeric order also ends
				// in the NumberFormatException catch.
				Hashtable<String, QMLayout> parsed = QMLayout.parse(layout.getElementsByTagName("component"),
						layout.getElementsByTagName("splash"), layout.getElementsByTagName("background"));
				// Only the exact sizes "small" and "large" are stored; a layout of any other size
				// is parsed and dropped.
				if ("small".equals(layout.getAttribute("size"))) {
					LAYOUTS.small = parsed;
				} else if ("large".equals(layout.getAttribute("size"))) {
					LAYOUTS.large = parsed;
				}
			}

			Element classMappings = first(doc, "classMappings");
			if (classMappings != null) {
				// Only the first classMappings element is read; its table replaces the previous
				// one whole.
				CLASSMAPPINGS.classMappings = QMClassMapping.parse(classMappings.getElementsByTagName("component"));
			}

			Element homeScreen = first(doc, "homeScreen");
			if (homeScreen != null) {
				HOMESCREEN.homeScreenContainers = QMHomeScreenContainer.parse(homeScreen.getElementsByTagName("containers"));
			}

			// QMAnalytics.parse adds to its event table without clearing it, so names from an
			// earlier file stay unless this file sets the same component and key.
			QMAnalytics.parse(context, doc.getElementsByTagName("analytic"));

			// Cleared on every run that gets this far, so a file without language elements leaves
			// the map empty.
			LOCALE.localeLanguages.clear();
			NodeList languages = doc.getElementsByTagName("language");
			for (int i = 0; i < languages.getLength(); i++) {
				Element ele = (Element) languages.item(i);
				// A repeated locale keeps its first position and takes the later language name.
				LOCALE.localeLanguages.put(ele.getAttribute("locale"), ele.getAttribute("language"));
			}
			return true;
		} catch (IOException e) {
			QL.tag(TAG).key(QL.LOG_KEY.XML).e("Cannot read " + xmlPath, e);
		} catch (NumberFormatException e) {
			QL.tag(TAG).key(QL.LOG_KEY.XML).e("Invalid database setting in " + xmlPath, e);
		}
		return false;
	}

	private static boolean parseApplication(Document doc) {
		Element app = first(doc, "application");
		if (app == null) {
			return false;
		}
		APPLICATION.APP_SHORT_NAME = app.getAttribute("shortname");
		APPLICATION.APP_KEY = app.getAttribute("appKey");
		APPLICATION.BASE_URL = app.getAttribute("baseURL");
		APPLICATION.ANALYTICS_URL = app.getAttribute("analyticsURL");
		APPLICATION.RPC_VERSION = app.getAttribute("rpcVersion");
		APPLICATION.TIMEZONE = app.getAttribute("timezone");
		APPLICATION.EVENT_LOCATION = app.getAttribute("location");
		APPLICATION.EVENT_DATE = app.getAttribute("eventDate");
		APPLICATION.VERSION = parseVersion(app.getAttribute("version"));
		return true;
	}

	private static float parseVersion(String version) {
		try {
			// For example "2.5" gives 2.5f, while "" or "v2" throw and give 0f.
			return Float.parseFloat(version);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * As QPSnapEventXMLParser.normalizeColorString: an empty value or "#" becomes #FF0000, a
	 * value without "#" gets one. An absent attribute keeps the current colour.
	 */
	private static String color(Element style, String attribute, String current) {
		if (!style.hasAttribute(attribute)) {
			return current;
		}
		String value = style.getAttribute(attribute);
		// For example "" or "#" give DEFAULT_COLOR_MISSING, "FFAA00" becomes "#FFAA00", and
		// "#FFAA00" is returned unchanged.
		if (TextUtils.isEmpty(value) || "#".equals(value)) {
			return QPSnapEventXMLParser.DEFAULT_COLOR_MISSING;
		}
		return value.contains("#") ? value : "#" + value;
	}

	/**
	 * Checks a downloaded application.xml: true when it has an application element, whose appKey
	 * it then holds in APPLICATION.APP_KEY for the caller to compare.
	 */
	public static boolean parseVerification(String xmlPath) throws IOException, FileNotFoundException {
		Document doc = parseDocument(xmlPath);
		Element app = first(doc, "application");
		if (app == null) {
			return false;
		}
		// Only APP_KEY changes, and it changes in the current event's statics, so getRpcUrl and
		// getAnalyticsUrl use this key until the next parse or clearPrasedXml.
		APPLICATION.APP_KEY = app.getAttribute("appKey");
		return true;
	}

	/**
	 * The version attribute of the application element of this XML text; 0 when it has none.
	 */
	public static float getVersion(String xmlText) {
		try {
			// Parses the text itself, encoded as UTF-8, and leaves every static untouched; any
			// failure is logged and gives 0f like a missing version.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xmlText.getBytes("UTF-8")));
			Element app = first(doc, "application");
			return app == null ? 0f : parseVersion(app.getAttribute("version"));
		} catch (Exception e) {
			QL.tag(TAG).key(QL.LOG_KEY.XML).e("Cannot read the application.xml version", e);
			return 0f;
		}
	}

	/**
	 * The app's folder of events (with the Default folder, Components.xml and each event's
	 * folder), in the app's data directory, ending in "/".
	 */
	public static String getEventPath() {
		// Dereferences Globals.context, so it must be set before the first call.
		return Globals.context.getApplicationInfo().dataDir + "/events/";
	}

	public static String getRpcUrlBase(String method) {
		// The same fallback as buildRpcUrl without the "/key/version" suffix: the method's url,
		// else "default", else BASE_URL.
		String url = RPC_URLS.get(method);
		if (url == null) {
			url = RPC_URLS.containsKey("default") ? RPC_URLS.get("default") : APPLICATION.BASE_URL;
		}
		return url;
	}

	public static String getRpcUrl(String method) {
		// With no rpcurl for the method nor "default", base B, key K and version V give "B/K/V".
		return buildRpcUrl(RPC_URLS, APPLICATION.BASE_URL, method, APPLICATION.APP_KEY, APPLICATION.RPC_VERSION);
	}

	public static String getQSAnalyticsUrlBase() {
		String url = RPC_URLS.get("analyticsURL");
		// An rpcurl with method "analyticsURL" overrides the analyticsURL attribute of the
		// application element.
		return TextUtils.isEmpty(url) ? APPLICATION.ANALYTICS_URL : url;
	}

	public static String getAnalyticsUrl() {
		return getQSAnalyticsUrlBase() + "/" + APPLICATION.APP_KEY + "/" + APPLICATION.RPC_VERSION;
	}

	/**
	 * As QPSnapEventCoreImpl, the configuration supplies no drawables or artifacts folder.
	 */
	public static Drawable getDefaultBackground() {
		return null;
	}

	public static Drawable getSplash() {
		return null;
	}

	public static String getArtifactsFolder() {
		return null;
	}

	/**
	 * Removes the event's folder (its configuration and databases).
	 */
	public static boolean delete(SnapEvent snapEvent) {
		// The folder comes from the event's appID value through SnapEvent.getSnapPath, and the
		// deletion's result is returned as it is.
		return IOUtility.deleteFileRecursively(SnapEvent.getSnapPath(snapEvent.getString("appID")));
	}

	/**
	 * These flags are true only when Components.xml listed a component with exactly that name, so
	 * they read false before QMComponent.parse has run.
	 */
	public static boolean isGlobalLogin() {
		return QMComponent.componentsContain("Logon");
	}

	public static boolean isSettingsEnabled() {
		return QMComponent.componentsContain("Settings");
	}

	public static boolean isMessagingAvailable() {
		return QMComponent.componentsContain("Messaging");
	}

	public static boolean shouldEnableBannerAd() {
		return QMComponent.componentsContain("Banner Ads");
	}

	/**
	 * Before another event becomes current: dismisses this event's notifications.
	 */
	public static void reset() {
		// Touches only notifications; the configuration statics stay until the next parse or
		// clearPrasedXml.
		NotificationUtility.reset(Globals.context);
	}

	/**
	 * Forgets what parse read (the components of Components.xml stay).
	 */
	public static void clearPrasedXml() {
		APPLICATION.APP_SHORT_NAME = APPLICATION.APP_KEY = APPLICATION.BASE_URL = APPLICATION.ANALYTICS_URL = "";
		APPLICATION.RPC_VERSION = APPLICATION.TIMEZONE = APPLICATION.EVENT_LOCATION = APPLICATION.EVENT_DATE = "";
		APPLICATION.VERSION = 0f;
		STYLE.BACKGROUND_DEFAULT_COLOR = STYLE.BAR_TINT_RGB_COLOR = STYLE.PRIMARY_RGB_COLOR = "#000000";
		STYLE.SECONDARY_RGB_COLOR = STYLE.TERTIARY_RGB_COLOR = STYLE.QUATERNARY_RGB_COLOR = "#000000";
		STYLE.QUINARY_RGB_COLOR = STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = "#000000";
		STYLE.NAVIGATION_TEXT_RGB_COLOR = "#DFDFDF";
		DATABASE.POLL_INTERVAL = 1800L;
		DATABASE.UPDATE_THRESHOLD = 50000L;
		HOMESCREEN.homeScreenContainers = null;
		LAYOUTS.small = LAYOUTS.large = null;
		CLASSMAPPINGS.classMappings = null;
		LOCALE.localeLanguages.clear();
		// With every URL map and string emptied, getRpcUrl of any method returns "//" until the
		// next parse.
		RPC_URLS.clear();
	}
}
