/*
 * Active-record model for rows of the announcements table, plus static queries that decide which
 * announcements the current user sees. getCurrentAnnouncements and getCurrentLimitedAnnouncements
 * first gather ids through currentValidAnnouncementIds. Targeted rows (userTargeting 1) are kept
 * only when the attendee passes their AnnouncementTargeting rules, and all non-targeted rows
 * (userTargeting 0) are kept. getAnnouncementsForIds then re-reads those ids with the same
 * schedule filter and orders them newest first. Schedule checks compare text columns against the
 * current date as "yyyy-MM-dd" and the current time as "HH:mm". In those formats, string order
 * matches time order.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class Announcement extends ActiveRecord {

    /**
     * Name of the table that every query in this class reads.
     */
    public final static String TABLE_NAME = (Database.TABLES_INFO.TABLES.Announcements).toString();

    /**
     * Column names used both in query text and as keys for getString.
     */
    public final static String AnnouncementId = "announcementId";
    public final static String Title = "title";
    public final static String Description = "description";
    public final static String ScheduledDate = "scheduledDate";
    public final static String ScheduledEndDate = "scheduledEndDate";
    public final static String ScheduledTime = "scheduledTime";
    public final static String UserTargeting = "userTargeting";
    public final static String ThemeType = "themeType";
    public final static String PostLater = "postLater";
    public final static String SortOrder = "sortOrder";
    public final static String AnnouncementImageUrl = "announcementImageUrl";

    public Announcement() {
        super(TABLE_NAME);

    }

    public Announcement(Cursor cursor) {
        super(TABLE_NAME, cursor);

    }

    public Announcement(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    public Announcement(String annoucementId) {
        super(TABLE_NAME);

        // Reads the rows whose announcementId equals the given value into the record's cursor.
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AnnouncementId, annoucementId)
                .execute();
    }

    public Announcement(long _id) {
        super(TABLE_NAME);

        // The numeric _id is concatenated directly into the where text.
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

	/*
     * Generates a list of all active Announcement Items
	 * 
	 * @return Cursor
	 */

    public static Cursor getAnnouncementsList() {
        // Filters only on qmActive = 1, with no schedule check and no ordering.
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .execute();

        return cursor;
    }

    /**
     * An empty id list matches no announcement, so an empty cursor is returned.
     */
    private static Cursor getAnnouncementsForIds(ArrayList<String> announcementIds, boolean hasLimit, int offset, int length) {

        // For ids [a, b] this builds "announcementId = 'a' OR announcementId = 'b' OR ", and the
        // trailing " OR " is cut below. Each id is placed between single quotes as it stands.
        String announcementIdsQuery = "";
        for (String announcementId : announcementIds) {
            announcementIdsQuery += AnnouncementId + " = '" + announcementId + "' OR ";
        }
        int lastIndexOfOR = announcementIdsQuery.lastIndexOf(" OR ");
        // An empty list leaves the string empty, lastIndexOf returns -1, and nothing is cut.
        if (lastIndexOfOR > 0) {
            announcementIdsQuery = announcementIdsQuery.substring(0, lastIndexOfOR);
        }
        // formatTime receives seconds since the epoch, hence the division by 1000.
        long timestamp = System.currentTimeMillis() / 1000L;

        String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
        String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");
        String startTimeColumn = TABLE_NAME + "." + Announcement.ScheduledTime;
        String startDateColumn = TABLE_NAME + "." + Announcement.ScheduledDate;

        // With today D and current time T, a row passes when (its start date is before D, or it is
        // D with a start time at or before T) and its end date is D or later or empty. A row also
        // passes when postLater is '0', whatever its dates.
        QueryBuilder qb = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhere(String.format("(((%s < '%s' or ( %s = '%s' and %s <= '%s')) AND (%s >= '%s' OR %s = ''))", startDateColumn, currentDate, startDateColumn, currentDate, startTimeColumn, currentTime, Announcement.ScheduledEndDate, currentDate, Announcement.ScheduledEndDate) + " OR (" + TABLE_NAME + "." + Announcement.PostLater + " = '0'))")
                .setOrderBy(ScheduledDate + " DESC", ScheduledTime + " DESC");

        // An empty id list adds the condition 1 = 0, so the query returns no rows.
        if (!TextUtils.isEmpty(announcementIdsQuery)) {
            qb.setWhere(announcementIdsQuery);
        } else {
            qb.setWhere("1 = 0");
        }
        // Offset and length apply only when hasLimit is true; getCurrentAnnouncements passes false
        // with zeros.
        if (hasLimit) {
            qb.setLimit(offset, length);
        }
        Cursor cursor = qb.execute();
        return cursor;

    }

    /**
     * Keeps only announcements joined to an ActivityFeed row through entityTableName and entityId,
     * with qmActive 1 on both sides, the schedule filter above and userTargeting '0'.
     */
    public static Cursor getCurrentNonTargetedAnnouncments() {
        long timestamp = System.currentTimeMillis() / 1000L;

        String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
        String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");
        String startTimeColumn = TABLE_NAME + "." + Announcement.ScheduledTime;
        String startDateColumn = TABLE_NAME + "." + Announcement.ScheduledDate;

        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME,
                        QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME) +
                                " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, Announcement.AnnouncementId), true)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
                .setWhere(String.format("(((%s < '%s' or ( %s = '%s' and %s <= '%s')) AND (%s >= '%s' OR %s = ''))", startDateColumn, currentDate, startDateColumn, currentDate, startTimeColumn, currentTime, Announcement.ScheduledEndDate, currentDate, Announcement.ScheduledEndDate) + " OR (" + TABLE_NAME + "." + Announcement.PostLater + " = '0'))")
                .setWhereClause(Announcement.UserTargeting, "0")
                .setOrderBy(ScheduledDate, ScheduledTime)
                .execute();

        return cursor;
    }

    /**
     * Same query as the non-targeted one except that it requires userTargeting '1'. Each row is
     * checked against the attendee later.
     */
    public static Cursor getCurrentTargetedAnnouncements() {
        long timestamp = System.currentTimeMillis() / 1000L;

        String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
        String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");
        String startTimeColumn = TABLE_NAME + "." + Announcement.ScheduledTime;
        String startDateColumn = TABLE_NAME + "." + Announcement.ScheduledDate;

        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME,
                        QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME) +
                                " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, Announcement.AnnouncementId), true)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
                .setWhere(String.format("(((%s < '%s' or ( %s = '%s' and %s <= '%s')) AND (%s >= '%s' OR %s = ''))", startDateColumn, currentDate, startDateColumn, currentDate, startTimeColumn, currentTime, Announcement.ScheduledEndDate, currentDate, Announcement.ScheduledEndDate) + " OR (" + TABLE_NAME + "." + Announcement.PostLater + " = '0'))")
                .setWhereClause(Announcement.UserTargeting, "1")
                .setOrderBy(ScheduledDate, ScheduledTime)
                .execute();

        return cursor;
    }

    /**
     * Wraps each row at its position in a new Announcement and returns an empty list for an empty
     * cursor. The cursor is left open for the caller to close.
     */
    public static ArrayList<Announcement> getAnnouncements(Cursor cursor) {
        ArrayList<Announcement> announcements = new ArrayList<Announcement>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Announcement announcement = new Announcement(cursor, i);
                announcements.add(announcement);
                cursor.moveToNext();
            }
        }
        return announcements;
    }

    public static Cursor getCurrentAnnouncements() {
        // Ids are collected first, then the rows are re-read in one query so the ordering and
        // limit apply across targeted and non-targeted announcements together.
        ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
        return getAnnouncementsForIds(currentAnnouncementIds, false, 0, 0);
    }

    public static Cursor getCurrentLimitedAnnouncements(int offset, int length) {
        ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
        return getAnnouncementsForIds(currentAnnouncementIds, true, offset, length);
    }

    /**
     * Targeted ids come first and are checked only when a user attendee id is set; without one,
     * only non-targeted ids are returned.
     */
    private static ArrayList<String> currentValidAnnouncementIds() {
        ArrayList<String> announcementIdsForValidAnnouncements = new ArrayList<String>();

        String currentUserAttendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
        if (!TextUtils.isEmpty(currentUserAttendeeId)) {
            Attendee currentAttendee = new Attendee(currentUserAttendeeId);
            Cursor cursorTargeted = getCurrentTargetedAnnouncements();
            if (cursorTargeted.getCount() > 0) {
                cursorTargeted.moveToFirst();
                for (int i = 0; i < cursorTargeted.getCount(); i++) {
                    // The announcement is built at position i, and moveToNext below keeps the
                    // cursor in step with i.
                    String currentAnnouncementId = new Announcement(cursorTargeted, i).getString(Announcement.AnnouncementId);
                    boolean isApplicable = isTargetedAnnouncementApplicableToCurrentUser(currentAnnouncementId, currentAttendee);
                    if (isApplicable) {
                        announcementIdsForValidAnnouncements.add(currentAnnouncementId);
                    }
                    cursorTargeted.moveToNext();
                }
            }
            // Runs even when no targeted row exists, so the attendee record and the cursor are
            // always released in this branch.
            currentAttendee.invalidate();
            cursorTargeted.close();
        }

        Cursor cursorNonTargeted = getCurrentNonTargetedAnnouncments();
        if (cursorNonTargeted.getCount() > 0) {
            cursorNonTargeted.moveToFirst();
            for (int i = 0; i < cursorNonTargeted.getCount(); i++) {
                String currentAnnouncementId = new Announcement(cursorNonTargeted, i).getString(Announcement.AnnouncementId);
                announcementIdsForValidAnnouncements.add(currentAnnouncementId);
                cursorNonTargeted.moveToNext();
            }
        }
        cursorNonTargeted.close();
        return announcementIdsForValidAnnouncements;
    }

    /**
     * Folds the rules left to right in cursor order with no precedence. The first rule's operation
     * is ignored. For rules true, AND false, OR true, the fold is (true AND false) OR true, which
     * gives true. An operation other than AND or OR leaves the running result unchanged. An
     * announcement with no rules applies to every user.
     */
    private static boolean isTargetedAnnouncementApplicableToCurrentUser(String announcementId, Attendee currentAttendee) {
        boolean result = false;
        Cursor targetingItemsCursor = AnnouncementTargeting.getItemsForAnnouncement(announcementId);

        if (targetingItemsCursor.getCount() > 0) {
            targetingItemsCursor.moveToFirst();
            for (int i = 0; i < targetingItemsCursor.getCount(); i++) {
                AnnouncementTargeting announcementTargeting = new AnnouncementTargeting(targetingItemsCursor, i);
                boolean currentResult = isSingleAnnouncementTargetingValidForCurrentUser(announcementTargeting, currentAttendee);
                if (i == 0) {
                    result = currentResult;
                } else {
                    String operation = announcementTargeting.getString("operation");
                    if (operation.equalsIgnoreCase("AND")) {
                        if (result == true && currentResult == true) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else if (operation.equalsIgnoreCase("OR")) {
                        if (result == false && currentResult == false) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }

        } else {
            result = true;
        }
        targetingItemsCursor.close();
        return result;
    }

    /**
     * An empty or "equal" condition compares case-insensitively for equality, and "contain" checks
     * for a case-insensitive substring. For attendee value "Sales Team" and rule value "sales",
     * "contain" gives true and "equal" gives false. Any other condition gives false.
     */
    private static boolean isSingleAnnouncementTargetingValidForCurrentUser(AnnouncementTargeting announcementTargeting, Attendee currentAttendee) {
        boolean toReturn = false;
        String condition = announcementTargeting.getString("condition");
        // The rule's "field" column names which attendee column is read.
        String attendeeFieldValue = currentAttendee.getString(announcementTargeting.getString("field"));
        String fieldValue = announcementTargeting.getString("value");
        if (TextUtils.isEmpty(condition) || condition.equalsIgnoreCase("equal")) {
            toReturn = attendeeFieldValue.equalsIgnoreCase(fieldValue);
        } else if (condition.equalsIgnoreCase("contain")) {
            toReturn = attendeeFieldValue.toLowerCase().contains(fieldValue.toLowerCase());
        }
        return toReturn;
    }

}
