/*
 * Maps rows of the messages table in UserInfoDB.db to records and offers static queries over them:
 * folder lists, conversations, unread counts and text filters. Constructors either wrap a given
 * cursor or run a query and keep its cursor in mCursor for the base class to read values from. SQL
 * is built with QueryBuilder, and string values written straight into SQL go through escapeQuotes
 * first. A stored message is keyed by messageId together with folderType; exists() checks that
 * pair and save() writes through replace(). The static query methods return their cursors open, so
 * the caller closes them.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import org.json.JSONObject;

public class Message extends ActiveRecord {

	private static String TAG = Message.class.getName();
	
	private static final String TABLE_NAME= Database.TABLES_INFO.TABLES.Messages.toString();
	
	// Variables
	public static final String MessageId = "messageId";
	public static final String FolderType = "folderType";
	public static final String IsRead = "isRead";
	public static final String IsMassMessage = "isMassMessage";
	public static final String SentTime = "sentTime";
	public static final String SenderName = "senderName";
	public static final String SenderId = "senderId";
	public static final String RecipientId = "recipientId";
	public static final String RecipientName = "recipientName";
	public static final String Subject = "subject";
	public static final String Body = "body";
	public static final String SortOrder = "sortOrder";
	
	// Folder Types
	public static final String FOLDER_TYPE_INBOX = "Inbox";
	public static final String FOLDER_TYPE_OUTBOX = "Sent";
	public static final String SENDER_ID_ADMIN = "Admin";

	/**
	 * True only when QMComponent reports a component named "Messaging".
	 */
	public static final boolean isComponentEnabled(){
		if(QMComponent.componentsContain("Messaging"))
			return true;
		else
			return false;
	}

	
	public enum MESSAGING_TYPE{
		in_app,
		email;		
		public static MESSAGING_TYPE parse(String type){
			// Hyphens become underscores and the text is lower-cased, so "In-App" parses as
			// in_app. A null type throws here, before the try is reached.
			type = type.replaceAll("-","_").toLowerCase();
			MESSAGING_TYPE typeEnum = null;
			try{
				typeEnum = valueOf(type);
			
			
			}catch(Exception e){
				// Any value that matches no constant, such as "sms", is logged and treated as
				// in_app instead of failing.
				QL.tag(TAG).d(type+" could not be parsed as a messaging type", e);
				typeEnum = in_app;
			}
			return typeEnum;
		}
	}
	
	public Message(){
		super(TABLE_NAME,"UserInfoDB.db");
	}
	
	public Message(Cursor cursor){
		super(TABLE_NAME,cursor,"UserInfoDB.db");
	}
	
	public Message(Cursor cursor, int position){
		super(TABLE_NAME,cursor,position,"UserInfoDB.db");
	}
	
	/**
	 * Looks the row up by its local _id; the resulting cursor becomes this record's data.
	 */
	public Message(long _id){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id="+_id).execute();
	}
	
	/**
	 * Matches messageId alone, so it can find the copy in either folder; a quote is doubled, so
	 * "a'b" becomes messageId='a''b'.
	 */
	public Message(String _id){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(MessageId + "='" + escapeQuotes(_id) +"'").execute();
	}
	
	/**
	 * Uses the same messageId and folderType pair that exists() checks.
	 */
	public Message(String messageId, String folderType){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(Message.MessageId, messageId)
		.setWhereClause(Message.FolderType, folderType)
		.execute();
	}
	
	public Message(JSONObject baseJSON,String folderType) throws Exception{
		super(baseJSON,TABLE_NAME, "UserInfoDB.db");
		// The folder comes from the caller and is set after the base constructor has read the
		// JSON.
		setValue(Message.FolderType, folderType);
	}
	
	/**
	 * Runs the same query as the two-argument constructor but hands back the open cursor instead
	 * of a record.
	 */
	public static Cursor getMessageBy(String messageId, String folderType){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhereClause(Message.MessageId, messageId)
							.setWhereClause(Message.FolderType, folderType)
							.execute();
		return cursor;
	}
	
	public static Cursor getMessagesFrom(String folderType, String myAttendeeId){
		QueryBuilder qb = new QueryBuilder(Globals.context,"UserInfoDB.db").
		setSelect("*").
		setFrom(TABLE_NAME);
		qb.setWhereClause(FolderType, folderType);		
		// The match is case-insensitive here, while the folderType clause above compares the
		// string exactly as given. Inbox rows are those addressed to this attendee or sent to
		// everyone; any other folder shows what this attendee sent.
		if(folderType.equalsIgnoreCase("inbox")){
			qb.setWhere(String.format("(recipientId='%s' or isMassMessage='1') and qmActive = 1",escapeQuotes(myAttendeeId)));
		} else {
			qb.setWhereClause(SenderId, myAttendeeId);
			qb.setWhereClause("qmActive", "1");			
		}
		// Newest messages first.
		qb.setOrderBy(SentTime + " DESC");
		Cursor cursor = qb.execute();
		return cursor;
	}
	

	public static Cursor getAllConversations(){
		// groupId puts the larger of the two ids first, so both directions of one chat share a
		// key: for ids "a" and "b" either order gives "b_a". Grouping on it yields one row per
		// conversation, including conversations with Admin.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*, " +
									"CASE WHEN "+RecipientId+" > "+SenderId+" " +
									"THEN ("+RecipientId+" || '_' || "+SenderId+") " +
									"ELSE ("+SenderId+" || '_' || "+RecipientId+") END AS groupId")
							.setFrom(TABLE_NAME)
							.setWhereClause("qmActive", "1")	
							.setWhere("(" +
									SenderId+ "= '"+escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) + "' " +
									"OR "+RecipientId + "='"+ escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) + "' " +
									"OR "+SenderId +" = '" + SENDER_ID_ADMIN +"'" +
											")")											
							.setGroupBy("groupId")
							.setOrderBy(SentTime + " DESC")
							.execute();
		return cursor;
	}
	

	public static Cursor getAllConversationMessages(String attendeeIdOfConversation){
		Cursor cursor = null;
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhereClause("qmActive", "1")
							.setOrderBy(SentTime);
		// "Admin" or "all", in any case, selects every message sent by Admin. Any other id selects
		// messages in both directions between that attendee and the current user, oldest first.
		if(attendeeIdOfConversation.equalsIgnoreCase(SENDER_ID_ADMIN)
				||attendeeIdOfConversation.equalsIgnoreCase("all") ){
			qb.setWhereClause(SenderId, SENDER_ID_ADMIN);
		} else {
			String attendeeId = escapeQuotes(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
			String conversationId = escapeQuotes(attendeeIdOfConversation);
			qb.setWhere("((senderId = '"+conversationId+"' AND recipientId = '"+attendeeId+"') OR " +
								"(senderId = '"+attendeeId+"' AND recipientId = '"+conversationId+"'))");
		}
		cursor = qb.execute();
		return cursor;
	}
	
	/**
	 * Loads each row by position. setRead() already saves, and the save() that follows writes the
	 * row a second time. Rows already read are skipped. Each record is invalidated after use, and
	 * the shared cursor is closed only after the loop.
	 */
	public static void markAllConversationMessagesAsReadByAttendeeId(String attendeeIdOfConversation){
		Cursor cursor = getAllConversationMessages(attendeeIdOfConversation);
		int count = cursor.getCount();
		Message message = null;
		for (int i = 0; i < count; i++) {
			message = new Message(cursor, i);
			if (message.getBoolean(IsRead)) {
				message.invalidate();
				// this message was already read
				continue;
			} else {
				message.setRead();
				try {
					message.save();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					message.invalidate();
				}
			}
		}
		cursor.close();		
	}
	
	/**
	 * Counts unread, active inbox rows that are addressed to recipientId or sent to everyone. It
	 * returns 0 when the cursor is null, empty or cannot move to its first row.
	 */
	public static int getNumberOfUnreadMessages(String recipientId){
		int numberOfUnreadMessages = 0;
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("count(_id)")
		.setFrom(TABLE_NAME)
		.setWhereClause(IsRead, "0")
		.setWhereClause(Message.FolderType, Message.FOLDER_TYPE_INBOX)
		.setWhere("(" +Message.IsMassMessage+"='1' or "+Message.RecipientId+"='"+ escapeQuotes(recipientId) +"')")
		.setWhereClause("qmActive", "1")	
		.execute();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// The single result column is count(_id).
					numberOfUnreadMessages = cursor.getInt(0);		
					cursor.close();
				} else {
					cursor.close();
				}
			} else{
				cursor.close();
			}
		}
		
		return numberOfUnreadMessages;
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		// Null passes through unchanged; O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Searches all folders by the sender's first or last name from the attendee table. The inner
	 * join keeps only messages whose senderId matches an attendeeId there. Results are ordered by
	 * last name, then first name.
	 */
	public static Cursor getMessagesListFilterBySenderNameToAttendee(String searchTerm) {
		// Attaches ConferenceDB.db under the alias ConferenceDB so the join below can reach the
		// attendee table.
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

		String tableToJoinAlias = Attendee.TABLE_NAME;
		// The join needs the attached-database prefix, while the WHERE and ORDER BY clauses use
		// the bare table name.
		String tableToJoin = "ConferenceDB." + tableToJoinAlias;
		String escapedTerm = escapeQuotes(searchTerm);
		
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, tableToJoin,  "attendeeId", Message.SenderId)													
				.setWhere(TABLE_NAME + ".qmActive = 1",
						String.format("("+tableToJoinAlias+".firstName like '%%%s%%' or "+tableToJoinAlias+".lastName like '%%%s%%')", escapedTerm, escapedTerm))
				.setOrderBy(tableToJoinAlias + ".lastName, "+tableToJoinAlias+".firstName")
				.execute();
		return cursor;
	}
	
	/**
	 * This and the next three filters share one shape: active rows of one folder whose column
	 * contains the text, newest first.
	 */
	public static Cursor getMessagesListFilterBySenderName(String folderType, String senderName){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhere("qmActive=1", 
									"folderType='"+escapeQuotes(folderType)+"'", 
									String.format("senderName like '%%%s%%'", escapeQuotes(senderName)))
							.setOrderBy(Message.SentTime + " DESC")
							.execute();
		return cursor;
	}
	
	public static Cursor getMessagesListFilterByRecipientName(String folderType, String recipientName){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhere("qmActive=1", 
									"folderType='"+escapeQuotes(folderType)+"'", 
									String.format("recipientName like '%%%s%%'", escapeQuotes(recipientName)))
							.setOrderBy(Message.SentTime + " DESC")
							.execute();
		return cursor;
	}
	
	public static Cursor getMessagesListFilterBySubject(String folderType, String subject){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhere("qmActive=1", 
									"folderType='"+escapeQuotes(folderType)+"'", 
									String.format("subject like '%%%s%%'", escapeQuotes(subject)))
							.setOrderBy(Message.SentTime + " DESC")
							.execute();
		return cursor;
	}
	
	public static Cursor getMessagesListFilterByBody(String folderType, String body){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhere("qmActive=1", 
									"folderType='"+escapeQuotes(folderType)+"'", 
									String.format("body like '%%%s%%'", escapeQuotes(body)))
							.setOrderBy(Message.SentTime + " DESC")
							.execute();
		return cursor;
	}
	
	/**
	 * Sets Message as read and saves it
	 * @return true if the message was saved
	 */
	public boolean setRead(){
		// The value is set in memory before saving, so it stays "1" even when the save throws and
		// false is returned.
		boolean success = true;
		setValue(Message.IsRead, "1");
		try{
			save();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Looks for a stored row with this record's current messageId and folderType. A null cursor
	 * counts as not found, and the cursor is closed on both paths.
	 */
	@Override
	public boolean exists() {
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect(Message.MessageId)
			.setFrom(TABLE_NAME)
			.setWhereClause(Message.MessageId, getString(Message.MessageId))
			.setWhereClause(Message.FolderType, getString(Message.FolderType))
			.setLimit("1")
			.execute();
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.close();
			return true;
		} else {
			if (cursor != null){
				cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * Every save goes through the base class's replace().
	 */
	@Override
	public void save() throws Exception {
		replace();
	}
	
	public boolean isMessageInboxType(){
		String folderType = getString(FolderType);
		// An exact, case-sensitive comparison with "Inbox".
		return Message.FOLDER_TYPE_INBOX.equals(folderType);
	}
	
	/**
	 * For inbox messages the other party is the sender; any other folder value is treated as sent,
	 * so it is the recipient.
	 */
	public String getMessageConversationAttendeeId(){
		String attendeeId = ""; 
		String folderType = getString(FolderType);
		if(FOLDER_TYPE_INBOX.equals(folderType)){
			attendeeId = getString(Message.SenderId);
		} else{
			attendeeId = getString(Message.RecipientId);
		}		
		return attendeeId;
	}
	
	public String getMessageConversationName(){
		String name = ""; 
		String folderType = getString(FolderType);
		if(FOLDER_TYPE_INBOX.equals(folderType)){
			// Admin messages are named "Admin" rather than by the stored sender name.
			if(getString(Message.SenderId).equalsIgnoreCase(SENDER_ID_ADMIN)){
				name = "Admin";
			} else{
				name = getString(Message.SenderName);				
			}
		} else{
			name = getString(Message.RecipientName);
		}
		return name;		
	}
}
