/*
 * Shows the details of one document and lets the user add it to or remove it from their
 * favourites. onCreate reads the "ID" extra, builds a Document model and adds a
 * DocumentDetailsFragment to the generic container. The options menu's favourite item changes its
 * icon and title according to whether a MyFavourite row exists for the current attendee, and
 * choosing it opens a confirm dialog that creates or inactivates that row. As a download listener,
 * the activity passes start, finish and cancel codes to observers and keeps a static map from a
 * per-document tag to the running downloader, so a later instance for the same document can give
 * that downloader to its fragment.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DocumentDetailsFragmentActivity - the class responsible for controlling the display of the
 * details of a document.
 */
public class DocumentDetailsFragmentActivity extends QMDetailsActivity implements
		BackgroundDownloadNotificationCenter.DownloadNotificationListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	public static final int DIALOG_DELETE_DOCUMENT = 3;
	/**
	 * Codes sent through mObservable to observers; START_DOWNLOAD and CANCEL_DOWNLOAD follow
	 * FINISH_DOWNLOAD, giving 11 and 12.
	 */
	public static final int FINISH_DOWNLOAD = 10;
	public static final int START_DOWNLOAD = FINISH_DOWNLOAD + 1;
	public static final int CANCEL_DOWNLOAD = START_DOWNLOAD + 1;

    /**
     * Static so it outlives each activity instance; an entry is put when a download starts and
     * removed when it finishes or is cancelled.
     */
    private static HashMap<String, BackgroundDownloadNotificationCenter> dataMap = new HashMap<String, BackgroundDownloadNotificationCenter>();

	private DocumentDetailsFragment documentDetailsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_fragment);
        // getExtras() is used without a check, so the launching intent must carry a "ID" long.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject = new Document(_id);
		setupActivity();
		styleViews();
		bindContents();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// HashMap.get returns null when no download for this document's tag is recorded, so the
		// fragment gets a downloader only while one is in progress.
		documentDetailsFragment = DocumentDetailsFragment.newInstance(this, (Document)mDetailObject, dataMap.get(getDocumentNotificationTag()));
		fragmentTransaction.add(R.id.genericListFragment, documentDetailsFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onStart(){
		super.onStart();
		// The model is rebuilt from the same "ID" extra if it was cleared; the menu invalidation
		// below makes onPrepareOptionsMenu rerun so the favourite item reflects the current
		// database state.
		if(mDetailObject == null){
			long _id = getIntent().getExtras().getLong("ID");
			mDetailObject = new Document(_id);
		}
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// A single analytics parameter, the model's "documentId" value.
		String[] params = { mDetailObject.getString("documentId") };
		return params;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		
	}

	@Override
	public void refresh() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_document_details, menu);
		// Visibility is decided once, when the menu is inflated; no header is passed.
		menu.findItem(R.id.add_to_favourite).setVisible(getMenuItemIsVisible(R.id.add_to_favourite, null));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The superclass result is returned unchanged; the loop only adjusts the favourite item's
		// icon and title.
		boolean showActionBar = super.onPrepareOptionsMenu(menu);

		for (int i = 0; i < menu.size(); i++) {

			final MenuItem item = menu.getItem(i);

			switch (item.getItemId()) {
			case R.id.add_to_favourite:
				// The title of the component named "My Documents" is inserted into the localized
				// button texts.
				String myDocumentsTitle = QMComponent.getComponentByName("My Documents").getTitle();
				// The row is looked up by attendee id, the Documents table object name and the
				// document's object id; an existing row means the item offers removal.
				if(MyFavourite.isMyFavouriteInDB(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),Database.TABLES_INFO.TABLES.Documents.getObjectName(),mDetailObject.getObjectId())){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_REMOVE_BRIEFCASE, this.getString(R.string.BUTTON_REMOVE_BRIEFCASE), myDocumentsTitle));
				}else{
					item.setIcon(R.drawable.button_add);
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_ADD_TO_BRIEFCASE, this.getString(R.string.BUTTON_ADD_TO_BRIEFCASE), myDocumentsTitle));
				}
				break;
			default:
			}

		}

		return showActionBar;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
        case R.id.add_to_favourite:
    		// The same lookup as in onPrepareOptionsMenu decides which confirm dialog to show.
    		if(MyFavourite.isMyFavouriteInDB(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),Database.TABLES_INFO.TABLES.Documents.getObjectName(),mDetailObject.getObjectId())){
    			showDialog(DIALOG_REMOVE_DOCUMENT);
    		}else{
    			showDialog(DIALOG_ADD_DOCUMENT);
    		}
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId, QMHeader header) {
		// Items default to visible; the favourite item is visible only if some
		// MyFavouritesActivity component has the "FavouriteType" argument "Document", e.g.
		// components typed "Session" then "Document" match on the second, and the loop stops
		// there.
		boolean retVal = true;
		switch (itemId) {
		case R.id.add_to_favourite:
			retVal = false;
			if(QMComponent.componentsContain(MyFavouritesActivity.class)){
				ArrayList<QMComponent> comps = QMComponent.getComponentsWithClass(MyFavouritesActivity.class);
				if(comps != null){
					for(QMComponent cmp : comps){
						if(cmp != null){
							String type = cmp.getArgument("FavouriteType");
							if(!TextUtils.isEmpty(type)){
								if(type.equals("Document")){
									retVal = true;
									break;
								}
							}
						}
					}
				}
			}
			break;
		default:
			retVal = super.getMenuItemIsVisible(itemId, header);
			break;

		}

		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Fetched once and used by both the add and remove dialogs.
		String myDocumentsTitle = QMComponent.getComponentByName("My Documents").getTitle();

		switch (id) {
		case DIALOG_ADD_DOCUMENT:

	        String addAlert = L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, this.getString(R.string.ALERT_ADD_MESSAGE), myDocumentsTitle);
			dialog = new AlertDialog.Builder(this)
			.setTitle(L.formatWithLocalizedKey(L.BUTTON_ADD_TO_BRIEFCASE, this.getString(R.string.BUTTON_ADD_TO_BRIEFCASE),myDocumentsTitle))
			.setMessage(addAlert)
			.setPositiveButton(L.getString(this, L.BUTTON_OK,R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {

					// The check is repeated at confirm time, so a document already in favourites
					// gets no second row.
					if(!MyFavourite.isMyFavouriteInDB(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
							 					  	  Database.TABLES_INFO.TABLES.Documents.getObjectName(),
							 					  	  mDetailObject.getObjectId())) {
			
						MyFavourite myFavourite = MyFavourite.create(mDetailObject, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
						try{
							myFavourite.save();
							reportAnalyticsWithName("My Documents","add:primary",mDetailObject.getObjectId());
							// Exceptions from save are only printed, and the menu is refreshed
							// either way.
							myFavourite.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					supportInvalidateOptionsMenu();
				}
			})
			.setNegativeButton(L.getString(this, L.BUTTON_CANCEL,R.string.BUTTON_CANCEL),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling also refreshes the menu, keeping the item in step with the
					// database.
					supportInvalidateOptionsMenu();
				}
			}).create();
			break;
		case DIALOG_REMOVE_DOCUMENT:
			String removeAlert = L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, this.getString(R.string.ALERT_REMOVE_MESSAGE), myDocumentsTitle);
			dialog = new AlertDialog.Builder(this)
			.setTitle(L.formatWithLocalizedKey(L.BUTTON_REMOVE_BRIEFCASE, this.getString(R.string.BUTTON_REMOVE_BRIEFCASE),myDocumentsTitle))
			.setMessage(removeAlert)
			.setPositiveButton(L.getString(this, L.BUTTON_OK,R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// The favourite is identified by object id, attendee id and the type name
					// "Document" (Document.class.getSimpleName()), then inactivated rather than
					// created.
					MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), 
															  QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), 
															  Document.class.getSimpleName());
					try {
						myFavourite.inactivate();
						reportAnalyticsWithName("My Documents","delete:primary",mDetailObject.getObjectId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					supportInvalidateOptionsMenu();
				}
			})
			.setNegativeButton(L.getString(this, L.BUTTON_CANCEL,R.string.BUTTON_CANCEL),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					supportInvalidateOptionsMenu();
				}
			}).create();
			break;
		default:
			// Any other dialog id is handled by the superclass.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void setDownloadFinishButtons() {
		// Observers get FINISH_DOWNLOAD first; then this document's entry is dropped from the
		// shared map.
		mObservable.notifyObservers(FINISH_DOWNLOAD);
		dataMap.remove(getDocumentNotificationTag());
	}
	@Override
	public void setDownloadStartButtons() {
		mObservable.notifyObservers(START_DOWNLOAD);
		// Relies on documentDetailsFragment having been set in onCreate; the stored downloader is
		// what onCreate hands to a later fragment for the same tag.
		dataMap.put(getDocumentNotificationTag(), documentDetailsFragment.getDownloader());
	}
	@Override
	public void setDownloadCancelButtons() {
		mObservable.notifyObservers(CANCEL_DOWNLOAD);
		dataMap.remove(getDocumentNotificationTag());
	}
	
	protected String getDocumentNotificationTag() {
		// The tag is the Documents table object name followed by the model id, so id 42 gives that
		// name with "42" appended, one tag per document.
		return Database.TABLES_INFO.TABLES.Documents.getObjectName()+ mDetailObject.getId();
	}
	
	@Override
	public void onDestroy() {
		// The model is invalidated before the superclass tears down the activity.
		mDetailObject.invalidate();
		super.onDestroy();
	}
}
