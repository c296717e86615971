/*
 * Stores and queries personal notes in the MyNotes table of UserInfoDB.db. Each note is tied to an
 * owner attendee and optionally to an object, identified by objectId plus a FROM_TYPE constant
 * name. The static queries return open cursors, and getMyNotes(Cursor) turns one into MyNote
 * objects. prepareNotes and getHeaderText resolve each note's linked object by reflection:
 * FROM_TYPE.valueOf recovers the enum from the stored type, its toString gives a class name, and
 * that class's String constructor loads the record whose display name becomes the heading.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.mynotes.MyNotesWithHeadersActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class MyNote extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyNotes.toString();
	
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String AttendeeId = "attendeeId";
	
	public static final String Note = "note";
	public static final String MyNoteId = "myNoteId";
	public static final String Time = "time";
	public static final String SortOrder = "sortOrder";	
	
	/**
	 * Constructor arguments are (className, objectType), so toString yields the class name used
	 * for reflection and getObjectType yields the simple name. GENERAL_TYPE has an empty class
	 * name, so loading it by reflection always fails and callers fall back to the "General" label.
	 */
	public enum FROM_TYPE { // className must be the full class name, it is loaded by reflection
		GENERAL_TYPE("", "General"),
		ATTENDEE_TYPE(Attendee.class.getName(), Attendee.class.getSimpleName()),
		SPEAKER_TYPE(Speaker.class.getName(), Speaker.class.getSimpleName()),
		EVENT_TYPE(Event.class.getName(), Event.class.getSimpleName()),
		EXHIBITOR_TYPE(Exhibitor.class.getName(), Exhibitor.class.getSimpleName());

		private final String objectType;
		private final String className;
		
	    private FROM_TYPE(final String className, final String objectType) {
	        this.objectType = objectType;
	        this.className = className;
	    }
	    
		public String toString() {
			return className;
		}
		
		public String getObjectType() {
			return objectType;
		}
	}

    /**
     * True only when a component is registered for MyNotesWithHeadersActivity.
     */
    public static final boolean isComponentEnabled() {
        QMComponent component = QMComponent.getComponentWithClass(MyNotesWithHeadersActivity.class);
        return component != null;
    }
	
	public MyNote() {
		super(TABLE_NAME, "UserInfoDB.db");
	}	
	
	/**
	 * Stores type.name(), e.g. "EVENT_TYPE", rather than the simple name; that is the form
	 * FROM_TYPE.valueOf expects in prepareNotes and getHeaderText. Time and myNoteId both hold the
	 * current time in whole seconds, taken from two separate clock calls.
	 */
	public MyNote(String attendeeId, String objectId, FROM_TYPE type, String note) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		setValue(ObjectId, objectId);
		setValue(AttendeeId, attendeeId);
		setValue(ObjectType, type.name());
		setValue("qmActive", "1");
		setValue(Note, note);
		setValue(Time, new Integer(""+(System.currentTimeMillis() / 1000L)));
		setValue(MyNoteId, String.valueOf(System.currentTimeMillis() / 1000L));
	}

	
	public MyNote(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	
	public MyNote(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, "UserInfoDB.db");
	}
	
	public MyNote(String myNoteId) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause(MyNoteId, myNoteId);
		mCursor = qb.execute();
	}
	
	/**
	 * Matches the row's _id column. Because the parameter is a long, it is concatenated into the
	 * clause as digits.
	 */
	public MyNote(long _id) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhere("_id="+_id);
		mCursor = qb.execute();
	}
	
	/**
	 * Active notes of one attendee, newest first. The caller closes the cursor.
	 */
	public static Cursor getMyNotesListFrom(String attendeeId) {

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause("qmActive", "1")
								.setWhereClause(AttendeeId, attendeeId)
								.setOrderByWithOverride("time DESC", "");
								
		Cursor c = qb.execute();
		
		return c;
	}
	
	/**
	 * Narrows the attendee's active notes to one object of one type, newest first.
	 */
	public static Cursor getMyNotesListFrom(String attendeeId, String objectId, FROM_TYPE type) {

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause("qmActive", "1")
								.setWhereClause(AttendeeId, attendeeId)
								.setWhereClause(ObjectId, objectId)
								.setWhereClause(ObjectType, type.name())
								.setOrderByWithOverride("time DESC", "");
								
		Cursor c = qb.execute();
		
		return c;
	}
	
	public static Cursor getMyNotesListFrom(String attendeeId, FROM_TYPE type) {

		return null;
	}
	
	/**
	 * Includes inactive notes as well. Rows are grouped by object type and then by object, and
	 * each group is ordered newest first.
	 */
	public static Cursor getMyNotesList() {

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause(AttendeeId,  QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
								.setOrderBy(ObjectType, ObjectId, Time+" DESC");
		Cursor c = qb.execute();
		
		return c;
	}
	
	/**
	 * Matches active notes for the event from any attendee, since there is no attendee filter.
	 */
	public static Cursor getMyNotesListWithEventId(String eventId) {

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause(ObjectId, eventId)
								.setWhereClause(ObjectType, FROM_TYPE.EVENT_TYPE.name())
								.setWhereClause("qmActive", "1")
								.setOrderBy(Time+" DESC");
		Cursor c = qb.execute();
		
		return c;
	}
	
	public static Cursor getMyNotesListWithObjectTypeObjectId(String objectType, String objectId) {
		
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause(ObjectId, objectId)
								.setWhereClause(ObjectType, objectType)
								.setWhereClause("qmActive", "1")
								.setOrderBy(ObjectType, ObjectId, Time+" DESC");
		Cursor c = qb.execute();
		
		return c;
	}	
	
	/**
	 * Walks from the first row and builds one MyNote per position. An empty cursor gives an empty
	 * list, and the cursor stays open.
	 */
	public static ArrayList<MyNote> getMyNotes(Cursor c){
		ArrayList<MyNote> myNotes = new ArrayList<MyNote>();
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i =0; i < c.getCount(); i++){
				MyNote qme = new MyNote(c, i);
				myNotes.add(qme);
				c.moveToNext();
			}
		}
		return myNotes;
	}

    public static String prepareNotes(Context ctx, String objectId, FROM_TYPE myNoteFromType) {

        Cursor c;

        String attendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();

        // Get Notes
        if (TextUtils.isEmpty(objectId) || myNoteFromType == null) {
            // DO ALL NOTES

            c = MyNote.getMyNotesListFrom(attendeeId);
        } else {
            // DO A SINGLE ITEM
            c = MyNote.getMyNotesListFrom(attendeeId, objectId, myNoteFromType);
        }

        // Initialize email body to begin with
        String emailBody = "";
        int numberOfResults = c.getCount();
        // Date pattern used to format each note's stored seconds value.
        final String timeFormat = "EEE, MMM d, yyyy, h:mm a";

        ArrayList<MyNote> listOfMyNotes = MyNote.getMyNotes(c);

        for (MyNote qMyNote : listOfMyNotes) {

            // Prepare our fields
            // get value for note object fields
            String dateFormatted = DateTimeExtensions.formatTime(qMyNote.getLong(MyNote.Time), timeFormat);
            String note = qMyNote.getString(MyNote.Note);
            String noteObjectId = qMyNote.getString(MyNote.ObjectId);
            String noteObjectType = qMyNote.getString(MyNote.ObjectType);
            String noteTitleFromObject = "";

            if (!TextUtils.isEmpty(noteObjectId) && !TextUtils.isEmpty(noteObjectType)) {
                // This sits outside the try, so a stored objectType that is not an enum constant
                // name throws out of prepareNotes.
                FROM_TYPE noteFromType = MyNote.FROM_TYPE.valueOf(noteObjectType);
                ActiveRecord mActiveRecord = null;
                try {
                    final Class<?>[] ctorArgs1 = new Class[1];
                    ctorArgs1[0] = String.class;
                    // Loads the linked record through its String constructor. Any failure,
                    // including the empty class name of GENERAL_TYPE, leaves the title empty.
                    mActiveRecord = (ActiveRecord) Class.forName(noteFromType.toString())
                            .getConstructor(ctorArgs1)
                            .newInstance(noteObjectId);
                    noteTitleFromObject = mActiveRecord.getDisplayName();
                } catch (Exception e) {
                }
            }

            // prepare body of email

            emailBody += "=========================" + "\n";
            // Any note whose linked record yields a non-empty display name gets the "Event" label,
            // whatever its type; all other notes get "General".
            if (!TextUtils.isEmpty(noteTitleFromObject)) {
                // Type: <Event Title here>
                emailBody += L.getString(L.LABEL_EVENT, "Event") + ": " + noteTitleFromObject + "\n";
            } else {
                // General
                emailBody += L.getString(L.LABEL_GENERAL, "General") + "\n";
            }
            emailBody += "=========================" + "\n";
            emailBody += L.getString(L.LABEL_DATE, "Date") + ": " + dateFormatted + "\n";
            emailBody += L.getString(L.LABEL_NOTES, "Note") + ": " + note + "\n\n";
        }

        // Closes the cursor opened by whichever query ran above.
        c.close();

        return emailBody;
    }
    
    public static String getHeaderText(MyNote qMyNote) {
    	
    	// valueOf runs before the try, so an unknown stored type throws here.
    	String objectTypeClassName = FROM_TYPE.valueOf(qMyNote.getString(ObjectType)).toString();
        ActiveRecord qActiveRecord = null;
        try {
            final Class<?>[] ctorArgs1 = new Class[1];
            ctorArgs1[0] = String.class;
            qActiveRecord = (ActiveRecord) Class.forName(objectTypeClassName)
                    .getConstructor(ctorArgs1)
                    .newInstance(qMyNote.getString(MyNote.ObjectId));                    
        } catch (Exception e) {
            // A failed reflective load falls back to a plain ActiveRecord, so getDisplayName still
            // has an object to run on.
            qActiveRecord = new ActiveRecord();
        }
        
        String title = qActiveRecord.getDisplayName();
        
        // An empty display name maps to the localized "General" label.
        if(TextUtils.isEmpty(title)) {
        	title = L.getString(L.LABEL_GENERAL, "General");
        }
        
        return title;
	}    
}
