package com.dralatix.quickstart.configuration;

import android.text.TextUtils;

import com.dralatix.quickstart.model.MySnapEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the app and the event configurations share: which app id and locale the app runs under,
 * and the service URLs of that context.
 */
public class QMSnapBase {

	/**
	 * True while a snap event is chosen (the preference snapEventAppId is set).
	 */
	public static boolean isInSnapEvent() {
		return !TextUtils.isEmpty(MySnapEvent.getCurrentSnapEventId());
	}

	/**
	 * The current snap event's id, or the container app's key when no event is chosen.
	 */
	public static String getAppId() {
		if (isInSnapEvent()) {
			return MySnapEvent.getCurrentSnapEventId();
		}
		return QMSnapApp.getAppKey();
	}

	public static String getSelectedLocale() {
		return MySnapEvent.getCurrentSnapEventSelectedLocale();
	}

	/**
	 * The event's URL for an RPC method; the method type does not change it.
	 */
	public static String getOptRpcUrl(String rpcMethod, int methodType) {
		return QMSnapEvent.getRpcUrl(rpcMethod);
	}

	public static String getQSAnalyticsUrl() {
		return QMSnapEvent.getAnalyticsUrl();
	}

	/**
	 * Reads an XML file; a missing file throws FileNotFoundException, a malformed one IOException.
	 */
	static Document parseDocument(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot parse " + path, e);
		} finally {
			in.close();
		}
	}

	/**
	 * The first element of that name, or null.
	 */
	static Element first(Document doc, String tag) {
		return (Element) doc.getElementsByTagName(tag).item(0);
	}

	/**
	 * Fills a method to url map from the rpcurl elements (both attributes non-empty).
	 */
	static void readRpcUrls(Document doc, Map<String, String> rpcUrls) {
		rpcUrls.clear();
		NodeList nodes = doc.getElementsByTagName("rpcurl");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			if (!TextUtils.isEmpty(ele.getAttribute("method")) && !TextUtils.isEmpty(ele.getAttribute("url"))) {
				rpcUrls.put(ele.getAttribute("method"), ele.getAttribute("url"));
			}
		}
	}

	/**
	 * The url of the method, else of "default", else the base url; then "/appId/rpcVersion".
	 */
	static String buildRpcUrl(Map<String, String> rpcUrls, String baseUrl, String method, String appId, String rpcVersion) {
		String url = rpcUrls.get(method);
		if (url == null) {
			url = rpcUrls.containsKey("default") ? rpcUrls.get("default") : baseUrl;
		}
		return url + "/" + appId + "/" + rpcVersion;
	}
}
