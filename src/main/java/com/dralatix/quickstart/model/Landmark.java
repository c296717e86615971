/*
 * Represents map landmarks: points with x, y and radius that link a map to a row of another table
 * through tableReference and tableId. Queries find landmarks for one referenced object, for one
 * map, near another landmark, or tied to events at a location. They return open cursors that the
 * caller owns. getLandmarks turns a cursor into records. The map reference id packs objectId,
 * tableReference and tableId into one hyphen-separated string, and the static getters split it
 * back apart.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Landmark extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Landmarks.toString();
	/**
	 * Values compared against tableReference to tell which table a landmark points to; three come
	 * from getObjectName and the event one from toString.
	 */
	public static final String TABLE_EXHIBITOR = Database.TABLES_INFO.TABLES.Exhibitors.getObjectName();
	public static final String TABLE_SPONSOR = Database.TABLES_INFO.TABLES.Sponsors.getObjectName();
	public static final String TABLE_INFOBOOTH = Database.TABLES_INFO.TABLES.InfoBooths.getObjectName();
	public static final String TABLE_EVENT = Database.TABLES_INFO.TABLES.Events.toString();
	
	public static final String LandmarkId = "landmarkId";
    public static final String MapId = "mapId";
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String TableId = "tableId";
    public static final String TableReference = "tableReference";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Radius = "radius";
    public static final String Type = "type";

    public Landmark() {
        super(TABLE_NAME);
    }
    
    public Landmark(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }
    
    public Landmark(Cursor cursor, int location) {
        super(TABLE_NAME, cursor, location);
    }
    
    public Landmark(String landmarkId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
	        .setSelect("*")
	        .setFrom(TABLE_NAME)
	        .setWhereClause(LandmarkId,landmarkId)
	        .execute();
    }
    
    public Landmark(long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
	        .setSelect("*")
	        .setFrom(TABLE_NAME)
	        .setWhere("_id="+_id)
	        .execute();
    }
    
    public static Cursor getLandmarkByTableAndId(String tableReference, String tableId) {
        return getLandmarkByTableAndId(tableReference, tableId, null);
    }

    /**
     * Walks the landmarks of one referenced object in cursor order and stops at the first whose
     * mapId names an existing Map. Rejected landmarks and every Map are invalidated along the way.
     * An empty cursor returns null. If no map exists, the last landmark tried is returned after
     * its own invalidate call.
     */
    public static Landmark getFirstLandmarkWithValidMapByTableTypeAndId(String tableReference, String tableId) {
        Cursor cursor = getLandmarkByTableAndId(tableReference, tableId);

        Map map;
        Landmark landmark = null;

        boolean foundLandmark = false;
        for (int i = 0; i < cursor.getCount() && !foundLandmark; i++) {
            landmark = new Landmark(cursor, i);
            map = new Map(landmark.getString(Landmark.MapId));
            if (map.exists()) {
                foundLandmark = true;
            } else{
                landmark.invalidate();
            }

            map.invalidate();
        }

        return landmark;
    }

    public static Cursor getLandmarkByTableAndId(String tableReference, String tableId, Map map) {
        Cursor cursor;
        
        // A null map leaves out the mapId condition, so landmarks on every map match.
        if (map == null) {
			cursor = new QueryBuilder()
	            .setSelect("*")
	            .setFrom(TABLE_NAME)
	            .setWhereClause("qmActive", "1")
	            .setWhereClause(TableReference, tableReference)
	            .setWhereClause(TableId, tableId)
	            .execute();
		}
		else {
			cursor = new QueryBuilder()
	            .setSelect("*")
	            .setFrom(TABLE_NAME)
	            .setWhereClause("qmActive", "1")
	            .setWhereClause(MapId, map.getString(MapId))
	            .setWhereClause(TableReference, tableReference)
	            .setWhereClause(TableId, tableId)
	            .execute();
		}
        return cursor;
    }
    
    
    /**
     * The inner join on the event table keeps landmarks whose tableId is an eventId, where the
     * location condition holds and both the landmark and the event are active.
     */
    public static Cursor getLandmarksOfEventsWithSimilarLocations(String location) {
        Cursor cursor = new QueryBuilder()
            .setSelect("*")
            .setFrom(TABLE_NAME)
            .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME, "eventId", Landmark.TableId)
            .setWhereClause("location", location)
            .setWhereClause(TABLE_NAME, "qmActive", "1")
            .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
            .execute();
        return cursor;

    }

    /**
     * Builds a square around the landmark: x from X − radius to X + radius, and y from Y − radius
     * to Y + radius. With x=100, y=50 and radius=10, that is x 90..110 and y 40..60. The landmark
     * itself lies inside its own box. Ordering by tableReference, then tableId, keeps rows for one
     * referenced object together.
     */
    public static Cursor getLandmarksCloseBy(Landmark landmark) {
        long top = landmark.getLong(Landmark.X) - landmark.getLong(Landmark.Radius);
        long bottom = landmark.getLong(Landmark.Y) - landmark.getLong(Landmark.Radius);
        long right = landmark.getLong(Landmark.X) + landmark.getLong(Landmark.Radius);
        long left = landmark.getLong(Landmark.Y) + landmark.getLong(Landmark.Radius);
        
        Cursor cursor = new QueryBuilder()
            .setSelect("*")
            .addDistinct()
            .setFrom(TABLE_NAME)
            .setWhereClause(TABLE_NAME, "qmActive", "1")
            .setWhere("x >= " + top, "y >= " + bottom, "x <= " + right, "y <= " + left)
            .setOrderBy(TableReference, TableId)
            .execute();
        return cursor;
    }

    public static Cursor getLandmarkdCloseByAndSimilarLocations(Landmark landmark, String eventLocation) {

        Cursor cursor;

        // An empty or null location reduces the call to getLandmarksCloseBy.
        if (TextUtils.isEmpty(eventLocation)) {
            cursor = getLandmarksCloseBy(landmark);
        }
        else {

            long top = landmark.getLong(Landmark.X) - landmark.getLong(Landmark.Radius);
            long bottom = landmark.getLong(Landmark.Y) - landmark.getLong(Landmark.Radius);
            long right = landmark.getLong(Landmark.X) + landmark.getLong(Landmark.Radius);
            long left = landmark.getLong(Landmark.Y) + landmark.getLong(Landmark.Radius);

            // Only the SQL text is built here, not run, so the two selects can be combined into
            // one union subquery.
            String landmarksCloseByStatement = new QueryBuilder()
                .setSelect("*")
                .addDistinct()
                .setFrom(TABLE_NAME)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhere("x >= " + top, "y >= " + bottom, "x <= " + right, "y <= " + left)
                .buildQueryString();
            
            // Selecting only the landmark columns keeps this branch's column list the same as the
            // box query's, which a union requires. The conditions on event columns drop the rows
            // that the left join leaves without a match.
            String similarLocationsStatement = new QueryBuilder()
                .setSelect(TABLE_NAME + ".*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, "eventId", Landmark.TableId)
                .setWhereClause("location", eventLocation)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
                .buildQueryString();
            
            // The union is aliased unionTable so the outer select and the ordering can name its
            // columns.
            cursor = new QueryBuilder()
                .setSelect("unionTable.*")
                .setFromUnion(landmarksCloseByStatement, similarLocationsStatement, "unionTable")
                .setOrderBy("unionTable." + TableReference, "unionTable." + TableId)
                .execute();
        }
        return cursor;
    }
    
    public static Cursor getLandmarkByMapId(String mapId) { 
        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause("qmActive", "1")
        .setWhereClause(MapId, mapId)
        .execute();
        return cursor; 
    }
    
    public static Cursor getAllLandmark() {
        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause("qmActive", "1")
        .execute();
        return cursor; 
    }

	public static ArrayList<Landmark> getLandmarks(Cursor cursor) {
		ArrayList<Landmark> landmarks = new ArrayList<Landmark>();
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			for (int i = 0 ; i < cursor.getCount() ; i++) {
				Landmark landmark = new Landmark(cursor, i);
				landmarks.add(landmark);
				cursor.moveToNext();
			}
		}
		return landmarks;
	}
	
	public String getLandmarkMapReferenceId() {
		// For example, objectId L1, tableReference Exhibitor and tableId E7 give L1-Exhibitor-E7.
		return getObjectId() + "-" + getString(Landmark.TableReference) + "-" + getString(Landmark.TableId);
	}
	
	public static String getLandmarkIdFromLandmarkMapReferenceId(String landmarkMapRefenceId) {
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 0);
	}
	
	public static String getLandmarkTableReferenceFromLandmarkMapReferenceId(String landmarkMapRefenceId) {
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 1);
	}
	
	public static String getLandmarkTableIdFromLandmarkMapReferenceId(String landmarkMapRefenceId) {
		return getLandmarkReferenceIdParts(landmarkMapRefenceId, 2);
	}
	
	public static String getLandmarkReferenceIdParts(String landmarkMapRefenceId, int part) {
		// Splits on every hyphen, so the part indexes hold only when none of the three values
		// contains one. An index past the segment count throws ArrayIndexOutOfBoundsException.
		String[] segments = landmarkMapRefenceId.split("-");
				
		return segments[part];
}
}
