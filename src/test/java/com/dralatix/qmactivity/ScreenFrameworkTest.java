package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.infobooth.InfoBoothsFragmentActivity;
import com.dralatix.conference.lumi.QMLumiWebActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;

import org.json.JSONObject;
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
		host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(QMGlobalsXMLParser.start(host));
	}

	@After
	public void closeDatabases() {
		ShadowPausedAsyncTask.reset();
		Database.closeAllDB(host, QMSnapBase.getAppId());
	}

	/** The component's screen, opened the way the home screens open a menu component. */
	private <T extends Activity> T open(Class<T> screen, String componentName) {
		Intent intent = new Intent(host, screen)
				.putExtra("component_index", QMComponent.getComponentByName(componentName).getComponentIndex())
				.putExtra("snapEventAppId", QMSnapBase.getAppId());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The info booths screen, once its loader has handed the list its rows. */
	private InfoBoothsFragmentActivity openInfoBooths() throws InterruptedException {
		InfoBoothsFragmentActivity screen = open(InfoBoothsFragmentActivity.class, "Info Booths");
		ListView list = (ListView) screen.findViewById(R.id.listView);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return screen;
	}

	@Test
	public void aListScreenShowsItsTableAndARowTapOpensTheScreenOfItsDetailKey() throws Exception {
		new ActiveRecord(new JSONObject("{infoBoothId: 'B1', title: 'Registration', sortOrder: 1}"), "InfoBooths").save();
		new ActiveRecord(new JSONObject("{infoBoothId: 'B2', title: 'Lost and found', sortOrder: 2}"), "InfoBooths").save();

		InfoBoothsFragmentActivity screen = openInfoBooths();
		ListView list = (ListView) screen.findViewById(R.id.listView);

		assertEquals(2, list.getCount());
		assertEquals("Lost and found", ((TextView) list.getChildAt(1).findViewById(R.id.infoBoothRowTitle)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(QMComponent.getDetailComponent("InfoBoothDetails").getClassName(), detail.getComponent().getClassName());
		assertEquals(list.getItemIdAtPosition(1), detail.getLongExtra("ID", -1));
	}

	@Test
	public void theWebViewKeyOpensAWebScreenThatShowsTheBuiltPage() throws Exception {
		InfoBoothsFragmentActivity screen = openInfoBooths();
		Bundle about = new QPWebViewBundleBuilderImpl().content("<p>Version 1</p>").titleActivity("About").build();
		screen.launchDetailsActivity(about, "WebView");

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(QMWebActivity.class.getName(), intent.getComponent().getClassName());
		QMWebActivity web = Robolectric.buildActivity(QMWebActivity.class, intent).setup().get();
		idle();
		WebView page = (WebView) web.findViewById(R.id.qmWebViewWebView);
		assertEquals("<p>Version 1</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertEquals("About", web.getTitle().toString());
	}

	@Test
	public void anAlertDialogTellsItsScreenWhichButtonWasPressed() {
		// the live-poll server's login is not part of this job
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		QMLumiWebActivity poll = open(QMLumiWebActivity.class, "Join In");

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
