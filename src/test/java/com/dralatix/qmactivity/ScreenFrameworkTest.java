/*
 * Checks that QMLumiWebActivity, opened the way a home screen opens a menu component, acts on the
 * button pressed in the dialog that its back key shows. The negative button keeps the screen open,
 * and the positive one finishes it. Setup parses the shipped configuration against a bare
 * Activity. Teardown resets the AsyncTask shadow and closes the databases of the configured app
 * id.
 */
package com.dralatix.qmactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dralatix.conference.lumi.QMLumiWebActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreenFrameworkTest {

	private Activity host;

	@Before
	public void start() {
		// A bare activity that serves as the context for the configuration, the intents and the
		// database closing.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(QMGlobalsXMLParser.start(host));
	}

	@After
	public void closeDatabases() {
		// The reset clears the executor override set in the test, so it does not carry over into
		// other tests.
		ShadowPausedAsyncTask.reset();
		Database.closeAllDB(host, QMSnapBase.getAppId());
	}

	/** The component's screen, opened the way the home screens open a menu component. */
	private <T extends Activity> T open(Class<T> screen, String componentName) {
		// The component index is looked up by name from the parsed configuration, so "Join In"
		// must exist in it.
		Intent intent = new Intent(host, screen)
				.putExtra("component_index", QMComponent.getComponentByName(componentName).getComponentIndex())
				.putExtra("snapEventAppId", QMSnapBase.getAppId());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so a dialog shows or a click handler runs
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAlertDialogTellsItsScreenWhichButtonWasPressed() {
		// the live-poll server's login is not part of this job
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		QMLumiWebActivity poll = open(QMLumiWebActivity.class, "Join In");

		// The back key shows a confirmation dialog instead of closing; after idling it is the
		// latest dialog shown.
		poll.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(poll.isFinishing());

		poll.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(poll.isFinishing());
	}
}
