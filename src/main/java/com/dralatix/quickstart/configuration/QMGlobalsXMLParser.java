/*
 * Prepares and loads the app's XML configuration: bundled asset files are copied into the event
 * storage folders, several parsers read them, and the resulting events are registered in the
 * multi-event manager's map by app key. start must run first, since it calls initGeneralProperties
 * to fill the shared static XML_PATH. Later calls read and write application.xml through that same
 * field: the re-parse, the version-aware default copy and the web download. XML_PATH is the
 * selected snap event's folder when an event id is set, otherwise the "Default/" folder under the
 * event path. A downloaded application.xml is written to a temporary file and checked, and only
 * then replaces the stored one.
 */
package com.dralatix.quickstart.configuration;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import dagger.ObjectGraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class QMGlobalsXMLParser {
    private static final String TAG = QMGlobalsXMLParser.class.getName();
	/**
	 * Used as a prefix with file names appended directly, so it must end in a separator, as the
	 * "Default/" fallback does; it stays empty until initGeneralProperties or
	 * parseSnapEventApplicationXML sets it.
	 */
	private static String XML_PATH = "";
	
	public static String APPLICATION_XML = "application.xml";
	
	/**
	 * Yields an empty string when no current event id is set, and callers treat that empty result
	 * as "no event selected".
	 */
	public static String getSnapEventXMLPath(){
		String snapEventAppId = MySnapEvent.getCurrentSnapEventId();
		String xmlFolder = "";
		if(!TextUtils.isEmpty(snapEventAppId)){
			xmlFolder = SnapEvent.getSnapPath(snapEventAppId);
		}
		return xmlFolder;
	}
	
	/**
	 * With no current event id this gives getEventPath() + "Default/", the same folder
	 * getSnapXmlPath returns, so container and event files then share one application.xml.
	 */
	public static String getSnapEventXMLPathOrDefault(){
		String xmlFolder = getSnapEventXMLPath();
		if(TextUtils.isEmpty(xmlFolder)){
			xmlFolder = QMSnapEvent.getEventPath() + "Default/";
		}
		return xmlFolder;
	}
	
	public static boolean start(Activity context){
        // Must come first: it sets XML_PATH, which the directory creation and every event path
        // below rely on.
        initGeneralProperties(context);
        ObjectGraph objectGraph = ((QMApplication) context.getApplication()).getApplicationGraph();
		boolean success = false;
		try {
		    File xmlDirectory = new File(XML_PATH);
		    if (!xmlDirectory.exists()) {
		        // mkdirs also creates missing parent folders; its result is not checked here.
		        xmlDirectory.mkdirs();
		    }

		    // Components.xml has to be on disk before QMComponent.parse reads it, so the copy
		    // precedes the parse.
		    copyComponentXmlFromAsset(context);
		    QMComponent.parse(context);
		    QPMultiEventManager meManager = QPMultiEventManagerImpl.getInstance();
		    // The container-level application.xml always lives in the Default folder and is copied
		    // there before QMSnapApp and the core app parser read it.
		    copySnapXmlFromAsset(context);
		    QMSnapApp.parse(context);
		    String filePath = getSnapXmlPath() + APPLICATION_XML;
		    QPSnapEventXMLParser snapAppXMLParser = new QPSnapAppCoreXMLParser(context, objectGraph);
		    QPSnapEvent qsSnapApp = snapAppXMLParser.parse(filePath);
			if (qsSnapApp != null) {
                meManager.setSnapApp(qsSnapApp);
                // The container app and the event share one map keyed by app key; if the event
                // parsed below has the same key, its put replaces this entry.
                meManager.getSnapEventsMapById().put(qsSnapApp.getAppKey(), qsSnapApp);
				QL.tag(TAG).key(QL.LOG_KEY.XML).i("app XML parsed for container: " + qsSnapApp.getAppKey());
			}
		    // Only when no event is selected, so XML_PATH is the Default folder, does the
		    // version-aware copy run; a selected event's own file is left untouched.
		    if (TextUtils.isEmpty(getSnapEventXMLPath())) {
		        copyDefaultXmlFromAsset(context);
		    }
		    // The same file is read twice: once into QMSnapEvent's static state and once into a
		    // QPSnapEvent object for the manager.
		    QMSnapEvent.parse(context, XML_PATH + APPLICATION_XML);
		    QPSnapEventXMLParser snapEventXMLParser = new QPSnapEventCoreXMLParser(context, objectGraph);
		    QPSnapEvent qpSnapEvent = snapEventXMLParser.parse(XML_PATH + APPLICATION_XML);
			if (qpSnapEvent != null) {
                meManager.getSnapEventsMapById().put(qpSnapEvent.getAppKey(), qpSnapEvent);
				QL.tag(TAG).key(QL.LOG_KEY.XML).i("app XML parsed for event " + qpSnapEvent.getAppShortName()+":"+qpSnapEvent.getAppKey());
			}

			// Reached only if no step threw; a FileNotFoundException returns false without
			// logging, while other IOExceptions are logged below.
			success = true;
		} catch ( FileNotFoundException e ) {
        } catch (IOException e) {
            QL.tag(TAG).e("Failed Parsing 'initialization xml'", e);
        }
		return success;
	}

	public final static void initGeneralProperties(Context context) {
        Globals.CUSTOM.PACKAGE_NAME = context.getPackageName();
        Globals.CUSTOM.DB_LOCATION = QMSnapEvent.getEventPath();
		// Recomputed on every call, so the event selected at that moment decides where all later
		// reads and writes go.
		XML_PATH = getSnapEventXMLPathOrDefault();
	}
	
	/**
	 * Re-parses the stored application.xml without copying any asset, filling XML_PATH lazily if
	 * start has not run yet.
	 */
	public final static boolean parseSnapEventApplicationXML(Activity activity){
		boolean success = false;
		if(TextUtils.isEmpty(XML_PATH)){
			XML_PATH = getSnapEventXMLPathOrDefault();
		}
        String pathToSnapEventApplicationXML = XML_PATH + APPLICATION_XML;
		try {
			// The result reflects only QMSnapEvent.parse; the second parser's outcome affects
			// registration, not the return value, and any exception is swallowed.
			success = QMSnapEvent.parse(activity, XML_PATH + APPLICATION_XML);
            ObjectGraph objectGraph = ((QMApplication) activity.getApplication()).getApplicationGraph();
            QPMultiEventManager meManager = QPMultiEventManagerImpl.getInstance();
            QPSnapEventXMLParser snapEventXMLParser = new QPSnapEventCoreXMLParser(activity, objectGraph);
            QPSnapEvent qpSnapEvent = snapEventXMLParser.parse(pathToSnapEventApplicationXML);
			if (qpSnapEvent != null) {
                meManager.getSnapEventsMapById().put(qpSnapEvent.getAppKey(), qpSnapEvent);
				QL.tag(TAG).key(QL.LOG_KEY.XML).i("app XML parsed for event " + qpSnapEvent.getAppShortName()+":"+qpSnapEvent.getAppKey());
			}
		} catch (Exception e) {
		}
		return success;
	}
	
	private final static void copyDefaultXmlFromAsset(Context context) throws IOException {
		
	    // Decides whether the bundled application.xml overwrites the stored one: when the file is
	    // missing, in debug mode, or when the asset's version is newer than the last recorded one.
	    boolean isRunningDebugMode = false;
	    if(Globals.isRunningDebugMode(context)){
	    	isRunningDebugMode = true;
	    }
	    InputStream input = context.getAssets().open(APPLICATION_XML);
	    String applicationXMLFromAssetsContent = IOUtility.getStreamContents(context, input);
	    // This is how we get the version from the XML we are loading
	    float applicationXMLVersionFromAsset = QMSnapEvent.getVersion(applicationXMLFromAssetsContent);
	    // What is the most recent version we know of?
	    float currentVersionOfApplicationXML = QMSharedPreferenceUtility.getFloatSharedPreferences(context, "applicationXMLMostRecentVersion", 0.0F);
	    boolean isNewApplicationVersion = false;
	    // Example: an asset at 2.1 against a stored 2.0 (or the 0.0 default on first run) counts
	    // as new; an asset at 2.0 against a stored 2.1 does not.
	    if(applicationXMLVersionFromAsset > currentVersionOfApplicationXML){
	    	isNewApplicationVersion = true;
	    }
	    
	    // Write the asset copy if none exists, in debug mode, or when the asset version is newer
	    File check = new File(XML_PATH + APPLICATION_XML);
	    // With the file present, not in debug mode and the asset version not newer, nothing is
	    // written and the preference stays as it is.
	    if(!check.exists() || isRunningDebugMode || isNewApplicationVersion){
			IOUtility.writeContentsToFile(XML_PATH + APPLICATION_XML, applicationXMLFromAssetsContent);
			if(isNewApplicationVersion){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context, "applicationXMLMostRecentVersion", applicationXMLVersionFromAsset);
			}else if(isRunningDebugMode){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context, "applicationXMLMostRecentVersion", applicationXMLVersionFromAsset);
			}
			
	    }
	    if (input != null) {
	    	input.close();
	    }
	}



	/**
	 * Components.xml sits at the event path root, not in Default/, and is rewritten on every debug
	 * launch but otherwise only when missing, with no version check.
	 */
	private final static void copyComponentXmlFromAsset(Context context)
			throws IOException {

		String path = QMSnapEvent.getEventPath();

		if(Globals.isRunningDebugMode(context) || !new File(path + "Components.xml").exists()){

			InputStream input = context.getAssets().open("Components.xml");
			String xml = IOUtility.getStreamContents(context, input);
			IOUtility.writeContentsToFile(path + "Components.xml", xml);

			input.close();
		}
	}

    /**
     * Reads the same asset as copyDefaultXmlFromAsset but applies only the missing-or-debug rule,
     * writing into the Default folder.
     */
    private final static void copySnapXmlFromAsset(Context context)
            throws IOException {

		String path = getSnapXmlPath();

		if(Globals.isRunningDebugMode(context) || !new File(path+"application.xml").exists()){

			InputStream input = context.getAssets().open("application.xml");
			String applicationXMLFromAssetsContent = IOUtility.getStreamContents(context, input);
			IOUtility.writeContentsToFile(path+"application.xml", applicationXMLFromAssetsContent);
			 
			input.close();
		}
	}

	public static final String getSnapXmlPath(){
		String xmlLocation = QMSnapEvent.getEventPath() + "Default/";
		return xmlLocation;
	}
	
	/**
	 * Derives a key from a password with an 8-byte random seed as salt and 1024 iterations, reuses
	 * its bytes as an AES key, and streams the input file through an AES/CBC cipher; any failure
	 * is only logged.
	 */
	private static final void encrypt(String xmlpath){
	    try {
	        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        KeySpec spec = new PBEKeySpec("ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray(), SecureRandom.getSeed(8), 1024, 128);
	        SecretKey tmp = factory.generateSecret(spec);
	        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
	            
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, secret);
	        AlgorithmParameters params = cipher.getParameters();
	        params.getParameterSpec(IvParameterSpec.class).getIV();

	        InputStream in  = new FileInputStream(xmlpath);
	        CipherOutputStream out = new CipherOutputStream(new FileOutputStream(XML_PATH), cipher);

	        byte[] bytes = new byte[1024];
	        int len;
	        // Copying stops as soon as read returns 0 or -1.
	        while( (len=in.read(bytes)) > 0){
	          out.write(bytes, 0, len);
	        }
	        out.flush();
	        out.close();
	        in.close();
	    
	    } catch (Exception e) {
	    	QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
	    }
	}
	
	private final static void decrypt(){
	}
	
	public static boolean getNewApplicationXMLViaWebservice(Context context, String applicationXMLURL){
		boolean success = false;
		// Offline, it returns false before any request is built.
		if( !Globals.isOnline(context) ){
        	return success;
        }
		HttpPost httpPost = null;
		InputStream in = null;
		
		httpPost = MyDefaultHttpPost.getMyDefaultHttpPost(applicationXMLURL);
		httpPost.setHeader("User-Agent", "Android");
        
        try {
        	DefaultHttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        HttpEntity httpEntity = httpResponse.getEntity();
	        in = httpEntity.getContent();
	        
	        String body = "";
	        Header contentTypeHeader = httpResponse.getFirstHeader("content-type");
	    	// The header must equal "application/x-zip-compressed" exactly, ignoring case; a value
	    	// with extra parameters takes the plain-text branch.
	    	if(contentTypeHeader!=null && contentTypeHeader.getValue().equalsIgnoreCase("application/x-zip-compressed")){
	    		body = IOUtility.uncompressStreamContents(context, in);
	    	}else{
	    		body = IOUtility.getStreamContents(context, in);
	    	}
	        in.close();
	        // Nulled after a normal close so the finally block closes the stream only on the
	        // failure paths.
	        in=null;
	        
	        // The download first goes to a ".tmp" file beside the target, so the stored
	        // application.xml stays intact until the new one is verified.
	        File newApplicationXMLFile = new File(XML_PATH + APPLICATION_XML + ".tmp");
	        File newVersionOfApplicationXMLFile = new File(XML_PATH+APPLICATION_XML);
    		IOUtility.writeContentsToFile(newApplicationXMLFile.getAbsolutePath(), body);
	        // Captured before parseVerification so the key in the download can be compared with
	        // the one already loaded.
	        String applicationKeyBeforeParse = QMSnapEvent.APPLICATION.APP_KEY;
	        boolean verified = QMSnapEvent.parseVerification(newApplicationXMLFile.getAbsolutePath());
	        
	        // Only accept the download if it parses and belongs to the same application
        	if(verified && (TextUtils.isEmpty(applicationKeyBeforeParse) || QMSnapEvent.APPLICATION.APP_KEY.equals(applicationKeyBeforeParse))){
        		newApplicationXMLFile.renameTo(newVersionOfApplicationXMLFile);
        		success = true;
        	}else{
        		QL.tag(TAG).e("Invalid application xml from download");
        		newApplicationXMLFile.delete();
        	}
        } catch (IOException e) {
        	QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
        } finally {
        	if(in!=null){
	        	try {
					in.close();
				} catch (IOException e) {}
        	}
        }
        
        return success;
	}
}
