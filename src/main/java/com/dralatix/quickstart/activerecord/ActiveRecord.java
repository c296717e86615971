package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * One row of a table. A record reads its row from a cursor: one handed in with a position (the
 * row is copied at once, so the caller may move or close that cursor), one handed in alone (its
 * current row is copied and invalidate() closes it), or mCursor, the record's own query that a
 * subclass assigns and invalidate() closes (its first row is read). Values set with setValue are
 * written by save() or replace(); the table's unique keys (its schema in src/main/db) tell which
 * row a record without _id replaces. The object id is the column named after the table's singular
 * name ("Events": eventId). Missing and NULL values read as "".
 */
public class ActiveRecord implements QPObject {

	protected Cursor mCursor;

	private final String mTable;
	private final String mDbName;
	private final String mAppId;
	private TreeMap<String, String> mRow;
	private Cursor mRowCursor;
	private final ContentValues mValues = new ContentValues();

	public ActiveRecord() {
		this(null);
	}

	public ActiveRecord(String table) {
		this(table, Database.CONFERENCE_DB_NAME);
	}

	public ActiveRecord(String table, String dbName) {
		this(table, dbName, (String) null);
	}

	public ActiveRecord(String table, String dbName, String appId) {
		mTable = table;
		mDbName = dbName;
		mAppId = appId;
	}

	public ActiveRecord(String table, Cursor cursor) {
		this(table, cursor, Database.CONFERENCE_DB_NAME);
	}

	/**
	 * Reads the cursor's current row (its first, if it is before or after its rows) and takes the
	 * cursor over: invalidate() closes it.
	 */
	public ActiveRecord(String table, Cursor cursor, String dbName) {
		this(table, dbName);
		if (cursor.getCount() > 0 && (cursor.isBeforeFirst() || cursor.isAfterLast())) {
			cursor.moveToFirst();
		}
		mRow = readRow(cursor);
		mCursor = cursor;
		mRowCursor = cursor;
	}

	public ActiveRecord(String table, Cursor cursor, int position) {
		this(table, cursor, position, Database.CONFERENCE_DB_NAME);
	}

	public ActiveRecord(String table, Cursor cursor, int position, String dbName) {
		this(table, dbName);
		cursor.moveToPosition(position);
		mRow = readRow(cursor);
	}

	/**
	 * Takes the JSON values that have a column in the table. Throws NullPointerException when the
	 * table does not exist.
	 */
	public ActiveRecord(JSONObject json, String table) {
		this(json, table, Database.CONFERENCE_DB_NAME);
	}

	public ActiveRecord(JSONObject json, String table, String dbName) {
		this(table, dbName);
		TreeSet<String> columns = getColumns();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (columns.contains(key)) {
				Object value = json.opt(key);
				if (value == null || value == JSONObject.NULL) {
					mValues.putNull(key);
				} else if (value instanceof Boolean) {
					mValues.put(key, (Boolean) value ? 1 : 0);
				} else {
					mValues.put(key, value.toString());
				}
			}
		}
	}

	private static TreeMap<String, String> readRow(Cursor cursor) {
		TreeMap<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (cursor.isClosed() || cursor.getPosition() < 0 || cursor.getPosition() >= cursor.getCount()) {
			return row;
		}
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			// As with Cursor.getColumnIndex, the last of the columns that share a name wins.
			if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
				row.put(names[i], cursor.getString(i));
			}
		}
		return row;
	}

	private TreeMap<String, String> getRow() {
		if (mCursor != null && mCursor != mRowCursor && !mCursor.isClosed()) {
			mRowCursor = mCursor;
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
			mRow = readRow(mCursor);
		}
		return mRow;
	}

	protected Database getDatabase() {
		return mAppId == null ? Database.getInstance(Globals.context, mDbName) : Database.getInstance(Globals.context, mDbName, mAppId);
	}

	private TreeSet<String> getColumns() {
		TreeSet<String> columns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		columns.addAll(getDatabase().getTable(mTable).keySet());
		return columns;
	}

	public String getString(String column) {
		String value;
		if (mValues.containsKey(column)) {
			value = mValues.getAsString(column);
		} else {
			TreeMap<String, String> row = getRow();
			value = row == null ? null : row.get(column);
		}
		return value == null ? "" : value;
	}

	public long getLong(String column) {
		String value = getString(column);
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return (long) getDouble(column);
		}
	}

	public int getInt(String column) {
		return (int) getLong(column);
	}

	public double getDouble(String column) {
		try {
			return Double.parseDouble(getString(column));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String column) {
		String value = getString(column);
		return value.equalsIgnoreCase("true") || getLong(column) != 0;
	}

	public long getId() {
		return getLong("_id");
	}

	private String getObjectIdColumn() {
		String objectName = Database.getObjectNameFrom(mTable);
		return objectName.substring(0, 1).toLowerCase() + objectName.substring(1) + "Id";
	}

	public String getObjectId() {
		return mTable == null ? "" : getString(getObjectIdColumn());
	}

	public void setValue(String column, String value) {
		mValues.put(column, value);
	}

	public void setValue(String column, long value) {
		mValues.put(column, value);
	}

	public void setValue(String column, Integer value) {
		mValues.put(column, value);
	}

	public void setValue(String column, boolean value) {
		mValues.put(column, value ? 1 : 0);
	}

	/**
	 * True when the record was read from a row.
	 */
	public boolean exists() {
		TreeMap<String, String> row = getRow();
		return row != null && !row.isEmpty();
	}

	/**
	 * Writes the values set on this record (those the table has a column for) to its row: the row
	 * with its _id, else, through replace(), the row that shares a unique key with it or a new
	 * one.
	 */
	public void save() throws Exception {
		long id = getId();
		if (id > 0) {
			ContentValues changed = getValuesForTable(false);
			if (changed.size() == 0 || getDatabase().update(mTable, changed, "_id = ?", new String[] { String.valueOf(id) }) > 0) {
				return;
			}
		}
		replace();
	}

	/**
	 * Writes the whole record (its row and the values set on it) with REPLACE, so the row that
	 * shares a unique key with it is replaced.
	 */
	public void replace() throws Exception {
		long rowId = getDatabase().replace(mTable, null, getValuesForTable(true));
		if (getColumns().contains("_id")) {
			mValues.put("_id", rowId);
		}
	}

	private ContentValues getValuesForTable(boolean withRow) {
		TreeSet<String> columns = getColumns();
		ContentValues cv = new ContentValues();
		TreeMap<String, String> row = getRow();
		if (withRow && row != null) {
			for (Map.Entry<String, String> entry : row.entrySet()) {
				if (columns.contains(entry.getKey())) {
					cv.put(entry.getKey(), entry.getValue());
				}
			}
		}
		for (Map.Entry<String, Object> entry : mValues.valueSet()) {
			if (columns.contains(entry.getKey()) && !entry.getKey().equals("_id")) {
				cv.remove(entry.getKey());
				cv.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		if (withRow && getId() > 0) {
			cv.put("_id", getId());
		}
		return cv;
	}

	/**
	 * Marks the row inactive (qmActive 0), which the lists leave out.
	 */
	public void inactivate() throws Exception {
		setValue("qmActive", "0");
		save();
	}

	/**
	 * Releases the record's own query cursor.
	 */
	public void invalidate() {
		if (mCursor != null && !mCursor.isClosed()) {
			getRow();
			mCursor.close();
		}
	}

	public String getDisplayName() {
		return "";
	}

	public Cursor getFragmentContent(String id) {
		return null;
	}

	public static String lowerFunction(String column) {
		return "lower(" + column + ")";
	}

	/**
	 * Builds a SELECT for one database: ConferenceDB by default. Where values are bound as
	 * parameters by execute(); buildQueryString() gives the statement with them quoted in place.
	 */
	public static class QueryBuilder {

		public enum JOIN_TYPE {
			INNER_JOIN("INNER JOIN"), LEFT_OUTER_JOIN("LEFT OUTER JOIN");

			private final String sql;

			JOIN_TYPE(String sql) {
				this.sql = sql;
			}
		}

		private final Context mContext;
		private final String mDbName;
		private final String mAppId;
		private String mSelect = "*";
		private boolean mDistinct;
		private String mFrom = "";
		private final ArrayList<String> mJoins = new ArrayList<String>();
		// Each clause is {sql, values bound at its "?"s}.
		private final ArrayList<String[]> mWheres = new ArrayList<String[]>();
		private String mGroupBy;
		private final ArrayList<String> mOrderBy = new ArrayList<String>();
		private String mLimit;

		public QueryBuilder() {
			this(Globals.context, Database.CONFERENCE_DB_NAME);
		}

		public QueryBuilder(Context context, String dbName) {
			mContext = context;
			mDbName = dbName;
			mAppId = null;
		}

		public QueryBuilder(String dbName, String appId) {
			mContext = Globals.context;
			mDbName = dbName;
			mAppId = appId;
		}

		public QueryBuilder setSelect(String... columns) {
			mSelect = TextUtils.join(", ", columns);
			return this;
		}

		public QueryBuilder addDistinct() {
			mDistinct = true;
			return this;
		}

		public QueryBuilder setFrom(String table) {
			mFrom = table;
			return this;
		}

		public QueryBuilder setFromUnion(String firstQuery, String secondQuery, String alias) {
			mFrom = "(" + firstQuery + " UNION " + secondQuery + ") AS " + alias;
			return this;
		}

		public QueryBuilder setWhereClause(String column, String value) {
			return value == null ? setWhere(column + " IS NULL") : setWhereWithArgs(column + " = ?", value);
		}

		public QueryBuilder setWhereClause(String table, String column, String value) {
			return setWhereClause(table + "." + column, value);
		}

		public QueryBuilder setWhereLowerClause(String column, String value) {
			return setWhereWithArgs(lowerFunction(column) + " = lower(?)", value);
		}

		public QueryBuilder setWhere(String... clauses) {
			for (String clause : clauses) {
				mWheres.add(new String[] { "(" + clause + ")" });
			}
			return this;
		}

		public QueryBuilder setWhereOr(String... clauses) {
			return setWhere(TextUtils.join(" OR ", clauses));
		}

		/**
		 * A condition with one "?" for each value.
		 */
		public QueryBuilder setWhereWithArgs(String clause, String... args) {
			String[] where = new String[args.length + 1];
			where[0] = "(" + clause + ")";
			System.arraycopy(args, 0, where, 1, args.length);
			mWheres.add(where);
			return this;
		}

		/**
		 * Rows where one of the columns contains the text.
		 */
		public QueryBuilder setWhereContains(String text, String... columns) {
			String[] clauses = new String[columns.length];
			String[] args = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				clauses[i] = columns[i] + " LIKE ?";
				args[i] = "%" + text + "%";
			}
			return setWhereWithArgs(TextUtils.join(" OR ", clauses), args);
		}

		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column) {
			return setJoinClause(type, table, column, column);
		}

		/**
		 * Joins on table.joinColumn = fromTable.fromColumn.
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String joinColumn, String fromColumn) {
			return setJoinClause(type, table, table + "." + joinColumn + " = " + mFrom + "." + fromColumn, true);
		}

		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String on, boolean isOnClause) {
			mJoins.add(type.sql + " " + table + " ON " + on);
			return this;
		}

		public QueryBuilder setOrderBy(String... columns) {
			for (String column : columns) {
				mOrderBy.add(column);
			}
			return this;
		}

		/**
		 * Adds an ordering term with the column qualified by the table (inside a function call
		 * such as lower(title) too); an empty table leaves it as given.
		 */
		public QueryBuilder setOrderByWithOverride(String column, String table) {
			if (TextUtils.isEmpty(table)) {
				mOrderBy.add(column);
			} else if (column.contains("(")) {
				mOrderBy.add(column.replaceFirst("\\(", "(" + table + "."));
			} else {
				mOrderBy.add(table + "." + column);
			}
			return this;
		}

		public QueryBuilder setGroupBy(String column) {
			mGroupBy = column;
			return this;
		}

		public QueryBuilder setLimit(int offset, int count) {
			mLimit = count + " OFFSET " + offset;
			return this;
		}

		public QueryBuilder setLimit(String limit) {
			mLimit = limit;
			return this;
		}

		public static String createParameter(String table, String column, String value) {
			return table + "." + column + " = " + DatabaseUtils.sqlEscapeString(value);
		}

		public static String createParameter(String table, String column, String table2, String column2) {
			return table + "." + column + " = " + table2 + "." + column2;
		}

		private String build(ArrayList<String> args) {
			StringBuilder sql = new StringBuilder("SELECT ").append(mDistinct ? "DISTINCT " : "").append(mSelect).append(" FROM ").append(mFrom);
			for (String join : mJoins) {
				sql.append(' ').append(join);
			}
			for (int i = 0; i < mWheres.size(); i++) {
				String[] where = mWheres.get(i);
				sql.append(i == 0 ? " WHERE " : " AND ");
				if (args == null && where.length > 1) {
					String[] parts = where[0].split("\\?", -1);
					sql.append(parts[0]);
					for (int j = 1; j < parts.length; j++) {
						sql.append(DatabaseUtils.sqlEscapeString(where[j])).append(parts[j]);
					}
				} else {
					sql.append(where[0]);
					if (args != null) {
						args.addAll(Arrays.asList(where).subList(1, where.length));
					}
				}
			}
			if (mGroupBy != null) {
				sql.append(" GROUP BY ").append(mGroupBy);
			}
			if (!mOrderBy.isEmpty()) {
				sql.append(" ORDER BY ").append(TextUtils.join(", ", mOrderBy));
			}
			if (mLimit != null) {
				sql.append(" LIMIT ").append(mLimit);
			}
			return sql.toString();
		}

		public String buildQueryString() {
			return build(null);
		}

		/**
		 * Runs the query; the cursor is on its first row and the caller closes it.
		 */
		public Cursor execute() {
			ArrayList<String> args = new ArrayList<String>();
			String sql = build(args);
			Database db = mAppId == null ? Database.getInstance(mContext, mDbName) : Database.getInstance(mContext, mDbName, mAppId);
			return db.runQuery(sql, args.toArray(new String[args.size()]));
		}
	}
}
