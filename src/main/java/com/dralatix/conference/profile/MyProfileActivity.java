/*
 * bindContents fills the editable fields from the user's attendee record, and the e-mail and three
 * check boxes from the user manager. It enables save and logout only for a logged-in user. Saving
 * sends settings and profile as two requests through one web service whose callback counts
 * answers. Only when both succeed are the values written into the local record and the user
 * manager's settings. Logout asks first, then signs out, opens the start screen and closes.
 */
package com.dralatix.conference.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.conference.user.UserManagerInterface;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SettingsModule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The logged-in user's profile: the profile fields others see, and whether others may see the
 * e-mail address and phone number and send messages. Save sends both to the server and, once it
 * has them, keeps them in the user's record; logout signs the user out and starts the app again.
 */
public class MyProfileActivity extends QMActivity {

	/**
	 * These ids pair by index with MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.values(): the i-th
	 * constant's name is the record column and the i-th id is its view. Both must list the same
	 * fields in the same order.
	 */
	private static final int[] FIELD_VIEWS = { R.id.profileFirstName, R.id.profileLastName, R.id.profileTitle, R.id.profileCompany };

	private CheckBox mShowEmail, mAllowMessage, mShowPhone;
	/**
	 * Counts successful answers for the current save; a failure sets it to -1.
	 */
	private int mAnswers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		UserManagerInterface user = QPUserManagerClassic.sharedUserManager();
		Attendee attendee = new Attendee(user.getUserAttendeeId());
		Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP[] fields = Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.values();
		for (int i = 0; i < fields.length; i++) {
			TextUtility.setText((TextView) findViewById(FIELD_VIEWS[i]), attendee.getString(fields[i].name()));
		}
		attendee.invalidate();
		TextUtility.setText((TextView) findViewById(R.id.profileEmail), user.getUserEmail());
		mShowEmail = (CheckBox) findViewById(R.id.profileShowEmail);
		mAllowMessage = (CheckBox) findViewById(R.id.profileAllowMessage);
		mShowPhone = (CheckBox) findViewById(R.id.profileShowPhone);
		mShowEmail.setChecked(user.getUserAllowEmail());
		mAllowMessage.setChecked(user.getUserAllowMessage());
		mShowPhone.setChecked(user.getUserAllowPhone());

		View save = findViewById(R.id.profileSaveButton);
		View logout = findViewById(R.id.profileLogoutButton);
		save.setEnabled(user.getUserLoggedIn());
		logout.setEnabled(user.getUserLoggedIn());
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLogout();
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	private void saveProfile() {
		// Each box becomes 1 or 0 for both the server and the stored settings.
		final int showEmail = mShowEmail.isChecked() ? 1 : 0;
		final int allowMessage = mAllowMessage.isChecked() ? 1 : 0;
		final int showPhone = mShowPhone.isChecked() ? 1 : 0;
		final HashMap<String, String> profile = new HashMap<String, String>();
		Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP[] fields = Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.values();
		for (int i = 0; i < fields.length; i++) {
			// Values are trimmed and keyed by constant name, the same column names bindContents
			// reads.
			profile.put(fields[i].name(), ((EditText) findViewById(FIELD_VIEWS[i])).getText().toString().trim());
		}
		mAnswers = 0;
		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				// Both requests go out in turn; the second answer keeps what the server now has.
				if (++mAnswers == 2) {
					// Reached only when the count is exactly 2: two successes give 1, then 2.
					// After a failure the count is -1, so a later success only brings it to 0 and
					// nothing is kept.
					keepProfile(profile, showEmail, allowMessage, showPhone);
					ActivityUtility.showShortToastMessage(MyProfileActivity.this,
							L.getString(MyProfileActivity.this, L.LABEL_SAVE_SETTING_SUCCESS, R.string.LABEL_SAVE_SETTING_SUCCESS));
				}
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				// Pushes the count below zero so the other request's success can no longer make it
				// 2.
				mAnswers = -1;
				ActivityUtility.showShortToastMessage(MyProfileActivity.this, errorMessage);
			}
		});
		// This call takes phone before message, unlike keepProfile and user.saveSettings, which
		// take message before phone.
		SettingsModule.saveSettings(ws, showEmail, showPhone, allowMessage);
		SettingsModule.saveMyProfile(ws, profile);
	}

	private void keepProfile(HashMap<String, String> profile, int showEmail, int allowMessage, int showPhone) {
		UserManagerInterface user = QPUserManagerClassic.sharedUserManager();
		Attendee attendee = new Attendee(user.getUserAttendeeId());
		// Only an existing record is updated; the user manager's settings below are saved either
		// way.
		if (attendee.exists()) {
			for (String field : profile.keySet()) {
				attendee.setValue(field, profile.get(field));
			}
			attendee.setValue("allowEmail", showEmail);
			attendee.setValue("allowMessage", allowMessage);
			attendee.setValue("allowPhone", showPhone);
			try {
				// A failed save is only printed; the steps after it still run.
				attendee.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The user is logged in again with a freshly loaded record of the same id.
			user.logInUser(new Attendee(user.getUserAttendeeId()));
		}
		attendee.invalidate();
		user.saveSettings(showEmail, allowMessage, showPhone);
	}

	private void confirmLogout() {
		new AlertDialog.Builder(this).setTitle(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT)).setMessage(R.string.settingsLogoutMessage)
				.setPositiveButton(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QPUserManagerClassic.sharedUserManager().logOut();
						// The start screen opens with FLAG_ACTIVITY_CLEAR_TOP, and this screen
						// then finishes.
						launchDetailsActivity(new Bundle(), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
					}
				}).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), null).show();
	}
}
