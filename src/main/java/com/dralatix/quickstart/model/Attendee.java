/*
 * Queries the Attendees table and shows one attendee as text or as a contact. Most list methods
 * start from activePublished and add a filter or a join before execute. getSearchFragment builds
 * its own base so that a chosen column can be ordered first. The getAttendees methods turn a
 * cursor into records, and the instance methods combine columns into a full name, an address, a
 * placeholder image or a new-contact intent.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An attendee of the event (Attendees table). The lists hold active, published attendees, sorted
 * by last and first name.
 */
public class Attendee extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();

	/**
	 * Column names shared by the query builders and the getString calls, so each column is spelled
	 * in one place.
	 */
	public static final String AttendeeId = "attendeeId";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Company = "company";
	public static final String State = "state";
	public static final String AllowMessage = "allowMessage";
	/**
	 * A SQL expression, firstName || ' ' || lastName. It lets a name search be checked against the
	 * whole name, such as "Ann Lee", rather than against each column alone.
	 */
	private static final String FULL_NAME = "(" + FirstName + " || ' ' || " + LastName + ")";

	/**
	 * The profile fields a component can show or hide.
	 */
	public enum MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP {
		firstName, lastName, title, company
	}

	public Attendee() {
		super(TABLE_NAME);
	}

	public Attendee(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Attendee(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Attendee(long _id) {
		super(TABLE_NAME);
		// Looks up by the local row _id, not by attendeeId.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	public Attendee(String attendeeId) {
		this(attendeeId, false);
	}

	/**
	 * Looks up by the uuid column (the attendee's badge code) when withUUID, else by attendeeId.
	 */
	public Attendee(String id, boolean withUUID) {
		super(TABLE_NAME);
		// withUUID only picks the column matched. false reads attendeeId, true reads uuid.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(withUUID ? "uuid" : AttendeeId, id).execute();
	}

	public Attendee(JSONObject json) {
		super(json, TABLE_NAME);
	}

	/**
	 * Each call returns a new builder, so filters a caller adds never carry over to another list.
	 * The conditions name the Attendees table, so they still point at its columns after
	 * getAttendeesBy joins a second table.
	 */
	private static QueryBuilder activePublished() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setWhereClause(TABLE_NAME, "publish", "1")
				.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName));
	}

	public static Cursor getAttendeesList() {
		return activePublished().execute();
	}

	/**
	 * The attendees linked to the event (AttendeeEventLinks).
	 */
	public static Cursor getAttendeesBy(String eventId) {
		// The inner join keeps only attendees that have a link row, matched on attendeeId. The
		// eventId filter then keeps the links to that event.
		return activePublished()
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString(), AttendeeId)
				.setWhereClause(Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString(), "eventId", eventId)
				.execute();
	}

	public static Cursor getAttendeesListByMessageSetting() {
		return activePublished().setWhereClause(AllowMessage, "1").execute();
	}

	public static Cursor getAttendeesListFilterByMessageSettingAndName(String name) {
		return activePublished().setWhereClause(AllowMessage, "1").setWhereContains(name, FULL_NAME).execute();
	}

	public static Cursor getAttendeesListFilterByName(String name) {
		return activePublished().setWhereContains(name, FULL_NAME).execute();
	}

	public static Cursor getAttendeesListFilterByNameWithoutCurrentUser(String name) {
		// Leaves out the signed-in user's own attendeeId. The id is passed as a bound argument,
		// not pasted into the SQL.
		return activePublished().setWhereContains(name, FULL_NAME)
				.setWhereWithArgs(AttendeeId + " <> ?", QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
				.execute();
	}

	public static Cursor getAttendeesListFilterByState(String state) {
		return activePublished().setWhereContains(state, State).execute();
	}

	public static Cursor getAttendeesListFilterByCompany(String company) {
		return activePublished().setWhereContains(company, Company).execute();
	}

	public static Cursor getAttendeesListFilterByNameCompany(String text) {
		return activePublished().setWhereContains(text, FULL_NAME, Company).execute();
	}

	public static Cursor getAttendeesListFilterByNameCompanyState(String text) {
		return activePublished().setWhereContains(text, FULL_NAME, Company, State).execute();
	}

	/**
	 * The attendee list ordered by the given column first.
	 */
	public static Cursor getSearchFragment(String sortBy) {
		// The conditions here are not qualified by table, because this query joins nothing.
		QueryBuilder qb = new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause("publish", "1");
		// An empty or null sortBy adds no column, and the list keeps only the last-name,
		// first-name order.
		if (!TextUtils.isEmpty(sortBy)) {
			qb.setOrderBy(sortBy);
		}
		return qb.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName)).execute();
	}

	public static Cursor getMyContacts() {
		return MyContact.getMyContacts();
	}

	public static Cursor getMyLeads() {
		return MyLead.getMyLeads();
	}

	/**
	 * One Attendee per row, by position. The cursor stays open.
	 */
	public static ArrayList<Attendee> getAttendees(Cursor cursor) {
		ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		for (int i = 0; i < cursor.getCount(); i++) {
			attendees.add(new Attendee(cursor, i));
		}
		return attendees;
	}

	/**
	 * One Attendee per row, loaded by the row's objectId (rows of a table that links to
	 * attendees). The section is not read.
	 */
	public static ArrayList<Attendee> getAttendees(Cursor cursor, String section) {
		ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		// Loops until moveToPosition fails past the last row, so the cursor is left after the end.
		// An empty cursor gives an empty list.
		for (int i = 0; cursor.moveToPosition(i); i++) {
			// Runs a separate attendeeId query for each row, so a cursor of N rows makes N
			// queries.
			attendees.add(new Attendee(cursor.getString(cursor.getColumnIndex("objectId"))));
		}
		return attendees;
	}

	public static BitmapDrawable getAttendeePlaceholderImage(Context context) {
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.image_attendee_default));
	}

	public static BitmapDrawable getAttendeePlaceholderImage(Context context, int imageSize) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_attendee_default);
		// Scales the default image to an imageSize by imageSize square, with filtering. A size of
		// zero or less makes createScaledBitmap throw.
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true));
	}

	public String getFullName() {
		// trim drops the joining space when one name is empty. For example, "Ann" and "" give
		// "Ann".
		return (getString(FirstName) + " " + getString(LastName)).trim();
	}

	/**
	 * Address, city, state, zip code and country, the empty ones left out.
	 */
	public String getFullAddress() {
		ArrayList<String> parts = new ArrayList<String>();
		// Parts keep this order. For example, an empty address with city "Austin", state "TX" and
		// no zip code or country gives "Austin, TX".
		for (String column : new String[] { "address", "city", State, "zipCode", "country" }) {
			if (!TextUtils.isEmpty(getString(column))) {
				parts.add(getString(column));
			}
		}
		return TextUtils.join(", ", parts);
	}

	public String getAttendeeThumbnailUrl() {
		return getString("smallImageUrl");
	}

	/**
	 * An intent that opens the device's new-contact screen filled with this attendee.
	 */
	public Intent getAddAttendeeToContact() {
		// ACTION_INSERT only fills in the contacts screen. The caller must start the intent, and
		// nothing is saved until the user confirms.
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, getFullName());
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, getString(Company));
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, getString("title"));
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, getString("email"));
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, getString("phone"));
		return intent;
	}

	@Override
	public String getDisplayName() {
		return getFullName();
	}
}
