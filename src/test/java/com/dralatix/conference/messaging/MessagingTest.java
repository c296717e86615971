/*
 * Drives the messaging component end to end: composing with recipient autocomplete and subject
 * validation, the Sent folder, the unread count and home badge, reading, replying, searching, and
 * the poll's incremental fetch. Before each test the component is looked up by name among the
 * current event's components, and an attendee A3 with allowMessage 0 is stored. After each test
 * the component is torn down. The send helper calls the component's send API directly and waits
 * for its callback, so a test can create a message as the current user and then log in as the
 * recipient. The server's log of received requests lets the poll test read the "since" parameter
 * of each getMessages call.
 */
package com.dralatix.conference.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.messaging.view.MessageBoxActivity;
import com.dralatix.conference.messaging.view.MessageCenterActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.details.MessageDetailsActivity;
import com.dralatix.conference.messaging.view.search.MessageSearchActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.view.textview.viewbadger.BadgeView;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Message;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends ConferenceTestBase {

	/**
	 * The single messaging component that the helpers and every test use; it is set before each
	 * test and torn down after it.
	 */
	private QPMessagingComponent messaging;

	@Before
	public void findMessaging() throws Exception {
		// The components map is keyed by component name under the current app id, and its value is
		// cast to the messaging type.
		messaging = (QPMessagingComponent) QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId())
				.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
		// Chloe does not accept messages
		new ActiveRecord(new JSONObject("{attendeeId: 'A3', firstName: 'Chloe', lastName: 'Diaz', allowMessage: 0}"), "Attendees").save();
	}

	@After
	public void stopThePoll() {
		// Tears the component down so the poll it started does not keep running into later tests.
		messaging.tearDown();
	}

	/**
	 * Sends one message to a single attendee ID and blocks until the callback runs, so the message
	 * exists before the caller goes on; the Boolean result is recorded but never checked.
	 */
	private void send(String toAttendeeId, String subject, String body) throws Exception {
		// This is a list because the anonymous callback may only capture effectively final locals;
		// the list being non-empty is the signal that done has run.
		final List<Boolean> sent = new ArrayList<Boolean>();
		messaging.sendMessageWithIds(new QMCallback<Boolean>() {
			@Override
			public void done(Boolean result, Exception e) {
				sent.add(result);
			}
		}, new ArrayList<String>(Arrays.asList(toAttendeeId)), subject, body);
		waitFor(() -> !sent.isEmpty());
	}

	@Test
	public void aMessageComposedToAnAttendeeWhoAcceptsMessagesShowsInSent() throws Exception {
		MessageComposeFragmentActivity compose = Robolectric.buildActivity(MessageComposeFragmentActivity.class,
				messaging.getMessageComposeIntentForRecipient(host, null)).setup().windowFocusChanged(true).get();
		final AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.messageComposeToAutoComplete);
		TextView subject = (TextView) compose.findViewById(R.id.messageComposeSubject);
		TextView body = (TextView) compose.findViewById(R.id.messageComposeBody);

		// Chloe does not accept messages: only Ben is offered for "C"
		to.requestFocus();
		to.setText("C");
		// Autocomplete filtering does not finish at once, so the test polls until the adapter
		// settles at exactly one suggestion.
		waitFor(() -> to.getAdapter().getCount() == 1);
		to.showDropDown();
		// Idling the main looper lets the dropdown show before a row is selected; the second idle
		// applies the selection before performCompletion copies it into the field.
		shadowOf(Looper.getMainLooper()).idle();
		to.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		to.performCompletion();
		assertEquals("Ben Carter", to.getText().toString());

		// The body is filled but the subject is still empty, so sending must be refused with the
		// subject-empty toast and the screen must stay open.
		body.setText("Lunch at noon?");
		shadowOf(compose).clickMenuItem(R.id.send);
		assertEquals(compose.getString(R.string.subjectEmptyError), ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());

		subject.setText("Lunch");
		shadowOf(compose).clickMenuItem(R.id.send);
		// Once there is a subject, the screen finishes, though not at the moment of the click, so
		// the test polls for it.
		waitFor(() -> compose.isFinishing());

		// The "folder" extra picks which box is listed; the same intent is reused for the second
		// launch below.
		Intent sentFolder = messaging.getMessageBoxIntent(host).putExtra("folder", "Sent");
		ListView sent = list(Robolectric.buildActivity(MessageBoxActivity.class, sentFolder).setup().get(), 1);
		assertEquals("Ben Carter", ((TextView) sent.getChildAt(0).findViewById(R.id.messageRowName)).getText().toString());
		assertEquals("Lunch", ((TextView) sent.getChildAt(0).findViewById(R.id.messageRowSubject)).getText().toString());

		// a refresh that fails after the box was left still says so: the server takes the call and
		// goes away without an answer
		server.stop();
		// A bare socket on the server's port accepts the connection but never answers, so the
		// box's refresh is still pending when the activity goes away.
		try (ServerSocket silent = new ServerSocket(8089)) {
			// The box is paused, stopped and destroyed right after setup, so it is gone before its
			// refresh fails.
			Robolectric.buildActivity(MessageBoxActivity.class, sentFolder).setup().pause().stop().destroy();
		}
		// The error toast must still appear even though no box is on screen any more.
		waitFor(() -> host.getString(R.string.ALERT_ERROR_MESSAGE).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theRecipientSeesTheUnreadCountReadsRepliesAndFindsTheMessage() throws Exception {
		// The current user sends this message to A2, and then the test logs in as A2 so that A2 is
		// the recipient.
		send("A2", "Lunch", "At noon?");
		logIn("ben.carter@example.com", "welcome2");

		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, messaging.getMainViewIntent(host)).setup().get();
		final TextView unread = (TextView) centre.findViewById(R.id.inbox_num);
		// The count is polled until the fetched unread total reaches "1".
		waitFor(() -> "1".equals(unread.getText().toString()));
		// The event home, built for the same app id, must show the same count; badge() finds the
		// first BadgeView in its view tree.
		Activity home = Robolectric.buildActivity(MainEventActivity.class, new Intent().putExtra("activityArgument", true).putExtra("snapEventAppId", QMSnapBase.getAppId())).setup().get();
		assertEquals("1", badge(home.getWindow().getDecorView()).getText().toString());

		centre.findViewById(R.id.inbox).performClick();
		// Each screen is built from the intent the previous screen started, so navigation goes
		// through the app's own intents.
		MessageBoxActivity inbox = Robolectric.buildActivity(MessageBoxActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		shadowOf(list(inbox, 1)).performItemClick(0);
		MessageDetailsActivity message = Robolectric.buildActivity(MessageDetailsActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		assertEquals("Lunch", ((TextView) message.findViewById(R.id.messageDetailsSubject)).getText().toString());
		// Opening the message marks it read, and the message centre, still alive, drops its count
		// to "0".
		waitFor(() -> "0".equals(unread.getText().toString()));

		shadowOf(message).clickMenuItem(R.id.reply);
		final MessageComposeFragmentActivity reply = Robolectric.buildActivity(MessageComposeFragmentActivity.class,
				shadowOf(message).getNextStartedActivity()).setup().get();
		assertEquals("Re: Lunch", ((TextView) reply.findViewById(R.id.messageComposeSubject)).getText().toString());
		String quoted = ((TextView) reply.findViewById(R.id.messageComposeBody)).getText().toString();
		// The reply's body must quote the original header lines, with the sender on a From line
		// and the recipient on a To line.
		assertTrue(quoted, quoted.contains("From: Anna Berg\n") && quoted.contains("To: Ben Carter\n"));
		shadowOf(reply).clickMenuItem(R.id.send);
		waitFor(() -> reply.isFinishing());

		// Searching from the inbox for the sender's first name must list exactly one row, the
		// original message.
		shadowOf(inbox).clickMenuItem(R.id.search);
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		((TextView) search.findViewById(R.id.searchEditText)).setText("Anna");
		ListView found = list(search, 1);
		assertEquals("Lunch", ((TextView) found.getChildAt(0).findViewById(R.id.messageRowSubject)).getText().toString());
	}

	@Test
	public void thePollFetchesOnlyWhatIsNewerThanItsLastAnswer() throws Exception {
		send("A2", "Lunch", "At noon?");
		logIn("ben.carter@example.com", "welcome2");

		// the component started the poll when the configuration was read; its first turn finds Ben logged in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		waitFor(() -> messaging.getNumberOfUnreadMessages() == 1);
		// This is the timestamp the poll stored for A2's messaging after its first answer; the
		// next getMessages request must send it back.
		long firstAnswer = LastServerUpdate.getLastServerUpdate(QMSnapBase.getAppId(), "A2", "messaging");

		// A2 replies to A1, and the next poll turn must put that reply in A2's Sent folder.
		send("A1", "Re: Lunch", "Yes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		waitFor(() -> count(Message.getMessagesFrom("Sent", "A2")) == 1);

		List<String> since = new ArrayList<String>();
		// Collects the second parameter, the "since" value, of every getMessages request in the
		// order the server received them.
		for (JSONObject request : server.received()) {
			if ("getMessages".equals(request.getString("method"))) {
				since.add(request.getJSONArray("params").getString(1));
			}
		}
		// The last two requests must carry "0" (no earlier answer) and then the stored timestamp,
		// so the second turn asks only for newer messages.
		assertEquals(Arrays.asList("0", "" + firstAnswer), since.subList(since.size() - 2, since.size()));
		// The inbox still holds exactly one message, so the second turn added no duplicate.
		assertEquals(1, count(Message.getMessagesFrom("Inbox", "A2")));
	}

	/**
	 * Depth-first search that returns the first BadgeView in pre-order, or null if the tree has
	 * none; a view that is not a ViewGroup never enters the loop.
	 */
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

	/**
	 * Reads the row count and closes the cursor, so callers can pass a query result inline without
	 * leaking it; the cursor must not be null.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
