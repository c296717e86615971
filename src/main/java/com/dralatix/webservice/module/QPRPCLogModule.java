/*
 * Sends one or more client log entries to the backend in a single "logError" call. Both
 * sendLogMessages overloads queue code 352, and the single-builder form wraps its builder in a new
 * one-element list. When the request is built, each QPRPCLogBuilder becomes a JSON object. That
 * object joins the builder's own code, number, message and details with device and app fields,
 * read once from Build and the PackageManager. All the objects travel as one JSON array parameter,
 * and no reply handler is defined here.
 */
package com.dralatix.webservice.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.qplog.QPRPCLogBuilder;
import com.dralatix.webservice.WebService;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QPRPCLogModule extends WebServiceModule {

    /**
     * With the list overload this holds the caller's list object itself, not a copy.
     */
    private ArrayList<QPRPCLogBuilder> logMessageBuilders;
    private Context mContext;

    public static void sendLogMessages(WebService ws,
                                       Context context, ArrayList<QPRPCLogBuilder> logMessageBuilders) {
        QPRPCLogModule module = new QPRPCLogModule(context, logMessageBuilders);
        ws.requestAsynchronously(352, module, true);
    }

    public static void sendLogMessages(WebService ws,
                                       Context context, QPRPCLogBuilder logMessageBuilder) {
        QPRPCLogModule module = new QPRPCLogModule(context, logMessageBuilder);
        ws.requestAsynchronously(352, module, true);
    }

    private QPRPCLogModule(Context context, ArrayList<QPRPCLogBuilder> logMessageBuilders) {
        mContext = context;
        this.logMessageBuilders = logMessageBuilders;
    }

    private QPRPCLogModule(Context context, QPRPCLogBuilder logMessageBuilder) {
        mContext = context;
        this.logMessageBuilders = new ArrayList<QPRPCLogBuilder>();
        this.logMessageBuilders.add(logMessageBuilder);
    }


    @Override
    public WebServiceModule.RequestBundle getWebServiceRequestParams(int type) {
        RequestBundle bundle = null;
        switch (type) {
            case 352:
                bundle = getRPCLogParams(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    @Deprecated
    private RequestBundle getRPCLogParams(int type) {
        // Needs a non-null context, since the package name and manager come from it.
        PackageManager p = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String sdkVersion = "" + Build.VERSION.SDK_INT;
        String codeName = Build.VERSION.CODENAME;
        // Read once, so every entry in this batch carries the same time.
        String errorTime = getErrorTime();
        String appversion = "";
        // If the package cannot be found, appversion stays "".
        try {
            PackageInfo info = p.getPackageInfo(packageName, 0);
            appversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        String deviceName = URLEncoder.encode(android.os.Build.DEVICE);
        String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER + "/"
                + android.os.Build.MODEL);
        String deviceVersion = android.os.Build.VERSION.RELEASE;

        // Joins the encoded model and device, so "Acme%2FX1" and "x1" give "Acme%2FX1_x1".
        // osVersion likewise joins the release string with " API_" and the SDK level.
        String deviceInfo = deviceModel + "_" + deviceName;
        String osVersion = deviceVersion + " API_" + sdkVersion;

        JSONArray arrayOfLogMessages = new JSONArray();

        for (QPRPCLogBuilder logBuilder : logMessageBuilders) {
            JSONObject _messageParams = new JSONObject();
            try {
                _messageParams.put("errorTime", errorTime);
                _messageParams.put("errorComponent", logBuilder.getSystemCode());
                _messageParams.put("errorNumber", logBuilder.getMessageNumber());
                _messageParams.put("errorMessage", logBuilder.getLogMessage());
                _messageParams.put("errorDetails", logBuilder.getLogDetails());
                _messageParams.put("osVersion", osVersion);
                _messageParams.put("deviceType", deviceInfo);
                _messageParams.put("appVersion", appversion);
            } catch (JSONException e) {
                QL.with(this).e("Error while trying to create an RPC log message.", e);
            }
            arrayOfLogMessages.put(_messageParams);
        }

        Object[] params = {arrayOfLogMessages};
        RequestBundle bundle = new RequestBundle("logError", type, "", params);
        return bundle;
    }

    private String getErrorTime() {
        // Integer division truncates to whole seconds, so 12345678 ms gives "12345".
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        return String.valueOf(currentTimeInSeconds);
    }

}
