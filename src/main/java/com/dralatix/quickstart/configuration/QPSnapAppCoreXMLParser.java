/*
 * Reads an application configuration XML file into one QPSnapEventCoreImpl that the parser owns.
 * The path-based parse builds a DOM, with external entities turned off where the factory allows
 * it, and hands the Document to the Document-based parse. That parse reads the application
 * element's attributes, merges analytics entries, then reads RPC URLs, languages and style, in
 * that order. Every step writes into the same qsSnapApp instance made in the constructor, so a
 * second parse on one parser overwrites or adds to the first result; only the languages map is
 * cleared first. Any failure is logged, Globals.killAppInDebug is called and null is returned.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.core.tools.log.QL;

import dagger.ObjectGraph;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QPSnapAppCoreXMLParser extends QPSnapEventXMLParser {
	
	/**
	 * Attribute names on the application element that parseApplicationInfo matches exactly, case
	 * included.
	 */
	static final String APP_TYPE = "appType";
	static final String APP_SINGLEEVENT_APPID = "singleEventAppId";
	static final String APP_LOCALIZED = "localized";
	/**
	 * The single result object; each successful parse returns this same instance, not a new one.
	 */
	private QPSnapEventCoreImpl qsSnapApp;

	public QPSnapAppCoreXMLParser(Context context, ObjectGraph mAppScope) {
		super(context, mAppScope);
		qsSnapApp = new QPSnapEventCoreImpl();		
	}

	@Override
	public QPSnapEvent parse(String fileLocation) throws IOException, FileNotFoundException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the configuration document.
			try {
				// If the factory rejects the first feature, the second is never attempted, and
				// parsing goes on with the factory's default settings.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// The parser does not support these features.
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileReader reader = new FileReader(fileLocation);
			Document doc;
			try {
				InputSource inputSource = new InputSource(reader);
				// The finally below closes the reader even when db.parse throws; the exception
				// still reaches the outer catch.
				doc = db.parse(inputSource);
			} finally {
				reader.close();
			}
			// Merges adjacent text nodes so later reads see one text node per run of text.
			doc.getDocumentElement().normalize();
			return parse(doc);
			
		} catch (Exception e) {
			QL.with(this)
				.key(QL.LOG_KEY.XML)
				.e("Failed Parsing SnapApp Container 'application.xml' in the methode 'parse'", e);
			Globals.killAppInDebug();
		}
		return null;
	}

	
	
	@Override
	public QPSnapEvent parse(Document document) throws IOException, FileNotFoundException {
		try {
			
			// item(0) yields null when there is no application element; parseApplicationInfo then
			// throws on it and the catch below returns null.
			Element ele = (Element)document.getElementsByTagName("application").item(0);
			parseApplicationInfo(ele);
			// The analytics element is required in the same way: without it ele is null, and RPC
			// URLs, languages and style are never read.
			ele = (Element)document.getElementsByTagName("analytics").item(0);
            NodeList analyticsComponentNodeList =  ele.getElementsByTagName("analytic");
            // On a repeat parse the new analytics entries are merged into the existing map, and
            // entries with the same key replace the old ones.
            if (qsSnapApp.analytics != null) {
            	qsSnapApp.analytics.putAll(QMAnalytics.parse(getContext(), analyticsComponentNodeList));
            } else {
            	qsSnapApp.analytics = QMAnalytics.parse(getContext(), analyticsComponentNodeList);
			}
	
            parseRPCUrls(document);
			parseLanguages(document);
			parseStyle(document);
			
			return qsSnapApp;
		    
		
		} catch (Exception e) {
			QL.with(this)
				.key(QL.LOG_KEY.XML)
				.e("Failed Parsing 'SnapApplication.xml' in the methode 'parse'", e);
			Globals.killAppInDebug();
			
		}
		return null;
	}
	
	private void parseApplicationInfo(Element ele) {

		NamedNodeMap nodeList = ele.getAttributes();
		Node node;
	
		// Each attribute name sets its own field, so attribute order does not matter; fields whose
		// attribute is absent keep their earlier values.
		for(int i = 0; i < ele.getAttributes().getLength(); i++) {
			node = nodeList.item(i);
			
			if (node.getNodeName().equals(APP_TYPE)) {
				qsSnapApp.appType = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals(APP_SINGLEEVENT_APPID)) {
				qsSnapApp.singleEventAppId = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals("appKey")) {
				qsSnapApp.appKey = node.getNodeValue(); 
			}
			
			else if (node.getNodeName().equals("baseURL")) {
				qsSnapApp.baseUrl = node.getNodeValue(); 
			}
			
			else if (node.getNodeName().equals("analyticsURL")) {
				qsSnapApp.analyticsUrl = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals("expiry")) {
				qsSnapApp.expiry = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals("release")) {
				qsSnapApp.release = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals("rpcVersion")) {
				qsSnapApp.rpcVersion = node.getNodeValue(); 
			}
			
			else if (node.getNodeName().equals("timezone")) {
				qsSnapApp.timezone = node.getNodeValue();
			}
			
			else if (node.getNodeName().equals("version")) {
				// A value that is not a whole number, such as "1.2", is logged and stored as 0.
				long version = 0;
				try{
					version = Long.parseLong(node.getNodeValue());
				} catch (Exception e) {
					QL.with(this)
						.key(QL.LOG_KEY.XML)
						.e("application.xml version is not a long int - " + node.getNodeValue());

				}
				qsSnapApp.version = version;
			}
			
			else if (node.getNodeName().equals(APP_LOCALIZED)) {
				// Only the exact string "true" enables locales; "TRUE" or "yes" gives false.
				qsSnapApp.localeEnabled = node.getNodeValue().equals("true") ? true : false;
			}			
		}
	}
	
	private void parseStyle(Document doc) {
		// The style element is optional; without it every style colour field keeps its earlier
		// value.
		Element ele = (Element)doc.getElementsByTagName("style").item(0);
		if (ele != null) {
			NamedNodeMap nodeList = ele.getAttributes();
			Node node;
			for (int i = 0; i < ele.getAttributes().getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeName().equals("primaryRGBColor")) {
					qsSnapApp.style_primaryColor = node.getNodeValue();
					// The raw value is stored first, then replaced by the result of
					// normalizeColorString, which receives the attribute name for context.
					qsSnapApp.style_primaryColor = normalizeColorString("primaryRGBColor", qsSnapApp.style_primaryColor);
				} else if (node.getNodeName().equals("secondaryRGBColor")) {
					qsSnapApp.style_secondaryColor = node.getNodeValue();
					qsSnapApp.style_secondaryColor = normalizeColorString("secondaryRGBColor", qsSnapApp.style_secondaryColor);
				} else if (node.getNodeName().equals("tertiaryRGBColor")) {
					qsSnapApp.style_tertiaryColor = node.getNodeValue();
					qsSnapApp.style_tertiaryColor = normalizeColorString("tertiaryRGBColor", qsSnapApp.style_tertiaryColor);
				} else if (node.getNodeName().equals("quaternaryRGBColor")) {
					qsSnapApp.style_quartneraryColor = node.getNodeValue();
					qsSnapApp.style_quartneraryColor = normalizeColorString("quaternaryRGBColor", qsSnapApp.style_quartneraryColor);
				} else if (node.getNodeName().equals("barTintColor")) {
					qsSnapApp.style_barTintColor = node.getNodeValue();
					qsSnapApp.style_barTintColor = normalizeColorString("barTintColor", qsSnapApp.style_barTintColor);
				}
			}
		}
	}
		
	
	private void parseRPCUrls(Document doc) {
		//Open the rpcurls XML tag. If none / empty,
		//we are not going to parse.
		NodeList list = doc.getElementsByTagName("rpcurls");
		// Without an rpcurls element the rpcUrls map is left as it was.
		if (list.getLength() > 0) {

			Element ele = (Element)list.item(0);
			//Parse the rpcurls element.
			NodeList rpcUrlNodeList = ele.getElementsByTagName("rpcurl");
			Node node;
			try {
				for (int i = 0; i < rpcUrlNodeList.getLength(); i++) {
					ele = (Element)rpcUrlNodeList.item(i);
					NamedNodeMap attributes = ele.getAttributes();
					String method = null, url = null;
					for (int x = 0; x < attributes.getLength(); x++) {
						node = attributes.item(x);
						if (node.getNodeName().equals("method")) {
							method = node.getNodeValue();
						} else if (node.getNodeName().equals("url")){
							url = node.getNodeValue();
						}						
					}
					// Both attributes must be present and non-empty; for example method="login"
					// with no url is skipped. A repeated method replaces the earlier URL.
					if ((method != null && !method.equals("")) && (url != null && !url.equals(""))) {
						qsSnapApp.rpcUrls.put(method, url);
					}
				}
			} catch (Exception e) {
				QL.with(this).e("Failed Parsing 'application.xml' in the method parseRPCUrl", e);
				Globals.killAppInDebug();
			}
		}
	}
	
		
	
	private void parseLanguages(Document doc) {

		// The languages map starts empty on every call, so entries from a previous parse do not
		// remain.
		if (qsSnapApp.languages.size() > 0) qsSnapApp.languages.clear();
		
		//Open the languages tag.
		NodeList list = doc.getElementsByTagName("languages");
		if (list.getLength() > 0) {
			Element ele = (Element)list.item(0);
			//Parse the language elements.
			NodeList langNodeList = ele.getElementsByTagName("language");
			Node node;
			try {
				for (int i = 0; i < langNodeList.getLength(); i++) {
					ele = (Element)langNodeList.item(i);
					
					NamedNodeMap attributes = ele.getAttributes();
					String locale = null, language = null;
					boolean isDefault = false;
					
					for (int x = 0; x < attributes.getLength(); x++) {
						node = attributes.item(x);
						if (node.getNodeName().equals("language")) {
							language = node.getNodeValue();
						} else if (node.getNodeName().equals("locale")){
							locale = node.getNodeValue();
						} else if (node.getNodeName().equals("isDefault")){
							// Only the exact string "true" marks a language as the default.
							isDefault = node.getNodeValue().equals("true");
						}						
					}
					if ((locale != null && !locale.equals("")) 
							&& (language != null && !language.equals(""))) {
						// Keyed by language, so a repeated language replaces the earlier locale.
						qsSnapApp.languages.put(language, locale);
						if (isDefault) {
							// An entry can become a default only after it passes the non-empty
							// check above.
							qsSnapApp.defaultLangauages.put(language, locale);
						}
					}
				}
			} catch (Exception e) {
				QL.with(this).e("Failed Parsing 'application.xml' in the method parseRPCUrl", e);
				Globals.killAppInDebug();
			}
		}
	}
}
