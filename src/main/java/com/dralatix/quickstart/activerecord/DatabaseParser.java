package com.dralatix.quickstart.activerecord;

import android.database.Cursor;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads a database's schema: its tables from sqlite_master and each table's columns (name to
 * declared type) from PRAGMA table_info.
 */
public class DatabaseParser {

	public static Hashtable<String, Hashtable<String, String>> parseTables(SQLiteDatabase db) {
		Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", new String[0]);
		while (c.moveToNext()) {
			Hashtable<String, String> table = parseTable(db, c.getString(0));
			if (table != null) {
				tables.put(c.getString(0), table);
			}
		}
		c.close();
		return tables;
	}

	/**
	 * Returns null when the table does not exist.
	 */
	public static Hashtable<String, String> parseTable(SQLiteDatabase db, String tableName) {
		Hashtable<String, String> columns = new Hashtable<String, String>();
		Cursor c = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", new String[0]);
		int name = c.getColumnIndex("name");
		int type = c.getColumnIndex("type");
		while (c.moveToNext()) {
			columns.put(c.getString(name), c.getString(type));
		}
		c.close();
		return columns.isEmpty() ? null : columns;
	}
}
