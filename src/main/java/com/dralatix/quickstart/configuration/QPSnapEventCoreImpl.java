/*
 * Holds one event app's configuration in protected fields and returns it through the QPSnapEvent
 * getters; apart from field defaults and the two collaborators set in the constructor, none of
 * this code assigns those fields. URL getters build addresses from the rpcUrls map, with a
 * "default" entry or baseUrl as fallback, plus appKey and rpcVersion. Feature flags are answered
 * by whether a component with a given name is in qpComponentsByName. reset tears down components
 * and clears state held by the shared multi-event manager. parseVerification only checks that an
 * XML file contains an application element.
 */
package com.dralatix.quickstart.configuration;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.IOUtilityAdapter;
import com.dralatix.utility.IOUtilityImpl;
import com.dralatix.utility.NotificationUtility;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QPSnapEventCoreImpl implements QPSnapEvent {

    public static final String TAG = QPSnapEventCoreImpl.class.getName();

    public static final String DEFAULT_COLOR_MISSING = "#FF0000";

    protected ArrayList<QPComponent> qpComponentsList;

    protected Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> homeScreenContainers;

    protected Map<String, ?> layoutSmall;
    protected Map<String, ?> layoutLarge;

    /**
     * Both maps start null; isGlobalLogin, isSettingsEnabled, isMessagingAvailable and
     * isBannerAdEnabled read qpComponentsByName and would throw if it is still null.
     */
    protected Map<String, QPComponent> qpComponentsById;
    protected Map<String, QPComponent> qpComponentsByName;

    protected String timezone;
    protected String release;
    protected String expiry;
    protected String eventLocation;

    protected String eventDate;

    /**
     * -1 stays the result of getVersion until another writer sets a real version.
     */
    protected float version = -1;

    protected String appKey;
    protected String appType;
    protected String shortName;

    protected String singleEventAppId;

    protected String baseUrl;
    protected String analyticsUrl;
    protected String rpcVersion;

    /**
     * These colour strings are what the style getters return until replaced, so a caller always
     * gets a hex string such as "#000000" rather than null.
     */
    protected String style_backgroundDefaultColor = "#000000";
    protected String style_barTintColor = "#000000";
    protected String style_primaryColor = "#000000";
    protected String style_secondaryColor = "#000000";
    protected String style_tertiaryColor = "#000000";
    protected String style_quartneraryColor = "#000000";
    protected String style_quinaryColor = "#000000";
    protected String style_navigationBackgroundColor = "#000000";
    protected String style_navigationTextColor = "#DFDFDF";

    protected long appXMLModTime = 0;

    protected boolean localeEnabled = true;
    protected Map<String, String> languages = new HashMap<String, String>();
    protected Map<String, String> defaultLangauages = new HashMap<String, String>();

    /**
     * Returned as-is by getDatabasePollInterval; this class applies no unit conversion to it or to
     * the threshold below.
     */
    protected long dbPollInterval = 1800L;
    protected long dbUpdateThreshold = 50000;

    /**
     * Keyed by RPC code; getRPCUrl also reads the "default" key and getAnalyticsUrl the
     * "analyticsURL" key. Starts empty, so lookups return null until filled.
     */
    protected Map<String, String> rpcUrls = new HashMap<String, String>();

    protected Map<String, String> analytics;

    /**
     * Taken from the singleton in the constructor and replaceable through setQPMultiEventManager;
     * getEventPath, reset and all locale methods go through it.
     */
    protected QPMultiEventManager qpMultiEventManager;

    protected IOUtilityAdapter ioUtility;


    /**
     * No code here assigns the deprecated fields, so getClassMappings, getQMDetailComponents and
     * getQMComponents return null until some other writer fills them.
     */
    @Deprecated
    protected Hashtable<String, QMClassMapping> classMappings;

    @Deprecated
    protected Hashtable<String, QMDetailComponent> componentDetails;

    //Available components from XML
    @Deprecated
    protected ArrayList<QMComponent> components;

    //Available languages of the application
    @Deprecated
    protected ArrayList<QMLocale> locales;

    /**
     * appType is compared with these constant names as strings, e.g. isSnapAppContainerEnabled
     * checks against "MobileEvent".
     */
    public enum SNAPAPP_TYPE {
        SnapApp_Basic,
        SnapApp_Enterprise,
        MobileEvent;
    }

    public QPSnapEventCoreImpl(){
        qpMultiEventManager = QPMultiEventManagerImpl.getInstance();
        ioUtility = new IOUtilityImpl();
    }

    @Override
    public String getAppShortName(){
        return shortName;
    }

    @Override
    public float getVersion(){
        return version;
    }

    @Override
    public String getAppKey(){
        return appKey;
    }

    @Override
    public String getAppType(){
        return appType;
    }

    @Override
    public String getBaseUrl(){
        return baseUrl;
    }

    @Override
    public String getAnalyticsUrl(){
        // An "analyticsURL" entry in rpcUrls overrides analyticsUrl only when it is non-empty; an
        // entry of "" or a missing key keeps analyticsUrl.
        String returnUrl = analyticsUrl;
        String nonDefaultURL = rpcUrls.get("analyticsURL");
        if (!TextUtils.isEmpty(rpcUrls.get("analyticsURL"))) {
            returnUrl = nonDefaultURL;
        }
        return returnUrl;
    }

    @Override
    public String getRPCVersion(){
        return rpcVersion;
    }

    @Override
    public String getTimezone(){
        return timezone;
    }

    @Override
    public long getAppXmlModTime(){
        return appXMLModTime;
    }

    @Override
    public String getEventLocation(){
        return eventLocation;
    }

    @Override
    public String getEventDate(){
        return eventDate;
    }

    @Override
    public String getBackgroundDefaultColor(){
        return style_backgroundDefaultColor;
    }

    @Override
    public String getBarTintColor(){
        return style_barTintColor;
    }

    @Override
    public String getPrimaryColor(){
        return style_primaryColor;
    }

    @Override
    public String getSecondaryColor(){
        return style_secondaryColor;
    }

    @Override
    public String getTertiaryColor(){
        return style_tertiaryColor;
    }

    @Override
    public String getQuarternaryColor(){
        return style_quartneraryColor;
    }

    @Override
    public String getQuinaryColor(){
        return style_quinaryColor;
    }

    @Override
    public String getNavigationBackgroundColor() {
        return style_navigationBackgroundColor;
    }

    @Override
    public String getNavigationTextColor() {
        return style_navigationTextColor;
    }

    @Override
    public long getDatabasePollInterval(){
        return dbPollInterval;
    }

    @Override
    public long getDatabaseUpdateThreshold(){
        return dbUpdateThreshold;
    }

    @Override
    public ArrayList<QMComponent> getQMComponents(){
        return components;
    }

    @Override
    public Hashtable<String, QMDetailComponent> getQMDetailComponents(){
        return componentDetails;
    }

    @Override
    public Drawable getDefaultBackground(){
        return null;
    }

    @Override
    public Drawable getSplash(){
        return null;
    }


    @Override
    public String getArtifactsFolder(){
        return null;
    }

    @Override
    public String getRPCUrlBase(String rpcCode){
        return null;
    }

    @Override
    public String getRPCUrl(String rpcCode){
        // Falls back to the "default" entry when rpcCode has none, then to baseUrl. Example:
        // rpcUrls {"default":"B"}, rpcCode "news" absent, appKey "K", rpcVersion "V" gives
        // "B/K/V"; with an empty map the result is baseUrl + "/K/V", and a null baseUrl becomes
        // the text "null/K/V".
        String tempRpcCode;
        if(rpcUrls.get(rpcCode) == null){
            tempRpcCode = "default";
        } else {
            tempRpcCode = rpcCode;
        }
        if(rpcUrls.get(tempRpcCode) != null){
            return rpcUrls.get(tempRpcCode) + "/" + getAppKey() + "/" + getRPCVersion();
        }else {
            return getBaseUrl() + "/" + getAppKey() + "/" + getRPCVersion();
        }
    }

    @Override
    public String getQSAnalyticsUrlBase(){
        return getAnalyticsUrl();
    }

    @Override
    public String getAnalyticsUrlFull(){
        // Uses the same "/appKey/rpcVersion" suffix as getRPCUrl, applied to the possibly
        // overridden analytics base.
        return getAnalyticsUrl() + "/" + getAppKey() + "/" + getRPCVersion();
    }

    @Override
    public Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> getHomeScreenContainers(){
        return homeScreenContainers;
    }

    @Override
    public Map<String, QPComponent> getQPComponentsByName(){
        return qpComponentsByName;
    }

    @Override
    public Map<String, QPComponent> getQPComponentsById(){
        return qpComponentsById;
    }

    @Override
    public ArrayList<QPComponent> getQPComponents(){
        return qpComponentsList;
    }

    @Override
    public String getEventPath(){
        // No separator is inserted, so the manager's path must end with one; e.g. "P/" and key "K"
        // give "P/K".
        return qpMultiEventManager.getEventPath() + getAppKey();
    }

    @Override
    public Map<String, ?> getLayoutSmall(){
        return layoutSmall;
    }

    @Override
    public Map<String, ?> getLayoutLarge(){
        return layoutLarge;
    }

    @Override
    public boolean delete(){
        // Recursively removes this event's directory and returns whatever the IO utility reports;
        // it changes no in-memory state.
        return ioUtility.deleteFileRecursively(getEventPath());
    }

    @Override
    public boolean isGlobalLogin(){
        QPComponent logon = qpComponentsByName.get("Logon");
        return logon != null;
    }

    @Override
    public boolean isSettingsEnabled(){
        return qpComponentsByName.get("Settings") != null;
    }

    @Override
    public void reset(){
        // The user's event choice is cleared only when the manager's current app has this appKey,
        // so resetting a non-current event leaves that flag alone.
        QPSnapEvent snapApp = qpMultiEventManager.getSnapApp();
        if (snapApp != null && snapApp.getAppKey().equals(appKey)) {
            User.setUserHasChosenEvent(false);
        }
        // Every component is torn down before notifications and the database are closed;
        // qpComponentsList must be non-null here.
        ArrayList<QPComponent> components = getQPComponents();
        for (QPComponent comp : components) {
            comp.tearDown();
        }

        NotificationUtility.reset(Globals.context);

        // The database is closed only when the manager has both a current event id and a selected
        // locale for it; the database itself is identified through QMSnapBase's app id and
        // selected locale.
        String eventID = qpMultiEventManager.getCurrentSnapEventId();
        String locale = qpMultiEventManager.getQPEventLocaleManager().getSelectedLocale(eventID);
        if (!TextUtils.isEmpty(eventID) && !TextUtils.isEmpty(locale)) {
            Database.closeDBForAppId(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale());
        }
        // The current event is cleared in the manager before the analytics session is stopped.
        qpMultiEventManager.resetCurrentSnapEvent();
        QuickAnalytics.stopSession("");
    }

    @Override
    public String getSingleEventAppId(){
        return singleEventAppId;
    }

    @Override
    public boolean isLocaleEnabled(){
        return localeEnabled;
    }

    @Override
    public boolean isSnapAppContainerEnabled(){
        // True for any non-null appType other than "MobileEvent"; a null appType gives false.
        return

            appType != null &&
                !appType.equals(SNAPAPP_TYPE.MobileEvent.toString());
    }

    @Override
    public Map<String, String> getLocales(){
        return languages;
    }

    @Override
    public Map<String, String> getDefaultLocales(){
        return defaultLangauages;
    }

    @Override
    public Hashtable<String, QMClassMapping> getClassMappings(){
        return classMappings;
    }

    @Override
    public boolean isMessagingAvailable(){
        return qpComponentsByName.get("Messaging") != null;
    }

    @Override
    public boolean isBannerAdEnabled(){
        return qpComponentsByName.get("Banner Ads") != null;
    }

    @Override
    public void clearParsedXML(){
    }

    @Override
    public boolean parseVerification(String xmlFile) throws IOException,
            FileNotFoundException{

        // Stays false unless parsing succeeds and finds an application element; any exception,
        // including a missing file, is caught and logged, so the method returns false instead of
        // throwing.
        boolean isVerified = false;

        QL.with(this).key(QL.LOG_KEY.XML).i("Verifying App XML");

        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keep external entities from being resolved where the parser allows it
            try {
                // Turns off external entity resolution; a parser that rejects these features
                // throws ParserConfigurationException, which is ignored so parsing still goes
                // ahead.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // The reader is closed in the finally block even when parse throws, and the exception
            // then reaches the outer catch.
            FileReader reader = new FileReader(xmlFile);
            Document doc;
            try {
                InputSource source = new InputSource(reader);
                doc = db.parse(source);
            } finally {
                reader.close();
            }
            doc.getDocumentElement().normalize();

            NodeList list = doc.getElementsByTagName("application");
            // One application element anywhere in the document is enough; its content is not
            // checked.
            if(list.getLength() != 0){
                isVerified = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            QL.tag(TAG).e("Error parsing in parseVerification for " + xmlFile, e);
        }
        return isVerified;
    }

    @Override
    public String getPreviouslySelectedLocale(){
        // These four locale methods key the locale manager by appKey, while reset looks up the
        // locale by the manager's current event id.
        return qpMultiEventManager.getQPEventLocaleManager().getPreviouslySelectedLocale(getAppKey());
    }

    @Override
    public void setPreviouslySelectedLocale(String locale){
        qpMultiEventManager.getQPEventLocaleManager().setPreviouslySelectedLocale(getAppKey(), locale);
    }

    @Override
    public String getCurrentSelectedLocale(){
        return qpMultiEventManager.getQPEventLocaleManager().getSelectedLocale(getAppKey());
    }

    @Override
    public void setCurrentSelectedLocale(String locale){
        qpMultiEventManager.getQPEventLocaleManager().setSelectedLocale(getAppKey(), locale);
    }

    /**
     * Replaces the singleton taken in the constructor; every later manager call from this object
     * goes to the new instance.
     */
    @Override
    public void setQPMultiEventManager(QPMultiEventManager qpMultiEventManager){
        this.qpMultiEventManager = qpMultiEventManager;
    }

    /**
     * Replaces the IOUtilityImpl created in the constructor; only delete uses it.
     */
    public void setIOUtility(IOUtilityAdapter ioUtility){
        this.ioUtility = ioUtility;
    }

}
