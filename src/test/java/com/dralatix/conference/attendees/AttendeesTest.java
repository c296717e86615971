/*
 * Drives the attendee screens through Robolectric against the test base's data. One test covers
 * the list's rows and initial headers and the details screen a tap opens. The other covers the two
 * details menu actions, saving a favourite and handing the attendee to the device's contacts app.
 * Each test opens the list, clicks a row by position and follows the started activity, so the
 * chosen attendee depends on the list's sort order.
 */
package com.dralatix.conference.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.attendees.view.AttendeesFragmentActivity;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.MyFavourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest extends ConferenceTestBase {

	@Test
	public void theListShowsAttendeesUnderTheirInitialAndOpensTheirDetails() throws Exception {
		AttendeesFragmentActivity screen = open(AttendeesFragmentActivity.class, "Attendees");
		ListView list = list(screen, 4);
		// Each asserted row is read with getChildAt on the laid-out list, so the expected rows
		// must be among those the list has laid out.
		View anna = list.getChildAt(0);
		// The header letter is the surname's initial, not the first name's: the first row is
		// headed B and the second C, matching their surnames.
		assertEquals("B", text(anna, R.id.headerTextView));
		assertEquals("Anna Berg", text(anna, R.id.attendeeRowName));
		assertEquals("Regional Sales Manager", text(anna, R.id.attendeeRowTitle));
		assertEquals("Northline Motors", text(anna, R.id.attendeeRowCompany));
		assertEquals("C", text(list.getChildAt(1), R.id.headerTextView));
		assertEquals("Ben Carter", text(list.getChildAt(1), R.id.attendeeRowName));

		// Position 1 is the second row, so the details screen must show the same attendee as that
		// row's name.
		shadowOf(list).performItemClick(1);
		AttendeeDetailsFragmentActivity details = follow(screen, AttendeeDetailsFragmentActivity.class);
		// Lets the details screen's posted work run before its views are read; without it the
		// fields may still be empty.
		idle();
		assertEquals("Ben Carter", text(details.getWindow().getDecorView(), R.id.attendeeDetailsName));
		assertEquals("ben.carter@example.com", text(details.getWindow().getDecorView(), R.id.attendeeDetailsEmail));
		// Ben keeps his phone number to himself
		assertEquals(details.getString(R.string.PrivacySettingOn), text(details.getWindow().getDecorView(), R.id.attendeeDetailsPhone));
	}

	@Test
	public void anAttendeeIsAddedToFavouritesAndToTheDeviceContacts() throws Exception {
		AttendeesFragmentActivity screen = open(AttendeesFragmentActivity.class, "Attendees");
		// Position 2 is the third row, which the favourites check below identifies as attendee A3.
		shadowOf(list(screen, 4)).performItemClick(2);
		AttendeeDetailsFragmentActivity details = follow(screen, AttendeeDetailsFragmentActivity.class);

		shadowOf(details).clickMenuItem(R.id.add_to_favourite);
		// The favourite is written only after the confirming dialog's OK, so the database check
		// must follow this press.
		pressDialogButton(OK);
		// A favourite is keyed by the logged-in attendee A1, the type "Attendee" and the target's
		// id A3.
		assertTrue(MyFavourite.isMyFavouriteInDB("A1", "Attendee", "A3"));

		shadowOf(details).clickMenuItem(R.id.add_to_device);
		// The action starts an insert intent rather than writing a contact, so its extras can be
		// checked without any contacts app.
		Intent contact = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Chloe Diaz", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("Lakeside Motors", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
	}
}
