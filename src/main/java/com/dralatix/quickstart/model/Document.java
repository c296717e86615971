/*
 * Active-record model for the documents table, built on the base constructors without a database
 * name. Static queries return cursors of rows that are active and published, selected by event,
 * title, category or exhibitor. Most listings order rows by category order, category type, sort
 * order and then lowercased title, so each category's documents stay together. The two
 * getDocuments helpers turn a cursor into a list: one wraps each row position directly, and the
 * other reloads each document by its objectId. getFragmentContent routes the ActiveRecord hook to
 * the event query.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Document extends ActiveRecord {
	
	private final static String TABLE_NAME = Database.TABLES_INFO.TABLES.Documents.toString();
	
	public final static String DocumentUrl = "documentUrl";
	public final static String SmallImageUrl = "smallImageUrl";
	public final static String Title = "title";
	public final static String Description = "description";
	public final static String Publish = "publish";
	public final static String DocumentId = "documentId";
	public final static String SortOrder = "sortOrder";
	public final static String CategoryType = "categoryType";
	public final static String CategoryTypeOrder = "categoryTypeOrder";
	public final static String EventId = "eventId";
	
	public enum DOCUMENT_VIEW_TYPE{SHOW_SUMMARY,
		DOWNLOAD_NOW; }
	public enum TYPE_LISTING { NONE, ICON_ADD_TO_MY_BRIEFCASE};
    
	public Document(){
		super(TABLE_NAME);
	}
	
	public Document(Cursor cursor){
		super(TABLE_NAME, cursor);
	}
	
	/**
	 * Binds the record to one row index of a shared cursor; getDocuments uses it to make one
	 * record per row.
	 */
	public Document(Cursor cursor, int index) {
		super(TABLE_NAME, cursor, index);
	}
	
	/**
	 * The id is formatted into a quoted literal, so escapeQuotes doubles any quote in it first.
	 */
	public Document(String documentId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(DocumentId + "='" + escapeQuotes(documentId) + "'").execute();
	}
	
	/**
	 * Matches the table's _id row key rather than the documentId column.
	 */
	public Document(Long documentId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + documentId).execute();
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Wraps rows by position without issuing new queries, and leaves the cursor past its last row.
	 */
	public static ArrayList<Document> getDocuments(Cursor cursor){
		
		ArrayList<Document> documents = new ArrayList<Document>();
		
		// An empty cursor gives an empty list and is never moved.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Document document = new Document(cursor,i);
				documents.add(document);
				cursor.moveToNext();
			}
		}
		
		return documents;
	}
	
	/**
	 * Limited to active (qmActive=1), published rows of the event; the escaped eventId is
	 * formatted directly into the where string.
	 */
	public static Cursor getDocumentsByEventId(String eventId){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(String.format("%s = '%s' and qmActive=1 and publish='1'", EventId, escapeQuotes(eventId)))
		.setOrderBy(CategoryTypeOrder, CategoryType, SortOrder, lowerFunction(Title))
		.execute();

		 return cursor;
	}
	
	/**
	 * The doubled percent signs in the format become SQL % wildcards, so a constaint of abc yields
	 * title like '%abc%'.
	 */
	public static Cursor getDocumentsByTitle(String constaint){
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(String.format("%s like '%%%s%%' and qmActive=1 and publish='1'", Title, escapeQuotes(constaint)))
		.setOrderBy(SortOrder, lowerFunction(Title))
		.execute();

		 return cursor;
	}
	
	public static Cursor getDocumentsList(){

		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(Publish, "1")
		.setOrderBy(CategoryTypeOrder, CategoryType, SortOrder, lowerFunction(Title))
		.execute();

		return cursor;
	}
	
	/**
	 * Grouping by categoryType leaves one row per category type in the cursor.
	 */
	public static Cursor getDocumentsListGroupedByCategory(){

		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.addDistinct()
		.setFrom(TABLE_NAME)
		.setWhereClause(Publish, "1")
		.setOrderBy(CategoryTypeOrder, CategoryType, SortOrder, lowerFunction(Title))
		.setGroupBy(CategoryType)
		.execute();

		return cursor;
	}
	
	public static Cursor getDocumentsListByCategory(String category){

		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(Publish, "1")
		.setWhereClause(CategoryType, category)		
		.setOrderBy(CategoryTypeOrder, CategoryType, SortOrder, lowerFunction(Title))
		.execute();

		return cursor;
	}

	/**
	 * Inner-joins the exhibitor-document link table on documentId; the where string names each
	 * column with its table because both tables take part in the join.
	 */
	public static Cursor getDocumentsByExhibitorId(String exhibitorId) {
        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ExhibitorDocumentLink.TABLE_NAME, DocumentId)
        .setWhere(
            String.format("ExhibitorDocumentLinks.exhibitorId = '%s' and Documents.qmActive=1 and Documents.publish='1'",
            escapeQuotes(exhibitorId)))
        .setOrderBy(CategoryTypeOrder, CategoryType, SortOrder, lowerFunction(Title))
        .execute();
        return cursor;
    }

	/**
	 * Treats the id as an event id and returns that event's documents.
	 */
	@Override
	public Cursor getFragmentContent(String id) {
		return Document.getDocumentsByEventId(id);
	}
      
	/**
	 * Runs one separate query per row, building each Document from the row's objectId column.
	 */
	public static ArrayList<Document> getDocuments(Cursor cursor, String header){
		ArrayList<Document> documents = new ArrayList<Document>();
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Document document = new Document(cursor.getString(cursor.getColumnIndex("objectId")));
				documents.add(document);
				cursor.moveToNext();
			}
		}
		
		return documents;		
	}

}
