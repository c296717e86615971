/*
 * Lets the user type a speak-out message and post it. bindContents finds the message box and the
 * post button, sets their localized hint and label, and wires the button to post. post trims the
 * text and refuses an empty message with a toast. Otherwise it checks that the device is online,
 * disables the button and shows progress while SpeakOutsModule sends the message. On success a
 * toast is shown and the screen closes; on failure the button is enabled again and the server's
 * error is shown.
 */
package com.dralatix.conference.speakout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

/**
 * The SpeakOutPost screen: a new speak-out about the event, sent to the server.
 */
public class SpeakOutPostActivity extends QMActivity {

	private EditText mMessageEditText;
	private Button mPostButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speakout_post);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		mMessageEditText = (EditText) findViewById(R.id.speakOutPostText);
		mMessageEditText.setHint(L.getString(this, L.LABEL_SPEAKOUT_MESSAGE, R.string.LABEL_SPEAKOUT_MESSAGE));
		mPostButton = (Button) findViewById(R.id.speakOutPostButton);
		mPostButton.setText(L.getString(this, L.BUTTON_POST, R.string.BUTTON_POST));
		mPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	private void post() {
		// Trimming makes a message of only spaces count as empty, so "   " becomes "" and is
		// refused.
		String message = mMessageEditText.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_SPEAKOUT_EMPTY_MESSAGE, R.string.ALERT_SPEAKOUT_EMPTY_MESSAGE));
		} else if (ActivityUtility.isOnlineForAction(this)) {
			// The button is disabled before sending, so a second tap cannot post the same message
			// again while the request is running.
			mPostButton.setEnabled(false);
			setLoadingProgressBarVisible(true);
			SpeakOutsModule.submitSpeakOut(new JSONRPCWebService(new WebServiceCallbackAdapter() {
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
					setLoadingProgressBarVisible(false);
					ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, L.getString(SpeakOutPostActivity.this, L.ALERT_SPEAKOUT_POST_MESSAGE, R.string.ALERT_SPEAKOUT_POST_MESSAGE));
					// The screen closes only after the server has confirmed the post.
					finish();
				}

				@Override
				public void webServiceFail(String errorMessage, Bundle data) {
					setLoadingProgressBarVisible(false);
					// On failure the typed text stays in the box, and enabling the button again
					// lets the user retry.
					mPostButton.setEnabled(true);
					ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, errorMessage);
				}
			}), message, "", "");
		}
	}
}
