/*
 * Defines the attendee data-access contract. Factory methods build an Attendee from nothing, from
 * a cursor row at the current or a given position, from a string, from a numeric id or from a
 * uuid. Query methods return cursors of attendees, either all of them or filtered by message
 * setting, name, state, company or combinations of these, or limited to contacts and leads. The
 * remaining methods turn a cursor into a list, optionally under a section header, or return a
 * placeholder image.
 */
package com.dralatix.conference.attendees.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import com.dralatix.quickstart.model.Attendee;

import java.util.ArrayList;

public interface AttendeeDAO {
	public Attendee create();
	public Attendee create(Cursor c);
	public Attendee create(Cursor c, int position);
	public Attendee create(String barcode);
	public Attendee create(long id);
	/**
	 * The boolean parameter distinguishes this overload from the single-String create.
	 */
	public Attendee create(String uuid, boolean withUUID);
	
	public Cursor getAttendeeByEventId(String eventID);
	
	public Cursor getActivePublishedAttendees();
	public Cursor getActivePublishedAttendeesWithMessageSettingOn();
	public Cursor getActivePublishedAttendeesWithMessageSettingOnFilterByName(String nameQuery);
	
	public Cursor getActivePublishedAttendeesFilterByName(String nameQuery);
	public Cursor getActivePublishedAttendeesFilterByState(String stateQuery);
	public Cursor getActivePublishedAttendeesFilterByCompany(String companyQuery);
	public Cursor getActivePublishedAttendeesFilterByNameCompanyState(String searchTerm);
	public Cursor getActivePublishedAttendeesFilterByNameCompany(String searchTerm);
    public Cursor getActivePublishedAttendeesFilterByNameExclusingCurrentUser(String searchTerm);

	public Cursor getMyContacts();
	public Cursor getMyLeads();

	public ArrayList<Attendee> getAttendeesList(Cursor cursor);
	public ArrayList<Attendee> getAttendeesListWithHeader(Cursor cursor, String section);
	
	public BitmapDrawable getAttendeePlaceholderImage(Context context, int id);
	public BitmapDrawable getAttendeePlaceholderImage(Context context);
	
	/**
	 * Kept only for existing callers of the meetings search cursor.
	 */
	@Deprecated
	public Cursor getMeetingsSearchFragment(String sortBy);
}
