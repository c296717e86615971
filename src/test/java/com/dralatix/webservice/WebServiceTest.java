/*
 * Runs the JSON-RPC web service end to end against a ConferenceServer started for each test. Login
 * requests go out through LoginModule. A callback adapter collects each answer into answers: a
 * record list on success, or the error message on failure. awaitAnswer takes these out one at a
 * time while letting the main looper run. start gives QMGlobalsXMLParser a live activity before
 * each test, and stop shuts the server down after it.
 */
package com.dralatix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;
import java.util.List;

import conferenceserver.ConferenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private ConferenceServer server;
	private Activity activity;
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		server = ConferenceTestBase.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		QMGlobalsXMLParser.start(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	private WebService recordingWebService() {
		return new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				answers.add(records);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				answers.add(errorMessage);
			}
		});
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about ten seconds, and idles the Robolectric main
	 * looper each time so that callbacks posted there can run. If nothing arrives, remove(0)
	 * throws IndexOutOfBoundsException and the test fails.
	 */
	private Object awaitAnswer() throws InterruptedException {
		for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers.remove(0);
	}

	@Test
	public void loginReachesTheServerAndItsAnswerSetsTheUser() throws Exception {
		LoginModule.login(recordingWebService(), "anna.berg@example.com", "wrong", true);
		assertEquals("Invalid username or password", awaitAnswer());

		// With the right password the answer is a list whose first record is the attendee. Logging
		// that attendee in locally must then give attendee id A1 and a non-empty token.
		LoginModule.login(recordingWebService(), "anna.berg@example.com", "welcome1", true);
		Attendee attendee = (Attendee) ((ArrayList<?>) awaitAnswer()).get(0);
		QPUserManagerClassic.sharedUserManager().logInUser(attendee);
		assertEquals("A1", QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
		assertFalse(QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken().isEmpty());
		// her schedule (two sessions) replaced the local one
		assertEquals(2, Database.getInstance(activity, Database.USER_DB_NAME).runQuery("SELECT count(*) FROM MySchedules WHERE attendeeId = ?", new String[] { "A1" }).getInt(0));
	}
}
