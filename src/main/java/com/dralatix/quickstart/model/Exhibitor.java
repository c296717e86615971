/*
 * Maps rows of the exhibitor table to ActiveRecord objects and builds the cursors that list
 * screens and searches read. Constructors either start an empty record, wrap a cursor row, or run
 * their own query into mCursor. Static methods return open cursors that the caller owns, except
 * getIdForExhibitorWithExhibitorId, which closes its own. Search text passes through
 * escapeSqlValue before it is spliced into a LIKE pattern. Every list query shares one ordering:
 * categoryOrder, category, sortOrder, then company, with the text keys wrapped in lowerFunction.
 * getExhibitors turns any such cursor into a list of records.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Exhibitor extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Exhibitors.toString();
	/**
	 * Column names, used both as identifiers in queries and as keys for getString and setValue.
	 */
	public static final String ExhibitorId = "exhibitorId";
	public static final String Company = "company";
	public static final String Category = "category";
	public static final String Description = "description";
	public static final String Url = "url";
	public static final String Address = "address";
	public static final String City = "city";
	public static final String State = "state";
	public static final String ZipCode = "zipCode";
	public static final String Country = "country";
	public static final String Email = "email";
	public static final String Phone = "phone";
	public static final String BoothNumber = "boothNumber";
	public static final String Location = "location";
	public static final String ImageUrl = "imageUrl";
	public static final String SortOrder = "sortOrder";
	public static final String CategoryOrder = "categoryOrder";
    public static final String MainContactTitle = "mainContactTitle";
    public static final String MainContactFirstName = "mainContactFirstName";
    public static final String MainContactLastName = "mainContactLastName";
    public static final String MainContactPhone = "mainContactPhone";
    public static final String MainContactEmail = "mainContactEmail";
	
	public Exhibitor() {
		super(TABLE_NAME);
	}
	
	public Exhibitor(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public Exhibitor(Cursor cursor, int location) {
		super(TABLE_NAME, cursor, location);
	}
	
	/**
	 * Looks up by the public exhibitorId string. Quotes inside it are doubled, so an id A'1 ends
	 * up in the SQL as the literal 'A''1'.
	 */
	public Exhibitor(String exhibitorId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("exhibitorId='"+escapeSqlValue(exhibitorId)+"'")
		.execute();
	}
	
	/**
	 * Looks up by the numeric row id. Being a long, it is concatenated without quotes, for example
	 * _id=42.
	 */
	public Exhibitor(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id="+_id)
		.execute();
	}
	
	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String escapeSqlValue(String value) {
		// Null passes through unchanged, and string concatenation or %s in the callers then writes
		// it as the four letters null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Resolves a public exhibitorId to the local row id and returns 0 when no row matches. Only
	 * the first matching row is read. The cursor is closed here, so callers get back just the
	 * number.
	 */
	public static long getIdForExhibitorWithExhibitorId(String exhibitorId){
		long exhibitorDBId = 0;
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereLowerClause(ExhibitorId,exhibitorId)
		.execute();
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			Exhibitor exhibitor = new Exhibitor(cursor,0);
			exhibitorDBId = exhibitor.getId();
		}
		cursor.close();
		return exhibitorDBId;
	}
	
	/**
	 * Returns active rows (qmActive = 1), grouped by categoryOrder and category, then ordered by
	 * sortOrder and company within each category.
	 */
	public static Cursor getExhibitorsListSortedByCompany() {
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1")
		.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
		.execute();
		return cursor;
	}
	
	/**
	 * Returns the same rows in the same order as the method above; the active filter goes through
	 * setWhereClause instead of a raw condition.
	 */
	public static Cursor getExhibitorsListSortedByCategoryCompany() {
		Cursor cursor = new QueryBuilder()
							 .setSelect("*")
							 .setFrom(TABLE_NAME)
							 .setWhereClause("qmActive", "1")
							 .setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							 .execute();
		return cursor;
	}
    
    /**
     * Matches company names that contain the constraint anywhere. %% in the format string yields a
     * literal %, so "ab" gives <table>.company like '%ab%'. A % or _ inside the constraint is not
     * escaped and acts as a LIKE wildcard. Like the other plain filters below, this query does not
     * check qmActive.
     */
    public static Cursor getExhibitorsFilterByName(String constraint) {
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.addDistinct()
							.setFrom(TABLE_NAME)
							.setWhereOr(String.format(TABLE_NAME+"."+Company+" like '%%%s%%' ", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
	}
	
	/**
	 * Does the same substring match against country, without DISTINCT.
	 */
	public static Cursor getExhibitorsFilterByCountry(String constraint) {
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhereOr(String.format(TABLE_NAME+"."+Country+" like '%%%s%%' ", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
    }
	
	/**
	 * Does a substring match on location. An empty constraint gives like '%%', which matches every
	 * row with a non-null location.
	 */
	public static Cursor getExhibitorsFilterByLocation(String constraint) {
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.addDistinct()
							.setFrom(TABLE_NAME)
							.setWhereOr(String.format(TABLE_NAME+"."+Location+" like '%%%s%%' ", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
	}
    
    /**
     * Does a substring match on boothNumber, with DISTINCT.
     */
    public static Cursor getExhibitorsFilterByNumberBooth(String constraint) {
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.addDistinct()
							.setFrom(TABLE_NAME)
							.setWhereOr(String.format(TABLE_NAME+"."+BoothNumber+" like '%%%s%%' ", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
	}
    
    public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint) {
        return getExhibitorsWithLandmarkFilterByName(constraint, null);
    }
    
    /**
     * When no map is passed, the map id comes from the interactiveMapId literal. If that literal
     * is empty, or names a map that does not exist, the search falls back to
     * getExhibitorsFilterByName. That fallback skips both the landmark join and the qmActive
     * filter.
     */
    public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint, Map map) {
        
        if(map == null) {
        	String mapId = Literal.getLiteralStringByKey("interactiveMapId");
			
			if(!TextUtils.isEmpty(mapId) ) {
				map = new Map(mapId);
				if(!map.exists()) {
					map = null;
				}
			}
			if(map == null){
				return getExhibitorsFilterByName(constraint);
			}
        }

		// The inner join keeps only exhibitors that have a landmark whose tableId equals their
		// exhibitorId. That landmark must lie on the chosen map and be tagged with the exhibitor
		// table reference. DISTINCT removes identical joined rows.
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.addDistinct()
							.setFrom(TABLE_NAME)
							.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME,Landmark.TableId,ExhibitorId)
							.setWhereClause(TABLE_NAME+".qmActive", "1")
							.setWhereClause(Landmark.TABLE_NAME+"."+Landmark.MapId, map.getString(Landmark.MapId))
							.setWhereClause(Landmark.TABLE_NAME+"."+Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())
							.setWhereOr(String.format(Company+" like '%%%s%%'", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
    }
    
    
    /**
     * Booth-number version of the landmark search. It adds no mapId condition, so landmarks on
     * every map count. The booth condition goes through setWhere rather than setWhereOr.
     */
    public static Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String constraint) {
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.addDistinct()
							.setFrom(TABLE_NAME)
							.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME,Landmark.TableId,ExhibitorId)
							.setWhereClause(TABLE_NAME+".qmActive", "1")
							.setWhereClause(Landmark.TABLE_NAME+"."+Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())
							.setWhere(String.format(BoothNumber+" like '%%%s%%'", escapeSqlValue(constraint)))
							.setOrderBy(CategoryOrder, ActiveRecord.lowerFunction(Category), SortOrder, ActiveRecord.lowerFunction(Company))
							.execute();
		return cursor;
	}

    /**
     * Reads every row, in cursor order, into a record built from the cursor at that index; an
     * empty cursor gives an empty list. The cursor is left open and past its last row, so the
     * caller still closes it.
     */
    public static ArrayList<Exhibitor> getExhibitors(Cursor cursor) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            for (int i = 0 ; i < cursor.getCount() ; i++) {
                Exhibitor exhibitor = new Exhibitor(cursor, i);
                exhibitors.add(exhibitor);
                cursor.moveToNext();
            }
        }
        return exhibitors;
    }

	@Override
	public String getDisplayName() {
		// Shows the company name wherever a record is displayed.
		return getString(Exhibitor.Company);
	}

	/**
	 * Builds each record with a fresh query keyed on the row's objectId column instead of from the
	 * row itself. The cursor therefore needs only that column, and each returned record holds its
	 * own cursor.
	 */
	public static ArrayList<Exhibitor> getExhibitors(Cursor exhibitorCursor,
			String header) {
		
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        if (exhibitorCursor.getCount()>0){
        	exhibitorCursor.moveToFirst();
            for (int i = 0 ; i < exhibitorCursor.getCount() ; i++) {
                Exhibitor exhibitor = new Exhibitor(exhibitorCursor.getString(exhibitorCursor.getColumnIndex("objectId")));
                exhibitors.add(exhibitor);
                exhibitorCursor.moveToNext();
            }
        }
        return exhibitors;
	}
}
