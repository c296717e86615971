/*
 * Parses the shipped configuration with QMGlobalsXMLParser.start and checks what the screens rely
 * on afterwards. That covers component lookup by name, id and index, login flags, detail
 * components and fragment twins. It also covers the single-event app id, the QP event view with
 * its RPC and download URLs, the home screen key that follows a developer preference, and the
 * opened bundled databases. A second test parses a minimal event document directly and checks that
 * an empty base URL is kept.
 */
package com.dralatix.quickstart.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class QMGlobalsXMLParserTest {

	@Test
	public void startParsesTheShippedConfigurationAndOpensTheDatabases() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// start returns true when parsing and opening the databases succeeded, and every assertion
		// below depends on it.
		assertTrue(QMGlobalsXMLParser.start(activity));

		// menu components by name, id and index; detail keys
		assertEquals(0, QMComponent.getComponentByName("Events").getComponentIndex());
		// Ids are strings: "16" is the id of the Messaging component.
		assertEquals("Messaging", QMComponent.getComponentById("16").getName());
		assertTrue(QMComponent.isLoginRequired("My Schedule"));
		assertFalse(QMComponent.isLoginRequiredById("1"));
		// Extra arguments of a component come back as bundle entries under their configured keys.
		assertEquals("Document", QMComponent.getComponentByName("My Documents").getComponentArgumentAndExtrasBundle().getString("FavouriteType"));
		assertEquals("com.dralatix.conference.venue.details.VenueInfoFragment", QMComponent.getDetailComponent("VenueDetails").getClassName());
		assertEquals("com.dralatix.conference.start.ApplicationStart", QMComponent.getDetailComponent("ApplicationStart").getClassName());
		assertEquals("Events", QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main).getQMComponent().getName());

		// a component shows as a fragment in the drawer only when its activity has a fragment twin
		assertNotNull(QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(QMComponent.getComponentByName("Tracks")));
		// Venues has no fragment twin, so the lookup gives null.
		assertNull(QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(QMComponent.getComponentByName("Venues")));

		// a single event (not a container of events) whose id is its app key
		assertFalse(QMSnapApp.isEnabled());
		// With the container of events turned off, the single event's id is also the app id.
		assertEquals(QMSnapApp.getSingleEventAppId(), QMSnapBase.getAppId());

		// the QP event is found under the id the screens use, its components at the QM index
		QPSnapEvent event = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId());
		// QP components are keyed by the same string ids as the QM components.
		QPComponent website = event.getQPComponentsById().get("27");
		assertTrue(website instanceof QPWebViewComponent);
		// The QP component's position equals the QM component index, so both views refer to the
		// same menu slot.
		assertEquals(QMComponent.getComponentById("27").getComponentIndex(), website.getPosition());
		// The login RPC URL for version 1 is built from the local base URL plus the app id and
		// version, and the QP event gives the same URL.
		assertEquals("http://127.0.0.1:8089/rpc/EVENT1/1", QMSnapBase.getOptRpcUrl("login", 1));
		assertEquals(QMSnapBase.getOptRpcUrl("login", 1), event.getRPCUrl("login"));
		assertEquals("http://127.0.0.1:8089/db/EVENT1/1", Globals.CUSTOM.DB_DOWNLOAD_URL);

		// the home screen key follows the developer setting
		assertEquals("MainEventActivity", QMComponentKeys.getMainEventQMComponentKey(activity));
		// Writing the preference changes the key that the next call returns, with no new parse.
		QMSharedPreferenceUtility.putBooleanSharedPreferences(activity, QMSharedPreferenceUtility.SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS, true);
		assertEquals("MainDrawerActivity", QMComponentKeys.getMainEventQMComponentKey(activity));

		// the bundled databases open at the configured location
		assertTrue(Database.getInstance(activity, Database.CONFERENCE_DB_NAME).runQuery("select count(*) from sqlite_master").getInt(0) > 0);
		// The user database is opened too, and has at least one schema entry.
		assertTrue(Database.getInstance(activity, Database.USER_DB_NAME).runQuery("select count(*) from sqlite_master").getInt(0) > 0);
	}

	@Test
	public void anEventWithAnEmptyBaseUrlAndNoAnalyticsStillParses() throws Exception {
		// Parses a document holding only the application element; the second constructor argument
		// is passed as null.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<config><application appKey=\"EVENT2\" baseURL=\"\"/></config>")));
		QPSnapEvent event = new QPSnapEventCoreXMLParser(activity, null).parse(doc);
		assertEquals("EVENT2", event.getAppKey());
		// An empty baseURL attribute stays an empty string.
		assertEquals("", event.getBaseUrl());
	}
}
