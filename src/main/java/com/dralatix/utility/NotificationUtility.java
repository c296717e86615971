/*
 * Posts, routes and cancels Android status-bar notifications. The static showNotification
 * overloads build an auto-cancelling notification, and each one ends in the full overload. When
 * the caller gives no tag, the full overload picks the notification tag from the snap-event state.
 * getNotificationIntent maps a notification type to the activity it should open.
 * dismissNotification and reset cancel under the same tag-plus-ID pairs that posting used. The
 * nested ProgressNotification posts one ongoing notification and reposts it under a fixed tag and
 * ID whenever its progress, title, text or tap intent changes.
 */
package com.dralatix.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.MySnapEvent;

public class NotificationUtility {
	public static final int NOTIFICATION_DEFAULT 				= 0x00; // any type not handled below results in an Application Start intent
	/**
	 * Handled by getNotificationIntent; any other value, such as the -1 used by showNotification,
	 * falls to the default case.
	 */
	public static final int NOTIFICATION_GLOBAL_ANNOUNCEMENT 	= 0x04;
	public static final int NOTIFICATION_MESSAGE_INBOX 			= 0x05;
	
	/**
	 * @param ctx = Context
	 * @param notificationID = ID of the notification
	 * @param title = Title of the notification
	 * @param message = Text of the notification
	 */
	public static void showNotification(Context ctx, int notificationID, String title, String message, Intent notificationIntent) {
		// Uses the app icon and a null tag, so the full overload chooses the snap-event tag or no
		// tag at all.
		showNotification(ctx, null, notificationID, R.drawable.icon, title, message, notificationIntent);
	}
	
	public static void showNotification(Context ctx, String tag, int notificationID, String title, String message, Intent notificationIntent) {
		showNotification(ctx, tag, notificationID, R.drawable.icon, title, message, notificationIntent);
	}

	/**
	 * The current snap event ID is appended to a fixed prefix, e.g. ID "42" gives
	 * "com.dralatix.snap.42", so notifications are grouped per snap event.
	 */
	public static String getSnapEventTag() {
		return "com.dralatix.snap." + MySnapEvent.getCurrentSnapEventId();
	}

	/**
	 * Every showNotification overload ends here; the tag decides the identity of the notification
	 * together with notificationID, so a later cancel must use the same pair.
	 */
	public static void showNotification(Context ctx, String tag, int notificationID, int icon, String title, String message, Intent notificationIntent) {
		// Runs before anything else so the shared Globals.context is filled on first use; later
		// contexts never replace it.
		setGlobalsContextIfItIsBlank(ctx);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent notifyIntent = null;
		// With no intent given, type -1 selects the default case, so tapping opens
		// ApplicationStart.
		if(notificationIntent == null) {
			notificationIntent = getNotificationIntent(ctx, -1);
		} 
		
		if(notificationIntent != null) {
			// A distinct request code per post keeps each notification's PendingIntent separate,
			// so every notification keeps its own extras.
			notifyIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} 

		Notification notif =
				new NotificationCompat.Builder(ctx)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(icon)
				.setContentIntent(notifyIntent)
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(message)).build();

		// Auto-cancel removes the notification once the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// Precedence: an explicit non-empty tag, then the current snap-event tag, then no tag at
		// all; dismissNotification(ctx, id) repeats the last two choices.
		if(!TextUtils.isEmpty(tag)) {
			notificationManager.notify(tag, notificationID, notif);
		} else if(QMSnapEvent.isInSnapEvent()) {
			notificationManager.notify(getSnapEventTag(), notificationID, notif);
		} else {
			notificationManager.notify(notificationID, notif);
		}
	}

	/**
	 * Returns null only for NOTIFICATION_MESSAGE_INBOX when the current snap event has no
	 * messaging component; callers must handle that case.
	 */
	public static Intent getNotificationIntent(Context ctx, int notificationType) {
		Intent intent = null;

		switch(notificationType) {
		case NOTIFICATION_GLOBAL_ANNOUNCEMENT:
			intent = new Intent(ctx, ApplicationStart.class);
			// REORDER_TO_FRONT brings an existing ApplicationStart instance forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			break;
		case NOTIFICATION_MESSAGE_INBOX:
			final String currentSnapEventId = MySnapEvent.getCurrentSnapEventId();
			// The lookup result is dereferenced without a check, so the current snap event ID must
			// resolve to a known event.
			final QPSnapEvent qpSnapEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(currentSnapEventId);
			QPComponent qpComponent = qpSnapEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
			// open the messaging inbox of the current snap event
			if (qpComponent != null) {
				intent = qpComponent.getMainViewIntent(ctx);
				final Bundle extras = new Bundle();
				// These extras tell the messaging view which folder to open and for which event
				// and component.
				extras.putString("folder", "Inbox");
				extras.putString("snapEventAppId", qpSnapEvent.getAppKey());
                extras.putString("component_id", qpComponent.getComponentId());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtras(extras);
			}
			break;
		default:
			intent = new Intent(ctx, ApplicationStart.class);
			break;
		}
		return intent;
	}

	/**
	 * Does nothing outside a snap event; inside one it cancels notification ID 66 under the
	 * current snap-event tag.
	 */
	public static void reset(Context ctx) {
		if(QMSnapEvent.isInSnapEvent()) {
			resetForTag(ctx, getSnapEventTag());
		}
	}

	public static void resetForTag(Context ctx, String tag) {
		NotificationUtility.dismissNotification(ctx, tag, 66);
	}

	/**
	 * Mirrors the tag choice showNotification makes for a null tag, so a notification posted
	 * without a tag is found again only while the snap-event state is the same.
	 */
	public static void dismissNotification(Context ctx, int notificationID) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if(QMSnapEvent.isInSnapEvent()) {
			notificationManager.cancel(getSnapEventTag(), notificationID);
		} else {
			notificationManager.cancel(notificationID);
		}
	}

	public static void dismissNotification(Context ctx, String tag, int notificationID) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(tag, notificationID);

	}

	/**
	 * The first context seen is kept globally; a later call cannot replace it.
	 */
	private static void setGlobalsContextIfItIsBlank(Context ctx) {
		if(Globals.context == null) {
			Globals.context = ctx;
		}
	}

	/**
	 * The constructor posts an indeterminate progress notification at once; every update method
	 * then rebuilds from the same builder and reposts under mTag and notificationId, replacing the
	 * earlier one.
	 */
	public static class ProgressNotification {
		private NotificationManager notificationManager;
		private NotificationCompat.Builder mBuilder;
		private Notification notification;
		private int notificationId;
		private String mTag;

		public ProgressNotification(Context ctx, String tag, int ID, String title, Intent intent) {
			setGlobalsContextIfItIsBlank(ctx);
			notificationManager	= (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationId = ID;
			mTag = tag;
			mBuilder = new NotificationCompat.Builder(ctx);
			// Indeterminate progress out of 100 until the first updateProgress switches it to a
			// determinate bar.
			notification = mBuilder.setContentTitle(title)
			.setSmallIcon(R.drawable.icon)
			.setProgress(100, 0, true).setOngoing(true).build();
			PendingIntent pIntent;
			new Intent(ctx, ApplicationStart.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// The content intent is only set here before Honeycomb; on newer versions the
			// notification has no tap action until updatePendingIntent is called.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if(intent == null) {
					intent = NotificationUtility.getNotificationIntent(ctx, NOTIFICATION_GLOBAL_ANNOUNCEMENT);
				} 
				pIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
				mBuilder.setContentIntent(pIntent);
			}
			// An empty string stands in for "no tag", so updates and cancel always pass a non-null
			// tag that matches the first post.
			if(!TextUtils.isEmpty(tag)) { 
				mTag = tag; 
			} else if(QMSnapEvent.isInSnapEvent()) {
				mTag = NotificationUtility.getSnapEventTag();
			} else {
				mTag = "";
			}

			// What gets posted is the builder's output, and every update reposts the builder's
			// output the same way.
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		public void updatePendingIntent(Context ctx, Intent intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Request code 0 with no flags returns an existing matching PendingIntent unchanged,
			// so new extras on an equivalent intent are not picked up.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
			mBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		public void updatePendingIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		/**
		 * The percentage is on the 0–100 scale set in the constructor, e.g. 40 draws the bar 40%
		 * full.
		 */
		public void updateProgress(int percentage) {
			mBuilder.setProgress(100, percentage, false);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		public void updateTitle(String title) {
			mBuilder.setContentTitle(title);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		public void updateContentText(String text) {
			mBuilder.setContentText(text);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		/**
		 * Cancels with the tag and ID that the constructor resolved, so it removes exactly the
		 * notification posted there.
		 */
		public void cancel() {
			notificationManager.cancel(mTag, notificationId);
		}


	}


}
