/*
 * Drives the app from its launcher through a Host, which keeps a Robolectric activity stack,
 * against a ConferenceServer that is started before each test and stopped after it, and checks
 * both home screens. The single test walks to the icon home and checks the startup effects, a
 * pushed notification, the tiles and the components that need a login. It then turns on the drawer
 * setting and goes through the event chooser to the drawer home, where it repeats the checks.
 * Server calls are counted by method name, so each assertion compares a count before and after an
 * action instead of an absolute number.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.io.File;
import java.util.List;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the launcher, against the stand-in server, to each home screen of the shipped event, and
 * what the home screens offer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	/**
	 * A new server for each test, so every count read from received() starts with that test's own
	 * requests.
	 */
	private ConferenceServer server;
	/**
	 * The one Host for the whole test; every helper steps and walks this same activity stack.
	 */
	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = ConferenceTestBase.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Counts the logged requests whose "method" field equals the name. optString gives "" for a
	 * missing field, so such requests never match. For example, a log of pushRegister,
	 * downloadDeltaDB, downloadDeltaDB gives 2 for "downloadDeltaDB".
	 */
	private int received(String method) {
		int count = 0;
		for (JSONObject request : server.received()) {
			count += method.equals(request.optString("method")) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Waits until LoginActivity is on top, then fills in a fixed user and clicks. It returns right
	 * after the click, so callers must step the host to see the outcome.
	 */
	private LoginActivity submitLogin(String password) throws Exception {
		LoginActivity login = host.walkUntil(LoginActivity.class);
		((TextView) login.findViewById(R.id.loginUsername)).setText("anna.berg@example.com");
		((TextView) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	/**
	 * Steps up to 3000 times, each at least 10 ms of real sleep, until the message view has text.
	 * The last assertion requires that a refused login leaves LoginActivity on top.
	 */
	private void refusesAWrongPassword() throws Exception {
		TextView message = (TextView) submitLogin("wrong").findViewById(R.id.loginMessage);
		for (int i = 0; i < 3000 && message.getText().length() == 0; i++) {
			host.step();
		}
		assertEquals("Invalid username or password", message.getText().toString());
		assertTrue(host.top() instanceof LoginActivity);
	}

	/**
	 * The about page, the manual update and the return to the event chooser of a home screen, which
	 * leads to the next home screen.
	 */
	private Activity offersAboutUpdateAndTheEventChooser(Activity home, Class<? extends Activity> nextHomeClass) throws Exception {
		// walkUntilStarted takes the intent without showing its screen, so the home screen stays
		// on top for the next menu clicks.
		shadowOf(home).clickMenuItem(R.id.main_about);
		Intent about = host.walkUntilStarted(home);
		assertEquals(QMWebActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getStringExtra(QMBundleKeys.QM_WEBVIEW_CONTENT).contains("<h2>Conference 2014</h2><p>June 10-12, 2014, Detroit, MI</p><p>Version: 1.0_1 (1.0)"));

		// The count is taken before the click, so downloads made earlier in the test don't matter;
		// the loop ends as soon as the count moves, and exactly one more request is expected.
		int updates = received("downloadDeltaDB");
		shadowOf(home).clickMenuItem(R.id.main_update);
		for (int i = 0; i < 3000 && received("downloadDeltaDB") == updates; i++) {
			host.step();
		}
		assertEquals(updates + 1, received("downloadDeltaDB"));

		// Returning to the chooser must ask for the event list exactly once and land on a new
		// instance of the next home class, not the old one.
		int chooserVisits = received("getSnapEvents");
		shadowOf(home).clickMenuItem(R.id.snap_home);
		Activity nextHome = host.walkUntil(nextHomeClass);
		assertNotSame(home, nextHome);
		assertEquals(chooserVisits + 1, received("getSnapEvents"));
		return nextHome;
	}

	@Test
	public void theLauncherWalksToBothHomeScreensWhichOpenComponentsAskingLoginWhereNeeded() throws Exception {
		// walkUntil returns only after more than 20 quiet steps with MainEventActivity on top, so
		// the startup work has settled before the checks below.
		host.launch();
		MainEventActivity home = host.walkUntil(MainEventActivity.class);
		// the steps: encryption, push registration at the server, the chosen event loaded
		assertTrue(QMSharedPreferenceUtility.getBooleanSharedPreferences(app, "applicationHasDoneInitialDBEncryption"));
		// Any positive count passes, because startup may register more than once.
		assertTrue(received("pushRegister") > 0);
		assertTrue(new File(app.getApplicationInfo().dataDir + "/events/EVENT1/ready").exists());

		// a pushed message shows a notification
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("appId", "EVENT1").putExtra("message", "Doors open at 9"));
		// One step lets the broadcast receiver run on the main looper; the text of the first
		// posted notification is then compared.
		host.step();
		assertEquals("Doors open at 9", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).extras.getString("android.text"));

		// the icon home: a tile for each visible component
		int visible = 0;
		// The expected tile count comes from the parsed configuration, so the test follows the
		// components that are marked visible.
		for (int i = 0; i < QMComponent.getComponentSize(); i++) {
			visible += QMComponent.isComponentInvisible(QMComponent.getComponentWithIndex(i)) ? 0 : 1;
		}
		assertEquals(visible, home.mainIconViews.size());
		// swiped to the third page and back to the second, which still holds its tiles
		ViewPager pages = (ViewPager) home.findViewById(R.id.horizontalPager);
		// Pages 1, 2, 1: the second page is left and then shown again, to check that its tiles are
		// still attached.
		for (int page : new int[] { 1, 2, 1 }) {
			pages.setCurrentItem(page);
			host.step();
		}
		assertTrue(tile(home.mainIconViews, "Messages").isShown());
		// Event Website opens without a login; Messages first shows the login screen, which must
		// refuse a wrong password and then accept the right one.
		tile(home.mainIconViews, "Event Website").performClick();
		assertEquals(QMWebActivity.class.getName(), host.walkUntilStarted(home).getComponent().getClassName());
		tile(home.mainIconViews, "Messages").performClick();
		refusesAWrongPassword();
		submitLogin("welcome1");
		assertEquals("com.dralatix.conference.messaging.view.MessageCenterActivity", host.walkUntilStarted(home).getComponent().getClassName());
		assertTrue(QPUserManagerClassic.sharedUserManager().getUserLoggedIn());
		// logged in, a tile that needs the login opens its component at once
		tile(home.mainIconViews, "My Schedule").performClick();
		// Once the login has succeeded, My Schedule is started directly from home, with no login
		// screen in between.
		assertEquals("com.dralatix.conference.event.myschedule.MyScheduleActivity", host.walkUntilStarted(home).getComponent().getClassName());

		// back through the event chooser to the drawer home
		QMSharedPreferenceUtility.putBooleanSharedPreferences(app, QMSharedPreferenceUtility.SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS, true);
		// The preference set just before makes the chooser lead to MainDrawerActivity instead of
		// the icon home.
		MainDrawerActivity drawerHome = (MainDrawerActivity) offersAboutUpdateAndTheEventChooser(home, MainDrawerActivity.class);
		ListView drawer = (ListView) drawerHome.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		// The drawer lists one row for each visible component, the same count as the tiles.
		assertEquals(visible, drawer.getCount());
		// The item click is made with a null view; one step lets the fragment transaction commit
		// before the content is checked.
		drawer.performItemClick(null, position(drawer, "Event Website"), 0);
		host.step();
		assertTrue(drawerHome.getSupportFragmentManager().findFragmentById(R.id.content) instanceof QMWebFragment);
		// Logging out makes Messages ask for a login again, and a warning fragment is put in the
		// content area.
		QPUserManagerClassic.sharedUserManager().logOut();
		drawer.performItemClick(null, position(drawer, "Messages"), 0);
		refusesAWrongPassword();
		Fragment warning = drawerHome.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(warning instanceof LoginForComponentWarningFragment);
		// Finishing the login screen pops it, and the host resumes the drawer home below it.
		host.top().finish();
		host.walkUntil(MainDrawerActivity.class);
		drawer.performItemClick(null, position(drawer, "My Schedule"), 0);
		host.step();
		assertTrue(drawerHome.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LoginForComponentWarningFragment);
		// My Schedule also needs the login, so it shows a warning fragment of its own, a new
		// instance rather than the one kept from Messages.
		assertNotSame(warning, drawerHome.getSupportFragmentManager().findFragmentById(R.id.content));
		// Same checks from the drawer home, which must lead back to a new drawer home; the
		// returned screen is not used.
		offersAboutUpdateAndTheEventChooser(drawerHome, MainDrawerActivity.class);
	}

	/**
	 * Looks up a tile by its view tag. If nothing matches it fails with an AssertionError instead
	 * of returning null.
	 */
	private static View tile(List<? extends View> tiles, String title) {
		for (View tile : tiles) {
			if (title.equals(tile.getTag())) {
				return tile;
			}
		}
		throw new AssertionError("No tile " + title);
	}

	/**
	 * Matches a row by the toString of its adapter item and returns its position; it fails if
	 * there is no such row.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(list.getItemAtPosition(i).toString())) {
				return i;
			}
		}
		throw new AssertionError("No row " + title);
	}
}
