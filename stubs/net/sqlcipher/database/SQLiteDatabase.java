/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native
 * library cannot load here. Every call goes to Android's own SQLite (android.database.sqlite,
 * real under Robolectric); nothing is encrypted. A file keeps the key it was written with as a tag
 * in its header (PRAGMA application_id, 0 for the empty key of a plain file), so that, as with
 * SQLCipher, a file opens only with its own key. ATTACH ... KEY, PRAGMA key, PRAGMA cipher_migrate
 * and sqlcipher_export('alias') do their non-crypto part: attach (tagging a new file with the
 * key), nothing, nothing, and copy every table and index of main into the alias.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;
	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

	private static final Pattern ATTACH = Pattern.compile("(?is)\\s*attach\\s+(?:database\\s+)?'((?:[^']|'')*)'\\s+as\\s+(\\w+)(?:\\s+key\\s+'((?:[^']|'')*)')?\\s*;?\\s*");
	private static final Pattern PRAGMA_KEY = Pattern.compile("(?is)\\s*pragma\\s+key\\s*=\\s*'((?:[^']|'')*)'\\s*;?\\s*");
	private static final Pattern CIPHER_MIGRATE = Pattern.compile("(?is)\\s*pragma\\s+cipher_migrate\\s*;?\\s*");
	private static final Pattern EXPORT = Pattern.compile("(?is)\\s*select\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*");

	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase mDb;
	private String mKey;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, String key) {
		mDb = db;
		mKey = key == null ? "" : key;
	}

	/** The native libraries this loads on a device are not needed here. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return openDatabase(path, password, factory, flags, null);
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
		SQLiteDatabase db;
		try {
			db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags), password);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
		if (hook != null) {
			hook.preKey(db);
		}
		try {
			db.checkKey("main", db.mKey);
		} catch (SQLiteException e) {
			db.close();
			throw e;
		}
		if (hook != null) {
			hook.postKey(db);
		}
		return db;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
		return openDatabase(file.getPath(), password, factory, CREATE_IF_NECESSARY, hook);
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return openOrCreateDatabase(file, password, factory, null);
	}

	/** A new (empty) file takes the key's tag; an existing one must carry it. */
	private void checkKey(String schema, String key) {
		long tag = key.hashCode();
		if (longForQuery("PRAGMA " + schema + ".page_count") == 0) {
			if (!mDb.isReadOnly()) {
				mDb.execSQL("PRAGMA " + schema + ".application_id = " + tag);
			}
		} else if (longForQuery("PRAGMA " + schema + ".application_id") != tag) {
			throw new SQLiteException("file is encrypted or is not a database");
		}
	}

	private long longForQuery(String sql) {
		Cursor c = mDb.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public void rawExecSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			Matcher m;
			if ((m = ATTACH.matcher(sql)).matches()) {
				attach(m.group(1).replace("''", "'"), m.group(2), m.group(3) == null ? mKey : m.group(3).replace("''", "'"));
			} else if ((m = PRAGMA_KEY.matcher(sql)).matches()) {
				mKey = m.group(1).replace("''", "'");
			} else if (CIPHER_MIGRATE.matcher(sql).matches()) {
				// Files here are never in an older cipher format.
			} else if ((m = EXPORT.matcher(sql)).matches()) {
				export(m.group(1));
			} else {
				mDb.execSQL(sql, bindArgs);
			}
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	private void attach(String path, String alias, String key) {
		mDb.execSQL("ATTACH DATABASE ? AS " + alias, new Object[] { path });
		try {
			checkKey(alias, key);
		} catch (SQLiteException e) {
			mDb.execSQL("DETACH DATABASE " + alias);
			throw e;
		}
	}

	/** Copies every table (schema and rows) and then every index of main into the alias. */
	private void export(String alias) {
		ArrayList<String[]> objects = new ArrayList<String[]>();
		Cursor c = mDb.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE type IN ('table', 'index') AND sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type DESC", null);
		while (c.moveToNext()) {
			objects.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
		}
		c.close();
		for (String[] object : objects) {
			mDb.execSQL(object[2].replaceFirst("(?i)^CREATE\\s+(UNIQUE\\s+)?(TABLE|INDEX)\\s+", "CREATE $1$2 " + alias + "."));
			if (object[0].equals("table")) {
				String name = "\"" + object[1].replace("\"", "\"\"") + "\"";
				mDb.execSQL("INSERT INTO " + alias + "." + name + " SELECT * FROM main." + name);
			}
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			Cursor c = mDb.rawQuery(sql, selectionArgs);
			c.getCount();
			return c;
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return mDb.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDb.update(table, values, whereClause, whereArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public boolean inTransaction() {
		return mDb.inTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public boolean yieldIfContendedSafely() {
		return mDb.yieldIfContendedSafely();
	}

	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}
}
