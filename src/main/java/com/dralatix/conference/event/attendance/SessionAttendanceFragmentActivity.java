/*
 * Hosts the attendance fragment and turns a scanned code into a check-in submission. A scan button
 * press launches the scanner through IntentIntegrator. onActivityResult parses the returned code
 * and, when the device is online, submits it as a checkin game action. A progress dialog stays up
 * until the submit listener reports success or failure. Dialogs created while the scanner is in
 * front are queued in dialogList and shown in onResume.
 */
package com.dralatix.conference.event.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

public class SessionAttendanceFragmentActivity extends QMActionBarFragmentActivity implements SessionAttendanceFragment.SessionAttendanceScanListener {

	private QMProgressDialogFragment mProgressDialog;
	/**
	 * Drained from the front in onResume, so queued dialogs appear in the order they were added.
	 */
	private ArrayList<DialogFragment> dialogList = new ArrayList<DialogFragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_attendance);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		while (!dialogList.isEmpty()) {
			DialogFragment frag = dialogList.remove(0);
			frag.show(getSupportFragmentManager(), ActivityUtility.getObjectTag(frag));
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the existing fragment, and
		// adding another would stack a second copy in the container.
		if (fm.findFragmentById(R.id.fragment_content) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		SessionAttendanceFragment sessionAttendanceFragment = SessionAttendanceFragment.newInstance();
		ft.add(R.id.fragment_content, sessionAttendanceFragment, ActivityUtility.getObjectTag(sessionAttendanceFragment));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

	}

	@Override
	public void onScanButtonSelected() {
		IntentIntegrator.initiateScan(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other non-OK result is ignored, and a null parse result is
		// skipped as well.
		if (resultCode == RESULT_OK) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				sendSessionAttendanceCode(scanResult.getContents());
			}
		}
	}

	private void sendSessionAttendanceCode(String detailsCode) {
		// When offline, only a toast is shown and the scanned code is dropped.
		if (!Globals.isOnline(this)){
			ActivityUtility.showMissingInternetToast(this);
		} else {
			mProgressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING)));
			// shown in onResume, after the scanner activity has returned
			dialogList.add(mProgressDialog);
			Handler qHandler = GameSubmitUtility.getHandler(this, getGameSubmitResultListener());
			GameSubmitUtility.submitGamePoint(qHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkin.name(), detailsCode);
		}
	}

	private GameSubmitUtility.GameSubmitCustomResultListener getGameSubmitResultListener() {
		return new GameSubmitUtility.GameSubmitCustomResultListener() {
			
			@Override
			public void onGameSubmitSuccess() {
				// Both outcomes only close the dialog; mProgressDialog is the one created by the
				// most recent submit.
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onGameSubmitFail() {
				mProgressDialog.dismiss();
			}
		};
	}
}
