package com.dralatix.conference.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not a unit test; RunApp runs it): the stand-in server on 127.0.0.1:8089 with
 * the sample data, then the app from its launcher, as a fresh install, until the event's home
 * screen shows (the drawer home with -Dstart.drawer=true). Each screen is printed; the home screen is saved as
 * target/screenshots/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

	@Test
	public void startTheApp() throws Exception {
		ConferenceServer server = ConferenceTestBase.startServer();
		System.out.println("[start] conference server on http://127.0.0.1:" + server.getPort());
		try {
			// -Dstart.drawer=true: the developer setting that makes the drawer the home screen
			QMSharedPreferenceUtility.putBooleanSharedPreferences(RuntimeEnvironment.getApplication(),
					QMSharedPreferenceUtility.SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS, Boolean.getBoolean("start.drawer"));
			Host host = new Host();
			host.launch();
			String homeKey = QMComponentKeys.getMainEventQMComponentKey(RuntimeEnvironment.getApplication());
			Activity home = host.walkUntil(Class.forName(QMComponent.getDetailComponent(homeKey).getClassName()).asSubclass(Activity.class));

			View root = home.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target/screenshots/start-home.png");
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[start] the home screen is saved as " + file);
		} finally {
			server.stop();
		}
	}
}
