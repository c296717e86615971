/*
 * Receives callbacks from the GCM client library for this app's sender id and passes them into the
 * app. A new registration id is stored through MyGCM and then sent to the backend with the current
 * attendee id. An incoming message's "message" extra becomes a global-announcement notification,
 * titled with the localized "from" label. The unregistration, deleted-message and error callbacks
 * only log.
 */
package com.dralatix.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.NotificationUtility;

public class GCMIntentService extends GCMBaseIntentService {
    private static final int NOTIFICATION_ID = 55;

    public GCMIntentService() {
        // The base service uses this sender id to accept registration results and messages for
        // this app.
        super(MyGCM.SenderId);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        QL.with(this).i("Device registered: regId = " + registrationId);
        MyGCM.setRegistrationId(context, registrationId);
        // Passes an empty url and app id, so this backend call goes out without the single-event
        // app path that MyC2dmReceiver can attach.
        MyGCM.registerWithQS(context, registrationId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), "", "");
    }

    /**
     * Method called on device unregistered
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        QL.with(this).i("Device registered: regId = " + registrationId);
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        QL.with(this).i("Received message");
        String message = intent.getExtras().getString("message");
        generateNotification(context, message);
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        QL.with(this).i("Received deleted messages notification");
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        QL.with(this).i("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user
     */
    private static void generateNotification(Context context, String message) {
		// The app name from resources fills the placeholder of the localized "from" label, giving
		// the notification title.
		String from = L.formatWithLocalizedKey(context, L.LABEL_NOTIFICATIONS_FROM, new String[]{"" + (context.getResources().getString(R.string.AppName))});
        Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
        NotificationUtility.showNotification(context, NOTIFICATION_ID, from, message, notificationIntent);
    }
}
