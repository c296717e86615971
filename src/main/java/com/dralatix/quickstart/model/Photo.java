/*
 * Reads rows of the Photos table through the no-argument QueryBuilder. The list queries share one
 * filter: status Approved, qmActive 1, and a non-empty large or medium image URL, so every photo
 * listed has an image to show. getPhotos wraps each row of such a cursor in a Photo.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class Photo extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Photos.toString();

	public Photo() {
		super(TABLE_NAME);
	}
	

	/**
	 * Matches the photoId column, not _id.
	 */
	public Photo(String photoId) {
		super(TABLE_NAME);
		this.mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
		.setWhereClause(PhotoId, photoId).execute();
	}
	
	public Photo(long id){
		super(TABLE_NAME);
		this.mCursor=new QueryBuilder().setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + id).execute();
	}

	public Photo(Cursor cursor){
		super(TABLE_NAME, cursor);
	}
	
	public Photo(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position);
	}

	public static final String GalleryId = "galleryId";
	public static final String PhotoId = "photoId";
	public static final String Description = "description";
	public static final String Comment = "comment";
	public static final String Status = "status";
	public static final String ApprovedTime = "modified";
	public static final String SortOrder = "sortOrder";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String SmallImageURl = "smallImageUrl";
	
	/**
	 * Returns an open cursor of the gallery's listable photos ordered by sortOrder. The caller
	 * closes it.
	 */
	public static Cursor getPhotosByGalleryId(String galleryId){
			return new QueryBuilder().setSelect("*")
									.setFrom(Photo.TABLE_NAME)
									.setWhereClause(Photo.Status, "Approved")
									.setWhereClause("qmActive", "1")
									.setWhereClause(Photo.GalleryId, galleryId)
									.setWhere("(LENGTH("+Photo.LargeImageUrl+") > 0 OR LENGTH("+Photo.MediumImageUrl+") > 0)")
				    				.setOrderBy(Photo.SortOrder)
				    				.execute();
	}
	
	/**
	 * Returns the largest modified value among photos the gallery would list, using the same
	 * filter as getPhotosByGalleryId. The cursor is closed before returning.
	 */
	public static String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId){
		Cursor result = new QueryBuilder().setSelect("max("+Photo.ApprovedTime+")")
				.setFrom(Photo.TABLE_NAME)
				.setWhereClause(Photo.Status, "Approved")
				.setWhereClause("qmActive", "1")
				.setWhereClause(Photo.GalleryId, galleryId)
				.setWhere("(LENGTH("+Photo.LargeImageUrl+") > 0 OR LENGTH("+Photo.MediumImageUrl+") > 0)")
				.execute();
		String toReturn = result.getString(0); 
		result.close();
		return toReturn;
		
	}
	
	public static Cursor getAllPhoto(){
		return new QueryBuilder()
		.setSelect("*")
		.setFrom(Photo.TABLE_NAME)
	    .setWhereClause("qmActive", "1")
	    .setWhereClause(Photo.Status, "Approved")
	    .setWhere("(LENGTH("+Photo.LargeImageUrl+") > 0 OR LENGTH("+Photo.MediumImageUrl+") > 0)")
		.setOrderBy(Photo.SortOrder)
		.execute();
	}
	
	/**
	 * Wraps each row with its position. An empty cursor gives an empty list, and otherwise the
	 * cursor is left past its last row.
	 */
	public static ArrayList<Photo> getPhotos(Cursor cursor){
		ArrayList<Photo> allPhotos = new ArrayList<Photo>();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++){
				allPhotos.add(new Photo(cursor, i));
				cursor.moveToNext();
			}
		}
		return allPhotos;
	}

	/**
	 * Newest first by modified. The gallery filter is added only for a non-empty galleryId, so an
	 * empty one spans all galleries. The limit is set to 0 and numberOfPhotos.
	 */
	public static Cursor getRecentPhotos(String galleryId, int numberOfPhotos) {
		QueryBuilder qb = new QueryBuilder();
	    qb.setSelect("*")
			.setFrom(Photo.TABLE_NAME)
			.setWhereClause(Photo.Status, "Approved")
			.setWhereClause("qmActive", "1")
			.setWhere("(LENGTH("+Photo.LargeImageUrl+") > 0 OR LENGTH("+Photo.MediumImageUrl+") > 0)")
			.setOrderBy("modified DESC");
		if (!TextUtility.isEmpty(galleryId)) {
			qb.setWhereClause(Photo.GalleryId, galleryId);
        }
        qb.setLimit(0, numberOfPhotos);
        return qb.execute();
	}
	
}
