package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;

import org.json.JSONObject;

/**
 * An entry of an attendee's schedule (MySchedules table of UserInfoDB.db): an event or a meeting
 * (objectType, objectId). userAdded tells an entry the user added from one the server sent. How
 * the schedule syncs with the server is the component's myScheduleType setting
 * (Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION).
 */
public class MySchedule extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MySchedules.toString();
	private static final String DATABASE_NAME = Database.USER_DB_NAME;

	/**
	 * local: kept on the device only. twoWay: every change goes through the server. The oneWay
	 * types take the server's schedule: oneWayFull also sends the removal of an entry the server
	 * sent, oneWayUserRestricted lets only entries the user added be removed, and oneWayReadOnce
	 * reads the server's schedule once.
	 */
	public enum MYSCHEDULE_TYPE {
		local, twoWay, oneWayFull, oneWayUserRestricted, oneWayReadOnce
	}

	/**
	 * The tabs of the schedule screen, named after their fragments.
	 */
	public enum MYSCHEDULE_AND_MEETINGS_TAB {
		MyScheduleAndMeetingsListFragment(L.LABEL_MY_SCHEDULE, "My Schedule"),
		MeetingInvitationsAndResponsesListFragment(L.LABEL_MEETING_INVITES_TITLE, "Meeting Invites");

		private final L labelStringKey;
		private final String label;

		MYSCHEDULE_AND_MEETINGS_TAB(L labelStringKey, String label) {
			this.labelStringKey = labelStringKey;
			this.label = label;
		}

		public L getLabelStringKey() {
			return labelStringKey;
		}

		public String getLabel() {
			return label;
		}
	}

	public MySchedule() {
		super(TABLE_NAME, DATABASE_NAME);
	}

	/**
	 * The attendee's active entry for the event.
	 */
	public MySchedule(String eventId, String attendeeId) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("objectId", eventId)
				.setWhereClause("attendeeId", attendeeId)
				.setWhereClause("qmActive", "1")
				.execute();
	}

	public MySchedule(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, DATABASE_NAME);
	}

	public MySchedule(JSONObject json, String table) {
		super(json, table, DATABASE_NAME);
	}

	/**
	 * The value the myScheduleType setting names, or local.
	 */
	public static MYSCHEDULE_TYPE parseType(String type) {
		try {
			return MYSCHEDULE_TYPE.valueOf(type);
		} catch (Exception e) {
			return MYSCHEDULE_TYPE.local;
		}
	}

	private static MYSCHEDULE_TYPE getType() {
		return Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION == null ? MYSCHEDULE_TYPE.local : Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION;
	}

	public static boolean isMyScheduleTwoWay() {
		return getType() == MYSCHEDULE_TYPE.twoWay;
	}

	public static boolean isMyScheduleOneWay() {
		return getType().name().startsWith("oneWay");
	}

	public static boolean isMyScheduleOneWayFull() {
		return getType() == MYSCHEDULE_TYPE.oneWayFull;
	}

	public static boolean isMyScheduleUserRestricted() {
		return getType() == MYSCHEDULE_TYPE.oneWayUserRestricted;
	}

	public static boolean isMyScheduleReadOnce() {
		return getType() == MYSCHEDULE_TYPE.oneWayReadOnce;
	}

	/**
	 * Makes this an unsaved entry of the event, added by the user.
	 */
	public MySchedule create(Event event, String attendeeId) {
		setValue("myScheduleId", attendeeId + "-" + event.getObjectId());
		setValue("objectId", event.getObjectId());
		setValue("objectType", Database.TABLES_INFO.TABLES.Events.getObjectName());
		setValue("attendeeId", attendeeId);
		setValue("userAdded", "1");
		setValue("qmActive", "1");
		return this;
	}

	/**
	 * Saves an attendee's link to an event, as the server sends it, as a schedule entry.
	 */
	public static void insertMyScheduleFromJSON(JSONObject attendeeEventLink) throws Exception {
		MySchedule mySchedule = new MySchedule();
		mySchedule.setValue("myScheduleId", attendeeEventLink.getString("attendeeEventLinkId"));
		mySchedule.setValue("objectId", attendeeEventLink.getString("eventId"));
		mySchedule.setValue("objectType", Database.TABLES_INFO.TABLES.Events.getObjectName());
		mySchedule.setValue("attendeeId", attendeeEventLink.getString("attendeeId"));
		mySchedule.setValue("userAdded", "0");
		mySchedule.setValue("qmActive", attendeeEventLink.optString("qmActive", "1"));
		mySchedule.save();
	}

	public boolean isUserAdded() {
		return getBoolean("userAdded");
	}

	/**
	 * An entry the server sent may not be removed by a user-restricted schedule.
	 */
	public boolean isDeletable() {
		return !isMyScheduleUserRestricted() || isUserAdded();
	}

	/**
	 * The current user's scheduled events, by date and time.
	 */
	public static Cursor getMyScheduleEvents() {
		Database.getInstanceWithAttachedDB(Globals.context, Database.CONFERENCE_DB_NAME);
		return new QueryBuilder()
				.setSelect(Event.TABLE_NAME + ".*", "myScheduleId")
				.setFrom(Event.TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "UserInfoDB." + TABLE_NAME, "objectId", Event.EventId)
				.setWhereClause(TABLE_NAME, "attendeeId", QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
				.setWhereClause(TABLE_NAME, "objectType", Database.TABLES_INFO.TABLES.Events.getObjectName())
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setWhereClause(Event.TABLE_NAME, "qmActive", "1")
				.setOrderBy(Event.EventDate, Event.StartTime, Event.EndTime)
				.execute();
	}

	/**
	 * The current user's active entries: events and meetings.
	 */
	public static Cursor getMyScheduleEntries() {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("attendeeId", QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
				.setWhereClause("qmActive", "1")
				.execute();
	}

	/**
	 * The date (yyyy-MM-dd) of the scheduled event or meeting, by which the schedule is grouped.
	 */
	public String getHeaderText() {
		if (getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
			Meeting meeting = new Meeting(getString("objectId"));
			String date = meeting.getHeaderText();
			meeting.invalidate();
			return date;
		}
		Event event = new Event(getString("objectId"));
		String date = event.getString(Event.EventDate);
		event.invalidate();
		return date;
	}
}
