/*
 * Checks the sponsor and exhibitor screens through Robolectric against the test base's data.
 * Sponsors are listed under type headers and open a details screen. Exhibitors are listed under
 * category headers and narrowed by a typed name. The details screen shows the booth and contact,
 * opens a document and a map landmark by local row id, and adds the exhibitor to favourites. Each
 * flow opens a list, clicks a row by position and follows the started activity.
 */
package com.dralatix.conference.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsActivity;
import com.dralatix.conference.search.ExhibitorWithLogoSearchActivity;
import com.dralatix.conference.sponsor.SponsorsFragmentActivity;
import com.dralatix.conference.sponsor.details.SponsorDetailsActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.MyFavourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsAndSponsorsTest extends ConferenceTestBase {

	@Test
	public void sponsorsAreListedUnderTheirTypeAndOpenTheirDetails() throws Exception {
		SponsorsFragmentActivity screen = open(SponsorsFragmentActivity.class, "Sponsors");
		// Two sponsors of different types, so each row starts its own header.
		ListView list = list(screen, 2);
		assertEquals("Platinum", text(list.getChildAt(0), R.id.headerTextView));
		assertEquals("Northline Finance", text(list.getChildAt(0), R.id.sponsorRowName));
		// The second row carries its own header because its type differs from the first row's.
		assertEquals("Gold", text(list.getChildAt(1), R.id.headerTextView));

		// The second row, whose details are checked by name and description.
		shadowOf(list).performItemClick(1);
		SponsorDetailsActivity details = follow(screen, SponsorDetailsActivity.class);
		assertEquals("Roadside Plus", text(details.getWindow().getDecorView(), R.id.sponsorDetailsName));
		assertEquals("Roadside assistance plans.", text(details.getWindow().getDecorView(), R.id.sponsorDetailsDescription));
	}

	@Test
	public void exhibitorsAreFoundUnderTheirCategoryAndShowTheirBoothDocumentsAndMapAndAreAddedToMyExhibitors() throws Exception {
		ExhibitorWithLogoSearchActivity screen = open(ExhibitorWithLogoSearchActivity.class, "Exhibitors");
		// every exhibitor on open, then those that the typed name finds
		ListView list = list(screen, 2);
		assertEquals("Parts", text(list.getChildAt(0), R.id.headerTextView));
		// Booth shown in the row is the bare number; the details screen adds the location.
		assertEquals("Booth 204", text(list.getChildAt(1), R.id.exhibitorRowBooth));
		((EditText) screen.findViewById(R.id.searchEditText)).setText("Deal");
		// After typing, the list is expected to hold one row, the matching exhibitor.
		shadowOf(list(screen, 1)).performItemClick(0);
		ExhibitorDetailsActivity details = follow(screen, ExhibitorDetailsActivity.class);
		View page = details.getWindow().getDecorView();
		assertEquals("DealerSoft", text(page, R.id.exhibitorDetailsCompany));
		assertEquals("Booth 204 Exhibit Hall", text(page, R.id.exhibitorDetailsBooth));
		assertEquals("leo.moss@example.com", text(page, R.id.exhibitorDetailsEmail));

		View document = ((ViewGroup) page.findViewById(R.id.exhibitorDetailsDocuments)).getChildAt(0);
		assertEquals("Conference Agenda", text(document, R.id.listSubtitleRowTitle));
		document.performClick();
		Intent opened = shadowOf(details).getNextStartedActivity();
		// The document screen is opened with the local row id of document D1, computed through the
		// model rather than hard-coded.
		assertEquals(new Document("D1").getId(), opened.getLongExtra("ID", 0));
		page.findViewById(R.id.exhibitorDetailsMapButton).performClick();
		// The map button opens landmark L2 by its local row id in the same way.
		assertEquals(new Landmark("L2").getId(), shadowOf(details).getNextStartedActivity().getLongExtra("ID", 0));

		shadowOf(details).clickMenuItem(R.id.add_to_favourite);
		// The favourite is written only after OK; it is keyed by attendee A1, type "Exhibitor" and
		// exhibitor X2.
		pressDialogButton(OK);
		assertTrue(MyFavourite.isMyFavouriteInDB("A1", "Exhibitor", "X2"));
	}
}
