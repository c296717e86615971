/*
 * Checks the favourites screens for exhibitors and attendees. Favourites stored through
 * MyFavourite for user A1 appear as rows, and a tap starts the details screen with the record's ID
 * extra. Export builds an email intent, and removing a favourite, by long press or through the
 * context menu, deletes it from the database and leaves the list empty. The second test also
 * checks that a fragment's removal still works on its own list after another favourites fragment
 * has been made.
 */
package com.dralatix.conference.myFavourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MySnapEvent;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyFavouritesTest extends ConferenceTestBase {

	@Test
	public void favouriteExhibitorsAreListedOpenedEmailedAndRemoved() throws Exception {
		// A1's favourite exhibitor X2; the removal check at the end looks up the same user, type
		// and ID.
		MyFavourite.create(new Exhibitor("X2"), "A1").save();
		// the event the start screens chose
		new ActiveRecord(new JSONObject("{mySnapEventId: 'EVENT1', appID: 'EVENT1', name: 'Conference 2014'}"), "MySnapEvents", Database.SNAP_APP_DB_NAME).save();
		// The export subject is prefixed with the current event's name, so the event record and
		// the current app id must be set before the screen opens.
		MySnapEvent.setCurrentAppId("EVENT1");
		MyFavouritesActivity screen = open(MyFavouritesActivity.class, "My Exhibitors");
		ListView list = list(screen, 1);
		assertEquals("DealerSoft", text(list.getChildAt(0), R.id.exhibitorRowCompany));

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExhibitorDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The ID extra is the exhibitor's local row id from getId(), not its "X2" key.
		assertEquals(new Exhibitor("X2").getId(), details.getLongExtra("ID", 0));

		shadowOf(screen).clickMenuItem(R.id.export);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals("Conference 2014: My Exhibitors", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body must begin with the title, a blank line, and then the first exhibitor's
		// Company line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("My Exhibitors\n\nCompany: DealerSoft"));

		// The long-click listener is called directly for position 0, and the confirmation dialog's
		// OK removes the favourite.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		pressDialogButton(OK);
		// Waits for the list to fall to zero rows after the removal.
		list(screen, 0);
		assertTrue(!MyFavourite.isMyFavouriteInDB("A1", "Exhibitor", "X2"));
		// The empty screen's subtitle tells the user where to add exhibitors.
		assertEquals("Add exhibitors from Exhibitors to see them here.", text(screen.getWindow().getDecorView(), R.id.subtitle_textView));
	}

	@Test
	public void favouriteAttendeesAreListedOpenedAndRemoved() throws Exception {
		MyFavourite.create(new Attendee("A2"), "A1").save();
		// My Contacts on the icon home
		MyFavouritesActivity contacts = open(MyFavouritesActivity.class, "My Attendee");
		shadowOf(list(contacts, 1)).performItemClick(0);
		// follow builds the details screen from the intent that the tap started.
		AttendeeDetailsFragmentActivity contact = follow(contacts, AttendeeDetailsFragmentActivity.class);
		assertEquals("Ben Carter", text(contact.getWindow().getDecorView(), R.id.attendeeDetailsName));

		// the drawer's fragment
		MyFavouritesFragmentActivity screen = open(MyFavouritesFragmentActivity.class, "My Attendee");
		ListView list = list(screen, 1);
		assertEquals("Ben Carter", text(list.getChildAt(0), R.id.attendeeRowName));

		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(AttendeeDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
		// The attendee details intent carries A2's local row id, just as the exhibitor one does.
		assertEquals(new Attendee("A2").getId(), details.getLongExtra("ID", 0));

		// another favourites fragment, of exhibitors, is made meanwhile
		open(MyFavouritesFragmentActivity.class, "My Exhibitors");
		// The fragment is taken from the first screen's own fragment manager, so the removal below
		// must act on the attendee list.
		MyFavouritesFragment fragment = (MyFavouritesFragment) screen.getSupportFragmentManager().findFragmentById(R.id.genericListFragment);
		// The RoboMenuItem returns menu info for position 0, as a context menu opened on the first
		// row would.
		fragment.onContextItemSelected(new RoboMenuItem() {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		list(screen, 0);
		// The context-menu removal must delete A2 from A1's favourites in the database.
		assertTrue(!MyFavourite.isMyFavouriteInDB("A1", "Attendee", "A2"));
	}
}
