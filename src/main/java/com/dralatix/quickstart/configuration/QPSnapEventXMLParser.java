/*
 * Base for parsers that turn the XML configuration into a QPSnapEvent. It keeps the Context and
 * ObjectGraph given at construction for subclasses and holds shared attribute names and a
 * colour-normalising helper.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;

import dagger.ObjectGraph;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.w3c.dom.Document;

public abstract class QPSnapEventXMLParser {

	static final String 	STYLE_BACKGROUND_DEFAULT_RGB_COLOR="backgroundColor";
	static final String 	STYLE_SECONDARY_RGB_COLOR="secondaryRGBColor";
	static final String 	STYLE_TERTIARY_RGB_COLOR="tertiaryRGBColor";
	static final String 	STYLE_QUATERNARY_RGB_COLOR="quaternaryRGBColor";
	static final String 	STYLE_BAR_TINT_RGB_COLOR="barTintColor";
	static final String 	STYLE_PRIMARY_RGB_COLOR="primaryRGBColor";
	static final String 	STYLE_NAVIGATION_TEXT_RGB_COLOR = "navigationTextColor";
	static final String 	STYLE_NAVIGATION_BACKGROUND_RGB_COLOR = "navigationBackgroundColor";

	
	static final String 	APP_VERSION= "version";
	static final String 	APP_TIMEZONE = "timezone";
	static final String 	APP_RELEASE = "release";
	static final String 	APP_KEY = "appKey";
	static final String 	APP_SHORT_NAME = "shortname";

	static final String 	APP_BASE_URL = "baseURL";
	static final String 	APP_RPC_VERSION = "rpcVersion";
	static final String 	APP_ANALYTICS_URL = "analyticsURL";

    /**
     * Substituted by normalizeColorString for empty colour values.
     */
    public static final String DEFAULT_COLOR_MISSING = "#FF0000";
	
	static final String 	APP_EXPIRY = "expiry";
	
	private Context context;
	private ObjectGraph mObjectGraph;

	public QPSnapEventXMLParser(Context context, ObjectGraph objectGraph){
		this.context = context;
		this.mObjectGraph = objectGraph;
	}

	public Context getContext() {
		return context;
	}

	public ObjectGraph getObjectGraph() {
		return mObjectGraph;
	}

	public abstract QPSnapEvent parse(String xmlFile) throws IOException, FileNotFoundException;
	public abstract QPSnapEvent parse(Document doc) throws IOException, FileNotFoundException;
	
	
	
	//======================= Helpers ========================//
	
	protected String normalizeColorString(String colorName, String colorString){
		String fixedColor = colorString;
		// Null, empty or a lone "#" all count as missing.
		if(TextUtils.isEmpty(colorString) || "#".equals(colorString)){
            QL.with(this).key(QL.LOG_KEY.XML).w(colorName + " is empty - " + colorString);
			fixedColor = DEFAULT_COLOR_MISSING;
		}else{
			// Checks for "#" anywhere, so "33#669" is returned unchanged, while "336699" becomes
			// "#336699".
			if(!colorString.contains("#")){
                QL.with(this).key(QL.LOG_KEY.XML).w(colorName + " missing # character - " + colorString);
				fixedColor = "#"+colorString;
			}
		}
		return fixedColor;
	}
	
}
