/*
 * The helpers share one path: search types a query and waits for the given number of rows, and
 * opens taps a row, checks the simple class name of the screen it starts, and reads back the
 * record named by the ID extra. Screens are reached as the app reaches them: through a component's
 * intent (start), through QMCommon.launchDetailsActivity with a detail key (launch), by title
 * (open), or through a menu item followed by follow. Messages are looked up in the user database
 * and every other table in the conference database.
 */
package com.dralatix.conference.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.messaging.view.search.MessageSearchActivity;
import com.dralatix.conference.sponsor.SponsorsFragmentActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Universal search and each list's search, against the stand-in server's data, reached the way
 * the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ConferenceTestBase {

	/** The results of typing the query, once there are that many. */
	private static ListView search(Activity screen, String query, int rows) throws Exception {
		((EditText) screen.findViewById(R.id.searchEditText)).setText(query);
		return list(screen, rows);
	}

	/** Taps a result and checks that the screen it opens shows that table's row. */
	private static void opens(Activity screen, ListView results, int position, String screenClass, String table, String idColumn, String id) {
		// The row's view and adapter id are passed just as a real tap would pass them.
		results.performItemClick(results.getChildAt(position), position, results.getItemIdAtPosition(position));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The greedy ".*\\." removes everything up to the last dot, so
		// ".attendees.AttendeeDetailsFragmentActivity" becomes "AttendeeDetailsFragmentActivity".
		assertEquals(screenClass, intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		String dbName = table.equals("Messages") ? Database.USER_DB_NAME : Database.CONFERENCE_DB_NAME;
		// The ID extra is the row's local _id; it is read back so the record's key column can be
		// compared with the expected ID.
		assertEquals(id, new ActiveRecord(table, Database.getInstance(screen, dbName).runQuery("SELECT * FROM " + table + " WHERE _id = ?",
				new String[] { String.valueOf(intent.getLongExtra("ID", -1)) })).getString(idColumn));
	}

	private static void filterBy(Activity screen, int filter) {
		((Spinner) screen.findViewById(R.id.searchFilterSpinner)).setSelection(filter);
		// Idling lets the spinner's selection take effect before the next query is typed.
		idle();
	}

	/** The screen of a detail key, opened as a screen of the event opens it. */
	private Activity launch(String key, Bundle extras) {
		// The app id tells the launched screen which event it belongs to.
		extras.putString("snapEventAppId", QMSnapBase.getAppId());
		QMCommon.launchDetailsActivity(host, extras, key);
		// The shadow captures the intent that host started, and start builds the screen from it.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return start(intent);
	}

	/** A screen of one of the event's components, by the intent the component gives. */
	private static Activity start(Intent intent) {
		return (Activity) Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	private QPComponent component(String name) {
		// Uses the same name-keyed lookup among the current event's components as the messaging
		// tests.
		return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId()).getQPComponentsByName().get(name);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// A class named by the intent that cannot be found fails the test with an
			// AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void universalSearchFindsEachKindByAWordUnderItsHeaderOpensItAndSaysWhenNothingMatches() throws Exception {
		MainEventActivity home = open(MainEventActivity.class, "Home");
		home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		UniversalSearchActivity2 search = follow(home, UniversalSearchActivity2.class);

		// "line" must match three rows of different kinds; only the first row of each kind shows a
		// header.
		ListView results = search(search, "line", 3);
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			// getView renders every row from the adapter, whether or not it is laid out as a
			// child.
			View row = results.getAdapter().getView(i, null, results);
			// A row contributes "header: " only when its header layout is visible, which yields
			// entries such as "Schedule: ...".
			String header = row.findViewById(R.id.rowHeaderLayout).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.headerLine1TextView)).getText() + ": " : "";
			shown.add(header + ((TextView) row.findViewById(R.id.rowTextCenter)).getText());
		}
		assertEquals("[Schedule: New Model Line-up, Sponsors: Northline Finance, Attendees: Anna Berg]", shown.toString());
		opens(search, results, 2, "AttendeeDetailsFragmentActivity", "Attendees", "attendeeId", "A1");
		// Rows are tapped in reverse order, the attendee at position 2 and then the session at
		// position 0, and each tap's intent is read in turn.
		opens(search, results, 0, "EventDetailsTabFragmentActivity", "Events", "eventId", "E2");

		((EditText) search.findViewById(R.id.searchEditText)).setText("zzz");
		// A query that matches nothing shows "No Results" in the empty view.
		waitFor(() -> "No Results".equals(text(search.getWindow().getDecorView(), R.id.empty)));
	}

	@Test
	public void eachListsSearchFindsItsRowsByEachFilterAndOpensThem() throws Exception {
		Activity attendees = start(component("Attendees").getMainViewIntent(host));
		shadowOf(attendees).clickMenuItem(R.id.search);
		Activity search = follow(attendees, AttendeeSearchActivity.class);
		opens(search, search(search, "Berg", 1), 0, "AttendeeDetailsFragmentActivity", "Attendees", "attendeeId", "A1");
		// The second filter searches another column, under which "Lakeside" finds attendee A3.
		filterBy(search, 1);
		opens(search, search(search, "Lakeside", 1), 0, "AttendeeDetailsFragmentActivity", "Attendees", "attendeeId", "A3");

		search = open(ExhibitorWithLogoSearchActivity.class, "Exhibitors");
		opens(search, search(search, "Bright", 1), 0, "ExhibitorDetailsActivity", "Exhibitors", "company", "Brightway Tires");
		filterBy(search, 1);
		// Under the exhibitors' second filter, "USA" must list two rows; they are not opened.
		search(search, "USA", 2);

		Activity sponsors = open(SponsorsFragmentActivity.class, "Sponsors");
		shadowOf(sponsors).clickMenuItem(R.id.search);
		search = follow(sponsors, SponsorSearchActivity.class);
		opens(search, search(search, "Roadside", 1), 0, "SponsorDetailsActivity", "Sponsors", "name", "Roadside Plus");

		// The events search comes from the component's own search intent rather than from a menu.
		search = start(component("Events").getSearchIntent(host));
		opens(search, search(search, "Keynote", 1), 0, "EventDetailsTabFragmentActivity", "Events", "eventId", "E1");

		// Document and announcement searches have no list screen here, so they are started by
		// their detail keys.
		search = launch("DocumentSearch", new Bundle());
		opens(search, search(search, "Agenda", 1), 0, "DocumentDetailsFragmentActivity", "Documents", "title", "Conference Agenda");

		search = launch("AnnouncementSearch", new Bundle());
		opens(search, search(search, "welcome", 1), 0, "AnnouncementDetailsActivity", "Announcements", "title", "Welcome!");
	}

	@Test
	public void messageSearchFindsMessagesBySenderRecipientAndSubject() throws Exception {
		// Three messages are stored in the user database; M3 is in the Sent folder, so an Inbox
		// search never lists it.
		new ActiveRecord(new JSONObject("{messageId: 'M1', folderType: 'Inbox', senderName: 'Ben Carter', recipientName: 'Anna Berg', subject: 'Fleet pricing', sentTime: 1}"),
				"Messages", Database.USER_DB_NAME).save();
		new ActiveRecord(new JSONObject("{messageId: 'M2', folderType: 'Inbox', senderName: 'Chloe Diaz', recipientName: 'Anna Berg, David Evans', subject: 'Dinner', sentTime: 2}"),
				"Messages", Database.USER_DB_NAME).save();
		new ActiveRecord(new JSONObject("{messageId: 'M3', folderType: 'Sent', senderName: 'Chloe Diaz', recipientName: 'Ben Carter', subject: 'Dinner', sentTime: 3}"),
				"Messages", Database.USER_DB_NAME).save();
		Bundle extras = new Bundle();
		// The folder extra limits the search to the Inbox.
		extras.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, "Inbox");
		Activity search = launch("MessageSearch", extras);
		assertTrue(search instanceof MessageSearchActivity);
		// The default filter matches senders: "Chloe" finds only M2, because M3, with the same
		// sender, is in Sent.
		opens(search, search(search, "Chloe", 1), 0, "MessageDetailsActivity", "Messages", "messageId", "M2");
		filterBy(search, 1);
		// Filter 1 matches recipients, and "David" is found inside M2's list of recipients.
		opens(search, search(search, "David", 1), 0, "MessageDetailsActivity", "Messages", "messageId", "M2");
		filterBy(search, 2);
		// Filter 2 matches subjects, and "pricing" finds M1.
		opens(search, search(search, "pricing", 1), 0, "MessageDetailsActivity", "Messages", "messageId", "M1");
		((EditText) search.findViewById(R.id.searchEditText)).setText("Carter");
		Activity messages = search;
		// With the subject filter still chosen, "Carter" matches no subject even though M1's
		// sender contains it, so the empty view shows "No Results".
		waitFor(() -> "No Results".equals(text(messages.getWindow().getDecorView(), R.id.empty)));
	}
}
