/*
 * Coordinates push registration: it obtains a GCM registration id, keeps it in shared preferences,
 * and registers or unregisters it with the backend through PushNotificationModule. register either
 * starts a fresh GCM registration, whose result arrives in GCMIntentService.onRegistered, or
 * starts a background upload of an id already held. Both paths, and MyC2dmReceiver, converge on
 * registerWithQS. A preference flag kept per event and per attendee decides whether registerWithQS
 * contacts the backend at all. The "appIDToBeRegistered" key marks a single-event app awaiting
 * registration until a backend reply clears it.
 */
package com.dralatix.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.PushNotificationModule;

import java.util.ArrayList;

public class MyGCM {
    private static final String TAG = MyGCM.class.getName();
    public static final String SenderId = "YOUR_GCM_SENDER_ID";
    /**
     * Held only while a background upload runs, and cleared in onPostExecute.
     */
    private static AsyncTask<Void, Void, Void> mRegisterTask;

    private static String REGISTRATION_KEY = "registrationKey";
    private static String SHOULD_REGISTER_PUSH = "shouldRegisterPush";

    public static final void register(final Context context) {
        // These GCMRegistrar checks throw if the device or the manifest cannot support GCM, so
        // nothing below runs in that case.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        String regId = GCMRegistrar.getRegistrationId(context);
        // GCMRegistrar returns an empty string when no id is stored. In that case register asks
        // GCM asynchronously, and this method returns without contacting the backend.
        if (regId.equals("")) {
            GCMRegistrar.register(context, SenderId);
        } else {
            // Copies the library's id into the app's own preference key before any backend call.
            setRegistrationId(context, regId);
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                final String regId_ = regId;

                // The backend upload runs off the calling thread; regId_ is a final copy that the
                // anonymous task can capture.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String registeredApp = "";
                        if (!QMSnapApp.isEnabled()) {
                            registeredApp = QMSnapApp.getBaseUrl() + "/" + QMSnapApp.getSingleEventAppId() + "/" + QMSnapApp.getRpcVersion();
                            QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeRegistered", QMSnapApp.getSingleEventAppId());
                        }

                        MyGCM.registerWithQS(context, regId_, QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), registeredApp, "");

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };

                mRegisterTask.execute(null, null, null);
            }
        }
    }

    public static final void unregister(final Context context) {
        // Create Broadcast response, even when canceled
        Intent unreg = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        // This broadcast PendingIntent is sent as the "app" extra of the C2DM unregister request,
        // which the service uses to identify the calling app.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        unreg.putExtra("app", pi);
        context.startService(unreg);
    }


    public static final String getRegistrationId(Context context) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(context, REGISTRATION_KEY);
    }

    public static final void setRegistrationId(Context context, String registrationId) {

        QMSharedPreferenceUtility.putStringSharedPreferences(context, REGISTRATION_KEY, registrationId);

    }

    private static void setShouldRegisterPush(Context context, boolean bool) {

        // The flag key joins the prefix, the current snap event id (or an empty string) and the
        // attendee id. For example, event 7 and attendee 42 give "shouldRegisterPush742", so each
        // event and attendee pair has its own flag.
        String currentSnapId = MySnapEvent.getCurrentSnapEventId();

        if (TextUtils.isEmpty(currentSnapId)) {
            currentSnapId = "";
        }

        QMSharedPreferenceUtility.putBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH + currentSnapId + QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), bool);
    }

    private static boolean shouldRegisterPush(Context context) {

        String currentSnapId = MySnapEvent.getCurrentSnapEventId();

        // Must build the same key as setShouldRegisterPush. An unset flag defaults to true, so a
        // pair never seen before gets registered.
        if (currentSnapId == null || TextUtils.isEmpty(currentSnapId)) {
            currentSnapId = "";
        }

        return QMSharedPreferenceUtility.getBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH + currentSnapId + QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), true);
    }

    public static final void registerWithQS(final Context context, final String regId, final String attendeeId, final String url, final String appId) {
        // When the flag for the current event and attendee is false, the call does nothing.
        if (shouldRegisterPush(context)) {

            // An empty id aborts with a log and leaves the flag unchanged, so a later call with a
            // real id still goes ahead.
            if (TextUtils.isEmpty(regId)) {

                QL.tag(TAG).e("RegistrationId is empty.  Abort registration with QS");

            } else {

                WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
                    @Override
                    public void webServiceCallback(ArrayList<? extends ActiveRecord> activeRecords,
                                                   Bundle bundle) {

                        QL.with(this).d("*** push registered with QS");

                        // Clears the pending single-event app id that was set before the call.
                        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeRegistered", "");

                        MySnapEvent mySnapEvent = new MySnapEvent(appId);
                        if (mySnapEvent.exists()) {
                            mySnapEvent.setPushRegistered();
                        }
                        mySnapEvent.invalidate();

                        // Turning the flag off makes later calls for this event and attendee skip
                        // the backend.
                        setShouldRegisterPush(context, false);

                    }

                    @Override
                    public void webServiceFail(String failMessage, Bundle bundle) {

                        QL.with(this).e("***error with push registration " + failMessage);
                        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeRegistered", "");

                        // Keeps the flag on so that the next registerWithQS call retries.
                        setShouldRegisterPush(context, true);

                    }
                });

                PushNotificationModule.registerPushNotification(ws, context, regId, attendeeId, url);
            }
        }
    }

    /**
     * Both outcomes clear the "appIDToBeUnregistered" key, so a failed unregistration is logged
     * but not kept pending.
     */
    public static final void unregisterFromQS(final String registrationId, String url) {

        WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> activeRecords,
                                           Bundle bundle) {

                QL.with(this).i("unregistered");

                QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", "");

            }

            @Override
            public void webServiceFail(String failMessage, Bundle bundle) {

                QL.with(this).e("error with the unregistration " + failMessage);

                QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", "");

            }

        });

        PushNotificationModule.unregisterPushNotification(ws, registrationId, url);
    }

}
