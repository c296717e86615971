/*
 * Reads and builds lead records for the signed-in user. A lead is a row of the MyScannedObjects
 * table in UserInfoDB.db whose objectType is "lead". The static queries return cursors filtered by
 * the current attendee id from QPUserManagerClassic, and getMyLeads(Cursor) turns such a cursor
 * into MyLead objects. prepareMyLeads chains the joined list query, the count query and a per-lead
 * Attendee lookup into a plain-text email body. getMyLeadFromJSONArray returns the existing row
 * for a scanned object, or else an unsaved new record filled from the JSON and the current user.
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

public class MyLead extends ActiveRecord {
    public static final String MyObjectId = "myScannedObjectId";
    public static final String ObjectId = "objectId";
    public static final String AttendeeId = "attendeeId";
    public static final String ObjectType = "objectType";
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();


    public MyLead() {
        super(TABLE_NAME, "UserInfoDB.db");
    }


    public MyLead(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }


    public MyLead(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position, "UserInfoDB.db");
    }


    /**
     * Loads by objectId alone when attendeeId is empty. Only a non-empty attendeeId adds the
     * attendee and "lead" type filters, so in the empty case the lookup can match rows of any type
     * and any owner.
     */
    public MyLead(String objectId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, objectId);

        if (!TextUtils.isEmpty(attendeeId)) {
            qb
                .setWhereClause(MyLead.AttendeeId, attendeeId)
                .setWhereClause(ObjectType, "lead");
        }

        mCursor = qb.execute();
    }


    /**
     * Returns null when either key is missing from the JSON, because getString throws
     * JSONException and the catch clears the result. An existing match is returned as loaded.
     * Neither branch makes a save call in this method.
     */
    public static MyLead getMyLeadFromJSONArray(JSONObject myLead) {
        MyLead qMyScannedObject = null;
        try {
            // check if Attendee is a part of my leads
            qMyScannedObject = new MyLead(myLead.getString(MyLead.ObjectId), myLead.getString(MyLead.AttendeeId));

            // if this isn't a part of my leads, create a new MyLead object
            if (!qMyScannedObject.exists()){
                // Releases the empty lookup record before the variable is pointed at a fresh
                // record.
                qMyScannedObject.invalidate();

                qMyScannedObject = new MyLead();

                // myScannedObjectId
                qMyScannedObject.setValue(MyLead.MyObjectId, String.valueOf(System.currentTimeMillis() / 1000L));

                // objectId
                qMyScannedObject.setValue(MyLead.ObjectId, myLead.getString(MyLead.ObjectId));

                // attendeeId
                qMyScannedObject.setValue(MyLead.AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());

                // qmActive
                qMyScannedObject.setValue("qmActive", "1");

                // objectType
                qMyScannedObject.setValue(MyLead.ObjectType, "lead");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            qMyScannedObject = null;
        }
        return qMyScannedObject;
    }


    /**
     * Unlike the constructor, this always restricts the match to the current user and the "lead"
     * type. The caller owns the returned cursor and must close it.
     */
    public static Cursor getMyScannedObjectForObjectId(String oId) {
        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, oId)
                .setWhereClause(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
                .setWhereClause(ObjectType, "lead")
                .setOrderBy(ObjectId)
                .execute();

        return c;
    }


    public static Cursor getMyLeads() {
        // build our query
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

        // The left outer join keeps leads that have no matching attendee row, and their name
        // columns are then null. The attendeeId and qmActive filters are prefixed with the
        // scanned-object table name to tie them to that table rather than the joined one. The
        // caller closes the cursor.
        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, MyLead.AttendeeId, MyLead.ObjectId)
                .setWhereClause("myscannedobjects."+AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
                .setWhereClause(ObjectType, "lead")
                .setWhereClause("myscannedobjects.qmActive", "1")
                .setOrderBy("attendees.lastName", "attendees.firstName")
                .execute();

        return c;
    }


    public static int getCountOfMyLeads() {
        // build our query
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

        // Uses an inner join, so only leads with a matching attendee row are counted, and the
        // result can be lower than the row count of getMyLeads(). The cursor is closed here once
        // it has been counted.
        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, MyLead.AttendeeId, MyLead.ObjectId)
                .setWhereClause("myscannedobjects."+AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
                .setWhereClause(ObjectType, "lead")
                .setWhereClause("myscannedobjects.qmActive", "1")
                .setOrderBy("attendees.lastName", "attendees.firstName")
                .execute();

        int count = c.getCount();
        c.close();
        return count;
    }


    public static boolean attendeeIsMyLead(String leadId) {
        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
                .setWhereClause(ObjectId, leadId)
                .setWhereClause(ObjectType, "lead")
                .execute();
        // A null cursor is treated as not a lead.
        boolean isLead = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return isLead;

    }


    /**
     * Walks the cursor from its first row and builds one MyLead per position; an empty cursor
     * yields an empty list. The cursor is left open for the caller.
     */
    public static ArrayList<MyLead> getMyLeads(Cursor c){
        ArrayList<MyLead> events = new ArrayList<MyLead>();
        if(c.getCount() > 0){
            c.moveToFirst();
            for(int i =0; i < c.getCount(); i++){
                MyLead qe = new MyLead(c, i);
                events.add(qe);
                c.moveToNext();
            }
        }
        return events;
    }


    /**
     * The header count comes from getCountOfMyLeads(), while the listed leads come from
     * getMyLeads(). The listing skips any lead without an existing attendee row, just as the
     * count's inner join leaves such a lead out.
     */
    public static String prepareMyLeads(Context ctx, String appName) {

        Cursor c = getMyLeads();

        // Gather my info
        Attendee qAttendee = new Attendee(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());

        // Prepare email header
        String emailBody = String.format("Hi %s %s\n",
                qAttendee.getString("firstName"),
                qAttendee.getString("lastName"));
        // Invalidated right after the two name fields it needs have been read.
        qAttendee.invalidate();

        emailBody += String.format("Attached are your %d leads from the %s mobile application \n\n",
                MyLead.getCountOfMyLeads(),
                appName);

        ArrayList<MyLead> listOfMyLeads = MyLead.getMyLeads(c);

        for(MyLead qMyLead: listOfMyLeads) {

            // Lead should be an attendee, but check that it exists
            Attendee qLead = new Attendee(qMyLead.getString(ObjectId));
            // Each listed lead adds four lines: name, title with company, email and phone.
            if(qLead.exists()) {
                String name = qLead.getString("firstName")+" "+qLead.getString("lastName");
                String role = qLead.getString("title");
                String company = qLead.getString("company");
                String email = qLead.getString("email");
                String phone = qLead.getString("phone");
                emailBody += name+"\n" +
                        role+", "+company+"\n" +
                        email+"\n" +
                        phone+"\n";
            }

            qLead.invalidate();
        }
        emailBody += "Powered by SampleVendor (www.samplevendor.example)";

        // Closes the cursor that getMyLeads() opened at the start; the count query closed its own
        // cursor.
        c.close();

        return emailBody;
    }
}
