/*
 * Models one home-screen container read from the event XML: its position (main, left, right and so
 * on), its kind, the component it references and a list of config attribute maps. parse scans
 * parent elements, uses the first one with a platform attribute, and builds one container per
 * "container" descendant, keyed by position. The resulting map lives in QMSnapEvent.HOMESCREEN and
 * is read back through getHomeScreenContainersByPositionType. The validation methods set which
 * container kinds each position accepts; a drawer position showing a single component requires a
 * fragment mapping without tabs. Parse errors are logged, call Globals.killAppInDebug, and then
 * return whatever was built.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.core.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMHomeScreenContainer {
	
	private static final String TAG = QMHomeScreenContainer.class.getName();
	
	/**
	 * Constants must match the XML "key" values exactly, since valueOf is used; an unknown value
	 * maps to invalid.
	 */
	public enum HOME_SCREEN_CONTAINER_POSITION_TYPE{
		main,
		left,
		right,
		social,
		media,
		invalid
	}
	public enum HOME_SCREEN_TYPE{
		mobile,
		tablet
	}
	/**
	 * Matched against the container "type" attribute via valueOf; an unknown or missing value
	 * leaves none.
	 */
	public enum HOME_SCREEN_CONTAINER_TYPE{
		nineIcon,
		component,
		componentsListing,
		none
	}
	/**
	 * Compared by name() with a config's "position" attribute in getTopConfig and getBottomConfig.
	 */
	public enum HOME_SCREEN_CONTAINER_CONFIG_POSITION{
		top,
		bottom
	}
	public enum HOME_SCREEN_CONTAINER_CONFIG_TYPE{
		image,
		component
	}
	
	/**
	 * These defaults remain when the XML omits the attribute or gives a value valueOf rejects.
	 */
	private HOME_SCREEN_CONTAINER_POSITION_TYPE containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
	private HOME_SCREEN_CONTAINER_TYPE containerType = HOME_SCREEN_CONTAINER_TYPE.none;
	/**
	 * One map per config element, from attribute name to value; parseForPhone always stores a list
	 * here, possibly empty.
	 */
	private ArrayList<Map<String, String>> configs;
	private String qmComponentId;
	private String qmComponentName;
	private QMComponent qmComponent;
	
	private static final String ELEMENT_CONFIGS = "configs";
	private static final String ELEMENT_CONFIG = "config";
	
	public static final String ATTR_CONFIG_NAME = "name";
	public static final String ATTR_CONFIG_POSITION = "position";
	public static final String ATTR_CONFIG_TYPE = "type";
	public static final String ATTR_CONFIG_REF = "ref";
	
	/**
	 * Same attribute names as the config constants, but read from the container element itself.
	 */
	private static final String ATTR_CONTAINER_COMPONENT_REF = "ref";
	private static final String ATTR_CONTAINER_COMPONENT_NAME = "name";
	private static final String ATTR_PLATFORM = "platform";
	private static final String ATTR_CONTAINER_KEY = "key";
	private static final String ATTR_CONTAINER_TYPE = "type";
	
	public HOME_SCREEN_CONTAINER_POSITION_TYPE getContainerPosition(){
		return containerPosition;
	}

    public HOME_SCREEN_CONTAINER_TYPE getContainerType(){
		return containerType;
	}

    public ArrayList<Map<String, String>> getConfigs(){
		return configs;
	}

    public String getQMComponentId(){
		return qmComponentId;
	}
	
	public String getQMComponentName(){
		return qmComponentName;
	}
	
	public QMComponent getQMComponent(){
		// The lookup is cached once it finds a component; a null result is retried on the next
		// call.
		if(qmComponent == null){
			qmComponent = QMComponent.getComponentById(getQMComponentId());
		}
		return qmComponent;
	}

    public Map<String, String> getTopConfig(){
		ArrayList<Map<String, String>> configs = getConfigs();
		// Returns the first config whose position is "top"; a config without a position attribute
		// makes get return null, and equals then throws a NullPointerException.
		for(Map<String, String> config : configs){
			if(config.get(ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top.name())){
				return config;
			}
		}
		return null;
	}

    public Map<String, String> getBottomConfig(){
		ArrayList<Map<String, String>> configs = getConfigs();
		for(Map<String, String> config : configs){
			if(config.get(ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom.name())){
				return config;
			}
		}
		return null;
	}

    public static boolean isConfigForImage(Map<String, String> configValues){
		// A map without a "type" entry throws a NullPointerException here, as it does in
		// isConfigForComponent.
		if(configValues.get(ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.image.name())){
			return true;
		}
		return false;
	}

    public static boolean isConfigForComponent(Map<String, String> configValues){
		if(configValues.get(ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.component.name())){
			return true;
		}
		return false;
	}
	
	public static String getConfigRefValue(Map<String, String> configValues){
		return configValues.get(ATTR_CONFIG_REF);
	}
	
	/**
	 * Returns null when the home-screen map has not been built or holds no container for that
	 * position.
	 */
	public static QMHomeScreenContainer getHomeScreenContainersByPositionType(HOME_SCREEN_CONTAINER_POSITION_TYPE positionType){
		if( QMSnapEvent.HOMESCREEN.homeScreenContainers!=null ){
			return QMSnapEvent.HOMESCREEN.homeScreenContainers.get(positionType);
		}
		return null;
	}
	
	/**
	 * Main accepts component or nineIcon; left and right always accept componentsListing and
	 * accept component only if it is drawer-valid; social, media and invalid always fail. Example:
	 * left with a component whose fragment mapping has tabs returns false.
	 */
	public static boolean isQMHomeScreenContainerValid(QMHomeScreenContainer container){
		boolean success = false;
		if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.main)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)
			|| container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.nineIcon)
			){
				success = true;
			}
		}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.left)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
				success = true;
			}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)
					){
				String componentId = container.getQMComponentId();
				success = isQMHomeScreenContainerValidForDrawerMenu(componentId);
			}
		}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.right)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
				success = true;
			}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)
			){
				String componentId = container.getQMComponentId();
				success = isQMHomeScreenContainerValidForDrawerMenu(componentId);			
			}
		}
		return success;
	}
	
	public static boolean isQMHomeScreenContainerValidForDrawerMenu(String componentId){
		// An id with no matching component is invalid for the drawer.
		QMComponent containerComponent = QMComponent.getComponentById(componentId);
		if(containerComponent==null){
			return false;
		}else{
			return isQMHomeScreenContainerValidForDrawerMenu(containerComponent);				
		}
	}
	
	public static boolean isQMHomeScreenContainerValidForDrawerMenu(QMComponent containerComponent){
		boolean success = false;
		// A component with no fragment mapping, or whose mapping has tabs, is rejected.
		QMComponentKeys.COMP_FRAG_MAP compFragMapping = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(containerComponent);
		if(compFragMapping != null){
			if(!compFragMapping.hasTabs()){
				success = true;
			}
		}
		return success;
	}
	
	public static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parse(NodeList nl) {
		Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mapOfHomeScreenContainers = null;
		try {
			for (int i = 0; i < nl.getLength(); i++) {
				QL.tag(TAG).i(" - Containers number : " + i);
				// Only the first parent with a platform attribute is parsed, because of the break
				// below; if none has one, an empty map is returned.
				Element containersParentNote = (Element) nl.item(i);
				NodeList containersChildNodes = containersParentNote.getElementsByTagName("container");
				QL.tag(TAG).i(" - Container count: " + containersChildNodes.getLength());
				NamedNodeMap map = containersParentNote.getAttributes();
				Node platformAttribute = map.getNamedItem(ATTR_PLATFORM);
				if (platformAttribute != null) {
					// The platform value is read but every layout is parsed as the mobile one
					platformAttribute.getNodeValue();
					ActivityUtility.isDeviceTablet();
					QL.tag(TAG).i(" - Container type: " + HOME_SCREEN_TYPE.mobile.name());
					mapOfHomeScreenContainers = parseForPhone(containersChildNodes);
					break;
				}
			}
			
		} catch (Exception e) {
            QL.tag(TAG).e("Failed Parsing '" + TAG + "' in the method 'parse'", e);
			Globals.killAppInDebug();
		}
		if(mapOfHomeScreenContainers == null){
			// Never returns null, so callers can look up positions without a null check.
			mapOfHomeScreenContainers = new Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();
		}
		return mapOfHomeScreenContainers;
	}
	private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForTablet(NodeList nl) {
		return parseForPhone(nl);
	}
	private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForPhone(NodeList nl) {
		Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mapOfHomeScreenContainers = new Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();
		try {
			for (int i = 0; i < nl.getLength(); i++) {
				// A fresh container per element; two elements with key="left" leave only the
				// second in the map, and unrecognized keys all collide under invalid.
				QMHomeScreenContainer phoneContainer = new QMHomeScreenContainer();
				
				Element container = (Element) nl.item(i);
				QL.tag(TAG).i(" - Container #: " + i);
				NamedNodeMap attributesForContainer = container.getAttributes();
				for (int ii = 0; ii < attributesForContainer.getLength(); ii++) {
					Node attr = attributesForContainer.item(ii);
					QL.tag(TAG).i(" ------- Mapping Key :" + attr.getNodeName()	+ " -> Value :"
									+ attr.getNodeValue());
					// Names are compared exactly; any other attribute is only logged.
					if (attr.getNodeName().equals(ATTR_CONTAINER_KEY)) {
						try{
							phoneContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(attr.getNodeValue());
						}catch(Exception e){
							phoneContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
						}
					} else if (attr.getNodeName().equals(ATTR_CONTAINER_TYPE)) {
						try{
							phoneContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.valueOf(attr.getNodeValue());
						}catch(Exception e){
							phoneContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.none;
						}
					} else if (attr.getNodeName().equals(ATTR_CONTAINER_COMPONENT_REF)) {
						phoneContainer.qmComponentId = attr.getNodeValue();
					} else if (attr.getNodeName().equals(ATTR_CONTAINER_COMPONENT_NAME)) {
						phoneContainer.qmComponentName = attr.getNodeValue();
					}
				}
				
				// getElementsByTagName searches all descendants, not only direct children.
				NodeList configsNl = container.getElementsByTagName(ELEMENT_CONFIGS);
				phoneContainer.configs = parseConfigs(configsNl);
				
				mapOfHomeScreenContainers.put(phoneContainer.containerPosition, phoneContainer);
			}
			
		} catch (Exception e) {
            QL.tag(TAG).e("Failed Parsing '" + TAG + "' in the method 'parseForPhone'", e);
			Globals.killAppInDebug();
		}
		return mapOfHomeScreenContainers;
	}
	
	private static ArrayList<Map<String, String>> parseConfigs(NodeList configs) {
		ArrayList<Map<String, String>> listOfConfigs = new ArrayList<Map<String, String>>();
		try {
			QL.tag(TAG).i(" - Configs Count: " + configs.getLength());
			if(configs.getLength()>0){
				// Only the first configs element is read; any later ones are ignored.
				Element config = (Element) configs.item(0);
				NodeList childConfigs = config.getElementsByTagName(ELEMENT_CONFIG);
				QL.tag(TAG).i(" - Config Count: " + childConfigs.getLength());
				
				for (int i = 0; i < childConfigs.getLength(); i++) {
					Map<String, String> configAttributes = new HashMap<String, String>();
					config = (Element) childConfigs.item(i);
					NamedNodeMap attributesForConfig = config.getAttributes();
					for (int ii = 0; ii < attributesForConfig.getLength(); ii++) {
						Node attr = attributesForConfig.item(ii);
						QL.tag(TAG).i(" ------- Mapping Key :" + attr.getNodeName()
								+ " -> Value :" + attr.getNodeValue());
						configAttributes.put(attr.getNodeName(), attr.getNodeValue());
					}
					listOfConfigs.add(configAttributes);
				}
			}
			
		} catch (Exception e) {
            QL.tag(TAG).e("Failed Parsing '" + TAG + "' in the method 'parseConfigs'", e);
			Globals.killAppInDebug();
		}
		return listOfConfigs;
	}
}
