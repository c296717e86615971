/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.AbstractCursor (SQLCipher's native library
 * cannot load here). Android's own AbstractCursor does the work; subclasses implement getType,
 * getColumnNames, getCount and the typed getters.
 */
package net.sqlcipher;

public abstract class AbstractCursor extends android.database.AbstractCursor {
}
