/*
 * Resolves an analytics event name from a component name and an event key through QMAnalytics and
 * reports it to QuickAnalytics. When no name resolves, a debug message is shown instead.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.ActivityUtility;

public class QMAnalyticsHelper {

	private final static String TAG = QMAnalyticsHelper.class.getName();
	
	public static void reportAnalytics(Context context, QMComponent component, String eventKey, String... param) {
		// A null component is logged and the event dropped.
		if (component == null) {
			QL.tag(TAG).d("Component is null.  Failed to report analytics " +eventKey);
		} else if (component != null) {
			String compName = component.getAnalyticsName();
			reportAnalytics(context, compName, eventKey, param);
		}
	}

	public static void reportAnalytics(Context context, String compName, String eventKey, String... param) {
		String event = getEventName(compName, eventKey);
		sendAnalytics(context, event, param);
	}

    private static String getEventName(String compName, String eventKey) {
        String event = QMAnalytics.getAnalyticsEventName(compName, eventKey);
        return event;
    }

	final static void sendAnalytics(Context context, String event, String ... optionalDetailIdArgument) {
		// A null or empty name means no event is mapped for this component and key, so nothing is
		// reported.
		if (!TextUtils.isEmpty(event)) {
			QuickAnalytics.reportEvent(event, optionalDetailIdArgument);
		} else {
			ActivityUtility.showDebugMessage(context, "No associated analytics event name found in Application.xml");
		}
	}
	
	final static void startAnalyticsSession(Context ctx, String dbContextName) {
        QuickAnalytics.startSession(ctx, dbContextName);
    }
    
    final static void stopAnalyticsSession() {
        // Stopping always passes an empty string to QuickAnalytics.
        QuickAnalytics.stopSession("");
    }
 
}
