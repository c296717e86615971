/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.SQLException (SQLCipher's native library
 * cannot load here; see database/SQLiteDatabase). Like the real one it is a RuntimeException and
 * not an android.database.SQLException.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

	public SQLException(String message) {
		super(message);
	}
}
