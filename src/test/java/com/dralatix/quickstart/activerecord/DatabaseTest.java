/*
 * Exercises Database against the shipped configuration in three ways: it attaches the user
 * database to the conference database, it swaps in a downloaded database after encrypting it, and
 * it reads localized UI texts from the UiStrings table. Each test parses the configuration first.
 * Afterwards all databases of the app id are closed, so the next test opens new handles.
 */
package com.dralatix.quickstart.activerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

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

	@Test
	public void bundledDatabasesAreCopiedAndAttached() throws Exception {
		// The note is saved through the model but read through the conference handle with the
		// UserInfoDB prefix, which works only if the user database is attached under that name.
		Database conference = Database.getInstanceWithAttachedDB(activity, Database.CONFERENCE_DB_NAME);
		new MyNote("A7", "E1", MyNote.FROM_TYPE.EVENT_TYPE, "Bring slides").save();
		assertEquals("Bring slides", conference.runQuery("SELECT note FROM UserInfoDB.MyNotes").getString(0));
	}

	@Test
	public void aDownloadedDatabaseIsEncryptedSwappedInAndItsVintageKept() throws Exception {
		String appId = QMSnapBase.getAppId();
		// The conference database is opened before the swap, so the swap acts on a database that
		// is already open.
		Database.getInstance(activity, Database.CONFERENCE_DB_NAME);
		File download = new File(activity.getCacheDir(), "download.db");
		// A plain SQLite file with one active Events row, written as a download would be, before
		// it is encrypted.
		android.database.sqlite.SQLiteDatabase plain = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(download, null);
		plain.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, eventId TEXT, title TEXT, qmActive INTEGER)");
		plain.execSQL("INSERT INTO Events (eventId, title, qmActive) VALUES (?, ?, ?)", new Object[] { "E9", "Keynote", 1 });
		plain.close();

		assertTrue(Database.encryptDatabase(activity, download, Database.CONFERENCE_DB_NAME, QMSnapBase.getSelectedLocale(), appId, true));
		// The order matters: first the path to swap in, then its vintage, then the swap itself.
		Database.markReadyToSwapFilePath(appId, download.getPath());
		Database.markSwapDBNewVintageTimestamp(appId, 1234);
		Database.swapDatabase();

		// After the swap the downloaded file is gone, the new row is readable through the model,
		// and 1234 is kept as the last server update.
		assertFalse(download.exists());
		assertEquals("Keynote", new Event("E9").getDisplayName());
		assertEquals(1234, Database.getLastServerUpdate(activity));
	}

	@Test
	public void localizedTextsComeFromUiStrings() throws Exception {
		// A UiStrings row replaces the given default, and a key with no row falls back to the
		// default passed in.
		new ActiveRecord(new JSONObject("{uiStringId: 'LABEL_EVENT', value: 'Sitzung'}"), "UiStrings").save();
		assertEquals("Sitzung", L.getString(L.LABEL_EVENT, "Event"));
		assertEquals("Notes", L.getString(L.LABEL_NOTES, "Notes"));
	}
}
