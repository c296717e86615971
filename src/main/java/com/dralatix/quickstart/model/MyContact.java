/*
 * Keeps rows in the MyScannedObjects table of UserInfoDB.db that mark an attendee as a contact of
 * the current user, whose id comes from the shared QPUserManagerClassic. A row's objectId is
 * matched against attendeeId in the attendee table of the attached ConferenceDB.db. Records are
 * built from JSON or looked up by objectId, and static queries list, count or test the current
 * user's contacts. prepareMyContacts combines the list with attendee details into a plain-text
 * summary.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();

	public static final String MyObjectId = "myScannedObjectId";
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String AttendeeId = "attendeeId";
	
	public MyContact(){
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	public MyContact(Cursor cursor){
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	public MyContact(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position, "UserInfoDB.db");
	}
	
	public MyContact(String objectId, String myAttendeeId){
		super(TABLE_NAME, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setWhereClause(MyContact.ObjectId, objectId);
		// With a null or empty attendee id, only objectId is matched, across every user and object
		// type.
		if(!TextUtils.isEmpty(myAttendeeId)){
			qb.setWhereClause(AttendeeId, myAttendeeId);
			qb.setWhereClause(MyContact.ObjectType, "contact");
		}
		mCursor = qb.execute();
	}
	
	/**
	 * Reuses the stored row for the object's "contactId" when one exists, and otherwise builds a
	 * new record that is not saved here. It returns null when "contactId" is missing.
	 */
	public static MyContact getMyContactFromJSONArray(JSONObject baseJSONArray){
		MyContact entry = null;
		try {
				entry = new MyContact(baseJSONArray.getString("contactId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
				if(!entry.exists()){
					entry.invalidate();
					entry = new MyContact();
					// The id is the current time in whole seconds, so 1700000000123 ms gives
					// "1700000000".
					entry.setValue(MyObjectId, String.valueOf(System.currentTimeMillis()/1000));
					entry.setValue(ObjectId, baseJSONArray.getString("contactId"));
					entry.setValue(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
					entry.setValue("qmActive", "1");
					entry.setValue(ObjectType, "contact");
				}			
			} catch (JSONException e) {
				e.printStackTrace();
				entry = null;
			}		
		
		return entry;
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static Cursor getMyContacts(){
		// Attaching ConferenceDB.db makes the ConferenceDB-prefixed join reachable.
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
		// The left outer join keeps contacts that have no matching attendee row. Rows are ordered
		// by attendee last name, then first name.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyContact.TABLE_NAME)
		.setJoinClause(
				QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
				"ConferenceDB." + Attendee.TABLE_NAME,
				"attendeeId", MyContact.ObjectId)
		.setWhere("myscannedobjects.attendeeId='"+ escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())+"'")
		.setOrderBy("attendees.lastName", "attendees.firstName")
		.execute();
		return cursor;	
	}
	
	public static int getCountOfMyContacts(){
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
		// Unlike getMyContacts this uses an inner join, so only contacts with an attendee row are
		// counted, and the number can be lower than the list's row count.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(
				QueryBuilder.JOIN_TYPE.INNER_JOIN,
				"ConferenceDB." + Attendee.TABLE_NAME, 
				"attendeeId", MyContact.ObjectId)
		.setWhere("myscannedobjects.attendeeId='"+ escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())+"'")
		.setOrderBy("attendees.lastName", "attendees.firstName")
		.execute();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * True when the current user has any row for this objectId, whatever its object type.
	 */
	public static boolean attendeeIsMyContact(String attendeeId){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere("attendeeId='"+ escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())+"'")
			.setWhereClause(MyContact.ObjectId, attendeeId)
			.execute();
		if (cursor != null) {
			boolean found = cursor.getCount() > 0;
			cursor.close();
			return found;
		} else {
			return false;
		}
	}

	/**
	 * Builds one record per row in cursor order, passing each position explicitly while also
	 * moving the cursor. It returns an empty list for an empty cursor and leaves the cursor open.
	 */
	public static ArrayList<MyContact> getMyContacts(Cursor cursor){
		ArrayList<MyContact> files = new ArrayList<MyContact>();	
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				MyContact file = new MyContact(cursor, i);
				files.add(file);		
				cursor.moveToNext();
			}
		}	
		return files;
	}
	
	public static Cursor getMyScannedObjectForObjectId(String objectId){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(MyContact.ObjectId, objectId)
		
		.setWhereClause(MyContact.AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
		.setWhereClause(ObjectType, "contact")
		.setOrderBy(MyContact.ObjectId)
		.execute();
		return cursor;
	}	
	
	public static String prepareMyContacts(Context ctx, String email){
		Cursor cursor = getMyContacts();
		// Uses the current user's attendee record for the greeting.
		Attendee attendee = new Attendee(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());			

		String message = String.format("Hi %s %s\n", attendee.getString("firstName"), attendee.getString("lastName"));	
			

		// The count comes from the inner-join query, while the list below comes from the left
		// join, so entries without an attendee record are skipped by exists().
		message += String.format("Here are your %d Contacts from the %s mobile application \n\n", MyContact.getCountOfMyContacts(), email);
		ArrayList<MyContact> listOfMyContacts = MyContact.getMyContacts(cursor);
		for(MyContact entry : listOfMyContacts){
			Attendee contact = new Attendee(entry.getString(MyContact.ObjectId));
			if(contact.exists()){
				String name = contact.getString("firstName") + " " + contact.getString("lastName");
				String role = contact.getString("title");
				String companyName = contact.getString("company");
				String mail = contact.getString("email");
				String phone = contact.getString("phone");
				// Each contact adds four lines: the full name, then "title, company", then the
				// email, then the phone.
				message += name + "\n" + role + ", " + companyName + "\n" + mail + "\n" + phone + "\n";
			}
			contact.invalidate();
		}
		attendee.invalidate();
		message += "Powered by SampleVendor (www.samplevendor.example)";
		// The cursor from getMyContacts is closed only after the list has been read.
		cursor.close();		
		
		return message;
	}
}
