/*
 * Keeps one process-wide helper that periodically asks the messaging component to refresh and
 * announces each outcome on the event bus. startMessageUpdate posts a Runnable to a Handler. The
 * Runnable refreshes when the conditions hold and reposts itself after the interval, until
 * stopMessageUpdate sets the stop flag and drops the singleton.
 */
package com.dralatix.conference.messaging.service;

import android.os.Handler;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingDidRefreshMessagesEvent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.quickstart.configuration.QMCallback;

public class MessagingUpdateHelper {
    private static MessagingUpdateHelper HELPER_SINGELTON = null;
    private static final String TAG = MessagingUpdateHelper.class.getName();
    private QPMessagingComponent mQPMessagingComponent;
    /**
     * postDelayed treats this as milliseconds, so 900000 gives a 900-second gap, which is the 15
     * minutes noted.
     */
    public static int INTERVAL_BETWEEN_UPDATES_IN_SECONDS = 900000; // 15 minutes

    private Handler mHandler;
    private boolean isRunning = false;
    private boolean isStopRequested = false;

    private MessageUpdateTask mTask = new MessageUpdateTask();

    private MessagingUpdateHelper(QPMessagingComponent mQPMessagingComponent){
        this.mQPMessagingComponent = mQPMessagingComponent;
    }

    /**
     * The argument is used only when the first instance is created; later calls return the
     * existing helper with its original component.
     */
    public static MessagingUpdateHelper getInstance(QPMessagingComponent mQPMessagingComponent) {
        if (HELPER_SINGELTON == null) {
            HELPER_SINGELTON = new MessagingUpdateHelper(mQPMessagingComponent);
        }

        return HELPER_SINGELTON;
    }

    /**
     * The Handler is created on the thread of the first start and binds to that thread's Looper,
     * so the first call needs a thread that has one. Removing a pending task before posting keeps
     * a repeated start from running two loops at once.
     */
    public void startMessageUpdate() {
        if (mHandler == null) mHandler = new Handler();
        if (isRunning) mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    /**
     * Clearing the singleton makes the next getInstance build a new helper with fresh flags; this
     * instance stays stopped.
     */
    public void stopMessageUpdate() {
        if (mHandler != null) mHandler.removeCallbacks(mTask);
        isStopRequested = true;
        HELPER_SINGELTON = null;
    }

    private class MessageUpdateTask implements Runnable {
        public void run() {

            if (shouldCheckForNewMessages()) {
                // Retrieve Message
                retrieveMessages(true);
            }

            isRunning = true;

            // A stop requested between runs is seen here, so the task does not repost itself.
            if (!isStopRequested) {
                mHandler.postDelayed(this, INTERVAL_BETWEEN_UPDATES_IN_SECONDS);
            } else {
                isRunning = false;
            }
        }
    }

    /**
     * Refreshes only when messaging is in-app, a user is logged in and no stop is pending.
     */
    private boolean shouldCheckForNewMessages() {
        return (mQPMessagingComponent != null
                && QPMessagingComponent.MESSAGING_TYPE.in_app.equals(mQPMessagingComponent.getMessagingType())
                && QPUserManagerClassic.sharedUserManager().getUserLoggedIn()
                && !isStopRequested);
    }

    private void retrieveMessages(boolean isFromPeriodicCheck) {
        mQPMessagingComponent.refresh(getRefreshCallback());
    }

    /**
     * Posts a QPMessagingDidRefreshMessagesEvent marked as periodic, with updateStatus equal to
     * the refresh result.
     */
    protected QMCallback<Boolean> getRefreshCallback() {
        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean aBoolean, Exception e) {
                if (aBoolean) {
                    QPMessagingDidRefreshMessagesEvent event = new QPMessagingDidRefreshMessagesEvent();
                    event.updateStatus = true;
                    event.isFromPeriodicRefresh = true;
                    QPEventBus.getInstance().post(event);
                } else {
                    QPMessagingDidRefreshMessagesEvent event = new QPMessagingDidRefreshMessagesEvent();
                    event.updateStatus = false;
                    event.isFromPeriodicRefresh = true;
                    QPEventBus.getInstance().post(event);
                }
            }
        };
    }
}
