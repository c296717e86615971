/*
 * Registers or unregisters this device for push messages with the backend.
 * registerPushNotification queues code 1 with the registration id, attendee id and an optional
 * endpoint. unregisterPushNotification queues code 2 with the registration id and endpoint. Each
 * request sends a single JSON object as its only positional parameter. getUrl supplies the
 * endpoint, falling back to QMSnapApp.getRpcUrl when none was given and caching that answer in
 * mUrl.
 */
package com.dralatix.webservice.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.webservice.WebService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationModule extends WebServiceModule {

    private Context mContext;
    private String mRegistration;
    private String mAttendeeId;
    /**
     * Endpoint for the request; empty means getUrl looks one up, and the first lookup overwrites
     * this field.
     */
    private String mUrl = "";

    public static void registerPushNotification(WebService ws, Context _context, String registration, String attendeeId) {
        // Passing "" leaves the endpoint to getUrl's fallback.
        registerPushNotification(ws, _context, registration, attendeeId, "");
    }

    public static void registerPushNotification(WebService ws, Context _context, String registration, String attendeeId, String url) {
        PushNotificationModule module = new PushNotificationModule(_context, registration, attendeeId, url);
        ws.requestAsynchronously(1, module, true);
    }

    public static void unregisterPushNotification(WebService ws, String registration, String url) {
        // Unregistering needs no context or attendee id, so null and "" are stored for them.
        PushNotificationModule module = new PushNotificationModule(null, registration, "", url);
        ws.requestAsynchronously(2, module, true);
    }

    private PushNotificationModule() {

    }

    private PushNotificationModule(Context _context, String registration, String attendeeId, String url) {
        mContext = _context;
        mRegistration = registration;
        mAttendeeId = attendeeId;
        mUrl = url;
    }

    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        WebServiceModule.RequestBundle bundle = null;
        switch (type) {
            case 1:
                bundle = getRegisterPushNotificationParams(type);
                break;
            case 2:
                bundle = getUnregisterPushNotificationBundle(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    @Override
    public String getUrl(String methodName, int type) {
        // TextUtils.isEmpty is true for null as well as "", so both trigger the lookup. After the
        // first lookup mUrl is non-empty, and later calls return that value even for a different
        // methodName.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = QMSnapApp.getRpcUrl(methodName);
        }
        return mUrl;
    }

    private RequestBundle getUnregisterPushNotificationBundle(int type) {
        JSONObject _params = new JSONObject();
        try {
            // A JSONException is only printed, and the object is still sent, possibly empty.
            _params.put("registrationid", mRegistration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Object[] params = {_params};
        // The endpoint is passed explicitly here, taken from mUrl as it stands when this bundle is
        // built.
        RequestBundle bundle = new RequestBundle(mUrl, "pushUnregister", type, "", params);
        return bundle;
    }

    private RequestBundle getRegisterPushNotificationParams(int type) {
        String deviceToke = mRegistration;
        // The single-argument URLEncoder.encode uses the platform default charset. Manufacturer
        // and model are encoded as one string, so "Acme" and "X 1" become "Acme%2FX+1". The
        // release string is sent unencoded.
        String deviceName = URLEncoder.encode(android.os.Build.DEVICE);
        String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER + "/"
                + android.os.Build.MODEL);
        String deviceVersion = android.os.Build.VERSION.RELEASE;
        JSONObject _params = new JSONObject();
        try {
            // All five keys are set in one try, so a failure part way leaves the later keys out of
            // the sent object.
            _params.put("attendeeid", mAttendeeId);
            _params.put("registrationid", deviceToke);
            _params.put("devicename", deviceName);
            _params.put("devicemodel", deviceModel);
            _params.put("deviceversion", deviceVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Object[] params = {_params};
        WebServiceModule.RequestBundle bundle = new WebServiceModule.RequestBundle("pushRegister", type, "", params);
        return bundle;
    }

    @Deprecated
    private RequestBundle getRegisterPushNotificationBundle(int type) {
        String appname = mContext.getPackageName();
        PackageManager p = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String appversion = "";
        try {
            PackageInfo info = p.getPackageInfo(packageName, 0);
            appversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        String deviceUid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String deviceToke = mRegistration;
        String deviceName = URLEncoder.encode(android.os.Build.DEVICE);
        String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER + "/"
                + android.os.Build.MODEL);
        String deviceVersion = android.os.Build.VERSION.RELEASE;
        String.format(
                "appname=%s&appversion=%s&deviceuid=%s&devicetoken=%s&devicename=%s&devicemodel=%s&deviceversion=%s",
                appname, appversion, deviceUid, deviceToke, deviceName,
                deviceModel, deviceVersion
        );
        return null;
    }


}
