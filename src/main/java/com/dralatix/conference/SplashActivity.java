package com.dralatix.conference;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;

/**
 * The app's splash (key SplashDetails): loads the configuration (Components.xml and the
 * application.xml files) and shows the splash for a moment, then returns to its caller.
 */
public class SplashActivity extends Activity {

	private static final String RETURN_RESULT = "splashReturnResult";
	private static final long SPLASH_TIME = 1500;

	private final Handler mHandler = new Handler();
	private final Runnable mClose = new Runnable() {
		@Override
		public void run() {
			if (getIntent().getBooleanExtra(RETURN_RESULT, false)) {
				setResult(RESULT_OK);
			}
			finish();
		}
	};

	/**
	 * @param returnResult whether the splash answers its caller with RESULT_OK when it closes
	 */
	public static Bundle getIntentBundle(boolean returnResult) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(RETURN_RESULT, returnResult);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		if (!QMGlobalsXMLParser.start(this)) {
			QL.with(this).e("The configuration could not be loaded");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mClose, SPLASH_TIME);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mClose);
		super.onPause();
	}
}
