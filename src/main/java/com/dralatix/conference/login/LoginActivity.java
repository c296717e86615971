/*
 * Handles the login form. It checks that both fields are filled, sends them through
 * LoginModule.login, and on a result stores the first returned attendee as the logged-in user.
 * Failure messages go in the message view and clear the password. The forgotten-password button
 * sends only the username and reports the answer in the same view.
 */
package com.dralatix.conference.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

/**
 * The login screen (key LoginDetails): the user's e-mail and password go to the server through
 * LoginModule.login, and a forgotten password through LoginModule.forgetPassword. A successful
 * login answers RESULT_OK with the extras the screen was opened with (a component's login carries
 * its component_index back to the caller); one opened for the settings then opens My Profile.
 */
public class LoginActivity extends QMActivity {

	private EditText mUsername;
	private EditText mPassword;
	private TextView mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mUsername = (EditText) findViewById(R.id.loginUsername);
		mPassword = (EditText) findViewById(R.id.loginPassword);
		mMessage = (TextView) findViewById(R.id.loginMessage);
		setupActivity();
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// The up button shows unless the opener passes false for "setDisplayShowHomeEnabled".
			ab.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("setDisplayShowHomeEnabled", true));
		}
		setTitle(L.getString(L.LABEL_LOGIN, getString(R.string.LABEL_LOGIN)));
		// bindContents needs the views found above.
		bindContents();
	}

	@Override
	protected void bindContents() {
		mUsername.setHint(L.getString(L.LABEL_USERNAME, getString(R.string.LABEL_USERNAME)));
		mPassword.setHint(L.getString(L.LABEL_PASSWORD, getString(R.string.LABEL_PASSWORD)));
		Button login = (Button) findViewById(R.id.loginButton);
		login.setText(L.getString(L.BUTTON_LOGIN, getString(R.string.BUTTON_LOGIN)));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		Button forgot = (Button) findViewById(R.id.loginForgotPasswordButton);
		forgot.setText(L.getString(L.BUTTON_FORGOT_PWD, getString(R.string.BUTTON_FORGOT_PWD)));
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPassword();
			}
		});
	}

	private void login() {
		// The username is trimmed, but the password is sent as typed, so spaces in it count.
		String username = mUsername.getText().toString().trim();
		String password = mPassword.getText().toString();
		// If either field is empty, the method stops here with a message and sends no request.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			mMessage.setText(L.getString(L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE, getString(R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE)));
			return;
		}
		setLoadingProgressBarVisible(true);
		LoginModule.login(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				setLoadingProgressBarVisible(false);
				// A reply without records is treated as a wrong username or password.
				if (records == null || records.isEmpty()) {
					showFailure(L.getString(L.ALERT_LOGIN_INCORRECT_MESSAGE, getString(R.string.ALERT_LOGIN_INCORRECT_MESSAGE)));
					return;
				}
				// Only the first record is used, cast to Attendee.
				QPUserManagerClassic.sharedUserManager().logInUser((Attendee) records.get(0));
				onLoggedIn();
			}

			@Override
			public void webServiceFail(String failMessage, Bundle bundle) {
				setLoadingProgressBarVisible(false);
				showFailure(failMessage);
			}
		}), username, password, true);
	}

	private void showFailure(String message) {
		// The password is cleared while the username stays for another try.
		mPassword.setText("");
		mMessage.setText(message);
	}

	private void onLoggedIn() {
		Intent data = new Intent();
		if (getIntent().getExtras() != null) {
			// The opener's extras are echoed back, so a caller can tell which request this result
			// answers.
			data.putExtras(getIntent().getExtras());
		}
		setResult(RESULT_OK, data);
		// A login started from the settings goes on to My Profile; the result is still set first.
		if (getIntent().getBooleanExtra("com.dralatix.applicationstart.launchSetting", false)) {
			launchDetailsActivity(new Bundle(), "My Profile");
		}
		// Finishing delivers RESULT_OK to the caller.
		finish();
	}

	private void forgetPassword() {
		String username = mUsername.getText().toString().trim();
		// Only the username is required to request a password reset.
		if (TextUtils.isEmpty(username)) {
			mMessage.setText(L.getString(L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE, getString(R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE)));
			return;
		}
		// No progress bar is shown for this call.
		LoginModule.forgetPassword(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
				mMessage.setText(L.getString(L.ALERT_CHECK_EMAIL_FOR_PASSWORD_MESSAGE, getString(R.string.ALERT_CHECK_EMAIL_FOR_PASSWORD_MESSAGE)));
			}

			@Override
			public void webServiceFail(String failMessage, Bundle bundle) {
				mMessage.setText(failMessage);
			}
		}), username);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public boolean shouldReportAnalytics() {
		// This screen sends no analytics.
		return false;
	}
}
