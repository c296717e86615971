/*
 * Exercises the social screens with the sample attendee logged in: the activity feed with its
 * login card and filter, photo upload from the game, the game's check-in, session attendance by
 * scanned code and the SpeakOut wall. Screens are driven through ActivityController, so a test can
 * pause, resume or restart them to make them reload after a background change. Results are checked
 * in three places: rows of the screens' lists, the updated local database, and the JSON-RPC
 * requests the server recorded, which checkIns reads for game submissions.
 */
package com.dralatix.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.activityFeed.ActivityFeedActivity;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.TwitterLoginFeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink.ComponentType;
import com.dralatix.conference.event.attendance.SessionAttendanceFragmentActivity;
import com.dralatix.conference.game.GameFragmentActivity;
import com.dralatix.conference.gallery.PhotoUploadActivity;
import com.dralatix.conference.speakout.SpeakOutPostActivity;
import com.dralatix.conference.speakout.SpeakOutsFragmentActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.twitter.TwitterLoginActivity;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Set;

import barcodescanner.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The activity feed, the Twitter login, the photo upload, the SpeakOut wall and the game, against
 * the stand-in server with Anna Berg logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends ConferenceTestBase {

	/**
	 * Unlike the base class's open, this returns the controller for lifecycle calls and sets no
	 * component_id extra.
	 */
	private <T extends Activity> ActivityController<T> controller(Class<T> screen, String componentName) {
		Intent intent = new Intent(host, screen).putExtra("component_index", QMComponent.getComponentByName(componentName).getComponentIndex())
				.putExtra("snapEventAppId", QMSnapBase.getAppId());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * An EnumSet keeps each type once and drops row order, so two photo rows count as a single
	 * Gallery.
	 */
	private static Set<ComponentType> types(ListView list) {
		Set<ComponentType> types = EnumSet.noneOf(ComponentType.class);
		for (int i = 0; i < list.getCount(); i++) {
			types.add(((FeedItem) list.getItemAtPosition(i)).getComponentType());
		}
		return types;
	}

	@Test
	public void theFeedJoinsEverySourceAfterTheTwitterLoginPagesOnAndFilters() throws Exception {
		ActivityController<ActivityFeedActivity> controller = controller(ActivityFeedActivity.class, "ActivityFeed");
		final ListView list = (ListView) controller.get().findViewById(R.id.listView);
		// logo, arrow, Twitter's login card, the announcement, the popular session, two photos, the end
		waitFor(() -> list.getCount() == 8);
		// Before the login, row 2 is the login card and row 7 the blank end item, matching the
		// eight rows listed above.
		assertTrue(list.getItemAtPosition(2) instanceof TwitterLoginFeedItem);
		assertEquals(ComponentType.BlankFeedItem, ((FeedItem) list.getItemAtPosition(7)).getComponentType());

		list.performItemClick(null, 2, 2);
		final TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		final WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// the browser's part: the authorization page sends the user back with the verifier
		HttpURLConnection authorization = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// With redirects off, the Location header is where the authorization page would send the
		// browser next, carrying the verifier; handing it to the web view client completes the
		// login.
		authorization.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorization.getHeaderField("Location")));
		waitFor(() -> login.isFinishing());
		// Once the login is done, requireLogin turns false.
		assertFalse(TwitterHelper.getInstance(host).requireLogin());

		// back on the feed: its first page, then the rest as it is scrolled to its end
		controller.pause().resume();
		waitFor(() -> list.getCount() == 20);
		list.measure(0, 0);
		// A layout 100000 pixels tall lays out every row, so the list reaches its end and the next
		// page loads: 20 rows grow to 25.
		list.layout(0, 0, 480, 100000);
		waitFor(() -> list.getCount() == 25);
		assertTrue(types(list).containsAll(EnumSet.of(ComponentType.Announcements, ComponentType.Events, ComponentType.Gallery, ComponentType.Twitter)));
		// Builds row 2's view straight from the adapter to read its text without scrolling.
		assertEquals("See you next year #conf2014", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tweetRowDescription)).getText().toString());

		controller.get().getSupportActionBar().getCustomView().performClick();
		// Item 4 of the filter dialog keeps photos only: the 5 rows are logo, arrow, two photos
		// and the end item, which the type set folds to four types.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		waitFor(() -> list.getCount() == 5);
		assertEquals(EnumSet.of(ComponentType.LogoFeedItem, ComponentType.ArrowFeedItem, ComponentType.Gallery, ComponentType.BlankFeedItem), types(list));
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedFromTheGameAndJoinsTheEventsGallery() throws Exception {
		GameFragmentActivity game = controller(GameFragmentActivity.class, "Game").get();
		((ViewPager) game.findViewById(R.id.pager)).setCurrentItem(3);
		// Page 3 holds the photo upload; idling lets it attach before its button is looked up.
		idle();
		game.findViewById(R.id.photoUploadGalleryButton).performClick();
		File photo = File.createTempFile("photo", ".jpg");
		// A four-byte file serves as the picked photo; it is returned with RESULT_OK to the
		// request the gallery button started.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final PhotoUploadActivity upload = follow(game, PhotoUploadActivity.class);
		upload.findViewById(R.id.photoUploadButton).performClick();
		waitFor(() -> upload.isFinishing());

		// the event's data, updated from the server (what changed in the last minute), holds the
		// photo, whose address serves it
		DatabaseUpdateModule.startUpdate(new JSONRPCWebService(new WebServiceCallbackAdapter()), Robolectric.buildService(DatabaseUpdateService.class)
				.create().get(), "" + (System.currentTimeMillis() / 1000 - 60), QMSnapBase.getSelectedLocale());
		// Three recent photos: the two in the sample data, as the feed shows, plus the upload.
		waitFor(() -> Photo.getRecentPhotos("", 10).getCount() == 3);
	}

	@Test
	public void theGameShowsItsRulesChecksAPinInAndRefusesABlankOne() throws Exception {
		final GameFragmentActivity game = controller(GameFragmentActivity.class, "Game").get();
		// The first fragment is the rules page, whose URL the game loads from the server.
		WebView rules = (WebView) game.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.qmWebViewWebView);
		assertEquals("http://127.0.0.1:8089/game/rules", shadowOf(rules).getLastLoadedUrl());
		((ViewPager) game.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		EditText pin = (EditText) game.findViewById(R.id.checkInEditText);
		// With the PIN blank the button shows a toast and sends nothing, which checkIns confirms
		// below.
		game.findViewById(R.id.checkInButton).performClick();
		assertEquals(game.getString(R.string.ALERT_FIELD_MISSING_TITLE), ShadowToast.getTextOfLatestToast());

		pin.setText("A7");
		game.findViewById(R.id.checkInButton).performClick();
		// The button is re-enabled once the server's answer arrives, so waiting on it waits for
		// the request.
		waitFor(() -> game.findViewById(R.id.checkInButton).isEnabled());
		// one check-in reached the server: the blank PIN was not sent
		assertEquals("checkin A7", checkIns());
		assertEquals("", pin.getText().toString());
	}

	/**
	 * Joins params 1 and 2 of each gameSubmit the server received, the action code and the
	 * details; GameModule sends the token first, so the A7 check-in reads as checkin A7.
	 */
	private String checkIns() throws Exception {
		String checkIns = "";
		for (JSONObject request : server.received()) {
			if (request.getString("method").equals("gameSubmit")) {
				checkIns += request.getJSONArray("params").getString(1) + " " + request.getJSONArray("params").getString(2);
			}
		}
		return checkIns;
	}

	@Test
	public void sessionAttendanceSaysWhatToDoAndChecksInTheScannedCode() throws Exception {
		ActivityController<SessionAttendanceFragmentActivity> controller = controller(SessionAttendanceFragmentActivity.class, "Session Attendance");
		SessionAttendanceFragmentActivity attendance = controller.get();
		assertEquals("Scan the code at the session to record your attendance.", ((TextView) attendance.findViewById(R.id.sessionAttendanceInstruction)).getText().toString());
		Button scan = (Button) attendance.findViewById(R.id.sessionAttedanceScanButton);
		assertEquals("Scan", scan.getText().toString());

		scan.performClick();
		ShadowActivity.IntentForResult request = shadowOf(attendance).getNextStartedActivityForResult();
		// The attendance screen is paused while the scanner runs, as it would be behind it, and
		// resumed once the result is in.
		controller.pause();
		ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, new Intent(request.intent)).setup().get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText("S1");
		// The code is typed into the scanner's edit field, and button1 returns it as the scanner's
		// result.
		scanner.findViewById(android.R.id.button1).performClick();
		// The scanner's result code and intent are delivered to the request the scan button made.
		shadowOf(attendance).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		controller.resume();
		// S1 reaches the server as a check-in whose details are the scanned code.
		waitFor(() -> checkIns().equals("checkin S1"));
	}

	@Test
	public void theSpeakOutWallLoadsFromTheServerAndShowsANewPost() throws Exception {
		ActivityController<SpeakOutsFragmentActivity> controller = controller(SpeakOutsFragmentActivity.class, "SpeakOut");
		ListView wall = list(controller.get(), 2);
		assertEquals("Ben Carter", text(wall.getChildAt(0), R.id.lefttext));
		assertEquals("Who is up for the service panel after lunch?", text(wall.getChildAt(0), R.id.bottomtext));

		shadowOf(controller.get()).clickMenuItem(R.id.new_post);
		final SpeakOutPostActivity post = follow(controller.get(), SpeakOutPostActivity.class);
		((EditText) post.findViewById(R.id.speakOutPostText)).setText("See you at the reception");
		post.findViewById(R.id.speakOutPostButton).performClick();
		waitFor(() -> post.isFinishing());
		// Stopping and restarting the screen makes it reload the wall from the server.
		controller.pause().stop().restart();
		wall = list(controller.get(), 3);
		// The new post comes first, under the logged-in attendee's name.
		assertEquals("Anna Berg", text(wall.getChildAt(0), R.id.lefttext));
		assertEquals("See you at the reception", text(wall.getChildAt(0), R.id.bottomtext));
		// the refresh is over, so its progress bar is gone
		idle();
		assertFalse(controller.get().isLoadingProgressBarVisible());
	}
}
