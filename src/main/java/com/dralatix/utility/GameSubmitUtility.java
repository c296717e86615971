/*
 * getHandler wraps the listener in a main-looper Handler, and submitGamePoint posts one of two
 * message codes to the Handler it is given, so the caller makes the handler first and passes it to
 * each submit. Whichever path ends the submit, the listener runs on the main thread.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

/**
 * Submits a game action through GameModule and reports the outcome to a listener, through the
 * Handler that getHandler makes for it.
 */
public class GameSubmitUtility {

	/**
	 * Codes shared by the sender here and the receiver in getHandler.
	 */
	private static final int MSG_GAME_SUBMIT_SUCCESS = 1;
	private static final int MSG_GAME_SUBMIT_FAIL = 2;

	public interface GameSubmitCustomResultListener {
		void onGameSubmitSuccess();

		void onGameSubmitFail();
	}

	public static Handler getHandler(Context context, final GameSubmitCustomResultListener listener) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any code but success, including an unknown one, reports failure.
				if (msg.what == MSG_GAME_SUBMIT_SUCCESS) {
					listener.onGameSubmitSuccess();
				} else {
					listener.onGameSubmitFail();
				}
			}
		};
	}

	/**
	 * Offline, the submit fails at once.
	 */
	public static void submitGamePoint(final Handler handler, Context context, String actionCode, String details) {
		if (!Globals.isOnline(context)) {
			handler.sendEmptyMessage(MSG_GAME_SUBMIT_FAIL);
			return;
		}
		GameModule.submitGamePoint(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				// The records and data are ignored, so any reply counts as success.
				handler.sendEmptyMessage(MSG_GAME_SUBMIT_SUCCESS);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				handler.sendEmptyMessage(MSG_GAME_SUBMIT_FAIL);
			}
		}), actionCode, details);
	}
}
