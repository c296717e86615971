/*
 * Checks which announcements count as current for the logged-in attendee. Rows are written through
 * ActiveRecord, as a server update writes them: attendees, announcements with targeting on or off,
 * their ActivityFeed entries, and the targeting rules. The result is read through
 * Announcement.getCurrentAnnouncements. Setup parses the configuration and teardown closes the
 * app's databases, so each test starts from the bundled data.
 */
package com.dralatix.quickstart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.util.ArrayList;
import java.util.Arrays;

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
		// Saves a JSON object as a row of the named table through ActiveRecord.
		new ActiveRecord(new JSONObject(json), table).save();
	}

	@Test
	public void currentAnnouncementsAreTheUntargetedAndThoseWhoseRulesTheUserMeets() throws Exception {
		// A7 works at Ford Motor in MI, and the rules below are checked against these fields.
		row("Attendees", "{attendeeId: 'A7', firstName: 'Ann', company: 'Ford Motor', state: 'MI'}");
		QPUserManagerClassic.sharedUserManager().logInUser(new Attendee("A7"));
		String[] ids = { "N", "T1", "T2" };
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			// For i = 0, 1, 2 the dates are 2000-01-03, 01-02 and 01-01, and userTargeting is
			// min(i, 1): N is 0 (untargeted), T1 and T2 are 1. Each announcement gets the
			// ActivityFeed entry F plus its id.
			row("Announcements", "{announcementId: '" + id + "', scheduledDate: '2000-01-0" + (3 - i) + "', scheduledTime: '00:00', userTargeting: " + Math.min(i, 1) + "}");
			row("ActivityFeed", "{activityFeedId: 'F" + id + "', entityTableName: 'Announcements', entityId: '" + id + "'}");
		}
		// T1: company contains "ford" AND state is "mi"; T2: company is "GM" OR state is "CA".
		row("AnnouncementTargetings", "{announcementTargetingId: 'R1', announcementId: 'T1', sortOrder: 1, condition: 'contain', field: 'company', value: 'ford'}");
		row("AnnouncementTargetings", "{announcementTargetingId: 'R2', announcementId: 'T1', sortOrder: 2, operation: 'AND', condition: 'equal', field: 'state', value: 'mi'}");
		row("AnnouncementTargetings", "{announcementTargetingId: 'R3', announcementId: 'T2', sortOrder: 1, condition: 'equal', field: 'company', value: 'GM'}");
		// For A7, T1 matches: "Ford Motor" contains "ford" and "MI" equals "mi", so the match
		// ignores case. T2 fails both rules: the company is not GM and the state is not CA.
		row("AnnouncementTargetings", "{announcementTargetingId: 'R4', announcementId: 'T2', sortOrder: 2, operation: 'OR', condition: 'equal', field: 'state', value: 'CA'}");

		ArrayList<String> shown = new ArrayList<String>();
		// The expected order N, T1 matches the newer scheduled date first (01-03 before 01-02).
		for (Announcement announcement : Announcement.getAnnouncements(Announcement.getCurrentAnnouncements())) {
			shown.add(announcement.getString(Announcement.AnnouncementId));
		}
		assertEquals(Arrays.asList("N", "T1"), shown);

		// once the untargeted one is gone, someone whom no rule fits sees none
		row("ActivityFeed", "{activityFeedId: 'FN', entityTableName: 'Announcements', entityId: 'N', qmActive: 0}");
		// A8 (Acme, TX) fails both T1 rules and both T2 rules, so nothing is current.
		row("Attendees", "{attendeeId: 'A8', firstName: 'Bo', company: 'Acme', state: 'TX'}");
		QPUserManagerClassic.sharedUserManager().logInUser(new Attendee("A8"));
		assertEquals(0, Announcement.getCurrentAnnouncements().getCount());
	}
}
