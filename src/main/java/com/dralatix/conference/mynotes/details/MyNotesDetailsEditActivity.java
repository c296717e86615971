/*
 * Lets the user write a new text note or change an existing one, linked to an event, an exhibitor
 * or no record, and save it. onCreate reads the extras to choose new or existing, loads the note
 * and builds the linked record. It then runs setupActivity, styleViews and bindContents in that
 * order, because the later two use the views looked up first. Leaving by the back key, home or the
 * record image goes through showWarningOfUnsavedNotesDialog. That method compares the stored text
 * with the edit box and either closes, carries on, or asks the user, and
 * handleUnsavedDialogPositiveAction then performs the chosen exit.
 */
package com.dralatix.conference.mynotes.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class MyNotesDetailsEditActivity extends QMActivity {	
	
	protected TextView myNoteHeaderTextView;
	protected EditText myNoteNoteEditTextView;
	protected ImageView myNoteActiveRecordDetailsImageView;
	
	private Bundle mBundle;
	
	/**
	 * Stays null when the extras carry no "myNotesObjectType". In that case
	 * Class.forName(myNoteFROMTYPE.toString()) throws, and the catch falls back to an empty
	 * ActiveRecord.
	 */
	private MyNote.FROM_TYPE myNoteFROMTYPE;
	private ActiveRecord mActiveRecord;
	private MyNote mMyNote;
	
	/**
	 * Defaults to true when the "myNoteIsNewNote" extra is absent.
	 */
	private boolean isNewNote = false;
	
	/**
	 * These codes travel through the unsaved-note dialog to pick the exit. DO_NOTHING and GO_HOME
	 * both just finish.
	 */
	private static final int UNSAVED_POSITIVE_ACTION_DO_NOTHING = 0;
	private static final int UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS = 1;
	private static final int UNSAVED_POSITIVE_ACTION_GO_HOME = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launching intent is assumed to carry extras, since bundle is used without a null
		// check.
		Bundle bundle = getIntent().getExtras();
		isNewNote = bundle.getBoolean("myNoteIsNewNote", true);
		
		super.onCreate(savedInstanceState);
		mBundle = bundle;
		
		final String myNoteType = bundle.getString("myNotesObjectType");
		
		if (!TextUtils.isEmpty(myNoteType)) {
			myNoteFROMTYPE = MyNote.FROM_TYPE.valueOf(myNoteType);
		}
		final long _id = bundle.getLong("ID");
		
		// The record the note is attached to is created reflectively from the note's type name
		if (isNewNote) {
			mMyNote = new MyNote();
			
			try {
				Class<?>[] ctorArgs1 = new Class[1];
				ctorArgs1[0] = long.class;
				// For a new note, "ID" is the linked record's row id and goes to its long
				// constructor. For an existing note, "ID" is the note's own id, and the record is
				// found by the note's "objectId" string. Any reflective failure leaves an empty
				// ActiveRecord, so the later exists() checks fail instead of crashing.
				mActiveRecord = (ActiveRecord)Class.forName(myNoteFROMTYPE.toString()).getConstructor(ctorArgs1).newInstance(_id);
			} catch (Exception e) {
				mActiveRecord = new ActiveRecord();
			}
			
		} else {
			
			mMyNote = new MyNote(_id);
			
			try {
				Class<?>[] ctorArgs1 = new Class[1];
				ctorArgs1[0] = String.class;
				mActiveRecord = (ActiveRecord)Class.forName(myNoteFROMTYPE.toString()).getConstructor(ctorArgs1).newInstance(mMyNote.getString("objectId"));
			} catch (Exception e) {
				mActiveRecord = new ActiveRecord();
			}
			
			
		}
		
		
		setContentView(R.layout.my_note_edit);
		
		setupActivity();
		styleViews();
		bindContents();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteEditTextView = (EditText) findViewById(R.id.myNoteText);
		myNoteActiveRecordDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
	}
	
	@Override
	protected void styleViews() {
		View myNoteHeaderLayout = (View) findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());
		myNoteNoteEditTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
	}
		
	@Override
	protected void bindContents() {
		//set the EditText to the text of the current note
		//go to the Event/Session corresponding to this note
		
		String myNoteHeaderText = "";
		// The header stays blank unless the record exists and has a non-empty object id.
		if (mActiveRecord != null && mActiveRecord.exists() && !TextUtils.isEmpty(mActiveRecord.getObjectId())) {
			myNoteHeaderText = mActiveRecord.getDisplayName();
		} 
		
		TextUtility.setText(myNoteHeaderTextView, myNoteHeaderText);
		
		
		myNoteNoteEditTextView.setText(mMyNote.getString("note"));
		myNoteNoteEditTextView.requestFocus();
		
		myNoteNoteEditTextView.setHint(L.getString(L.LABEL_ENTER_YOUR_NOTE, getString(R.string.LABEL_ENTER_YOUR_NOTE)));
	
		// The image does not navigate directly. It goes through the warning, so typed text is
		// never dropped without a prompt.
		myNoteActiveRecordDetailsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			    showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS);
			}
		});
		
	}
	
	protected void saveMyNote() {
		String noteText = myNoteNoteEditTextView.getText().toString();
		
		mMyNote.setValue("note", noteText);
		// Stores whole seconds since the epoch. For example, 1,700,000,000,123 ms becomes
		// 1700000000, which is parsed back into an Integer.
		mMyNote.setValue("time", new Integer("" + (System.currentTimeMillis() / 1000))); 
		
		// The note and time set above only reach an existing note. For a new note, that
		// placeholder is replaced by a freshly built note holding the attendee id, the record's
		// object id, the type and the text. With no existing record, it becomes GENERAL_TYPE with
		// an empty object id.
		if (isNewNote) {
			if (mActiveRecord != null && mActiveRecord.exists()) {
				mMyNote = new MyNote(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), mActiveRecord.getObjectId(), myNoteFROMTYPE, noteText);
			} else {
				mMyNote = new MyNote(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), "", MyNote.FROM_TYPE.GENERAL_TYPE, noteText);
				
			}
			//Name: My Notes
			//Value: save:secondary
			
			reportAnalyticsWithName("My Notes", "save:secondary", mMyNote.getObjectId());
		} else {
			//Name: My Notes
			//Value: save:primary
			
			String objectId = "";
			if ((mActiveRecord != null && mActiveRecord.exists())) {
				objectId = mActiveRecord.getObjectId();
			}		
			 
			
			reportAnalyticsWithName("My Notes", "save:primary", objectId);
			
		}
		// A failed save only shows a toast. The callers still go on to finish or navigate.
		try {
			mMyNote.save();
		} catch (Exception e) {
			ActivityUtility.showShortToastMessage(this, "Failed to save the your notes");
		}
	}
	
	
	protected void showWarningOfUnsavedNotesDialog(final int afterPositiveAction) {
		//warn them that the Note currently being written will be lost
		String noteText = myNoteNoteEditTextView.getText().toString();
		// Case 1: stored text and box both empty, so the screen closes whatever action was
		// requested. Case 2: both are non-empty and equal after trimming (stored "abc", box "abc
		// "), so the action runs without asking. Case 3: anything else, including a new note with
		// typed text, shows the discard/save/cancel dialog.
		if (TextUtils.isEmpty(mMyNote.getString("note")) && TextUtils.isEmpty(noteText)) {
			finish();
		} else if (!TextUtils.isEmpty(mMyNote.getString("note")) && !TextUtils.isEmpty(noteText) && mMyNote.getString("note").trim().equals(noteText.trim())) {
			handleUnsavedDialogPositiveAction(afterPositiveAction);
		} else {
			new AlertDialog.Builder( this )
			.setTitle( getString(R.string.MyNotes_dialogueToDiscardTitle) )
			.setMessage( L.getString(this, L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE, R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE) )
			.setPositiveButton( L.getString(this, L.BUTTON_DISCARD, R.string.Discard), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					handleUnsavedDialogPositiveAction(afterPositiveAction);
				}
			} ).setNeutralButton(L.getString(this, L.BUTTON_SAVE, R.string.BUTTON_SAVE), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves before running the exit, so the stored note matches the box.
					saveMyNote();
					handleUnsavedDialogPositiveAction(afterPositiveAction);
				}
			}).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) { /* handles cancel request. Does nothing */ }
			}).show();
		}
	}
		
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Checking for a repeat count of 0 makes holding the back key raise the dialog only once.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	        showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_DO_NOTHING);
	    }
	    return false;
	}
	
	
	private void handleUnsavedDialogPositiveAction(int action) {
		switch (action) {
		case UNSAVED_POSITIVE_ACTION_DO_NOTHING:
			finish();
			break;
		case UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS: //to go to Event / Note Details
			Bundle b = new Bundle();
			// This bundle is used only for non-event types. The event branch puts the id on the
			// component's intent instead.
			b.putLong("ID", mActiveRecord.getId());
			String type = "ExhibitorDetails";
			// With no type, the screen just closes. An event type opens the events component's
			// detail screen and leaves this activity open. Any other type opens "ExhibitorDetails"
			// and then finishes.
			if (myNoteFROMTYPE == null) {
				finish();
			} else if (MyNote.FROM_TYPE.EVENT_TYPE.equals(myNoteFROMTYPE)) {
				QPComponent eventComponent  = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
				if(eventComponent != null){
					Intent intent = eventComponent.getDetailIntent(this, null);
					intent.putExtra("ID", mActiveRecord.getId());
					startActivity(intent);
				}
			} else {
				if (MyNote.FROM_TYPE.EXHIBITOR_TYPE.equals(myNoteFROMTYPE)) {
					type = "ExhibitorDetails";
				}
				launchDetailsActivity(b, type);
				finish();
			}
			break;
		case UNSAVED_POSITIVE_ACTION_GO_HOME: 
			finish();
			break;
		}
	}
	
	@Override
	public String[] getAnalyticsParams() {
		String[] mAnalyticParams;
		if (mActiveRecord != null) {
			if (isNewNote) {
				mAnalyticParams = new String[2];
				mAnalyticParams[0] = mActiveRecord.getObjectId();
				mAnalyticParams[1] = "New Note";		
			} else {
				mAnalyticParams = new String[1];
				mAnalyticParams[0] = mActiveRecord.getObjectId();
			}
		} else {
			mAnalyticParams = new String[1];
			mAnalyticParams[0] = "";
		}
		return mAnalyticParams;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_note_edit, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Home goes through the unsaved check. Save stores the note and closes without a
	        	// prompt.
	        	showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_HOME);
	            return true;
	        case R.id.save:
	        	saveMyNote();
	            finish();
	            return true;
        }
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected String getAnalyticsViewKey() {
		return "details:secondary";
	}
}
