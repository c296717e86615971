/*
 * Requests a photo contribution address for the signed-in user and copies the address from the
 * reply into the caller's Bundle. contributePhoto queues code 112, and the request carries only
 * the authentication token. The reply handler writes the "url" field under PHOTO_CONTRIBUTE_URL
 * and returns no records.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosModule extends WebServiceModule {
    /**
     * Bundle key under which the reply's url is stored for the caller to read.
     */
    public static final String PHOTO_CONTRIBUTE_URL = "photoContriUrl";

    public static void contributePhoto(WebService ws) {
        ws.requestAsynchronously(112, new PhotosModule(), false);
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        WebServiceModule.RequestBundle bundle = null;
        switch (type) {
            case 112:
                bundle = getContributePhotoParams(type);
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
            case 112:
                list = handleContributePhotoResponse(response, b);
                break;

            default:
                // Any code other than 112 logs an error and returns null.
                QL.with(this).e("No matching Method types found in handleResponse");
                break;
        }
        return list;
    }

    private ArrayList<? extends ActiveRecord> handleContributePhotoResponse(JSONObject response, Bundle b) throws JSONException {
        // response.get throws JSONException if "url" is absent. toString turns a non-string value,
        // such as a number, into text before it is stored.
        String url = response.get("url").toString();
        b.putString(PHOTO_CONTRIBUTE_URL, url);
        return null;
    }

    private WebServiceModule.RequestBundle getContributePhotoParams(int type) {
        Object[] params = {QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken()};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle("contributePhoto", type, "", params);

        return bundle;
    }
}
