/*
 * Exercises the content screens with the downloaded sample data. Most tests open a screen as a
 * menu would, wait for its list to hold an exact number of rows, tap a row and build the screen
 * the tap started from its intent. The checks read rendered text, web view contents, intent
 * actions and the favourites table, so they cover both the screen and the data behind it. next
 * resolves whatever activity was started, page reads what a web view last loaded as data, and
 * confirm taps a menu item and the OK of its dialog.
 */
package com.dralatix.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.announcement.AnnouncementsFragmentActivity;
import com.dralatix.conference.articles.view.ArticlesFragmentActivity;
import com.dralatix.conference.document.DocumentTracksActivity;
import com.dralatix.conference.document.details.DocumentDetailsFragmentActivity;
import com.dralatix.conference.infobooth.details.InfoBoothDetailsActivity;
import com.dralatix.conference.lumi.QMLumiWebActivity;
import com.dralatix.conference.search.AnnouncementSearchActivity;
import com.dralatix.conference.venue.VenuesActivity;
import com.dralatix.conference.video.VideosFragmentActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.model.MyFavourite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The content screens (documents, articles, announcements, info booths, venues, videos, web pages
 * and the live poll) against the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends ConferenceTestBase {

	/**
	 * The conference database, as opposed to the user database that the base class's count reads.
	 */
	private Database database() {
		return Database.getInstance(host, Database.CONFERENCE_DB_NAME);
	}

	/** The screen a started intent names. */
	private static Activity next(Activity from) {
		// Loads the activity class named in the intent, so a test can follow a tap without knowing
		// which screen it opens; a class that cannot be found fails the test as an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String page(Activity screen, int webViewId) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWebView web = shadowOf((WebView) screen.findViewById(webViewId));
		// Content loaded with a base URL wins over plain loaded data, so the helper works
		// whichever of the two calls the screen made.
		return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data;
	}

	/** Taps the menu item and OK in the dialog it shows. */
	private static void confirm(Activity screen, int menuItem) {
		// Used twice in a row below, the same menu item first adds and then removes the favourite.
		shadowOf(screen).clickMenuItem(menuItem);
		pressDialogButton(OK);
	}

	@Test
	public void documentsListByCategoryAndOpen() throws Exception {
		DocumentTracksActivity library = open(DocumentTracksActivity.class, "Document Library");
		// "All documents", the "Categories" header, then each category
		ListView categories = list(library, 4);
		// Row 1 is the header and cannot be tapped; rows 2 and 3 are the two categories, Sessions
		// being row 3.
		assertFalse(categories.getAdapter().isEnabled(1));
		assertEquals("Sessions", text(categories.getChildAt(3), R.id.listSubtitleRowTitle));
		shadowOf(categories).performItemClick(3);

		Activity sessions = next(library);
		// The tapped category's name travels to the next screen as an intent extra.
		assertEquals("Sessions", sessions.getIntent().getStringExtra(QMBundleKeys.DOCUMENT_TRACKS_CATEGORY_TYPE));
		ListView documents = list(sessions, 1);
		assertEquals("Model Line-up Slides", text(documents.getChildAt(0), R.id.documentRowTitle));
		shadowOf(documents).performItemClick(0);

		Activity details = next(sessions);
		assertTrue(details instanceof DocumentDetailsFragmentActivity);
		assertEquals("Model Line-up Slides", text(details.findViewById(R.id.genericListFragment), R.id.documentDetailsTitle));
	}

	@Test
	public void aDocumentDownloadsOnceOpensAndGoesInAndOutOfMyDocuments() throws Exception {
		// The details screen takes the row's _id, not the document's own id, so it is looked up
		// first.
		long id = database().runQuery("SELECT _id FROM Documents WHERE documentId = ?", new String[] { "D1" }).getLong(0);
		Intent intent = new Intent(host, DocumentDetailsFragmentActivity.class).putExtra("ID", id);
		DocumentDetailsFragmentActivity details = Robolectric.buildActivity(DocumentDetailsFragmentActivity.class, intent).setup().get();
		View download = details.findViewById(R.id.documentDetailsDownloadButton);
		View open = details.findViewById(R.id.documentDetailsOpenButton);
		assertEquals(View.GONE, open.getVisibility());

		download.performClick();
		// The download runs in the background; once it finishes, the open button shows and the
		// download button hides.
		waitFor(() -> open.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, download.getVisibility());

		// the viewer opens the file downloaded before, and downloads nothing
		open.performClick();
		Activity viewer = next(details);
		// The viewer only hands the file on: it finishes at once and starts an ACTION_VIEW intent
		// whose data is the local file, read back here to prove it holds the downloaded text.
		assertTrue(viewer.isFinishing());
		Intent shown = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("Conference Agenda\n\nAll sessions of both days.\n", new String(java.nio.file.Files.readAllBytes(new File(shown.getData().getPath()).toPath())));

		// Each confirm toggles the favourite for attendee A1 and document D1: absent, present,
		// absent.
		assertFalse(MyFavourite.isMyFavouriteInDB("A1", "Document", "D1"));
		confirm(details, R.id.add_to_favourite);
		assertTrue(MyFavourite.isMyFavouriteInDB("A1", "Document", "D1"));
		confirm(details, R.id.add_to_favourite);
		assertFalse(MyFavourite.isMyFavouriteInDB("A1", "Document", "D1"));
	}

	@Test
	public void articlesAnnouncementsAndInfoBoothsOpenTheirDetails() throws Exception {
		ArticlesFragmentActivity articles = open(ArticlesFragmentActivity.class, "Articles");
		// The second of two articles is tapped, and its summary title is read from the whole
		// window.
		shadowOf(list(articles, 2)).performItemClick(1);
		assertEquals("Record Attendance This Year", text(next(articles).getWindow().getDecorView(), R.id.summaryTitle));

		AnnouncementsFragmentActivity announcements = open(AnnouncementsFragmentActivity.class, "Announcements");
		// the one that is posted now and in the activity feed
		ListView cards = list(announcements, 1);
		assertEquals("Welcome!", text(cards.getChildAt(0), R.id.announcementRowTitle));
		// The card shows the posting date, and the details screen repeats it in its summary body.
		assertEquals("Jun 9", text(cards.getChildAt(0), R.id.cardDisplayTime));
		shadowOf(announcements).clickMenuItem(R.id.search);
		// next consumes the search screen's intent, so the card tap that follows is the next one
		// started.
		assertTrue(next(announcements) instanceof AnnouncementSearchActivity);
		shadowOf(cards).performItemClick(0);
		Activity announcement = next(announcements);
		assertEquals("Welcome!", text(announcement.getWindow().getDecorView(), R.id.summaryTitle));
		assertEquals("Jun 9", text(announcement.getWindow().getDecorView(), R.id.summaryBody));
		assertTrue(page(announcement, R.id.summaryWebView).contains("Registration opens at 8:00 in the main lobby."));

		long booth = database().runQuery("SELECT _id FROM InfoBooths WHERE infoBoothId = ?", new String[] { "I1" }).getLong(0);
		Intent intent = new Intent(host, InfoBoothDetailsActivity.class).putExtra("ID", booth);
		Activity details = Robolectric.buildActivity(InfoBoothDetailsActivity.class, intent).setup().get();
		// Checks that the booth's HTML body, not just a URL, reached the web view.
		assertTrue(page(details, R.id.qmWebViewWebView).contains("Network: Conference2014, password: drive2014"));
	}

	@Test
	public void venuesOpenTheirInfoAndTheMapWithItsPins() throws Exception {
		VenuesActivity venues = open(VenuesActivity.class, "Venues");
		// the "Interactive Map" row, then the venues
		ListView list = list(venues, 3);
		// Row 2 is the second venue, after the map row and the first venue.
		assertEquals("Harbor Hotel", text(list.getChildAt(2), R.id.venueRowName));
		shadowOf(list).performItemClick(2);
		assertTrue(page(next(venues), R.id.qmWebViewWebView).contains("Conference hotel, five minutes' walk away."));

		// what the "Interactive Map" row opens (after a progress dialog that Robolectric cannot
		// inflate here)
		assertEquals("Interactive Map", text(list.getChildAt(0), R.id.rowTextView));
		// Called directly, skipping the progress dialog the row tap would show.
		venues.launchDetailsActivity(new Bundle(), "InteractiveMapDetails");
		ViewGroup map = (ViewGroup) next(venues).findViewById(R.id.venueDetailsMapLayout);
		// Three children: children 1 and 2 are the two pins, told apart by their content
		// descriptions; child 0 is not checked.
		assertEquals(3, map.getChildCount());
		assertEquals("Booth 101", map.getChildAt(1).getContentDescription());
		assertEquals("Booth 204", map.getChildAt(2).getContentDescription());
	}

	@Test
	public void aVideoPlays() throws Exception {
		VideosFragmentActivity videos = open(VideosFragmentActivity.class, "Videos");
		shadowOf(list(videos, 1)).performItemClick(0);
		// The video is handed to another app through ACTION_VIEW, so only the started intent is
		// checked.
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.example.com/videos/highlights.mp4", play.getDataString());
	}

	@Test
	public void aWebLinkComponentShowsItsPage() {
		// The component is found by its configuration key rather than its display name, and its
		// own main intent is used, with zooming turned on through an extra.
		QPComponent website = (QPComponent) QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId())
				.getQPComponentsByName().get("weblinkWebsite");
		Intent intent = website.getMainViewIntent(host).putExtra(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, true);
		QMWebActivity web = Robolectric.buildActivity(QMWebActivity.class, intent).setup().get();
		// Idling runs the load the screen posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) web.findViewById(R.id.qmWebViewWebView);
		assertEquals("http://127.0.0.1:8089/web/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getBuiltInZoomControls());
		// a mail link on the page opens the mail app
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@example.com"));
		// The true from shouldOverrideUrlLoading means the web view leaves the mailto link alone;
		// the screen starts an ACTION_SENDTO intent for it instead.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(web).getNextStartedActivity().getAction());
	}

	@Test
	public void theLivePollLogsInAndShowsThePoll() throws Exception {
		QMLumiWebActivity poll = open(QMLumiWebActivity.class, "Join In");
		WebView page = (WebView) poll.findViewById(R.id.qmWebViewWebView);
		// The poll page loads only after a background login, so the test waits for its URL.
		waitFor(() -> "http://127.0.0.1:8089/lumi/poll/S1".equals(shadowOf(page).getLastLoadedUrl()));
		// the web view holds the login's session cookie
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").startsWith("lumiSession="));
	}
}
