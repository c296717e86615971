/*
 * Wraps rows of the events table and builds every event query this screen set needs, returning raw
 * Cursors from QueryBuilder. Queries filter to active rows (qmActive = 1), and most of them also
 * left-join the MySchedule table in the UserInfoDB database, so each row carries a myScheduleId
 * that stays null when the event is not in a schedule. The constructors that take an id or eventId
 * run their query at once and keep the Cursor in mCursor for the ActiveRecord getters. String
 * arguments are quote-doubled by escapeSqlLiteral before they are spliced into SQL text. Returned
 * Cursors are never closed here, so callers must close them.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.ActiveRecordQueryType;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Event extends ActiveRecord{

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Events.toString();
	
	/**
	 * Column names shared by the query builders below and by getString lookups on loaded records.
	 */
	public static final String Title = "title";
	public static final String AllowSessionQA = "allowSessionQA";
	public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";

    public static final String Location = "location";
    public static final String Length = "length";
    public static final String SortOrder = "sortOrder";
    public static final String Description = "description";
    public static final String EventId = "eventId";
    public static final String EventDate = "eventDate";
    public static final String Additional1 = "additional1";
    
    public static enum TYPE_ACTION_BAR_EVENT {
    	none,
    	addToMySchedule,
    	addToMyDeviceCalendar,
    	both
    }
	
	private static int NUMBER_OF_CHARARCTERS_FOR_HEADER = -1;
	
	public boolean isHeader = false;
	
	public Event(){
		super(TABLE_NAME);
	}
	
	/**
	 * The numeric id is concatenated without quoting because a long cannot contain a quote
	 * character.
	 */
	public Event(long _id){
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + _id)
		.execute();
	}
	
	public Event(Cursor cursor){
		super(TABLE_NAME, cursor);
	}
	
	public Event(Cursor cursor, int index){
		super(TABLE_NAME, cursor, index);
	}
	
	/**
	 * The id is wrapped in single quotes after escaping, so an eventId of ab'c is sent as
	 * eventId='ab''c'.
	 */
	public Event(String eventId){
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("eventId='" + escapeSqlLiteral(eventId) + "'")
		.execute();
	}
	
	public static Cursor getEventsListOrderByTitle(){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setOrderBy("sortOrder, title")
		.execute();
		return cursor;
	}
	
	public static Cursor getEventsListWithSessionQAOrderByTitle(){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(AllowSessionQA, "1")
        .setWhereClause("qmActive", "1")
		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title))
		.execute();
		return cursor;
	}
	
	/**
	 * Returns one row per distinct non-empty additional1 value, which serves as the track list.
	 * Under SQLite, the other columns in each grouped row come from one arbitrary event in that
	 * group.
	 */
	public static Cursor getEventTracks(){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1 AND " + TABLE_NAME + "." +Additional1 + " <> '' AND " + TABLE_NAME + "." +Additional1 + " is not null")
		.setOrderBy(SortOrder)
		.setGroupBy(Additional1)
		.execute();
		return cursor;
	}
	
	/**
	 * The LEFT OUTER JOIN behaves like an inner join here, because the trackId condition discards
	 * events that have no link row.
	 */
	public static Cursor getEventTrackEvents(String trackId){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, EventTrackLink.TABLE_NAME, EventId)
		.setWhereClause(TABLE_NAME, "qmActive", "1")
		.setWhereClause(EventTrackLink.TABLE_NAME + ".trackId", trackId)
		.setOrderBy(SortOrder)
		.execute();
		return cursor;
	
	}

	/**
	 * Database.getInstanceWithAttachedDB runs before the query is built, because the query joins
	 * the UserInfoDB-qualified MySchedule table.
	 */
	public static Cursor getEventsByDate(String eventDate, String trackId){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		QueryBuilder qb = new QueryBuilder()
		.setSelect("*, myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
        .setWhere(String.format("eventDate = '%s'", escapeSqlLiteral(eventDate)))
        .setWhereClause(TABLE_NAME, "qmActive", "1")
		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title));
		// A null or empty trackId returns every active event for the date. Otherwise an inner join
		// on the link table keeps only events in that track.
		if(!TextUtils.isEmpty(trackId))	{
			qb.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId).setWhereClause("trackId", trackId);
		}	
        Cursor cursor = qb.execute();
        return cursor;
	}
	
	/**
	 * Builds one Event per row by passing the row index to the constructor, and returns an empty
	 * list for an empty cursor. The cursor is left positioned past its last row and is not closed.
	 */
	public static ArrayList<Event> getEventsList(Cursor cursor) {
		ArrayList<Event> announcements = new ArrayList<Event>();
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i<cursor.getCount(); i++){
				Event announcement = new Event(cursor, i);
				announcements.add(announcement);
				cursor.moveToNext();
			}
		}
		return announcements;
	}
	
	public static Cursor getEventsList(){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		Cursor cursor = new QueryBuilder()
		.setSelect("*, myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setWhereClause(TABLE_NAME, "qmActive", "1")
		.setOrderBy(SortOrder, EventDate, StartTime)
		.execute();
		return cursor;
	}
	
	/**
	 * The inner join keeps only events that have a schedule entry for this attendee. The
	 * objectType filter restricts those entries to ones that point at events. The sort columns are
	 * qualified with the events table so they do not clash with the joined table.
	 */
	public static Cursor getEventsByAttendeeId(String attendeeId){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		Cursor cursor = new QueryBuilder()
		.setSelect("*","myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setWhereClause("attendeeId", attendeeId)
		.setWhereClause(MySchedule.TABLE_NAME, "objectType", Database.TABLES_INFO.TABLES.Events.getObjectName())
		.setWhereClause(TABLE_NAME, "qmActive", "1")
		.setOrderBy(SortOrder, TABLE_NAME + "." + EventDate, TABLE_NAME  + "." +StartTime, TABLE_NAME  + "." +EndTime)
		.execute();
		return cursor;
	}
	
	/**
	 * In the format string, %% becomes a literal %, so a search for key produces title like
	 * '%key%', a substring match.
	 */
	public static Cursor getEventsListFilterByTitle(String newText){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		Cursor cursor = new QueryBuilder()
		.setSelect("*, myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setWhereClause(TABLE_NAME, "qmActive", "1")
        .setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%%%s%%' ", escapeSqlLiteral(newText)))
		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title))
		.execute();
		return cursor;
	}

    public static Cursor getEventsListFilterByDescription(String newText){
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        Cursor cursor = new QueryBuilder()
                .setSelect("*, myScheduleId")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereOr(String.format(TABLE_NAME + "." + Description + " like '%%%s%%' ", escapeSqlLiteral(newText)))
                .setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title))
                .execute();
        return cursor;
    }
	
	/**
	 * Matches the text at the start of the title or right after a space. For example, dat matches
	 * both Data day and Big data.
	 */
	public static Cursor getEventsListWithSessionQAFilterByTitle(String newText){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(AllowSessionQA, "1")
		.setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%s%%' ", escapeSqlLiteral(newText)), String.format(TABLE_NAME  + "." + Title + " like '%% %s%%' ", escapeSqlLiteral(newText)))
        .setWhereClause("qmActive", "1")
		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title))
		.execute();
		return cursor;
	}
	
	/**
	 * Works in epoch seconds. The window end is clamped to 23:59:59 today because only HH:mm:ss
	 * strings are compared against the current date. For example, at 23:30 with 60 minutes, 00:30
	 * would sort before every start time.
	 */
	public static Cursor getEventsWhatsOnNow(int plusNextMins){
		long timestamp = System.currentTimeMillis() / 1000;
		long timestampPlus = timestamp + (plusNextMins * 60);
		
		Calendar date = new GregorianCalendar();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.DATE, 1);
		long midnightTimeStamp = date.getTimeInMillis() / 1000;
		if(timestampPlus > midnightTimeStamp){
			timestampPlus = midnightTimeStamp - 1;
		}
		
		String scheduleDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
		String timestamp_str =  DateTimeExtensions.formatTime(timestamp, "HH:mm:ss");
		String timestampPlus_str = DateTimeExtensions.formatTime(timestampPlus, "HH:mm:ss");
		String startTimeColumn = TABLE_NAME  + "." + StartTime;
		String endTimeColumn = TABLE_NAME  + "." + EndTime;
		
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		Cursor cursor = new QueryBuilder()
		.setSelect("*, myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)

		.setWhereClause(TABLE_NAME + ".qmActive", "1")
		.setWhereClause(EventDate, scheduleDate)
		.setWhere(String.format("('%s' >= %s or '%s' >= %s) and ('%s' <= %s or '%s' <= %s)", timestamp_str, startTimeColumn, timestampPlus_str, startTimeColumn, timestamp_str, endTimeColumn, timestampPlus_str, endTimeColumn))

		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title))
		.execute();
		return cursor;
	}
	
	/**
	 * The inner join against ActivityFeed keeps only events that have an active feed entry whose
	 * entityTableName is events and whose entityId equals the eventId.
	 */
	public static Cursor getPopularEvents(int plusNextMins,  boolean hasLimit, int firstIndex, int maxLength){
		long timestamp = System.currentTimeMillis() / 1000;
		long timestampPlus = timestamp + (plusNextMins * 60);
		
		Calendar date = new GregorianCalendar();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.DATE, 1);
		long midnightTimeStamp = date.getTimeInMillis() / 1000;
		if(timestampPlus > midnightTimeStamp){
			timestampPlus = midnightTimeStamp - 1;
		}
		
		String scheduleDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
		String timestampPlus_str = DateTimeExtensions.formatTime(timestampPlus, "HH:mm:ss");
		String startTimeColumn = TABLE_NAME  + "." + StartTime;
		String eventDateCoulomb = TABLE_NAME  + "." + EventDate;
		
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		QueryBuilder qb = new QueryBuilder()
		.setSelect("*, myScheduleId")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME) + " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, Event.EventId), true)

		.setWhereClause(TABLE_NAME + ".qmActive", "1")
        .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
		.setWhere(String.format("('%s' > %s) OR ('%s' = %s AND '%s' >= %s)", scheduleDate, eventDateCoulomb, scheduleDate, eventDateCoulomb, timestampPlus_str, startTimeColumn))

		.setOrderBy(SortOrder, EventDate, StartTime, EndTime, lowerFunction(Title));

		// Paging applies only when hasLimit is true, using firstIndex as the offset and maxLength
		// as the page size.
		if(hasLimit) {
			qb.setLimit(firstIndex, maxLength);
		}
		return qb.execute();
	}
	public static Cursor getEventsListBySpeakerId(String speakerId){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		// The query starts from the speaker link table and selects only events.* plus
		// myScheduleId, so speaker and link columns do not appear in the result.
		Cursor cursor = new QueryBuilder()
		.setSelect("events.*, myScheduleId")
		.setFrom(Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString())
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME, EventId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Speakers.toString(), "speakerId")
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setWhere(String.format("speakers.speakerId='%s' and events.qmActive='1'", escapeSqlLiteral(speakerId)))
		.setOrderByWithOverride(SortOrder,TABLE_NAME)
		.setOrderByWithOverride(EventDate,TABLE_NAME)
		.setOrderByWithOverride(StartTime,TABLE_NAME)
        .setOrderByWithOverride(EndTime,TABLE_NAME)
		.setOrderByWithOverride(lowerFunction(Title), TABLE_NAME)
		.execute();
		return cursor;
	}
	
	public static ArrayList<Event> getEvents(Cursor cursor) {
		ArrayList<Event> events = new ArrayList<Event>();
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i<cursor.getCount(); i++){
				Event event = new Event(cursor, i);
				events.add(event);
				cursor.moveToNext();
			}
		}
		return events;
	}
	
	/**
	 * Returns one row per distinct eventDate in ascending order. With a trackId, only dates that
	 * have events in that track are returned.
	 */
	public static Cursor getAllDates(String trackId) {
		QueryBuilder qb = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
        .setWhereClause(TABLE_NAME, "qmActive", "1")
		.setOrderBy(EventDate).setGroupBy(EventDate);
		if(!TextUtils.isEmpty(trackId))	{
			qb.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId);
			qb.setWhereClause(EventTrackLink.TABLE_NAME + ".trackId", trackId);
		}
		Cursor cursor = qb.execute();
		return cursor;
	}
	
	/**
	 * Appends the venue name to the location. Room 1 with venue Main Hall gives Room 1 - Main
	 * Hall, and an empty location gives just Main Hall. If the venue lookup throws, venueName
	 * stays empty and the location is returned unchanged.
	 */
	public static final String getEventLocationWithVenue(Event event){
		String venueName = "";
		String location = "";
		try{
			Cursor venue = Venue.getVenueByEventId(event.getString(Event.EventId));
			if(venue.moveToFirst()){
				venueName = venue.getString(venue.getColumnIndex("name"));
			}
			venue.close();
		}catch(Exception e){
			//No venue
		}
		
		location = event.getString(Event.Location);
		if(!TextUtils.isEmpty(location) && !TextUtils.isEmpty(venueName)){
			location += " - "+venueName;
		}else if(!TextUtils.isEmpty(venueName)){
			location += venueName;
		}
		
		return location;
	}

    /**
     * Loads a single active event by its eventId for the detail content view.
     */
    @Override
    public Cursor getFragmentContent(String id) {
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1 AND eventId='" + escapeSqlLiteral(id) + "'")
                .execute();
    }

    @Override
    public String getDisplayName() {
        return getString(Title);
    }

    /**
     * Only EVENTS_GET_EVENTS_BY_DATE is handled: params[0] is the date and params[1] is the
     * trackId, so params needs at least two elements. Any other query type returns null.
     */
    public static Cursor getLoaderContent(ActiveRecordQueryType.QUERY_TYPES queryType, String[] params) throws IllegalStateException {
        Cursor cursorResult = null;
        switch (queryType) {
            case EVENTS_GET_EVENTS_BY_DATE:
                cursorResult = getEventsByDate(params[0], params[1]);
                break;
        }
        return cursorResult;
    }

    /**
     * Returns false for any record that is not an Event, and true when schedule editing is not
     * user-restricted. When it is restricted, an existing entry for the current attendee decides
     * the result through isDeletable, a missing entry leaves it true, and any exception makes it
     * false.
     */
    public static boolean isEventEditableForMySchedule(ActiveRecord qEvent){
        if( !(qEvent instanceof Event)){
            return false;
        }

        boolean eventEditable = true;

        if(MySchedule.isMyScheduleUserRestricted()){
            try{
                MySchedule mMySchedule = new MySchedule(
                        qEvent.getString(Event.EventId),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
                if(mMySchedule.exists()){
                    eventEditable = mMySchedule.isDeletable();
                }
                mMySchedule.invalidate();
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }
        }

        return eventEditable;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and string concatenation or String.format then renders it as
        // the text null, as in eventId='null'.
        return value == null ? null : value.replace("'", "''");
    }
	
}
