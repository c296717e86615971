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
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The people screens' tests: the stand-in server runs, the app holds its conference data, and
 * Anna Berg (A1) is logged in.
 */
public abstract class PeopleTestBase {

	protected ConferenceServer server;
	protected Activity host;

	@Before
	public void startServerAndLogIn() throws Exception {
		File data = new File("stubs/conferenceserver/conference-data.json");
		server = new ConferenceServer(data, new File("src/main/db/ConferenceDB.sql"));
		server.start(8089);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		QMGlobalsXMLParser.start(host);
		JSONObject tables = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
		for (Iterator<String> names = tables.keys(); names.hasNext();) {
			String table = names.next();
			JSONArray rows = tables.optJSONArray(table);
			try {
				for (int i = 0; rows != null && i < rows.length(); i++) {
					new ActiveRecord(rows.getJSONObject(i), table).save();
				}
			} catch (NullPointerException e) {
				// a table the app's conference database does not have
			}
		}
		final ArrayList<ActiveRecord> user = new ArrayList<ActiveRecord>();
		LoginModule.login(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				user.addAll(records);
			}
		}), "anna.berg@example.com", "welcome1", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user.isEmpty();
			}
		});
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

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.call());
	}

	/** The component's screen, opened the way the home screens open a menu component. */
	protected <T extends Activity> T open(Class<T> screen, String componentName) {
		Intent intent = new Intent(host, screen).putExtra("component_index", QMComponent.getComponentByName(componentName).getComponentIndex())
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
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		return list;
	}

	protected static String text(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		return textView.getVisibility() == View.VISIBLE && textView.isShown() ? textView.getText().toString() : null;
	}

	protected static void pressDialogButton(int which) {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	protected static int count(String sql) {
		return Database.getInstance(com.dralatix.quickstart.configuration.Globals.context, Database.USER_DB_NAME).runQuery(sql).getInt(0);
	}

	protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
