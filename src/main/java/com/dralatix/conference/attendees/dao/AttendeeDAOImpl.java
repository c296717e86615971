/*
 * Implements the attendee DAO with no state of its own: every method delegates directly to an
 * Attendee constructor or static query. Each cursor that a method returns comes straight from
 * Attendee, so the rules on filtering, ordering and emptiness are whatever those static methods
 * apply. Callers can therefore use this class or the Attendee statics interchangeably.
 */
package com.dralatix.conference.attendees.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import com.dralatix.quickstart.model.Attendee;

import java.util.ArrayList;

public class AttendeeDAOImpl implements AttendeeDAO {

	@Override
	public Attendee create() {
		return new Attendee();
	}

	@Override
	public Attendee create(Cursor c) {
		return new Attendee(c);
	}

	@Override
	public Attendee create(Cursor c, int position) {
		return new Attendee(c, position);
	}
	
	@Override
	public Attendee create(String uuid) {
		return new Attendee(uuid);
	}

	@Override
	public Attendee create(long id) {
		return new Attendee(id);
	}

	@Override
	public Attendee create(String uuid, boolean withUUID) {
		return new Attendee(uuid, withUUID);
	}

	@Override
	public Cursor getAttendeeByEventId(String startEventID) {
		// The event id is passed unchanged to Attendee.getAttendeesBy.
		return Attendee.getAttendeesBy(startEventID);
	}

	@Override
	public Cursor getActivePublishedAttendees() {
		// This is the same query that AttendeesListFragment uses for its full list.
		return Attendee.getAttendeesList();
	}

	@Override
	public Cursor getActivePublishedAttendeesWithMessageSettingOn() {
		return Attendee.getAttendeesListByMessageSetting();
	}

	@Override
	public Cursor getActivePublishedAttendeesWithMessageSettingOnFilterByName(
			String nameQuery) {
		return Attendee.getAttendeesListFilterByMessageSettingAndName(nameQuery);
	}

	@Override
	public Cursor getActivePublishedAttendeesFilterByName(String nameQuery) {
		return Attendee.getAttendeesListFilterByName(nameQuery);
	}

	@Override
	public Cursor getActivePublishedAttendeesFilterByState(String stateQuery) {
		return Attendee.getAttendeesListFilterByState(stateQuery);
	}

	@Override
	public Cursor getActivePublishedAttendeesFilterByCompany(String companyQuery) {
		return Attendee.getAttendeesListFilterByCompany(companyQuery);
	}

	@Override
	public Cursor getActivePublishedAttendeesFilterByNameCompanyState(
			String searchTerm) {
		return Attendee.getAttendeesListFilterByNameCompanyState(searchTerm);
	}

	@Override
	public Cursor getActivePublishedAttendeesFilterByNameCompany(String searchTerm) {
		return Attendee.getAttendeesListFilterByNameCompany(searchTerm);
	}

    @Override
    public Cursor getActivePublishedAttendeesFilterByNameExclusingCurrentUser(String searchTerm) {
        // The current user is excluded by the Attendee query, not by this class.
        return Attendee.getAttendeesListFilterByNameWithoutCurrentUser(searchTerm);
    }

	@Override
	public Cursor getMyContacts() {
		return Attendee.getMyContacts();
	}

	@Override
	public Cursor getMyLeads() {
		return Attendee.getMyLeads();
	}

	@Override
	public ArrayList<Attendee> getAttendeesList(Cursor cursor) {
		return Attendee.getAttendees(cursor);
	}

	@Override
	public ArrayList<Attendee> getAttendeesListWithHeader(Cursor cursor,
			String section) {
		// The section string is passed through to the Attendee list builder.
		return Attendee.getAttendees(cursor, section);
	}

	@Override
	public BitmapDrawable getAttendeePlaceholderImage(Context context, int imageSize) {
		// The int argument is forwarded as the image size.
		return Attendee.getAttendeePlaceholderImage(context, imageSize);
	}

	@Override
	public BitmapDrawable getAttendeePlaceholderImage(Context context) {
		return Attendee.getAttendeePlaceholderImage(context);
	}

	@Override
	public Cursor getMeetingsSearchFragment(String sortByExchangeView) {
		// The sort argument is passed unchanged to Attendee.getSearchFragment.
		return Attendee.getSearchFragment(sortByExchangeView);
	}

}
