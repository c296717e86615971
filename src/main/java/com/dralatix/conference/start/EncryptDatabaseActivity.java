package com.dralatix.conference.start;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * The start-up step that encrypts the bundled databases of the app (key EncryptDatabase): each is
 * opened through Database, which copies it from the assets when it is missing and encrypts it,
 * and the preference applicationHasDoneInitialDBEncryption records that it was done.
 */
public class EncryptDatabaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		((TextView) findViewById(R.id.splashStatusText)).setText(L.getString(L.LABEL_LOADING, getString(R.string.LABEL_LOADING)));

		String appId = getIntent().getStringExtra("snapEventAppId");
		new EncryptTask().execute(TextUtils.isEmpty(appId) ? QMSnapApp.getAppKey() : appId);
	}

	private class EncryptTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... appId) {
			Database.getInstance(EncryptDatabaseActivity.this, Database.SNAP_APP_DB_NAME, appId[0]);
			Database.getInstance(EncryptDatabaseActivity.this, Database.CONFERENCE_DB_NAME, appId[0]);
			Database.getInstance(EncryptDatabaseActivity.this, Database.USER_DB_NAME, appId[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			QMSharedPreferenceUtility.putBooleanSharedPreferences(EncryptDatabaseActivity.this, "applicationHasDoneInitialDBEncryption", true);
			finish();
		}
	}
}
