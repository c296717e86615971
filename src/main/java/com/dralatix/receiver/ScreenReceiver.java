package com.dralatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMCommon;

/**
 * Registered by each screen for the screen turning on and off: when it turns off, the app's
 * analytics session ends (the next screen that starts opens a new one).
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		QL.with(this).key(QL.LOG_KEY.Lifecycle).d("Received " + intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			QMCommon.resetApplicationStatus(context);
		}
	}
}
