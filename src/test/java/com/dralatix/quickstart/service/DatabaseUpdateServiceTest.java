/*
 * Runs DatabaseUpdateService against a local ConferenceServer and follows the outcomes broadcast
 * by the service through a DownloadReceiverHelper listener. One test goes through a cancel, a full
 * download, a delta request that finds nothing new and a server error; the other starts a delta
 * update on an empty event. Each outcome is appended to a shared list, and run() waits for the
 * first one and removes it. Teardown destroys the service, stops the server and closes the
 * databases.
 */
package com.dralatix.quickstart.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateServiceTest {

	/**
	 * The data vintage that the server's download is expected to carry; it is checked after each
	 * fill and sent back as the delta request's timestamp.
	 */
	private static final long DATA_VINTAGE = 1402000000L;

	private ConferenceServer server;
	private Activity activity;
	private DatabaseUpdateService service;
	/**
	 * Filled by the listener on the main looper and drained one entry at a time by run().
	 */
	private final List<String> outcomes = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = ConferenceTestBase.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		QMGlobalsXMLParser.start(activity);
		// The service is created by Robolectric but started by calling onStartCommand directly,
		// with no Host.
		service = Robolectric.buildService(DatabaseUpdateService.class).create().get();
		// Progress callbacks are ignored; every other outcome becomes one entry.
		new DownloadReceiverHelper(activity).registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
			public void onDownloadNoUpdate() {
				outcomes.add("noUpdate");
			}

			public void onDownloadFailed(Intent intent, String errorMessage) {
				outcomes.add("failed: " + errorMessage);
			}

			public void onDownloadFinished(Intent intent) {
				outcomes.add("finished");
			}

			public void onDownloadProgressChange(Intent intent, int percentage) {
			}

			public void onDownloadCanceled() {
				outcomes.add("canceled");
			}
		});
	}

	@After
	public void stop() {
		// The service is destroyed before the server stops, and the databases are closed last.
		service.onDestroy();
		server.stop();
		Database.closeAllDB(activity, QMSnapBase.getAppId());
	}

	/**
	 * Sends each start intent, then polls up to 1000 times (10 ms sleep plus main looper idle)
	 * until an outcome arrives. If none arrives, remove(0) throws IndexOutOfBoundsException.
	 */
	private String run(Intent... starts) throws InterruptedException {
		for (Intent start : starts) {
			service.onStartCommand(start, 0, 1);
		}
		for (int i = 0; i < 1000 && outcomes.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return outcomes.remove(0);
	}

	/**
	 * Counts the rows of the Events table in the conference database.
	 */
	private int sessions() {
		return Database.getInstance(activity, Database.CONFERENCE_DB_NAME).runQuery("SELECT count(*) FROM Events").getInt(0);
	}

	@Test
	public void anEmptyEventIsFilledByTheDownloadAndThenAsksOnlyForWhatIsNewer() throws Exception {
		Intent cancel = new Intent().putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
		// A start followed at once by a cancel reports "canceled" and leaves the Events table
		// empty.
		assertEquals("canceled", run(new Intent(), cancel));
		assertEquals(0, sessions());

		// the server's date header is read the same on a German phone
		Locale.setDefault(Locale.GERMANY);
		assertEquals("finished", run(new Intent()));
		// The full download fills six Events rows and stores the server's vintage.
		assertEquals(6, sessions());
		assertEquals(DATA_VINTAGE, Database.getLastServerUpdate(activity));

		// The second start asks only for changes since the stored vintage, which is sent as the
		// second parameter of downloadDeltaDB.
		assertEquals("noUpdate", run(new Intent()));
		List<JSONObject> received = server.received();
		JSONObject delta = received.get(received.size() - 1);
		assertEquals("downloadDeltaDB", delta.getString("method"));
		assertEquals("" + DATA_VINTAGE, delta.getJSONArray("params").getString(1));

		// a server error: the server refuses a timestamp it cannot read
		Intent badTimestamp = new Intent().putExtra(DatabaseUpdateService.EXTRA_TIMESTAMP, "soon");
		// The timestamp extra replaces the stored vintage, and the server's error text is passed
		// on in the failure message.
		assertEquals("failed: Invalid timestamp: soon", run(badTimestamp));
	}

	@Test
	public void anEmptyEventIsFilledByTheDeltaUpdate() throws Exception {
		// A delta update from timestamp "0" is started directly through the module, so run() is
		// called with no start intents and only waits for its outcome.
		DatabaseUpdateModule.startUpdate(new JSONRPCWebService(new WebServiceCallbackAdapter()), service, "0", QMSnapBase.getSelectedLocale());
		assertEquals("finished", run());
		assertEquals(6, sessions());
		assertEquals(DATA_VINTAGE, Database.getLastServerUpdate(activity));
	}
}
