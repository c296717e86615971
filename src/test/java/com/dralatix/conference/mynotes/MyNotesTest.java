/*
 * Walks a note on session E1 through its whole life: it is written from the session's notes
 * screen, listed under the session's header, exported by email, viewed, edited and deleted.
 * General notes are then created from the plain list. writeAndSave saves by pressing back and
 * choosing the dialog's neutral button, and a MyNotesWithHeadersActivity built without extras
 * lists every note grouped by header. The last part checks that tapping the image on a general
 * note ends with the edit screen finishing and no new activity started.
 */
package com.dralatix.conference.mynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.mynotes.details.MyNotesDetailsEditActivity;
import com.dralatix.conference.mynotes.details.MyNotesDetailsViewActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest extends ConferenceTestBase {

	/**
	 * Pressing back on an edited note raises a dialog, and its neutral button saves; the edit
	 * screen must then be finishing.
	 */
	private static void writeAndSave(MyNotesDetailsEditActivity edit, String text) {
		((EditText) edit.findViewById(R.id.myNoteText)).setText(text);
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aNoteOnASessionIsWrittenListedEmailedEditedAndDeleted() throws Exception {
		// what the session's screen sends to "My Notes"
		Intent sessionNotes = new Intent(host, MyNotesWithHeadersActivity.class).putExtra("ID", new Event("E1").getId())
				.putExtra("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
		// The ID extra (the session's local id) and EVENT_TYPE tie the new note to session E1.
		MyNotesWithHeadersActivity notes = Robolectric.buildActivity(MyNotesWithHeadersActivity.class, sessionNotes).setup().get();
		// The session has no notes yet.
		list(notes, 0);
		shadowOf(notes).clickMenuItem(R.id.new_note);
		MyNotesDetailsEditActivity edit = follow(notes, MyNotesDetailsEditActivity.class);
		// The edit screen's header shows the session's title.
		assertEquals("Opening Keynote", text(edit.getWindow().getDecorView(), R.id.headerTextView));
		writeAndSave(edit, "Bring slides");

		// Built without extras, the screen lists all notes, each under its record's header.
		notes = Robolectric.buildActivity(MyNotesWithHeadersActivity.class).setup().get();
		ListView list = list(notes, 1);
		assertEquals("Opening Keynote", text(list.getChildAt(0), R.id.headerTextView));
		assertEquals("Bring slides", text(list.getChildAt(0), R.id.listSubtitleRowTitle));
		shadowOf(notes).clickMenuItem(R.id.export);
		// The export mail must name the session and carry the note's text on a "Note:" line.
		String mail = shadowOf(notes).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(mail, mail.contains("Opening Keynote") && mail.contains("Note: Bring slides"));

		shadowOf(list).performItemClick(0);
		MyNotesDetailsViewActivity view = follow(notes, MyNotesDetailsViewActivity.class);
		assertEquals("Bring slides", text(view.getWindow().getDecorView(), R.id.myNoteText));
		shadowOf(view).clickMenuItem(R.id.edit);
		edit = follow(view, MyNotesDetailsEditActivity.class);
		((EditText) edit.findViewById(R.id.myNoteText)).setText("Bring slides and cards");
		// This time the note is saved through the menu item rather than the back dialog.
		shadowOf(edit).clickMenuItem(R.id.save);
		assertTrue(edit.isFinishing());
		// Exactly one active row (qmActive "1") must hold the new text, so the edit changed the
		// note rather than adding another.
		assertEquals(1, count("SELECT count(*) FROM MyNotes WHERE note = ? AND qmActive = ?", "Bring slides and cards", "1"));

		shadowOf(view).clickMenuItem(R.id.delete);
		// OK confirms the delete, and the view screen must then finish.
		pressDialogButton(OK);
		assertTrue(view.isFinishing());
		// the screen keeps its own theme after the delete dialog
		TypedValue floating = new TypedValue();
		// With resolveRefs true, windowIsFloating resolves to 0, meaning false: the screen was not
		// left with a floating, dialog-like theme.
		view.getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
		assertEquals(0, floating.data);
		notes = Robolectric.buildActivity(MyNotesWithHeadersActivity.class).setup().get();
		// After the delete the list is empty.
		list(notes, 0);

		// a general note, from the plain list
		shadowOf(notes).clickMenuItem(R.id.new_note);
		// A note started from the plain list, with no record ID, is filed under "General".
		writeAndSave(follow(notes, MyNotesDetailsEditActivity.class), "Call the office");
		list = list(Robolectric.buildActivity(MyNotesWithHeadersActivity.class).setup().get(), 1);
		assertEquals("General", text(list.getChildAt(0), R.id.headerTextView));
		assertEquals("Call the office", text(list.getChildAt(0), R.id.listSubtitleRowTitle));

		// a general note has no record for its image to open
		shadowOf(notes).clickMenuItem(R.id.new_note);
		edit = follow(notes, MyNotesDetailsEditActivity.class);
		((EditText) edit.findViewById(R.id.myNoteText)).setText("Draft");
		edit.findViewById(R.id.noteEventImageView).performClick();
		// Confirming the dialog that the image tap raised finishes the edit screen.
		pressDialogButton(OK);
		assertTrue(edit.isFinishing());
		// No activity may be started for a general note's image.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}
}
