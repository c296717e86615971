/*
 * onCreate takes an optional record type and row id from the extras, and loads that record by
 * reflection only to learn its object id. If that load fails, the screen lists all notes.
 * bindListViewContents reads the user's notes, groups them by the record they belong to, installs
 * a header adapter over that list and rebuilds the options menu. Taps, new-note and export all
 * read that list and the record fields set in onCreate.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.mynotes.details.MyNotesDetailsViewActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user's notes, newest first under a header for what each is about. Opened from a record's
 * screen (extras "ID", the record's row id, and "myNotesObjectType") it shows that record's notes
 * only, and a new note is written on that record. A tap opens the note; the menu writes a new note
 * or e-mails the notes.
 */
public class MyNotesWithHeadersActivity extends QMListActivity {

	private static final String TIME_FORMAT = "EEE, MMM d, yyyy, h:mm a";

	/**
	 * This stays null unless the extras name a type and the record loads; null means all of the
	 * user's notes.
	 */
	private MyNote.FROM_TYPE mObjectType;
	private long mObjectRowId;
	private String mObjectId;
	private ArrayList<MyNote> mNotes = new ArrayList<MyNote>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		Bundle extras = getIntent().getExtras();
		if (extras != null && !TextUtils.isEmpty(extras.getString("myNotesObjectType"))) {
			// The extra must be the exact name of a FROM_TYPE constant, since valueOf accepts
			// nothing else.
			mObjectType = MyNote.FROM_TYPE.valueOf(extras.getString("myNotesObjectType"));
			mObjectRowId = extras.getLong("ID");
			try {
				// The enum's string form is used as a class name whose (long) constructor loads
				// the record by row id. Any failure clears the type, so the screen falls back to
				// all notes while mObjectRowId keeps the extra's value.
				ActiveRecord record = (ActiveRecord) Class.forName(mObjectType.toString()).getConstructor(long.class).newInstance(mObjectRowId);
				mObjectId = record.getObjectId();
				record.invalidate();
			} catch (Exception e) {
				mObjectType = null;
			}
		}
		setupActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Notes written, edited or deleted on the screens this one opens show on return.
		setRowContentView(R.layout.list_subtitle_row);
	}

	@Override
	protected void bindListViewContents(int layout) {
		String attendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		// The notes are copied into the list, so the cursor can be closed at once.
		Cursor cursor = mObjectType == null ? MyNote.getMyNotesListFrom(attendeeId) : MyNote.getMyNotesListFrom(attendeeId, mObjectId, mObjectType);
		mNotes = MyNote.getMyNotes(cursor);
		cursor.close();
		// A stable sort, so each group keeps the newest note first.
		Collections.sort(mNotes, new Comparator<MyNote>() {
			@Override
			public int compare(MyNote a, MyNote b) {
				// Keys compare as strings, character by character, so "T/100" sorts before "T/42".
				return groupOf(a).compareTo(groupOf(b));
			}
		});
		setListAdapter(new NoteRowAdapter(this, layout, mNotes, mListView), 0,
				L.getString(this, L.LABEL_EMPTY_MY_NOTES_TITLE, R.string.LABEL_EMPTY_MY_NOTES_TITLE),
				L.getString(this, L.LABEL_EMPTY_MY_NOTES_MESSAGE, R.string.LABEL_EMPTY_MY_NOTES_MESSAGE));
		mListView.setOnItemClickListener(getItemClickListener());
		// Rebuilds the menu so the export item reflects whether any notes were found.
		supportInvalidateOptionsMenu();
	}

	/**
	 * One key serves both the sort and the header ids, so notes with the same key sit together
	 * under one header.
	 */
	private static String groupOf(MyNote note) {
		return note.getString(MyNote.ObjectType) + "/" + note.getString(MyNote.ObjectId);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used as an index into mNotes, the same list the adapter shows.
				MyNote note = mNotes.get(position);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", note.getId());
				bundle.putString("myNotesObjectType", note.getString(MyNote.ObjectType));
				attachAppIdToBundle(bundle);
				startActivity(new Intent(MyNotesWithHeadersActivity.this, MyNotesDetailsViewActivity.class).putExtras(bundle));
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_notes, menu);
		updateOptionsMenuTitle(menu);
		// Export is offered only when the list has notes.
		menu.findItem(R.id.export).setVisible(!mNotes.isEmpty());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_note:
			Bundle bundle = new Bundle();
			bundle.putBoolean("myNoteIsNewNote", true);
			// On a screen limited to one record, the new note is written on that record.
			if (mObjectType != null) {
				bundle.putLong("ID", mObjectRowId);
				bundle.putString("myNotesObjectType", mObjectType.name());
			}
			launchDetailsActivity(bundle, "MyNoteEditDetails");
			return true;
		case R.id.export:
			String subject = getString(R.string.AppName) + " - " + L.getString(this, L.LABEL_MY_NOTES, R.string.LABEL_MY_NOTES);
			// No recipient is filled in; on the all-notes screen the object id and type passed
			// here are null.
			ActivityUtility.showEmailComposer(this, "", subject, MyNote.prepareNotes(this, mObjectId, mObjectType));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * A note's text and time, under the name of what it is about.
	 */
	private static class NoteRowAdapter extends QMHeaderRowArrayAdapter<MyNote> {

		NoteRowAdapter(Context context, int rowLayout, ArrayList<MyNote> notes, ListView listView) {
			super(context, rowLayout, R.layout.header_row, notes, true, MyNote.class, listView);
		}

		@Override
		protected void bindViews(View view, int position) {
			MyNote note = qList.get(position);
			TextUtility.setText((TextView) view.findViewById(R.id.listSubtitleRowTitle), note.getString(MyNote.Note));
			TextUtility.setText((TextView) view.findViewById(R.id.listSubtitleRowSubtitle),
					DateTimeExtensions.formatTime(note.getLong(MyNote.Time), TIME_FORMAT));
		}

		@Override
		public long getHeaderId(int position) {
			// This is the hash of the same group key used for sorting, so adjacent notes of one
			// record share a header.
			return groupOf(qList.get(position)).hashCode();
		}

		@Override
		protected String getHeaderViewText(int position) {
			return MyNote.getHeaderText(qList.get(position));
		}
	}
}
