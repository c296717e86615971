/*
 * Wraps rows of the same MyScannedObjects table that MyLead uses, but with myObjectId as its id
 * column, and sets no objectType on creation. The two-string constructor fills an unsaved record
 * for a scanned attendee. The other constructors load by cursor, by myNoteId or by _id. The static
 * queries return open cursors, which getMyScannedObjects turns into a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.provider.Settings;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class MyScannedObject extends ActiveRecord {
    public static final String MyObjectId = "myObjectId";
    public static final String ObjectId = "objectId";
    public static final String AttendeeId = "attendeeId";
    public static final String QmActive = "qmActive";
    public static final String TableName = "tableName";
    public static final String ObjectType = "objectType";
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();


    public MyScannedObject() {
        super(TABLE_NAME, "UserInfoDB.db");
    }


    /**
     * myObjectId takes the device's ANDROID_ID, so every object built on one device gets the same
     * value. tableName is always "Attendees". Values are only set here; no save call is made.
     */
    public MyScannedObject(String attendeeId, String objectId) {
        super(TABLE_NAME, "UserInfoDB.db");

        // myObjectId
        String udid = Settings.Secure.getString(Globals.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        setValue(MyScannedObject.MyObjectId, udid);
        // objectId
        setValue(MyScannedObject.ObjectId, objectId);
        // attendeeId
        setValue(MyScannedObject.AttendeeId, attendeeId);
        // qmActive
        setValue(MyScannedObject.QmActive, "1");
        // tableName
        setValue(MyScannedObject.TableName, "Attendees");
    }


    public MyScannedObject(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }


    public MyScannedObject(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position, "UserInfoDB.db");
    }


    public MyScannedObject(String myNoteId) {
        super(TABLE_NAME, "UserInfoDB.db");

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("myNoteId", myNoteId);
        mCursor = qb.execute();
    }


    public MyScannedObject(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id);

        mCursor = qb.execute();
    }


    /**
     * Active rows of one attendee, in no set order. The caller closes the cursor.
     */
    public static Cursor getMyScannedObjectsListFrom(String attendeeId) {

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(QmActive, "1")
                .setWhereClause(AttendeeId, attendeeId);

        Cursor c = qb.execute();

        return c;
    }


    /**
     * Every row of the table, across all attendees and whether active or not, ordered by objectId.
     */
    public static Cursor getMyScannedObjectsList() {

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setOrderBy(ObjectId);
        Cursor c = qb.execute();

        return c;
    }


    /**
     * Limited to the signed-in user but with no objectType or qmActive filter, so it also matches
     * rows that are not leads.
     */
    public static Cursor getMyScannedObjectForObjectId(String oId) {

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, oId)
                .setWhereClause(AttendeeId, QPUserManagerClassic.sharedUserManager().getUserAttendeeId())
                .setOrderBy(ObjectId);
        Cursor c = qb.execute();

        return c;
    }


    /**
     * Walks from the first row and builds one object per position. An empty cursor gives an empty
     * list, and the cursor is left open for the caller.
     */
    public static ArrayList<MyScannedObject> getMyScannedObjects(Cursor c){
        ArrayList<MyScannedObject> myObjects = new ArrayList<MyScannedObject>();
        if(c.getCount() > 0){
            c.moveToFirst();

            for(int i =0; i < c.getCount(); i++){
                MyScannedObject myObject = new MyScannedObject(c, i);
                myObjects.add(myObject);
                c.moveToNext();
            }
        }

        return myObjects;
    }
}
