/*
 * Reads an XML configuration file into one QPSnapEventCoreImpl that the parser owns and reuses.
 * parse(String) builds a DOM from the file, with external entities turned off where the parser
 * allows it, and hands it to parse(Document). That method finds each top-level section by tag name
 * and passes it to a private helper or to a model class's static parse; each of these writes
 * fields of the shared qpSnapEvent. Because the object lives as long as the parser, a later parse
 * overwrites fields, clears rpcUrls and merges analytics into the existing map. Failures are
 * logged and turn into a null result rather than an exception.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Looper;

import com.dralatix.core.tools.log.QL;

import dagger.ObjectGraph;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QPSnapEventCoreXMLParser extends QPSnapEventXMLParser {

	/**
	 * Attribute names matched only by this subclass; the rest are inherited from
	 * QPSnapEventXMLParser.
	 */
	static final String APP_TYPE = "apptype";
	static final String APP_PROJECT_MOD_TIME = "projectModTime";
	static final String APP_EVENT_DATE = "eventDate";
	static final String APP_EVENT_LOCATION = "location";
	static final String DB_POLL_INTERVAL = "pollInterval";
	static final String DB_UPDATE_THRESHOLD = "updateThreshold";
	/**
	 * The deprecated names below are still matched in parseApplicationInfo, but only so that their
	 * attributes are skipped with continue.
	 */
	@Deprecated
	static final String DB_UPDATE_PROMPT_INTERVAL = "updatePromptInterval";
	@Deprecated
	static final String APP_RELEASE = "release";
	@Deprecated
	static final String APP_XML_URL = "applicationXMLUpdateUrl";
	@Deprecated
	static final String APP_TRUSTED_HOST = "trustedHost";
	@Deprecated
	static final String APP_PUSH_URL = "pushUrl";
	@Deprecated
	static final String APP_LOGIN_TYPE = "loginType";

	
	/**
	 * The single result object, created once in the constructor, filled by every parse call and
	 * returned by parse(Document); repeated parses mutate the same instance.
	 */
	private QPSnapEventCoreImpl qpSnapEvent;
	
	public QPSnapEventCoreXMLParser(Context context, ObjectGraph objectGraph){
		super(context, objectGraph);
		qpSnapEvent = new QPSnapEventCoreImpl();
	}

	@Override
	public QPSnapEvent parse(String xmlFile) throws IOException,
			FileNotFoundException {
		QPSnapEvent event = null;
		// Every failure here, a missing file included, is caught below, logged, and gives a null
		// return, so the declared IOException does not reach callers.
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // external entities are not resolved
	        try {
	            // If the first setFeature is rejected, the second is skipped and parsing continues
	            // with the factory's default entity handling.
	            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (ParserConfigurationException pce) {
	            // the parser does not support these features
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        FileReader reader = new FileReader(xmlFile);
	        Document doc;
	        try {
	            InputSource is = new InputSource(reader);
	            doc = db.parse(is);
	        } finally {
	            // Closing in finally releases the file even when db.parse throws.
	            reader.close();
	        }
	        // normalize merges adjacent text nodes before the sections are read.
	        doc.getDocumentElement().normalize();
            event = parse(doc);

		} catch (Exception e) {
            QL.with(this).key(QL.LOG_KEY.XML).e("Error parsing the QuickEvent application.xml", e);
		}
		return event;
	}

	/**
	 * All sections run inside one try, so a failure partway through, such as a non-numeric
	 * database value, leaves earlier sections already written into qpSnapEvent but still returns
	 * null.
	 */
	@Override
	public QPSnapEvent parse(Document doc) throws IOException, FileNotFoundException {
		// For application, rpcurls, style, database, layouts, components, classMappings,
		// homeScreen and analytics, only the first element of each tag is read, and a missing one
		// leaves its fields unchanged.
		try{
			//Application 
			Element ele = (Element)doc.getElementsByTagName("application").item(0);
			NamedNodeMap nodeList;
			if(ele != null){
				nodeList = ele.getAttributes();
				parseApplicationInfo(ele, nodeList);
			}
			
			
			//RPC Urls
			qpSnapEvent.rpcUrls.clear();
			// rpcUrls was cleared just above, even when no rpcurls element exists, so methods from
			// an earlier parse never survive a reparse.
			NodeList list = doc.getElementsByTagName("rpcurls");
			if(list.getLength() > 0){
				Element rpcUrlsEle = (Element)list.item(0);
				NodeList rpcUrlNodeList = rpcUrlsEle.getElementsByTagName("rpcurl");
				parseRPCUrls(rpcUrlsEle, rpcUrlNodeList);
			}		
			
			//Style
			Element styleEle = (Element)doc.getElementsByTagName("style").item(0);
			if(styleEle != null){	
				nodeList = styleEle.getAttributes();
				parseStyle(styleEle, nodeList);
			}
			
			//Database
			Element databaseEle = (Element)doc.getElementsByTagName("database").item(0);
			if(databaseEle != null){
				nodeList = databaseEle.getAttributes();
				parseDatabase(databaseEle, nodeList);
			}
			
			//Layouts
			Element layoutsEle = (Element)doc.getElementsByTagName("layouts").item(0);
			if(layoutsEle != null)
				parseLayouts(layoutsEle);
			
			
			//Component
			Element componentsEle = (Element)doc.getElementsByTagName("components").item(0);
			if(componentsEle != null)
				parseComponents(componentsEle, getContext());
			
			
			//Class Mappings
			Element classMappingsEle = (Element)doc.getElementsByTagName("classMappings").item(0);
			if(classMappingsEle != null){
				NodeList compNodeList = classMappingsEle.getElementsByTagName("component");
                // Class mappings are replaced wholesale, unlike analytics below, which are merged.
                qpSnapEvent.classMappings = QMClassMapping.parse(compNodeList);
			}
			
			//Home Screen Containers
			Element homeScreenEle = (Element)doc.getElementsByTagName("homeScreen").item(0);
			if(homeScreenEle != null){
				NodeList containerNodeList = homeScreenEle.getElementsByTagName("containers");
                qpSnapEvent.homeScreenContainers = QMHomeScreenContainer.parse(containerNodeList);
			}
			
			//Analytics
			NodeList analyticsList = doc.getElementsByTagName("analytics");
			if(analyticsList.getLength() > 0){
				QL.with(this).key(QL.LOG_KEY.XML).i(" - Analytics");
				NodeList analyticsComponentNodeList = ((Element)analyticsList.item(0)).getElementsByTagName("analytic");
				// putAll keeps keys from an earlier parse unless the new analytics reuse them.
				if(qpSnapEvent.analytics != null)
					qpSnapEvent.analytics.putAll(QMAnalytics.parse(getContext(), analyticsComponentNodeList));
				else
					qpSnapEvent.analytics = QMAnalytics.parse(getContext(), analyticsComponentNodeList);
			}

		}catch(Exception e){
            QL.with(this).key(QL.LOG_KEY.XML).e("Error parsing the QuickEvent application.xml", e);
			return null;
		}
		return qpSnapEvent;
	}


	/**
	 * Matches each attribute by name; names not listed are ignored. The loop bound comes from
	 * ele's own attributes, so the caller must pass ele.getAttributes() as nodeList.
	 */
	private void parseApplicationInfo(Element ele, NamedNodeMap nodeList){
        QL.with(this).key(QL.LOG_KEY.XML).i(" - Application");

		for(int i=0; i<ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
            QL.with(this).key(QL.LOG_KEY.XML).i(" ------- Application Key :" + node.getNodeName() + " -> Value :" + node.getNodeValue());
			
			if(node.getNodeName().equals(APP_SHORT_NAME))
				qpSnapEvent.shortName = node.getNodeValue();
			else if(node.getNodeName().equals(APP_KEY))
				qpSnapEvent.appKey = node.getNodeValue();
			else if(node.getNodeName().equals(APP_TYPE))
				qpSnapEvent.appType = node.getNodeValue();
			else if(node.getNodeName().equals(APP_ANALYTICS_URL)) 
				qpSnapEvent.analyticsUrl = node.getNodeValue();
			else if(node.getNodeName().equals(APP_TRUSTED_HOST)) 
				continue;
			else if(node.getNodeName().equals(APP_TIMEZONE))
				qpSnapEvent.timezone = node.getNodeValue();
			else if(node.getNodeName().equals(APP_LOGIN_TYPE)) 
				continue;
			else if(node.getNodeName().equals(APP_XML_URL)) 
				continue;
			else if(node.getNodeName().equals(APP_RELEASE)) 
				continue;
			else if(node.getNodeName().equals(APP_VERSION)){
				// An unparsable version falls back to 1.0f: "2.5" gives 2.5f, "abc" gives 1.0f.
				try{
					qpSnapEvent.version = Float.parseFloat(node.getNodeValue());
				}catch(Exception e){
					qpSnapEvent.version = 1.0f;
				}
			}else if(node.getNodeName().equals(APP_BASE_URL)){
                String url = node.getNodeValue();
                // Only one trailing slash is dropped: "base/" becomes "base", "base//" becomes
                // "base/".
                if(url.endsWith("/")){
                    url = url.substring(0, url.length() - 1);
                }
                qpSnapEvent.baseUrl = url;
            }else if(node.getNodeName().equals(APP_RPC_VERSION)){
				qpSnapEvent.rpcVersion = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_PUSH_URL)) 
				continue;
			else if(node.getNodeName().equals(APP_EVENT_LOCATION)) 
				qpSnapEvent.eventLocation = node.getNodeValue();
			else if(node.getNodeName().equals(APP_EVENT_DATE)) 
				qpSnapEvent.eventDate = node.getNodeValue();
			else if(node.getNodeName().equals(APP_PROJECT_MOD_TIME)) {
				String nodeValue = node.getNodeValue();
				try{
					qpSnapEvent.appXMLModTime = Long.parseLong(nodeValue);
				}catch(Exception e){
                    QL.with(this).key(QL.LOG_KEY.XML).w("appliation xml field [INVALID] - projectModTime = " + nodeValue);
                    // An invalid modification time is stored as 1 instead of failing the whole
                    // parse.
                    qpSnapEvent.appXMLModTime = 1l;
				}
            }
		}
	}
	

	
	/**
	 * Each recognised colour is normalised right after it is read, so "336699" is stored as
	 * "#336699" and an empty value as DEFAULT_COLOR_MISSING.
	 */
	protected void parseStyle(Element ele, NamedNodeMap nodeList){
        QL.with(this).key(QL.LOG_KEY.XML).i(" - Style");
		
		for(int i=0; i<ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
            QL.with(this).key(QL.LOG_KEY.XML).i(" ------- Style Key :" + node.getNodeName() + " -> Value :" + node.getNodeValue());
			
			if(node.getNodeName().equals(STYLE_PRIMARY_RGB_COLOR)){
				qpSnapEvent.style_primaryColor = node.getNodeValue();
				qpSnapEvent.style_primaryColor = normalizeColorString(STYLE_PRIMARY_RGB_COLOR, qpSnapEvent.style_primaryColor);
			}else if(node.getNodeName().equals(STYLE_SECONDARY_RGB_COLOR)) {
				qpSnapEvent.style_secondaryColor = node.getNodeValue();
				qpSnapEvent.style_secondaryColor = normalizeColorString(STYLE_SECONDARY_RGB_COLOR, qpSnapEvent.style_secondaryColor);
				
			}else if(node.getNodeName().equals(STYLE_TERTIARY_RGB_COLOR)) {
				qpSnapEvent.style_tertiaryColor = node.getNodeValue();
				qpSnapEvent.style_tertiaryColor = normalizeColorString(STYLE_TERTIARY_RGB_COLOR, qpSnapEvent.style_tertiaryColor);
			}else if(node.getNodeName().equals(STYLE_QUATERNARY_RGB_COLOR)) {
				qpSnapEvent.style_quartneraryColor = node.getNodeValue();
				qpSnapEvent.style_quartneraryColor = normalizeColorString(STYLE_QUATERNARY_RGB_COLOR, qpSnapEvent.style_quartneraryColor);	
			}else if(node.getNodeName().equals(STYLE_BAR_TINT_RGB_COLOR)) {
				qpSnapEvent.style_barTintColor = node.getNodeValue();
				qpSnapEvent.style_barTintColor = normalizeColorString(STYLE_BAR_TINT_RGB_COLOR, qpSnapEvent.style_barTintColor);
			}else if(node.getNodeName().equals(STYLE_BACKGROUND_DEFAULT_RGB_COLOR)) {
				qpSnapEvent.style_backgroundDefaultColor = node.getNodeValue();
				qpSnapEvent.style_backgroundDefaultColor = normalizeColorString(STYLE_BACKGROUND_DEFAULT_RGB_COLOR, qpSnapEvent.style_backgroundDefaultColor);		
			}else if(node.getNodeName().equals(STYLE_NAVIGATION_BACKGROUND_RGB_COLOR)) {
				qpSnapEvent.style_navigationBackgroundColor = node.getNodeValue();
				qpSnapEvent.style_navigationBackgroundColor = normalizeColorString(STYLE_NAVIGATION_BACKGROUND_RGB_COLOR, qpSnapEvent.style_navigationBackgroundColor);
			}else if(node.getNodeName().equals(STYLE_NAVIGATION_TEXT_RGB_COLOR)) {
				qpSnapEvent.style_navigationTextColor = node.getNodeValue();
				qpSnapEvent.style_navigationTextColor= normalizeColorString(STYLE_NAVIGATION_TEXT_RGB_COLOR, qpSnapEvent.style_navigationTextColor);
			}
		}
	}

	



	
	private void parseDatabase(Element ele, NamedNodeMap nodeList){

		for(int i=0; i<ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
			
			if(node.getNodeName().equals(DB_POLL_INTERVAL)) {
				// Long.valueOf throws NumberFormatException on non-numeric text; it is not caught
				// here, so parse(Document) logs it and returns null.
				qpSnapEvent.dbPollInterval = Long.valueOf(node.getNodeValue());
			}else if(node.getNodeName().equals(DB_UPDATE_THRESHOLD)){
                qpSnapEvent.dbUpdateThreshold = Long.valueOf(node.getNodeValue());
            }
		}
	}
	
	
	/**
	 * getElementsByTagName searches all descendants, not just direct children.
	 */
	private void parseLayouts(Element ele){
		NodeList layoutNodeList = ele.getElementsByTagName("layout");
		for(int i=0; i<layoutNodeList.getLength(); i++){
			Element component = (Element)layoutNodeList.item(i);
			// The size is taken from the layout's first attribute by position, not by name; a
			// layout with no attributes throws here and fails the whole parse.
			String size = component.getAttributes().item(0).getNodeValue();
            QL.with(this).key(QL.LOG_KEY.XML).i(" -Layout size : " + size);
			NodeList layouts = component.getElementsByTagName("component");
			NodeList splashLayout = component.getElementsByTagName("splash");
			NodeList backgroundLayout = component.getElementsByTagName("background");
			// Only "small" and "large" are stored, and a later layout of the same size overwrites
			// an earlier one.
			if(size.equals("small"))
                qpSnapEvent.layoutSmall = QMLayout.parse(layouts, splashLayout, backgroundLayout);
			else if(size.equals("large"))
                qpSnapEvent.layoutLarge = QMLayout.parse(layouts, splashLayout, backgroundLayout);
		}
	}
	
	private void parseComponents(Element ele, Context context){
		QPComponentsXMLParser qpComponentsXMLParser = new QPComponentsXMLParser();
		NodeList compNodeList = ele.getElementsByTagName("component");
        // The parser receives qpSnapEvent itself, so components are built against the partly
        // filled event.
        qpSnapEvent.qpComponentsList = qpComponentsXMLParser.parse(context, getObjectGraph(), qpSnapEvent, compNodeList);
		
        // Both lookup maps are rebuilt from scratch; if two components share an id or a name, the
        // later one in the list wins.
        qpSnapEvent.qpComponentsById = new HashMap<String,QPComponent>();
        qpSnapEvent.qpComponentsByName = new HashMap<String,QPComponent>();
		Iterator<QPComponent> componentIterator = qpSnapEvent.qpComponentsList.iterator();
		while(componentIterator.hasNext()){
			QPComponent component = componentIterator.next();
            qpSnapEvent.qpComponentsById.put(component.getComponentId(), component);
            qpSnapEvent.qpComponentsByName.put(component.getName(), component);
		}
		
		componentIterator = qpSnapEvent.qpComponentsList.iterator();
		while(componentIterator.hasNext()){
			QPComponent component = componentIterator.next();
			// onPostSetup runs only when parsing happens on the main thread; on any other thread
			// no component gets it.
			if(Looper.getMainLooper() == Looper.myLooper()){
				component.onPostSetup(context);
			}
		}
	}
	
	/**
	 * Keeps each rpcurl that has both a non-empty method and a non-empty url; the rest are
	 * skipped, and a repeated method keeps the later url.
	 */
	private void parseRPCUrls(Element ele, NodeList nodeList){
		try{
		int i=0;
		while(i < nodeList.getLength()){
			Element rpcUrl = (Element)nodeList.item(i);
			NamedNodeMap attributes = rpcUrl.getAttributes();
			String method = null;
			String url = null;
			for(int x=0; x < attributes.getLength(); x++) {
				Node node = attributes.item(x);
				if(node.getNodeName().equals("method"))
					method = node.getNodeValue();
				else if(node.getNodeName().equals("url"))
					url = node.getNodeValue();
			}
			if(method != null && !method.equals("") && url != null && !url.equals("")){
                qpSnapEvent.rpcUrls.put(method, url);
			}
			i++;
		}
		}catch(Exception e){
            // Errors are handled here rather than passed up, so parse(Document) carries on with
            // the other sections.
            QL.with(this).key(QL.LOG_KEY.XML).e("Failed Parsing 'application.xml' in the method parseRPCUrls", e);
			Globals.killAppInDebug();
		}
	}




}
