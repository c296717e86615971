package com.dralatix.quickstart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;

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

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(QMGlobalsXMLParser.start(activity));
	}

	@After
	public void closeDatabases() {
		Database.closeAllDB(activity, QMSnapBase.getAppId());
	}

	/** Saves a row the way DatabaseUpdateModule saves the server's. */
	private static void row(String table, String json) throws Exception {
		new ActiveRecord(new JSONObject(json), table).save();
	}

	private static List<String> column(Cursor cursor, String column) {
		ArrayList<String> values = new ArrayList<String>();
		for (Event event : Event.getEvents(cursor)) {
			values.add(event.getString(column));
		}
		cursor.close();
		return values;
	}

	@Test
	public void aNoteIsSavedAndReadBackUnderItsEvent() throws Exception {
		row("Events", "{eventId: 'E1', title: 'Keynote'}");
		new MyNote("A7", "E1", MyNote.FROM_TYPE.EVENT_TYPE, "Bring slides").save();

		ArrayList<MyNote> notes = MyNote.getMyNotes(MyNote.getMyNotesListFrom("A7"));
		assertEquals(1, notes.size());
		assertEquals("Bring slides", notes.get(0).getString(MyNote.Note));
		assertEquals("Keynote", MyNote.getHeaderText(notes.get(0)));
	}

	@Test
	public void lastServerUpdateIsKeptPerType() {
		String messaging = LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name();
		String survey = LastServerUpdate.LASTSERVERUPDATE_TYPE.survey.name();
		assertEquals(0, LastServerUpdate.getLastServerUpdate("EVENT1", "A7", messaging));
		LastServerUpdate.setLastServerUpdateRecord("EVENT1", "A7", messaging, 5);
		LastServerUpdate.setLastServerUpdateRecord("EVENT1", "A7", survey, 7);
		LastServerUpdate.setLastServerUpdateRecord("EVENT1", "A7", messaging, 9);

		assertEquals(9, LastServerUpdate.getLastServerUpdate("EVENT1", "A7", messaging));
		assertEquals(7, LastServerUpdate.getLastServerUpdate("EVENT1", "A7", survey));
	}

	@Test
	public void currentAnnouncementsAreTheUntargetedAndThoseWhoseRulesTheUserMeets() throws Exception {
		row("Attendees", "{attendeeId: 'A7', firstName: 'Ann', company: 'Ford Motor', state: 'MI'}");
		QPUserManagerClassic.sharedUserManager().logInUser(new Attendee("A7"));
		String[] ids = { "N", "T1", "T2" };
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			row("Announcements", "{announcementId: '" + id + "', scheduledDate: '2000-01-0" + (3 - i) + "', scheduledTime: '00:00', userTargeting: " + Math.min(i, 1) + "}");
			row("ActivityFeed", "{activityFeedId: 'F" + id + "', entityTableName: 'Announcements', entityId: '" + id + "'}");
		}
		// T1: company contains "ford" AND state is "mi"; T2: company is "GM" OR state is "CA".
		row("AnnouncementTargetings", "{announcementTargetingId: 'R1', announcementId: 'T1', sortOrder: 1, condition: 'contain', field: 'company', value: 'ford'}");
		row("AnnouncementTargetings", "{announcementTargetingId: 'R2', announcementId: 'T1', sortOrder: 2, operation: 'AND', condition: 'equal', field: 'state', value: 'mi'}");
		row("AnnouncementTargetings", "{announcementTargetingId: 'R3', announcementId: 'T2', sortOrder: 1, condition: 'equal', field: 'company', value: 'GM'}");
		row("AnnouncementTargetings", "{announcementTargetingId: 'R4', announcementId: 'T2', sortOrder: 2, operation: 'OR', condition: 'equal', field: 'state', value: 'CA'}");

		ArrayList<String> shown = new ArrayList<String>();
		for (Announcement announcement : Announcement.getAnnouncements(Announcement.getCurrentAnnouncements())) {
			shown.add(announcement.getString(Announcement.AnnouncementId));
		}
		assertEquals(Arrays.asList("N", "T1"), shown);
	}

	@Test
	public void eventsAreListedByDateTrackAndSchedule() throws Exception {
		row("Events", "{eventId: 'E1', title: 'Keynote', eventDate: '2014-06-10', startTime: '09:00:00', sortOrder: 1}");
		row("Events", "{eventId: 'E2', title: 'Lunch', eventDate: '2014-06-10', startTime: '12:00:00', sortOrder: 2}");
		row("Events", "{eventId: 'E3', title: 'Closing', eventDate: '2014-06-11', startTime: '09:00:00', sortOrder: 3}");
		row("EventTrackLinks", "{eventTrackLinkId: 'L1', eventId: 'E2', trackId: 'T'}");
		// A row the server sends again replaces the one it sent before.
		row("Events", "{eventId: 'E1', title: 'Opening keynote', eventDate: '2014-06-10', startTime: '09:00:00', sortOrder: 1}");
		new MySchedule().create(new Event("E3"), "A7").save();

		assertEquals(Arrays.asList("Opening keynote", "Lunch"), column(Event.getEventsByDate("2014-06-10", null), Event.Title));
		assertEquals(Arrays.asList("Lunch"), column(Event.getEventsByDate("2014-06-10", "T"), Event.Title));
		assertEquals(Arrays.asList("A7-E3"), column(Event.getEventsByDate("2014-06-11", null), "myScheduleId"));
		assertEquals(Arrays.asList("Closing"), column(Event.getEventsByAttendeeId("A7"), Event.Title));
	}
}
