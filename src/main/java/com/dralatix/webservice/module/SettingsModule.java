/*
 * Builds the remote calls that save the user's settings and profile fields, replace or remove the
 * profile photo, and fetch settings. Static starters queue codes 96 to save settings, 98 to save
 * the profile, 99 to update the photo and 100 to remove it. Code 97 is also mapped to a request.
 * Each request sends the authentication token first, followed by a JSON array or object where one
 * is needed. Only code 99 has reply work: the returned "url" is placed in the caller's Bundle.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModule extends WebServiceModule {

    /**
     * Set only by the three-int constructor and sent as given, with no range check.
     */
    private int mShowEmail;
    private int mShowPhone;
    private int mGetMessage;

    /**
     * Set only by the map constructor; its entries become the fields of the profile JSON object.
     */
    private Map<String, String> mMyProfileInfo;

    public static void saveSettings(WebService ws, int showEmail, int showPhone,
                                    int getMessage) {
        SettingsModule md = new SettingsModule(showEmail, showPhone, getMessage);
        ws.requestAsynchronously(96, md, false);
    }

    public static void saveMyProfile(WebService ws, Map<String, String> myProfileInfo) {
        SettingsModule md = new SettingsModule(myProfileInfo);
        ws.requestAsynchronously(98, md, false);
    }

    public static void updateMyProfilePhoto(WebService ws) {
        SettingsModule md = new SettingsModule();
        ws.requestAsynchronously(99, md, false);
    }

    public static void removeMyProfilePhoto(WebService ws) {
        SettingsModule md = new SettingsModule();
        ws.requestAsynchronously(100, md, false);
    }

    /**
     * Used for the photo calls, which need nothing beyond the token.
     */
    private SettingsModule() {
    }

    private SettingsModule(int showEmail, int showPhone, int getMessage) {
        mShowEmail = showEmail;
        mShowPhone = showPhone;
        mGetMessage = getMessage;
    }

    private SettingsModule(Map<String, String> myProfileInfo) {
        mMyProfileInfo = myProfileInfo;
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        WebServiceModule.RequestBundle bundle = null;
        switch (type) {
            case 96:
                bundle = getSaveSettingsBundle(type);
                break;
            case 97:
                bundle = getGetSettingsBundle(type);
                break;
            case 98:
                bundle = getSaveMyProfileBundle(type);
                break;
            case 99:
                bundle = getUpdateMyProfilePhotoBundle(type);
                break;
            case 100:
                bundle = getRemoveMyProfilePhotoBundle(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type,
                                                            JSONObject response, Bundle b) throws JSONException {

        ArrayList<? extends ActiveRecord> list = null;
        switch (type) {
            // Code 97 is accepted without reading the reply.
            case 97:
                break;
            case 99:
                // The helper's null return is discarded, so list stays null.
                handleContributePhotoResponse(response, b);
                break;

            // Codes 96, 98 and 100 land here, so their replies are logged as unmatched and null is
            // returned.
            default:
                QL.with(this).e("No matching Method types found in handleResponse");
                break;
        }
        return list;

    }


    private ArrayList<? extends ActiveRecord> handleContributePhotoResponse(JSONObject response, Bundle b) throws JSONException {
        String url = response.get("url").toString();
        // Uses the QMBundleKeys constant, not PhotosModule's own key. A missing "url" throws
        // JSONException.
        b.putString(QMBundleKeys.PHOTO_CONTRIBUTE_URL, url);
        return null;
    }

    private WebServiceModule.RequestBundle getGetSettingsBundle(int type) {
        Object[] params = {
                QPUserManagerClassic.sharedUserManager()
                        .getUserAuthenticationToken()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "getSettings", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getSaveSettingsBundle(int type) {
        // The array is positional in the order email, message, phone, which differs from the
        // constructor's order of email, phone, message. For saveSettings(ws, 1, 0, 1) it sends
        // [1,1,0].
        JSONArray settings = new JSONArray();
        settings.put(mShowEmail);
        settings.put(mGetMessage);
        settings.put(mShowPhone);

        Object[] params = {
                QPUserManagerClassic.sharedUserManager()
                        .getUserAuthenticationToken(), settings};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "saveSettings", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getSaveMyProfileBundle(int type) {
        // Each map entry becomes one key of the object; for example, a map holding "title" to
        // "Chair" is sent as {"title":"Chair"} after the token.
        JSONObject myProfileDetails = new JSONObject(mMyProfileInfo);
        Object[] params = {QPUserManagerClassic.sharedUserManager()
                .getUserAuthenticationToken(), myProfileDetails};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "updateAttendeeProfile", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getUpdateMyProfilePhotoBundle(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager()
                .getUserAuthenticationToken()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "updateAttendeePhoto", type, "", params);
        return bundle;
    }

    private WebServiceModule.RequestBundle getRemoveMyProfilePhotoBundle(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager()
                .getUserAuthenticationToken()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle(
                "removeAttendeeProfilePhoto", type, "", params);
        return bundle;
    }
}
