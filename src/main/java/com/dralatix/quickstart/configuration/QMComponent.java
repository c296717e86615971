package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.localization.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One menu component of the event, read from Components.xml (the asset copied to
 * QMSnapEvent.getEventPath() + "Components.xml"). The file's format:
 *
 * <pre>
 * &lt;components&gt;
 *   &lt;component id="1" name="Events" title="Schedule" titleStringKey="..." icon="icon_schedule"
 *       className="com.dralatix.conference.events.view.EventsViewPagerActivity"
 *       requireLogin="false" visible="true" searchable="true" analyticsName="..."&gt;
 *     &lt;argument name="FavouriteType" value="Document"/&gt;
 *     &lt;extra name="infoHtml" value="..."/&gt;
 *     &lt;header key="search" label="Search" icon="icon_search" visible="visible"/&gt;
 *   &lt;/component&gt;
 *   &lt;detail key="SpeakerDetails" className="com.dralatix.conference.speaker.details.SpeakerDetailsActivity"/&gt;
 * &lt;/components&gt;
 * </pre>
 *
 * Components keep their file order, which is their index (component_index). id, name and
 * className are required; title defaults to the name; requireLogin, visible and searchable are
 * true only for the text "true" (visible defaults to true). Arguments and extras are name/value
 * pairs handed to the component's screen in its bundle; each header is an action-bar item of the
 * screen (its key names an id resource). Each detail maps a key that launchDetailsActivity callers
 * name to the activity class that serves it.
 */
public class QMComponent {

	private static final String TAG = QMComponent.class.getName();

	public static final String COMPONENTS_XML = "Components.xml";

	private String id;
	private String name;
	private String title;
	private String titleStringKey;
	private String icon;
	private String className;
	private String analyticsName;
	private boolean requireLogin;
	private boolean visible;
	private boolean searchable;
	private int componentIndex;
	private Map<String, String> arguments = new LinkedHashMap<String, String>();
	private Map<String, String> extras = new LinkedHashMap<String, String>();
	private ArrayList<QMHeader> headers = new ArrayList<QMHeader>();

	/**
	 * Replaces the components and detail keys with those of Components.xml.
	 */
	public static void parse(Context context) throws IOException {
		Document doc = QMSnapBase.parseDocument(QMSnapEvent.getEventPath() + COMPONENTS_XML);
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		NodeList nodes = doc.getElementsByTagName("component");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			QMComponent comp = new QMComponent();
			comp.componentIndex = components.size();
			comp.id = ele.getAttribute("id");
			comp.name = ele.getAttribute("name");
			comp.title = ele.hasAttribute("title") ? ele.getAttribute("title") : comp.name;
			comp.titleStringKey = ele.getAttribute("titleStringKey");
			comp.icon = ele.getAttribute("icon");
			comp.className = ele.getAttribute("className");
			comp.analyticsName = ele.hasAttribute("analyticsName") ? ele.getAttribute("analyticsName") : comp.name;
			comp.requireLogin = "true".equals(ele.getAttribute("requireLogin"));
			comp.visible = !ele.hasAttribute("visible") || "true".equals(ele.getAttribute("visible"));
			comp.searchable = "true".equals(ele.getAttribute("searchable"));
			readPairs(ele.getElementsByTagName("argument"), comp.arguments);
			readPairs(ele.getElementsByTagName("extra"), comp.extras);
			NodeList headerNodes = ele.getElementsByTagName("header");
			for (int h = 0; h < headerNodes.getLength(); h++) {
				comp.headers.add(QMHeader.parse((Element) headerNodes.item(h)));
			}
			components.add(comp);
		}

		Hashtable<String, QMDetailComponent> details = new Hashtable<String, QMDetailComponent>();
		NodeList detailNodes = doc.getElementsByTagName("detail");
		for (int i = 0; i < detailNodes.getLength(); i++) {
			Element ele = (Element) detailNodes.item(i);
			details.put(ele.getAttribute("key"), new QMDetailComponent(ele.getAttribute("key"), ele.getAttribute("className")));
		}
		QMSnapEvent.COMPONENTS.components = components;
		QMSnapEvent.COMPONENTS.componentDetails = details;
		QL.tag(TAG).key(QL.LOG_KEY.XML).i(components.size() + " components, " + details.size() + " detail keys");
	}

	private static void readPairs(NodeList nodes, Map<String, String> into) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			into.put(ele.getAttribute("name"), ele.getAttribute("value"));
		}
	}

	public static QMDetailComponent getDetailComponent(String key) {
		return key == null ? null : QMSnapEvent.COMPONENTS.componentDetails.get(key);
	}

	public static QMComponent getComponentByName(String name) {
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (comp.name.equals(name)) {
				return comp;
			}
		}
		return null;
	}

	public static QMComponent getComponentById(String id) {
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (comp.id.equals(id)) {
				return comp;
			}
		}
		return null;
	}

	public static QMComponent getComponentWithIndex(int index) {
		if (index < 0 || index >= getComponentSize()) {
			return null;
		}
		return QMSnapEvent.COMPONENTS.components.get(index);
	}

	public static int getComponentSize() {
		return QMSnapEvent.COMPONENTS.components.size();
	}

	public static QMComponent getComponentFirstVisible() {
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (!isComponentInvisible(comp)) {
				return comp;
			}
		}
		return null;
	}

	public static boolean isComponentInvisible(QMComponent comp) {
		return !comp.visible;
	}

	public static ArrayList<QMComponent> getComponentsWithClass(Class<?> cls) {
		ArrayList<QMComponent> found = new ArrayList<QMComponent>();
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (comp.className.equals(cls.getName())) {
				found.add(comp);
			}
		}
		return found;
	}

	public static QMComponent getComponentWithClass(Class<?> cls) {
		ArrayList<QMComponent> found = getComponentsWithClass(cls);
		return found.isEmpty() ? null : found.get(0);
	}

	public static boolean componentsContain(String name) {
		return getComponentByName(name) != null;
	}

	public static boolean componentsContain(Class<?> cls) {
		return getComponentWithClass(cls) != null;
	}

	public static boolean isLoginRequired(String name) {
		QMComponent comp = getComponentByName(name);
		return comp != null && comp.requireLogin;
	}

	public static boolean isLoginRequiredById(String id) {
		QMComponent comp = getComponentById(id);
		return comp != null && comp.requireLogin;
	}

	public static boolean isSearchable(String name) {
		QMComponent comp = getComponentByName(name);
		return comp != null && comp.searchable;
	}

	public static QMComponent getMyScheduleComponent() {
		return getComponentByName("My Schedule");
	}

	public static QMComponent getEventsComponent() {
		return getComponentByName("Events");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The localized title when titleStringKey names one, else the title attribute.
	 */
	public String getTitle() {
		return TextUtils.isEmpty(titleStringKey) ? title : L.getString(titleStringKey, title);
	}

	/**
	 * The drawable name of the icon, without ".png".
	 */
	public String getIcon() {
		return icon.replace(".png", "");
	}

	public String getClassName() {
		return className;
	}

	public String getAnalyticsName() {
		return analyticsName;
	}

	public int getComponentIndex() {
		return componentIndex;
	}

	public boolean isRequireLogin() {
		return requireLogin;
	}

	public boolean isVisible() {
		return visible;
	}

	public ArrayList<QMHeader> getHeaders() {
		return headers;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	public String getArgument(String key) {
		return arguments.get(key);
	}

	public boolean getArgumentBoolean(String key, boolean defaultValue) {
		String value = arguments.get(key);
		return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public String getExtraWithKey(String key) {
		return extras.get(key);
	}

	/**
	 * The arguments and extras as strings under their names, as the component's screen reads them.
	 */
	public Bundle getComponentArgumentAndExtrasBundle() {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : arguments.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}
}
