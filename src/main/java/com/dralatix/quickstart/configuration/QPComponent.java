package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.LocalizationHelper;
import com.dralatix.utility.DrawableUtility;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief Base class for the features (components) of an event, as declared in
 *        application.xml.
 */
public abstract class QPComponent implements QPComponentInterface {

	/**
	 * The component's sort order/priority.
	 */
	private int position = -1;

	/**
	 * If the component requires authentication; defaults to false.
	 */
	private boolean requireLogin = false;
	/**
	 * This does not apply to native code api's. This is solely reserved for
	 * generic html pages, etc
	 */
	private boolean hasLayout = true;

	/**
	 * Components unique identifier in application.xml
	 */
	private String componentId;

	/**
	 * The name of the image without the file type extension.
	 * <p/>
	 * E.g. icon-schedule
	 */
	private String icon;

	/**
	 * This hold the title as displayed in application.xml
	 */
	private String title;

	/**
	 * The reference key for string localization, when available.
	 */
	private String stringKey;

	/**
	 * When applicable, this will be the url displayed in the web view
	 * component.
	 */
	private String url;

	/**
	 * The component name, denotes the context of the content for this view.
	 */
	private String name;

	/**
	 * The class path represents the various classes that need to be loaded when
	 * this feature is needed.
	 */
	private String className;

	/**
	 * The platform type represents the folder names with in javascript and css
	 * to be loaded for the context of the web view.
	 */
	private String platformType;

	/**
	 * Represents the visibility on the left hand side menu, this is used to
	 * allow hidden features/components.
	 */
	private boolean isVisible = true;

	/**
	 * Represents the additional arguments to be passed in the WebView.
	 */
	private Map<String, String> arguments = new HashMap<String, String>();

	/**
	 * Holds attributes from application.xml that the parser does not map to a dedicated property.
	 */
	private Map<String,String> fields = new HashMap<String, String>();
	
	private ArrayList<QPComponent> listItems = new ArrayList<QPComponent>();

	protected Localer localer = LocalizationHelper.getInstance();

	private QPSnapEvent qpSnapEvent;

	/**
	 * Used when this component is a list item of another component; the index
	 * is its position among those list items.
	 */
	private int listItemIndex = -1;

    private ObjectGraph appObjectGraph;
    protected ObjectGraph getAppObjectGraph() {
        return appObjectGraph;
    }
	
	/**
	 * setup() is abstract and runs inside this constructor, before any subclass field initializers
	 * and before the parser sets componentId, name, title or fields, so setup() cannot rely on any
	 * of them.
	 */
	public QPComponent(Context context, QPSnapEvent qpSnapEvent, ObjectGraph appObjectGraph) {
		this.qpSnapEvent = qpSnapEvent;
		this.appObjectGraph = appObjectGraph;
		setup(context);
	}

	public boolean hasDetailsView() {
		return true;
	}

	/**
	 * Sets icon and position directly, so getIcon() and getPosition() skip their lazy layout
	 * lookup afterwards.
	 */
	public void setLayout(QMLayout layout) {
		icon = layout.getIcon();
		position = layout.getOrder();
	}

	/**
	 * Copies only className and platformType; everything else on this component is left as it is.
	 */
	public void setClassMappings(QPComponent comp) {
		className = comp.className;
		platformType = comp.platformType;
	}

	public boolean isLoginRequired() {
		return requireLogin;
	}

	/**
	 * Returns the stored list itself, so changes by the caller change this component's list items.
	 */
	public ArrayList<QPComponent> getListItems() {
		return listItems;
	}

	public void setListItems(ArrayList<QPComponent> listItems) {
		this.listItems = listItems;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	/**
	 * -1 means "not resolved yet". The order is read once from the small layout for componentId
	 * and cached. A missing layout or any failure caches 0, so later calls never retry.
	 */
	public int getPosition() {
		if (position == -1) {
			try {
				QMLayout layout = (QMLayout) qpSnapEvent.getLayoutSmall().get(componentId);
				if (layout != null) {
					position = layout.getOrder();
				} else {
					position = 0;
				}
			} catch (Exception e) {
				QL.with(this).e("Failed to get order with id = " + componentId, e);
				position = 0;
			}

		}

		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRequireLogin(boolean requireLogin) {
		this.requireLogin = requireLogin;
	}

	public boolean isHasLayout() {
		return hasLayout;
	}

	public void setHasLayout(boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	/**
	 * An empty icon is looked up in the small layout by componentId. When no layout is found it
	 * stays "", so every call repeats the lookup. A set icon has every ".png" removed, e.g.
	 * "icon-schedule.png" becomes "icon-schedule".
	 */
	public String getIcon() {
		if (TextUtils.isEmpty(icon)) {
			try {
				QMLayout layout = (QMLayout) qpSnapEvent.getLayoutSmall().get(componentId);
				if (layout != null) {
					icon = layout.getIcon();
				} else {
					icon = "";
				}
			} catch (Exception e) {
				QL.with(this).e("Failed to get icon with id = " + componentId, e);
				icon = "";
			}
		} else {
			if (icon.contains(".png")) {
				icon = icon.replace(".png", "");
			}
		}
		return icon;
	}

	@Override
	public Drawable getIcon(Context context) {
		// Passes R.drawable.icon as the default drawable for this lookup.
		return DrawableUtility.getDrawable(context, getIcon(), R.drawable.icon);
	}

	/**
	 * Check to see if a feature is enabled in the given event.
	 * 
	 * @param componentName
	 *            The name of component type. <br>
	 *            Case Sensitive<br>
	 *            Examples (header required for casing):
	 *            Map,Session,Attendees,Exhibitor etc...
	 */
	public static final boolean isComponentEnabled(String appId, String componentName) {
		// getSnapEventByAppId returns null for an appId that is not in the map, and such an appId
		// is reported as not enabled. Names are matched case-sensitively as map keys.
		QPSnapEvent snapEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(appId);
		return snapEvent != null && snapEvent.getQPComponentsByName().containsKey(componentName);
	}

	/**
	 * @return The code name for this feature.
	 */
	public String getAnalyticsName() {
		return name;
	}

	/**
	 * @param icon
	 *            sets the icon's file name to be located in a resource folder.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Take note: This does not apply to native code components. The title is
	 * the preset to be used when navigating to a web page from the menu list.
	 * 
	 * @return The localized title, or the plain title when no localization
	 *         is found.
	 */

	public String getTitle() {
		// The key may be null; title is passed as the fallback value.
		String localizedTitle = L.getString(getStringKey(), title);
		return localizedTitle;
	}

	/**
	 * Take note: This does not apply to native code components. The title is
	 * the preset to be used when navigating to a web page from the menu list.
	 * 
	 * @param title
	 *            This should accept a case sensitive string value.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getStringKey() {
		return stringKey;
	}

	public void setStringKey(String stringKey) {
		this.stringKey = stringKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, String> arguments) {
		this.arguments = arguments;
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
	
	public void setLocaler(Localer localer) {
		this.localer = localer;
	}

	public QPSnapEvent getQPSnapEvent() {
		return qpSnapEvent;
	}

	public void setQPSnapEvent(QPSnapEvent qpSnapEvent) {
		this.qpSnapEvent = qpSnapEvent;
	}

	public int getListItemIndex() {
		return listItemIndex;
	}

	public void setListItemIndex(int listItemIndex) {
		this.listItemIndex = listItemIndex;
	}

	/**
	 * The parser assigns indexes from 0 to list items only, so the default -1 marks a top-level
	 * component.
	 */
	public boolean isListItem() {
		return listItemIndex>-1;
	}
	
}
