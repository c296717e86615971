/*
 * Prepares every screen test. Before each test it starts the local conference server, builds a
 * bare host activity and loads the app's globals. It then downloads the full conference data
 * through a JSON-RPC update, waits for the finish broadcast and logs the sample attendee in. After
 * each test the server stops and the databases close, so the next test starts from a fresh
 * download. waitFor polls a condition while draining the main looper, where web service results
 * arrive, and open, follow and list build screens from intents and lay out their lists.
 */
package com.dralatix.conference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;
import com.dralatix.webservice.module.LoginModule;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import conferenceserver.ConferenceServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens' tests: the stand-in server runs, the app holds its conference data, downloaded from
 * the server as the app downloads it, and Anna Berg (A1) is logged in.
 */
public abstract class ConferenceTestBase {

	protected ConferenceServer server;
	protected Activity host;

	@Before
	public void startServerAndLogIn() throws Exception {
		server = startServer();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		QMGlobalsXMLParser.start(host);
		// A one-element array, because a local captured by the listener and the lambda must be
		// effectively final, yet the flag has to change.
		final boolean[] downloaded = { false };
		// Registered before the update starts, so the finish broadcast cannot arrive while no one
		// is listening.
		new DownloadReceiverHelper(host).registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
			public void onDownloadFinished(Intent intent) {
				downloaded[0] = true;
			}

			public void onDownloadNoUpdate() {
			}

			public void onDownloadFailed(Intent intent, String errorMessage) {
			}

			public void onDownloadProgressChange(Intent intent, int percentage) {
			}

			public void onDownloadCanceled() {
			}
		});
		// The version argument is a time in seconds, as the game photo test passes one; "0" asks
		// for everything, so the whole sample data set is downloaded.
		DatabaseUpdateModule.startUpdate(new JSONRPCWebService(new WebServiceCallbackAdapter()), Robolectric.buildService(DatabaseUpdateService.class).create().get(),
				"0", QMSnapBase.getSelectedLocale());
		waitFor(() -> downloaded[0]);
		logIn("anna.berg@example.com", "welcome1");
	}

	/** The stand-in server on 127.0.0.1:8089, serving the sample data. */
	public static ConferenceServer startServer() throws Exception {
		ConferenceServer server = new ConferenceServer(new File("stubs/conferenceserver/conference-data.json"), new File("src/main/db/ConferenceDB.sql"));
		server.start(8089);
		return server;
	}

	/** Logs the attendee in at the server and in the app, as the login screen does. */
	protected static void logIn(String email, String password) throws Exception {
		// Logs any earlier user out first, so only the attendee returned by this login is held.
		QPUserManagerClassic.sharedUserManager().logOut();
		final ArrayList<ActiveRecord> user = new ArrayList<ActiveRecord>();
		// The module's records are posted to the main looper, so they reach this callback only
		// while waitFor idles that looper.
		LoginModule.login(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				user.addAll(records);
			}
		}), email, password, true);
		waitFor(() -> !user.isEmpty());
		// The first record from the login is taken as the attendee and cast to Attendee.
		QPUserManagerClassic.sharedUserManager().logInUser((Attendee) user.get(0));
	}

	@After
	public void stopServer() {
		server.stop();
		Database.closeAllDB(host, QMSnapBase.getAppId());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1000 times, sleeping 10 ms and then running the main looper each round, so
	 * roughly ten seconds plus the work each idle runs; the final assert turns a timeout into a
	 * test failure instead of a hang.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.call());
	}

	/** The component's screen, opened the way the home screens open a menu component. */
	protected <T extends Activity> T open(Class<T> screen, String componentName) {
		QMComponent component = QMComponent.getComponentByName(componentName);
		Intent intent = new Intent(host, screen).putExtra("component_index", component.getComponentIndex()).putExtra("component_id", component.getId())
				.putExtra("snapEventAppId", QMSnapBase.getAppId());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the activity started last, opened from its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen's list once it has rows, laid out. */
	protected static ListView list(final Activity screen, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(com.dralatix.maritz.ford2014.R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getCount() == rows;
			}
		});
		// Without a measure and layout the list has no child views, so getChildAt would return
		// null; 480 by 1600 gives the few rows the tests read room to be laid out.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		return list;
	}

	protected static String text(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		// Returns null for a view that is hidden or not on screen, so a test can tell a hidden
		// field from an empty one.
		return textView.getVisibility() == View.VISIBLE && textView.isShown() ? textView.getText().toString() : null;
	}

	protected static void pressDialogButton(int which) {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	protected static int count(String sql, String... args) {
		return Database.getInstance(com.dralatix.quickstart.configuration.Globals.context, Database.USER_DB_NAME).runQuery(sql, args).getInt(0);
	}

	protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
