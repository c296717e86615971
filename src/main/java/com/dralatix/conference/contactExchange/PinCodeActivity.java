/*
 * Screen where a PIN is typed and submitted. submitPin looks up the attendee by the PIN, then
 * saves a lead or contact record that links that attendee to the signed-in user, reusing an
 * existing record when there is one. It then posts the same entry to the server through
 * MyLeadsModule or MyContactsModule. The success callback closes the screen, and a failure shows
 * the server's message as a toast.
 */
package com.dralatix.conference.contactExchange;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyContactsModule;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

/**
 * Adds an attendee by the PIN on their badge (the attendee's uuid): as a lead when the extra
 * "componentArgument" is "Add Lead", else as a contact. The record is kept at once and sent to the
 * server; the screen closes when the server has it.
 */
public class PinCodeActivity extends QMActivity {

	private EditText mPinEditText;
	private boolean mAddLead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_code);
		// With no extras, or with any other argument, the screen adds a contact.
		mAddLead = getIntent().getExtras() != null && "Add Lead".equals(getIntent().getExtras().getString("componentArgument"));
		setupActivity();
		bindContents();
	}

	@Override
	protected void bindContents() {
		mPinEditText = (EditText) findViewById(R.id.pinCodeEditText);
		findViewById(R.id.pinCodeSubmitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPin(mPinEditText.getText().toString().trim());
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	private void submitPin(String pin) {
		// The PIN is already trimmed, so a PIN of spaces alone also stops here.
		if (pin.isEmpty()) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_ENTERCODE_BODY, R.string.ALERT_ENTERCODE_BODY));
			return;
		}
		Attendee attendee = new Attendee(pin, true);
		String objectId = attendee.getString("attendeeId");
		attendee.invalidate();
		// An empty attendeeId means no attendee matched the PIN, so nothing is saved or sent.
		if (objectId.isEmpty()) {
			ActivityUtility.showShortToastMessage(this, "There is no information found on record. Please try again");
			return;
		}
		String me = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Looks for an existing entry for this attendee and user. If there is none, a fresh record
		// is filled with the scan time in Unix seconds, the attendee's id, the user's id and the
		// type.
		ActiveRecord record = mAddLead ? new MyLead(objectId, me) : new MyContact(objectId, me);
		if (!record.exists()) {
			record.invalidate();
			record = mAddLead ? new MyLead() : new MyContact();
			record.setValue("myScannedObjectId", timestamp);
			record.setValue("objectId", objectId);
			record.setValue("attendeeId", me);
			record.setValue("objectType", mAddLead ? "lead" : "contact");
		}
		// An entry removed before is active again.
		record.setValue("qmActive", "1");
		// A failed save is only printed, and the server request below is still sent.
		try {
			record.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
		record.invalidate();

		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				finish();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				ActivityUtility.showShortToastMessage(PinCodeActivity.this, errorMessage);
			}
		});
		if (mAddLead) {
			// The server receives the same scan time as the local record.
			MyLeadsModule.addToMyLeads(ws, objectId, pin, timestamp);
		} else {
			MyContactsModule.addToMyContacts(ws, objectId, pin, timestamp);
		}
	}
}
