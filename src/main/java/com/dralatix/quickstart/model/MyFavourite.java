/*
 * Keeps rows in the MyFavourites table of UserInfoDB.db that mark an object, by id and type, as a
 * favourite of an attendee. The list queries join these rows to the object's table in
 * ConferenceDB.db and return active favourites of the current user, plus rows with an empty
 * attendeeId. create() builds new unsaved records whose ids come from nextFavouriteId, which all
 * threads share through the static lastFavouriteId.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class MyFavourite extends ActiveRecord{

	public static final String TABLE_NAME= Database.TABLES_INFO.TABLES.MyFavourites.toString();

	public static final String QMActive = "qmActive";
	public static final String MyFavouriteId = "myFavouriteId";
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String Time = "addedTime";
	public static final String AttendeeId = "attendeeId";

	public MyFavourite(){
		super(TABLE_NAME, "UserInfoDB.db");
	}

	public MyFavourite(Cursor cursor){
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public MyFavourite(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position, "UserInfoDB.db");
	}
	
	public MyFavourite(long _id){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*").setFrom(TABLE_NAME).setWhere("_id="+_id).execute();
	}

	public MyFavourite(String myFavouriteId){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*").setFrom(TABLE_NAME).setWhereClause(MyFavourite.MyFavouriteId, myFavouriteId).execute();
	}

	/**
	 * Only active rows match; the attendee filter applies only when an attendee id is given.
	 */
	public MyFavourite(String objectId, String attendeeId, String objectType){
		super(TABLE_NAME, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*").setFrom(TABLE_NAME).setWhereClause(MyFavourite.ObjectId, objectId).setWhereClause(ObjectType, objectType).setWhereClause(QMActive, "1");
		if(!TextUtils.isEmpty(attendeeId)){
			qb.setWhereClause(MyFavourite.AttendeeId, attendeeId);
		}
		mCursor = qb.execute();
	}

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The last id handed out in this process; it starts at 0, so the first call returns the
	 * seconds value it is given.
	 */
	private static long lastFavouriteId;

	// Returns the given seconds value, or one past the last id handed out if that is not later
	private static synchronized long nextFavouriteId(long seconds) {
		// With last 1700000000 and seconds 1700000000 the result is 1700000001; a later call with
		// 1700000005 returns 1700000005.
		lastFavouriteId = Math.max(seconds, lastFavouriteId + 1);
		return lastFavouriteId;
	}

	/**
	 * The joined table name is built from objectType, so "Session" joins ConferenceDB.Sessions on
	 * SessionId = objectId. The join is built even when objectType is empty; the empty check only
	 * skips the type filter. Results are ordered by the given columns, or by addedTime when none
	 * are given.
	 */
	public static Cursor getFavourites(String objectType,String... order) {
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db");
		qb.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB." + objectType + "s", objectType + "Id", ObjectId)
		.setWhereClause(TABLE_NAME + ".qmActive", "1")
		.setWhereOr(TABLE_NAME + ".attendeeId = '" + escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) + "'",TABLE_NAME + ".attendeeId = ''");
		if(!TextUtils.isEmpty(objectType)){
			qb.setWhereClause(MyFavourite.ObjectType, objectType);
		}
		if(order != null && order.length > 0){
			String orderBy = "";
			// Two order columns such as lastName and firstName on Session give
			// "ConferenceDB.Sessions.lastName,ConferenceDB.Sessions.firstName".
			for(int i = 0; i < order.length; i++){
				if(i == 0){
					orderBy = "ConferenceDB." + objectType + "s" + "." + order[i];
				} else {
					orderBy += ",ConferenceDB." + objectType + "s" + "." + order[i];
				}
			}
			qb.setOrderBy(orderBy);
		} else {
			qb.setOrderBy(TABLE_NAME + "." + Time);
		}
		Cursor cursor = qb.execute();
		return cursor;
	}

	/**
	 * The reverse of getFavourites: it attaches UserInfoDB to ConferenceDB.db and selects from the
	 * given object table, joining favourites on objectId = <objectType>Id. Both tables must be
	 * active.
	 */
	public static Cursor getFavouritesWithTable(String objectType , String objectTable,String... order) {
		String myFavouritesTable = "UserInfoDB."+TABLE_NAME;
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");

		QueryBuilder qb = new QueryBuilder();
		// The object's columns come last, so its _id and attendeeId are the ones a row reads.
		qb.setSelect(TABLE_NAME + ".*", objectTable + ".*")
		.setFrom(objectTable)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, myFavouritesTable, "objectId", objectType+"Id")
		.setWhereClause(myFavouritesTable, "qmActive", "1")
		.setWhereClause(objectTable, "qmActive", "1")
		.setWhereOr(myFavouritesTable + ".attendeeId = '" + escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) + "'",myFavouritesTable + ".attendeeId = ''");
		if(!TextUtils.isEmpty(objectType)){
			qb.setWhereClause(MyFavourite.ObjectType, objectType);
		}
		if(order != null && order.length > 0){
			String orderBy = "";
			for(int i = 0; i < order.length; i++){
				if(i == 0){
					orderBy = objectTable + "." + order[i];
				} else {
					orderBy += "," + objectTable + "." + order[i];
				}
			}
			// Order columns are qualified with objectTable, so "firstName" becomes
			// objectTable.firstName.
			qb.setOrderBy(orderBy);
		} else {
			qb.setOrderBy(TABLE_NAME + "." + Time);
		}
		Cursor cursor = qb.execute();
		return cursor;
	}

	public static MyFavourite create(ActiveRecord mActiveRecord, String attendeeId) {
		MyFavourite createdFavorite = new MyFavourite();
		createdFavorite.setValue(AttendeeId, attendeeId);
		createdFavorite.setValue(ObjectId, mActiveRecord.getObjectId());		
		// The stored type is the record's simple class name. The record is returned without being
		// saved.
		createdFavorite.setValue(ObjectType, mActiveRecord.getClass().getSimpleName());
		// The id and addedTime are both in seconds; the id moves past the last one handed out, so
		// favourites created within the same second get distinct ids.
		createdFavorite.setValue(MyFavouriteId, String.valueOf(new Long(nextFavouriteId(System.currentTimeMillis()/1000))));		
		// addedTime reads the clock again and is never bumped, so it can differ from the id.
		createdFavorite.setValue(Time, String.valueOf(new Long((System.currentTimeMillis()/1000))));
		createdFavorite.setValue(QMActive, "1");
		return createdFavorite;
	}

	/**
	 * True when an active row exists for this object and type, restricted to the attendee when one
	 * is given. The lookup record is invalidated before returning.
	 */
	public static boolean isMyFavouriteInDB(String attendeeId, String objectType, String objectId) {
		MyFavourite fav = new MyFavourite(objectId, attendeeId, objectType);
		boolean isInDB = !TextUtils.isEmpty(fav.getString(ObjectId));
		fav.invalidate();
		return isInDB;
	}

}
