/*
 * Handles the legacy C2DM broadcasts for registration results and incoming pushes. A registration
 * id is stored and sent to the backend, with a single-event app URL attached when QMSnapApp is not
 * enabled. An incoming push is shown as a notification only when its appId belongs to this app or
 * to a known MySnapEvent.
 */
package com.dralatix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

public class MyC2dmReceiver extends BroadcastReceiver {
    static final String TAG = MyC2dmReceiver.class.getName();
    private static final int NOTIFICATION_ID = 45;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is ignored; these two action strings are the ones the C2DM service
        // broadcasts.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        }
        else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }

    }

    private void handleRegistration(final Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        QL.with(this).d("****RECIEVED PUSH REGISTREATION");

        // Only a present id updates the stored id and triggers backend registration; an error
        // alone changes nothing.
        if (registrationId != null) {
            MyGCM.setRegistrationId(context, registrationId);

            String registeredApp = "";

            if (!QMSnapApp.isEnabled()) {
                // Builds base/appId/rpcVersion, so base B, app E and version R give "B/E/R". It
                // also remembers E as the app still awaiting registration, and MyGCM clears that
                // key when the backend call finishes either way.
                registeredApp = QMSnapApp.getBaseUrl() + "/" + QMSnapApp.getSingleEventAppId() + "/" + QMSnapApp.getRpcVersion();
                QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeRegistered", QMSnapApp.getSingleEventAppId());
            }


            MyGCM.registerWithQS(context, registrationId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), registeredApp, "");
        }

        // SERVICE_NOT_AVAILABLE is not logged; other errors are logged and nothing more.
        if (error != null && !"SERVICE_NOT_AVAILABLE".equals(error)) {
            QL.with(this).i("Received error: " + error);
        }
    }

    private void handleMessage(Context context, Intent intent) {

        // Called before any QMSnapApp value is read below.
        QMGlobalsXMLParser.initGeneralProperties(context);

        String appId = intent.getExtras().getString("appId");
        String messageTest = intent.getExtras().getString("message");

        QL.with(this).key("[Push]").i("Push for appId " + appId + ", Message is " + messageTest);

        // A push for the main app key or for a MySnapEvent becomes a notification under
        // NOTIFICATION_ID. A push for the single-event app in non-enabled mode is only logged, and
        // a push for any other appId is dropped.
        if (QMSnapApp.getAppKey().equals(appId) || MySnapEvent.isMySnapEvent(appId)) {

            String from = L.formatWithLocalizedKey(L.LABEL_NOTIFICATIONS_FROM, context.getString(R.string.LABEL_NOTIFICATIONS_FROM), context.getString(R.string.AppName));

            String message = intent.getExtras().getString("message");
            QL.with(this).d("***DISPLAYING PUSH MESSAGE");
            Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
            NotificationUtility.showNotification(context, NOTIFICATION_ID, from, message, notificationIntent);
        }
        else if (! QMSnapApp.isEnabled() && (QMSnapApp.getSingleEventAppId().equals(appId))) {
            QL.tag(TAG).d("Single Event Push - please make sure the event is downloaded");

        }
    }


}
