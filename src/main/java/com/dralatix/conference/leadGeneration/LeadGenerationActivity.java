/*
 * Shows the signed-in user's conference leads from the local store and keeps them in step with a
 * server through JSON-RPC calls. Each start downloads the leads, saves every returned record
 * locally and rebinds the list on the UI thread. Leads are added by scanning a QR code, or by pin
 * entry when the device has no camera, and removed from a long-press menu. Each change is written
 * locally before the server is told. The cursor and the myLeads list are rebuilt together in
 * bindListViewContents, so a row position also indexes myLeads, and export mails the stored leads
 * as text.
 */
package com.dralatix.conference.leadGeneration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.contactExchange.PinCodeActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

public class LeadGenerationActivity extends QMListActivity {

	/**
	 * Set in onCreate from the component's ShowImage argument, with true passed to the parser as
	 * the fallback value.
	 */
	protected boolean mAllowImageInRow;
	private BaseAdapter mAdapter;
	/**
	 * Owned by this activity and feeding the adapter; it is closed before each replacement in
	 * bindListViewContents and again in onDestroy.
	 */
	private Cursor mCursor;
	private Button mScanBtn;
	/**
	 * Built from the same cursor as the adapter, in the same order, so onContextItemSelected can
	 * look up a lead by row position.
	 */
	private ArrayList<Attendee> myLeads;

	/**
	 * Dialog id of the login prompt
	 */
	protected static final int DIALOG_LOGIN_ALERT = 198;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);

		mAllowImageInRow = TextUtility.parseString(
				qComponent.getArgument("ShowImage"), true);

		setupActivity();
		setRowContentView(R.layout.attendees_row);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Android calls onRestart before onStart, so a returning user gets a local refresh first
		// and then the server download from onStart.
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start asks the server for the current leads; the list is rebound only when the
		// reply is not empty.
		performMyLeadsUpdate();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		setBackground(R.drawable.bg_views_default);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void bindListViewContents(int layout) {

		// Closing the old cursor first matters because this method runs again after every server
		// callback, and each run would otherwise leave a cursor open.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = Attendee.getMyLeads();
		myLeads = Attendee.getAttendees(mCursor);

		// The list is made visible when the query returned rows or no cursor at all; with zero
		// rows its visibility is left unchanged, so the empty message passed to setListAdapter can
		// show.
		if ((mCursor == null) || (mCursor.getCount() != 0)) {
			mListView.setVisibility(View.VISIBLE);
		}

		QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) qpSnapEvent
				.getQPComponentsByName().get(
						QPAttendeesComponent.getComponentName());

		mAdapter = new AttendeeRowCursorAdapter(this,
				qpAttendeesComponent, mCursor, layout, true);
		String title = L.getString(this,
				L.ALERT_MY_COMPONENT_EMPTY_MESSAGE,
				R.string.MyComponent_emptyMessage);
		String compTitle = qComponent.getTitle();
		// The localized empty-message template is formatted with this component's title.
		setListAdapter(mAdapter, R.drawable.bg_lead_generation,
				L.format(title, compTitle), "");
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.setLongClickable(true);

		// Enables the long-press menu that removes a lead.
		registerForContextMenu(mListView);

	}

	@Override
	/** Called when the context menu for the view is about to be shown. */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the list gets the menu, and it has a single entry, so onContextItemSelected does
		// not check which item was chosen.
		if (v.getId() == mListView.getId()) {
			menu.setHeaderTitle("Edit");
			menu.add("Remove this lead");
		}
	}

	@Override
	/** Called when an item of the context menu has been selected */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Long-pressing the third row gives position 2 and so myLeads.get(2), which holds only
		// while myLeads matches the adapter's row order.
		Attendee myLead = myLeads.get(info.position);

		MyLead qLead = new MyLead(myLead.getString("attendeeId"),
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
		try {
			// The lead is inactivated locally first, then removed on the server, then the list is
			// refreshed. If inactivate throws, neither later step runs and the exception is only
			// printed; true is returned either way.
			qLead.inactivate();

			removeMyLead(myLead.getString("attendeeId"));

			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener()

		{

			/*
			 * Opens the attendee details of the clicked lead
			 */
			@Override
			public void onItemClick(AdapterView<?> parent,
					android.view.View view, int position, long id) {

				// The row id supplied by the adapter is used to load the attendee.
				Attendee qAttendee = new Attendee(id);
				QPComponent qpAttendeeComponent = (QPComponent) qpSnapEvent
						.getQPComponentsByName().get(
								QPAttendeesComponent.getComponentName());
				Intent intent = qpAttendeeComponent.getDetailIntent(
						LeadGenerationActivity.this, null);

				QL.with(this).i(
						"Pin Code Scanned: " + qAttendee.getId());

				Bundle bundle = new Bundle();

				// The detail screen receives the attendee id under "ID" and "Lead" as its
				// component argument, the same bundle a successful scan builds in
				// onActivityResult.
				bundle.putLong("ID", qAttendee.getId());

				bundle.putString("componentArgument", "Lead");

				intent.putExtras(bundle);

				startActivity(intent);

			}
		};
	}

	private void scanLead() {

		// A user who is not logged in gets the login prompt instead of a scan.
		if (!QPUserManagerClassic.sharedUserManager().getUserLoggedIn() == true) {
			showDialog(DIALOG_LOGIN_ALERT);

		} else {

			PackageManager pm = getPackageManager();

			Bundle bundle = new Bundle();

			// With a camera the scanner is started and its result arrives in onActivityResult;
			// without one the pin-code screen opens with "Add Lead".
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				IntentIntegrator.initiateScan(LeadGenerationActivity.this);
			} else {
				// no camera: enter the pin code by hand
				bundle.putString("componentArgument", "Add Lead");

				Intent intent = new Intent(LeadGenerationActivity.this,
						PinCodeActivity.class);

				intent.putExtras(bundle);
				startActivity(intent);

			}
		}

	}

	public void performMyLeadsUpdate() {

		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {

				// An empty reply leaves both the store and the list untouched. Otherwise each
				// record is saved, and a failed save is printed while the remaining records are
				// still saved.
				if (!lists.isEmpty()) {

					ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) lists;

					for (MyLead qMyLead : listOfMyLeads) {
						try {

							qMyLead.save();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The server reply is handled through runOnUiThread because Android views may
					// only be changed on the UI thread.
					runOnUiThread(new Runnable() {
						
						public void run() {
							bindListViewContents(R.layout.attendees_row);
							goToListViewPosition();
							
						}
					});

				}

			}

			// On failure the list keeps showing the leads already stored locally.
			public void webServiceFail(String errorMessage, Bundle bundle) {
				 
			}

		};

		WebService ws = new JSONRPCWebService(cb);
		MyLeadsModule.getMyLeads(ws);

	}

	public void removeMyLead(String contactId) {

		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {

				// The server's reply to a removal is saved and rebound the same way as a download.
				if (!lists.isEmpty()) {

					ArrayList<MyLead> listOfMyLeads = (ArrayList<MyLead>) lists;

					for (MyLead qMyLead : listOfMyLeads) {
						try {

							qMyLead.save();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable() {
						
						public void run() {
							bindListViewContents(R.layout.attendees_row);
							goToListViewPosition();
							
						} 
					});
					 

				}

			}

			public void webServiceFail(String errorMessage, Bundle bundle) {
				runOnUiThread(new Runnable() {

					public void run() {
						Toast
								.makeText(
										LeadGenerationActivity.this,
										"Your leads cannot be downloaded at the moment",
										Toast.LENGTH_LONG).show();
					}
				});

			}

		};

		// Time in whole seconds, sent as a string; 12345678 ms becomes 12345.
		long timestamp = System.currentTimeMillis() / 1000;

		WebService ws = new JSONRPCWebService(cb);
		MyLeadsModule.removeFromMyLeads(ws, contactId, "", "" + timestamp);

	}

	public void exportMyLeads() {

		Cursor myLeadsCursor = Attendee.getMyLeads();

		// The cursor only checks for rows and is closed on both paths; the mail body is built
		// separately from the store by MyLead.prepareMyLeads.
		if (myLeadsCursor.getCount() == 0) {
			myLeadsCursor.close();
			ActivityUtility.showShortToastMessage(getApplicationContext(),
					"No Leads");
			return;
		}
		myLeadsCursor.close();

		String appName = getString(R.string.AppName);
		// With an AppName of "Expo" the subject would be "Expo - My Leads"; the recipient is left
		// empty.
		String mySubject = String.format("%s - My Leads", appName);

		String myBodyText = MyLead.prepareMyLeads(getApplicationContext(),
				appName);

		ActivityUtility.showEmailComposer(LeadGenerationActivity.this, "",
				mySubject, myBodyText);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 10914 is the login request; any other successful result is a scan
		if ((requestCode != 10914) && (resultCode == RESULT_OK)) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);

			// A null result means the returned data could not be read as a scan, so the user is
			// told and nothing is stored.
			if (scanResult == null) {
				Toast.makeText(
						LeadGenerationActivity.this,
						"There is no information found on record. Please try again",
						Toast.LENGTH_LONG).show();

				return;
			}

			Cursor existingScannedCursor = MyLead

			.getMyScannedObjectForObjectId(scanResult.getContents());

			MyLead existingScannedObject = new MyLead(existingScannedCursor);

			Attendee qAttendee = new Attendee(scanResult.getContents());

			// A scan is rejected when it is already recorded, or when the attendee's publish or
			// qmActive value is not 1; for example, publish 0 shows the toast and stops.
			if (existingScannedObject.exists()
					|| qAttendee.getInt("publish") != 1
					|| qAttendee.getInt("qmActive") != 1) {

				Toast.makeText(
						LeadGenerationActivity.this,
						"There is no information found on record. Please try again",
						Toast.LENGTH_LONG).show();

				return;
			}

			String scannedId = scanResult.getContents();

			MyLead qMyLead = new MyLead(scannedId, QPUserManagerClassic
					.sharedUserManager().getUserAttendeeId());

			// When no lead exists yet for this scanned id and the current user, a new active
			// record of type "lead" is stored, keyed by the current time in seconds. The server is
			// told only after the local save succeeds.
			if (!qMyLead.exists()) {
				MyLead newMyLead = new MyLead();

				newMyLead.setValue("myScannedObjectId",
						String.valueOf(System.currentTimeMillis() / 1000));
				newMyLead.setValue("objectId", scannedId);
				newMyLead.setValue("attendeeId", QPUserManagerClassic
						.sharedUserManager().getUserAttendeeId());
				newMyLead.setValue("qmActive", "1");
				newMyLead.setValue("objectType", "lead");

				try {
					newMyLead.save();
					/* add the scanned lead on the server */
					addLeadQR(qAttendee.getString("attendeeId"));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The detail screen opens whether the lead is new or already existed.
			QPComponent qpAttendeeComponent = (QPComponent) qpSnapEvent
					.getQPComponentsByName().get(
							QPAttendeesComponent.getComponentName());
			Intent intent = qpAttendeeComponent.getDetailIntent(
					LeadGenerationActivity.this, null);

			QL.with(this).i("Pin Code Scanned: " + qAttendee.getId());

			Bundle bundle = new Bundle();

			bundle.putLong("ID", qAttendee.getId());

			bundle.putString("componentArgument", "Lead");

			intent.putExtras(bundle);

			startActivity(intent);

		}

	}

	private void addLeadQR(String attendeeId) {

		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {

				// Success shows "Lead Added" without reading the returned records.
				runOnUiThread(new Runnable() {

					public void run() {
						ActivityUtility.showShortToastMessage(
								LeadGenerationActivity.this, "Lead Added");
					}
				});

			}

			public void webServiceFail(String errorMessage, Bundle bundle) {
				runOnUiThread(new Runnable() {

					public void run() {
						Toast
								.makeText(
										LeadGenerationActivity.this,
										"Your contact cannot be saved at the moment",
										Toast.LENGTH_LONG).show();
					}
				});

			}

		};

		long timestamp = System.currentTimeMillis() / 1000;

		WebService ws = new JSONRPCWebService(cb);
		MyLeadsModule.addToMyLeads(ws, attendeeId, "", "" + timestamp);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Only the login prompt is built here; any other id goes to the superclass.
		switch (id) {

		case DIALOG_LOGIN_ALERT:
			dialog = builder
					.setMessage(
							"You must be logged in to use Contact Exchange. Would you like to login now?")
					.setCancelable(false).setTitle("Login Required")
					.setPositiveButton(
							L.getString(this, L.ALERT_YES,
									R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog,
										int id) {
									Bundle bundle = new Bundle();
									bundle
											.putBoolean(
													QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
													true);
									// Request code 10914 is the value onActivityResult skips, so
									// the login result is not parsed as a scan.
									launchDetailsActivityForResult(
											LeadGenerationActivity.this,
											bundle,
											"LoginDetails",
											10914);
								}
							})
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								// "Later" only closes the dialog; setCancelable(false) means Back
								// cannot close it.
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);

		}

		return dialog;

	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the superclass tears the activity down.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {

		boolean isShown = false;

		switch (menuId) {

		// Export is offered only when the adapter has rows; any other item's visibility comes from
		// the superclass.
		case R.id.export:
			return ((mAdapter != null) && (!mAdapter.isEmpty()));
		}

		isShown = super.getMenuItemIsVisible(menuId, header);
		return isShown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOnOptionsItemSelected = true;

		// Export and scan are handled here and report the event as consumed; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.export:
			exportMyLeads();
			break;
		case R.id.qr_scan:
			scanLead();
			break;
		default:
			isOnOptionsItemSelected = super.onOptionsItemSelected(item);
		}

		return isOnOptionsItemSelected;
	}

}
