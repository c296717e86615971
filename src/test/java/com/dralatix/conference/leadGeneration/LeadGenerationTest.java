/*
 * Covers lead capture end to end: a lead synced from the server, leads added by QR scan with a
 * camera or by PIN entry without one, removal from the context menu, and export by email. Each
 * addition or removal is confirmed by waiting for the matching request at the server. The list is
 * then reread with the row count expected after each step. The camera feature of the package
 * manager decides which capture screen the scan menu item opens, so it is set before each scan.
 */
package com.dralatix.conference.leadGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.contactExchange.PinCodeActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.concurrent.Callable;

import barcodescanner.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LeadGenerationTest extends ConferenceTestBase {

	/** Waits until the server has been asked the method for the attendee. */
	private void awaitServer(final String method, final String objectId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (JSONObject request : server.received()) {
					if (request.getString("method").equals(method) && request.getJSONArray("params").optString(2).equals(objectId)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private void setCamera(boolean hasCamera) {
		// With the camera feature the scan item starts the scanner for a result; without it the
		// same item opens the PIN screen.
		shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
	}

	@Test
	public void leadsSyncFromTheServerAreAddedByScanAndPinRemovedAndEmailed() throws Exception {
		// a lead that Anna took on another device
		MyLeadsModule.addToMyLeads(new JSONRPCWebService(new WebServiceCallbackAdapter()), "A2", "", "1402000000");
		// Waits for the server to hold the lead before the screen opens, so the screen's sync
		// finds it.
		awaitServer("addMyLead", "A2");
		LeadGenerationActivity leads = open(LeadGenerationActivity.class, "Leads");
		assertEquals("Ben Carter", text(list(leads, 1).getChildAt(0), R.id.attendeeRowName));

		setCamera(true);
		shadowOf(leads).clickMenuItem(R.id.qr_scan);
		ShadowActivity.IntentForResult scan = shadowOf(leads).getNextStartedActivityForResult();
		// The scanner is built from a copy of the started intent, and its text field and button
		// take the place of a camera read.
		ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, new Intent(scan.intent)).setup().get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText("A3");
		scanner.findViewById(android.R.id.button1).performClick();
		// Hands the scanner's result code and intent back to the leads screen, as the framework
		// would on return.
		shadowOf(leads).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		awaitServer("addMyLead", "A3");
		// the scanned attendee's details open
		assertEquals(new Attendee("A3").getId(), shadowOf(leads).getNextStartedActivity().getLongExtra("ID", 0));

		setCamera(false);
		shadowOf(leads).clickMenuItem(R.id.qr_scan);
		// Without a camera, the same menu item opens the PIN screen instead.
		final PinCodeActivity pin = follow(leads, PinCodeActivity.class);
		((EditText) pin.findViewById(R.id.pinCodeEditText)).setText("7044");
		pin.findViewById(R.id.pinCodeSubmitButton).performClick();
		// the screen closes once the server has the lead
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pin.isFinishing();
			}
		});
		// The entered PIN is resolved to attendee A4 in the request that reaches the server.
		awaitServer("addMyLead", "A4");

		// Reloads the list so all three leads appear; Chloe Diaz is in the second row.
		leads.refresh();
		ListView list = list(leads, 3);
		assertEquals("Chloe Diaz", text(list.getChildAt(1), R.id.attendeeRowName));
		// No long press occurs, so the menu item supplies a context menu info with position 0.
		// That is the first row, the lead for A2, which the action removes.
		leads.onContextItemSelected(new RoboMenuItem() {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		awaitServer("removeMyLead", "A2");
		// After removal two leads remain and Chloe Diaz moves to the first row.
		assertEquals("Chloe Diaz", text(list(leads, 2).getChildAt(0), R.id.attendeeRowName));

		shadowOf(leads).clickMenuItem(R.id.export);
		String mail = shadowOf(leads).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The mail body counts the two remaining leads, includes David Evans and leaves out Ben
		// Carter, whose lead was removed.
		assertTrue(mail, mail.contains("Attached are your 2 leads") && mail.contains("David Evans") && !mail.contains("Ben Carter"));
	}
}
