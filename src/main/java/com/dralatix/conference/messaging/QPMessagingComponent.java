/*
 * Ties the messaging feature into the component system. It builds the message DAO and network
 * helper, starts a polling update for in-app messaging, and hands out intents and fragments for
 * the message screens. Each intent and fragment carries "component_id" and "snapEventAppId" so the
 * screen can find this component and its event. The bus registration made in setup is undone in
 * tearDown, together with stopping the poll.
 */
package com.dralatix.conference.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.dao.MessageDAOClassic;
import com.dralatix.conference.messaging.event.QPMessagingDidReadMessagesEvent;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference.messaging.service.MessagingNetworkHelper;
import com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl;
import com.dralatix.conference.messaging.service.MessagingUpdateHelper;
import com.dralatix.conference.messaging.view.MessageBoxActivity;
import com.dralatix.conference.messaging.view.MessageCenterActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.MessageMainFragment;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import dagger.ObjectGraph;

/**
 * Messaging component: the message centre, its folders, the message and compose screens, and the
 * messages of the logged-in attendee, fetched and sent through MessagingNetworkHelperImpl. Its
 * configuration field "messagingType" (in_app, the default, or email) chooses how messages are
 * sent, and "adminOnly"="true" lets attendees only read. The unread count is watched after each
 * refresh and each read, and QPMessagingNumberUnreadMessagesDidChangeEvent is posted when it
 * changes.
 */
public class QPMessagingComponent extends QPComponent {

	/**
	 * Names match the values of Message.MESSAGING_TYPE, which getMessagingType converts by name.
	 */
	public enum MESSAGING_TYPE {
		in_app,
		email
	}

	private MessageDAO mMessageDAO;
	private MessagingNetworkHelper mMessagingNetworkHelper;
	/**
	 * Last unread count seen; -1 until the first check.
	 */
	private int mNumberOfUnreadMessages;

	public QPMessagingComponent(Context context, QPSnapEvent qpSnapEvent, ObjectGraph appObjectGraph) {
		super(context, qpSnapEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Messaging";
	}

	/**
	 * Runs inside the base constructor: the fields are assigned here, none has an initializer.
	 */
	@Override
	public void setup(Context context) {
		mMessageDAO = new MessageDAOClassic();
		MessagingNetworkHelperImpl helper = new MessagingNetworkHelperImpl(getQPSnapEvent(), mMessageDAO);
		if (getAppObjectGraph() != null) {
			// Dependencies are injected into the helper only when an object graph was given.
			getAppObjectGraph().inject(helper);
		}
		mMessagingNetworkHelper = helper;
		// -1 makes the first check post the change event for any count other than -1.
		mNumberOfUnreadMessages = -1;
		// Registering lets onMessagesRead receive read events; tearDown unregisters.
		QPEventBus.getInstance().register(this);
	}

	/**
	 * The poll runs while the messaging is in-app and checks on each turn that a user is logged in.
	 */
	@Override
	public void onPostSetup(Context context) {
		if (MESSAGING_TYPE.in_app.equals(getMessagingType())) {
			// Email messaging starts no poll.
			MessagingUpdateHelper.getInstance(this).startMessageUpdate();
		}
	}

	@Override
	public void tearDown() {
		// Stopped whatever the messaging type.
		MessagingUpdateHelper.getInstance(this).stopMessageUpdate();
		QPEventBus.getInstance().unregister(this);
	}

	@Override
	public void refresh() {
		refresh(null);
	}

	@Override
	public void refresh(final QMCallback callback) {
		// The unread check runs after every refresh, whether it succeeded or not, before the
		// caller's callback.
		mMessagingNetworkHelper.refresh(new QMCallback<Boolean>() {
			@SuppressWarnings("unchecked")
			@Override
			public void done(Boolean result, Exception e) {
				checkNumberOfUnreadMessages();
				// The callback is optional; refresh() passes null.
				if (callback != null) {
					callback.done(result, e);
				}
			}
		});
	}

	public void sendMessageWithIds(QMCallback<Boolean> callback, ArrayList<String> recipientIds, String subject, String body) {
		// Only the email type sends by e-mail; in_app and the default send in-app.
		if (MESSAGING_TYPE.email.equals(getMessagingType())) {
			mMessagingNetworkHelper.sendEmailMessageWithIds(callback, recipientIds, subject, body);
		} else {
			mMessagingNetworkHelper.sendInAppMessageWithIds(callback, recipientIds, subject, body);
		}
	}

	public MESSAGING_TYPE getMessagingType() {
		String type = getFields().get("messagingType");
		// A missing or empty field means in_app.
		if (TextUtils.isEmpty(type)) {
			return MESSAGING_TYPE.in_app;
		}
		// The parsed value is mapped by name; a name other than in_app or email makes valueOf
		// throw IllegalArgumentException.
		return MESSAGING_TYPE.valueOf(Message.MESSAGING_TYPE.parse(type).name());
	}

	public boolean isMessagingTypeAdminOnly() {
		// Case-insensitive, so "TRUE" counts; a missing field or any other text gives false.
		return "true".equalsIgnoreCase(getFields().get("adminOnly"));
	}

	public int getNumberOfUnreadMessages() {
		// Counted for the attendee logged in at call time.
		return mMessageDAO.getNumberOfUnreadMessages(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
	}

	@Subscribe
	public void onMessagesRead(QPMessagingDidReadMessagesEvent event) {
		checkNumberOfUnreadMessages();
	}

	private void checkNumberOfUnreadMessages() {
		int numberOfUnreadMessages = getNumberOfUnreadMessages();
		// E.g. cached 3, now 2: the cache becomes 2 and the event is posted; a second check at 2
		// posts nothing.
		if (numberOfUnreadMessages != mNumberOfUnreadMessages) {
			mNumberOfUnreadMessages = numberOfUnreadMessages;
			QPEventBus.getInstance().post(new QPMessagingNumberUnreadMessagesDidChangeEvent());
		}
	}

	private Intent putComponentExtras(Intent intent) {
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPSnapEvent().getAppKey());
		return intent;
	}

	public Intent getMessageBoxIntent(Context context) {
		return putComponentExtras(new Intent(context, MessageBoxActivity.class));
	}

	/**
	 * The compose screen, addressed to the recipient when one is given.
	 */
	public Intent getMessageComposeIntentForRecipient(Context context, Attendee recipient) {
		Intent intent = putComponentExtras(new Intent(context, MessageComposeFragmentActivity.class));
		// "New Message" is passed as the default for the localized title.
		intent.putExtra("activity_title", localer.getString(L.LABEL_COMPOSE_MESSAGE, "New Message"));
		// Without a recipient, the compose screen opens unaddressed.
		if (recipient != null) {
			intent.putExtra("toAttendeeId", recipient.getString("attendeeId"));
			intent.putExtra("to", recipient.getFullName());
		}
		return intent;
	}

	/**
	 * The message screen that Components.xml maps "MessageDetails" to.
	 */
	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		Bundle bundle = new Bundle();
		// The qpObject is not read; only a localized title and the component extras go along.
		bundle.putString("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		return putComponentExtras(QMCommon.getLaunchDetailsActivityIntent(context, null, bundle, "MessageDetails", 0));
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		// There is no fragment form of the details screen; callers get null.
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		return putComponentExtras(new Intent(context, MessageCenterActivity.class));
	}

	@Override
	public QMFragment getMainFragment(Bundle args) {
		// The caller's bundle is reused and gets the two keys added; a null one is replaced by a
		// new bundle.
		if (args == null) {
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQPSnapEvent().getAppKey());
		return MessageMainFragment.newInstance(args);
	}

	/**
	 * The screen that Components.xml maps "MessageSearch" to.
	 */
	@Override
	public Intent getSearchIntent(Context context) {
		Bundle bundle = new Bundle();
		// Here the extras go in the bundle passed to QMCommon rather than through
		// putComponentExtras.
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPSnapEvent().getAppKey());
		return QMCommon.getLaunchDetailsActivityIntent(context, null, bundle, "MessageSearch", 0);
	}
}
