package com.dralatix.conference.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.messaging.view.MessageBoxActivity;
import com.dralatix.conference.messaging.view.MessageCenterActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.details.MessageDetailsActivity;
import com.dralatix.conference.messaging.view.search.MessageSearchActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.conference.view.textview.viewbadger.BadgeView;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Message;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	private ConferenceServer server;
	private Activity host;
	private QPMessagingComponent messaging;

	@Before
	public void start() throws Exception {
		server = new ConferenceServer(new File("stubs/conferenceserver/conference-data.json"), new File("src/main/db/ConferenceDB.sql"));
		server.start(8089);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		QMGlobalsXMLParser.start(host);
		messaging = (QPMessagingComponent) QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId())
				.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
		new ActiveRecord(new JSONObject("{attendeeId: 'A1', firstName: 'Anna', lastName: 'Berg', allowMessage: 1}"), "Attendees").save();
		new ActiveRecord(new JSONObject("{attendeeId: 'A2', firstName: 'Ben', lastName: 'Carter', allowMessage: 1}"), "Attendees").save();
		new ActiveRecord(new JSONObject("{attendeeId: 'A3', firstName: 'Chloe', lastName: 'Diaz', allowMessage: 0}"), "Attendees").save();
	}

	@After
	public void stop() {
		messaging.tearDown();
		server.stop();
		Database.closeAllDB(host, QMSnapBase.getAppId());
	}

	/** Runs the main looper, with short waits for the background threads, until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	private void logIn(String email, String password) throws Exception {
		final List<Attendee> user = new ArrayList<Attendee>();
		LoginModule.login(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				user.add((Attendee) records.get(0));
			}
		}), email, password, true);
		await(() -> !user.isEmpty());
		QPUserManagerClassic.sharedUserManager().logInUser(user.get(0));
	}

	private void send(String toAttendeeId, String subject, String body) throws Exception {
		final List<Boolean> sent = new ArrayList<Boolean>();
		messaging.sendMessageWithIds(new QMCallback<Boolean>() {
			@Override
			public void done(Boolean result, Exception e) {
				sent.add(result);
			}
		}, new ArrayList<String>(Arrays.asList(toAttendeeId)), subject, body);
		await(() -> !sent.isEmpty());
	}

	private static ListView loadedList(final Activity screen, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		await(() -> list.getAdapter() != null && list.getCount() == rows);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void aMessageComposedToAnAttendeeWhoAcceptsMessagesShowsInSent() throws Exception {
		logIn("anna.berg@example.com", "welcome1");
		MessageComposeFragmentActivity compose = Robolectric.buildActivity(MessageComposeFragmentActivity.class,
				messaging.getMessageComposeIntentForRecipient(host, null)).setup().windowFocusChanged(true).get();
		final AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.messageComposeToAutoComplete);
		TextView subject = (TextView) compose.findViewById(R.id.messageComposeSubject);
		TextView body = (TextView) compose.findViewById(R.id.messageComposeBody);

		// Chloe does not accept messages: only Ben is offered for "C"
		to.requestFocus();
		to.setText("C");
		await(() -> to.getAdapter().getCount() == 1);
		to.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		to.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		to.performCompletion();
		assertEquals("Ben Carter", to.getText().toString());

		body.setText("Lunch at noon?");
		shadowOf(compose).clickMenuItem(R.id.send);
		assertEquals(compose.getString(R.string.subjectEmptyError), ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());

		subject.setText("Lunch");
		shadowOf(compose).clickMenuItem(R.id.send);
		await(() -> compose.isFinishing());

		Intent sentFolder = messaging.getMessageBoxIntent(host).putExtra("folder", "Sent");
		ListView sent = loadedList(Robolectric.buildActivity(MessageBoxActivity.class, sentFolder).setup().get(), 1);
		assertEquals("Ben Carter", ((TextView) sent.getChildAt(0).findViewById(R.id.messageRowName)).getText().toString());
		assertEquals("Lunch", ((TextView) sent.getChildAt(0).findViewById(R.id.messageRowSubject)).getText().toString());
	}

	@Test
	public void theRecipientSeesTheUnreadCountReadsRepliesAndFindsTheMessage() throws Exception {
		logIn("anna.berg@example.com", "welcome1");
		send("A2", "Lunch", "At noon?");
		logIn("ben.carter@example.com", "welcome2");

		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, messaging.getMainViewIntent(host)).setup().get();
		final TextView unread = (TextView) centre.findViewById(R.id.inbox_num);
		await(() -> "1".equals(unread.getText().toString()));
		Activity home = Robolectric.buildActivity(MainEventActivity.class, new Intent().putExtra("activityArgument", true).putExtra("snapEventAppId", QMSnapBase.getAppId())).setup().get();
		assertEquals("1", badge(home.getWindow().getDecorView()).getText().toString());

		centre.findViewById(R.id.inbox).performClick();
		MessageBoxActivity inbox = Robolectric.buildActivity(MessageBoxActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		shadowOf(loadedList(inbox, 1)).performItemClick(0);
		MessageDetailsActivity message = Robolectric.buildActivity(MessageDetailsActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		assertEquals("Lunch", ((TextView) message.findViewById(R.id.messageDetailsSubject)).getText().toString());
		await(() -> "0".equals(unread.getText().toString()));

		shadowOf(message).clickMenuItem(R.id.reply);
		final MessageComposeFragmentActivity reply = Robolectric.buildActivity(MessageComposeFragmentActivity.class,
				shadowOf(message).getNextStartedActivity()).setup().get();
		assertEquals("Re: Lunch", ((TextView) reply.findViewById(R.id.messageComposeSubject)).getText().toString());
		shadowOf(reply).clickMenuItem(R.id.send);
		await(() -> reply.isFinishing());

		shadowOf(inbox).clickMenuItem(R.id.search);
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		((TextView) search.findViewById(R.id.searchEditText)).setText("Anna");
		ListView found = loadedList(search, 1);
		assertEquals("Lunch", ((TextView) found.getChildAt(0).findViewById(R.id.messageRowSubject)).getText().toString());
	}

	@Test
	public void thePollFetchesOnlyWhatIsNewerThanItsLastAnswer() throws Exception {
		logIn("anna.berg@example.com", "welcome1");
		send("A2", "Lunch", "At noon?");
		logIn("ben.carter@example.com", "welcome2");

		// the component started the poll when the configuration was read; its first turn finds Ben logged in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		await(() -> messaging.getNumberOfUnreadMessages() == 1);
		long firstAnswer = LastServerUpdate.getLastServerUpdate(QMSnapBase.getAppId(), "A2", "messaging");

		send("A1", "Re: Lunch", "Yes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		await(() -> count(Message.getMessagesFrom("Sent", "A2")) == 1);

		List<String> since = new ArrayList<String>();
		for (JSONObject request : server.received()) {
			if ("getMessages".equals(request.getString("method"))) {
				since.add(request.getJSONArray("params").getString(1));
			}
		}
		assertEquals(Arrays.asList("0", "" + firstAnswer), since.subList(since.size() - 2, since.size()));
		assertEquals(1, count(Message.getMessagesFrom("Inbox", "A2")));
	}

	private static BadgeView badge(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			BadgeView badge = badge(((ViewGroup) view).getChildAt(i));
			if (badge != null) {
				return badge;
			}
		}
		return null;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
