/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException: what the stand-in
 * SQLiteDatabase throws where Android's SQLite fails, or where a file is opened with a key other
 * than the one it was written with.
 */
package net.sqlcipher.database;

public class SQLiteException extends net.sqlcipher.SQLException {

	public SQLiteException(String message) {
		super(message);
	}
}
