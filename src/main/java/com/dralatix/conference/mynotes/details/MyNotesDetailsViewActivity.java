/*
 * Shows a saved note read-only, with the linked record's name and a button that opens that record,
 * plus menu actions to edit or delete it. onCreate reads the note id and type from the extras and
 * prepares the views. onResume reloads the note and rebinds every time, so changes made in the
 * edit screen appear on return. bindContents and getAnalyticsParams rebuild the linked record
 * through initActiveRecord, invalidating the previous one first. Delete asks for confirmation
 * through a dialog fragment, and its positive callback inactivates the note and closes the screen.
 */
package com.dralatix.conference.mynotes.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;

public class MyNotesDetailsViewActivity extends QMDetailsActivity implements QMAlertDialogFragment.AlertDialogFragmentListener {

	/**
	 * The dialog id that onPositiveButtonClicked matches to know which dialog answered.
	 */
	private static final int DIALOG_MY_NOTES_DELETE = 987;
	
	protected TextView myNoteHeaderTextView;
	protected TextView myNoteNoteTextView;
	protected ImageView myNoteEventDetailsImageView;
	protected Button myNoteEventDetailsButton;	
	
	protected ActiveRecord mActiveRecord;
	protected MyNote.FROM_TYPE mMyNoteFROMTYPE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		final long _id = bundle.getLong("ID");
		// Replaced again in onResume. This first load only ensures mDetailObject is set before
		// resume.
		mDetailObject = new MyNote(_id);
		
		final String myNoteType = bundle.getString("myNotesObjectType");
		
		if (!TextUtils.isEmpty(myNoteType)) {
			mMyNoteFROMTYPE = MyNote.FROM_TYPE.valueOf(bundle.getString("myNotesObjectType"));
		} 
		
		setContentView(R.layout.my_note_view);
		
		setupActivity();
		styleViews();
	}

	@Override
	protected void onResume () {
		super.onResume();	
		final long _id = getIntent().getExtras().getLong("ID");
		if(mDetailObject != null) {			
		    // The old note is invalidated before reloading so the screen shows current stored
		    // values after an edit.
		    mDetailObject.invalidate();
		}		
		mDetailObject = new MyNote(_id);
		bindContents();
	}
	@Override
	protected void setupActivity() {
		super.setupActivity();
		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteTextView = (TextView) findViewById(R.id.myNoteText);
		myNoteEventDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
		myNoteEventDetailsButton = (Button) findViewById(R.id.noteEventDetailsButton);
	}
	
	@Override
	protected void styleViews() {
		View myNoteHeaderLayout = (View) findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());
		myNoteNoteTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());		
	}
		
	@Override
	protected void bindContents() {
		//show the text of the current note
		//go to the Event/Session corresponding to this note
		if(mActiveRecord != null && mActiveRecord.exists()){
            mActiveRecord.invalidate();
        }
		initActiveRecord();
		
		String myNoteHeaderText = "";
		
		// After initActiveRecord, mActiveRecord is set, possibly to an empty fallback. A record
		// that does not exist shows the localized "General Note" label; otherwise its display name
		// is shown.
		if (mActiveRecord != null) { 
			if (!mActiveRecord.exists()) {
				myNoteHeaderText = L.getString(L.LABEL_GENERAL, "General Note");
			} else {
				myNoteHeaderText = mActiveRecord.getDisplayName();
			}
		} 
		 
		
		myNoteHeaderTextView.setText(myNoteHeaderText);
		
		myNoteNoteTextView.setText(mDetailObject.getString("note"));
		
		if (mActiveRecord != null && mActiveRecord.exists()) {
			// The button text uses the type's object type name. The button is hidden when no
			// linked record exists. Its extras also carry showAddToSchedule=false.
			myNoteEventDetailsButton.setText("Go to this " + mMyNoteFROMTYPE.getObjectType());
			
			myNoteEventDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putLong("ID", mActiveRecord.getId());
					b.putBoolean("showAddToSchedule", false);
					
					if (mMyNoteFROMTYPE.equals(MyNote.FROM_TYPE.EVENT_TYPE)) {
						QPComponent eventComponent  = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
						if(eventComponent != null){
							Intent intent = eventComponent.getDetailIntent(MyNotesDetailsViewActivity.this, null);
							intent.putExtras(b);
							startActivity(intent);
						}
					} else if (mMyNoteFROMTYPE.equals(MyNote.FROM_TYPE.EXHIBITOR_TYPE)) {
						String type = "ExhibitorDetails";
						launchDetailsActivity(b, type);
					}
					
				}
			});
		} else {
			myNoteEventDetailsButton.setVisibility(View.GONE);
		}
		
	}
	
	
	private void goToEditScreen() {
		Bundle b = new Bundle();
		b.putLong("ID", mDetailObject.getId());
		if (mMyNoteFROMTYPE != null) {
			b.putString("myNotesObjectType", mMyNoteFROMTYPE.name());
		}
		// Passes the note's own id with myNoteIsNewNote=false. This matches the edit screen's
		// existing-note path, which loads the record via the note's "objectId".
		b.putBoolean("myNoteIsNewNote", false);
		launchDetailsActivity(b, "MyNoteEditDetails");
	}
	
	private void deleteMyNote() {
		try {
			// Inactivates the note. On failure it only shows a debug message, and
			// onPositiveButtonClicked still finishes afterwards.
			mDetailObject.inactivate();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
		}
		
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_notes_details, menu);
		
    	// Each inflated item's visibility is decided by getMenuItemIsVisible.
    	for(int i=0; i < menu.size(); i++)
    	{
    		//Hide menu items that are not visible for this screen
    		MenuItem menuItem = menu.getItem(i);
    		menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId(), null));    	
    	}
        return true; 
    } 

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.delete:
			onDeleteClicked();
			handled = true; break;
		case R.id.edit:
			goToEditScreen(); 
			handled = true; break;
		default: 
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onDestroy(){ 
		if(mActiveRecord != null && mActiveRecord.exists()){
            mActiveRecord.invalidate();
        }
		super.onDestroy();
	}
	
	@Override
	public void refresh() {
	    // Do nothing for My Notes
	}

	private void onDeleteClicked() {
		QMAlertDialogFragment deleteConfirmDialog = QMAlertDialogFragment.newInstsance( DIALOG_MY_NOTES_DELETE, null, null, L.getString(L.ALERT_DELETE_CONFIRM_MESSAGE, getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE)), L.getString(L.LABEL_DELETE, getString(R.string.LABEL_DELETE)), L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        deleteConfirmDialog.show( getSupportFragmentManager(), QMAlertDialogFragment.TAG );
	}
	
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle extraData) {
	    switch(dialogId) {
	    case DIALOG_MY_NOTES_DELETE:
	    	deleteMyNote();
			finish();
	        break;
	    }		
	}

	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle extraData) {
	    // Do nothing since the dialog is getting closed.
	}
	
	
	@Override
	public String[] getAnalyticsParams() {
	    // Rebuilds the record on each call. It returns the object id when the record exists,
	    // otherwise the parent's params.
	    initActiveRecord();
		return (mActiveRecord != null && mActiveRecord.exists()) ? 
                new String[]{ mActiveRecord.getObjectId() } : 
                super.getAnalyticsParams();
	}

	// Creates the record the note is attached to reflectively from the note's type name
	private void initActiveRecord() {
	   // A null type makes toString() throw, which is caught and yields an empty ActiveRecord. The
	   // constructor argument is the note's "objectId".
	   try {
            Class<?>[] ctorArgs1 = new Class[1];
            ctorArgs1[0] = String.class;
            mActiveRecord = 
                    (ActiveRecord)Class.forName( mMyNoteFROMTYPE.toString() ).getConstructor( ctorArgs1 ).newInstance( mDetailObject.getString("objectId") );
        } catch (Exception e) {
            mActiveRecord = new ActiveRecord();
        } 
	}
	
}
