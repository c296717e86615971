/*
 * Edits the profile title and turns off the show-phone setting, saves, and then checks the last
 * two requests the server received, the locally stored attendee record and the user manager's
 * flags. It then logs out through the confirmation dialog and expects the ApplicationStart screen
 * to be started.
 */
package com.dralatix.conference.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Attendee;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends ConferenceTestBase {

	@Test
	public void theProfileAndItsSettingsAreSavedToTheServerAndKeptAndLogoutSignsOut() throws Exception {
		MyProfileActivity profile = open(MyProfileActivity.class, "Settings");
		EditText title = (EditText) profile.findViewById(R.id.profileTitle);
		// The form starts filled from the logged-in user's attendee record.
		assertEquals("Regional Sales Manager", title.getText().toString());
		title.setText("Sales Director");
		((CheckBox) profile.findViewById(R.id.profileShowPhone)).setChecked(false);
		profile.findViewById(R.id.profileSaveButton).performClick();
		// Saving is not immediate, so the test polls until the user manager reports that the phone
		// number is no longer shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !QPUserManagerClassic.sharedUserManager().getUserAllowPhone();
			}
		});
		// The settings request must come second to last and the profile update last; the indexes
		// below depend on this order.
		List<JSONObject> received = server.received();
		// [showEmail, getMessage, showPhone]
		assertEquals("[1,1,0]", received.get(received.size() - 2).getJSONArray("params").getJSONArray(1).toString());
		// The profile update's second parameter is an object holding the new title, and the local
		// A1 record must also hold it.
		assertEquals("Sales Director", received.get(received.size() - 1).getJSONArray("params").getJSONObject(1).getString("title"));
		assertEquals("Sales Director", new Attendee("A1").getString("title"));
		// The email setting must stay on, since only the phone setting was unchecked.
		assertTrue(QPUserManagerClassic.sharedUserManager().getUserAllowEmail());

		profile.findViewById(R.id.profileLogoutButton).performClick();
		pressDialogButton(OK);
		// Logging out must clear the logged-in flag and start the ApplicationStart component's
		// screen.
		assertFalse(QPUserManagerClassic.sharedUserManager().getUserLoggedIn());
		assertEquals(QMComponent.getDetailComponent("ApplicationStart").getClassName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}
}
