package com.dralatix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralatix.quickstart.configuration.Globals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QMSharedPreferenceUtilityTest {

	@Test
	public void storesKeysAndTextEncodedOutsideDebugModeAndReadsThemBack() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(Globals.isRunningDebugMode(context));

		QMSharedPreferenceUtility.putStringSharedPreferences(context, QMSharedPreferenceUtility.CURRENT_SNAP_EVENT_APP_ID, "EVENT1");
		QMSharedPreferenceUtility.putIntSharedPreferences(context, QMSharedPreferenceUtility.SP_PIXELS_AVAILABLE_FOR_MAIN_ICONS, 920);
		assertEquals("EVENT1", QMSharedPreferenceUtility.getStringSharedPreferences(context, QMSharedPreferenceUtility.CURRENT_SNAP_EVENT_APP_ID));
		assertEquals(920, QMSharedPreferenceUtility.getIntSharedPreferences(context, QMSharedPreferenceUtility.SP_PIXELS_AVAILABLE_FOR_MAIN_ICONS));

		// neither the key nor the text is stored as given
		Map<String, ?> stored = context.getSharedPreferences(QMSharedPreferenceUtility.PREFS_NAME, 0).getAll();
		assertFalse(stored.containsKey(QMSharedPreferenceUtility.CURRENT_SNAP_EVENT_APP_ID));
		assertFalse(stored.containsValue("EVENT1"));
		assertTrue(stored.containsValue(920));

		// a missing entry gives the default as it is; a removed one is gone
		assertEquals("none", QMSharedPreferenceUtility.getStringSharedPreferences(context, "missing", "none"));
		QMSharedPreferenceUtility.removeKey(context, QMSharedPreferenceUtility.CURRENT_SNAP_EVENT_APP_ID);
		assertEquals("", QMSharedPreferenceUtility.getStringSharedPreferences(context, QMSharedPreferenceUtility.CURRENT_SNAP_EVENT_APP_ID));
	}
}
