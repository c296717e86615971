/*
 * Manages the app's SQLCipher database files. Each Database wraps one open connection, cached in a
 * static table keyed by app id, locale and file name, so getInstance returns the same connection
 * until it is closed. Before a file is opened, a missing bundled file is copied from assets. When
 * Globals.shouldEncryptDB says so, the file is then exported into an encrypted copy, keyed by a
 * code kept in shared preferences. The conference and user files can be attached to each other for
 * queries across both. A downloaded conference file recorded in shared preferences can later
 * replace the current one through swapDatabase, which reopens the connections and stores the new
 * last-server-update time.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sqlcipher.AbstractCursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Instances are made only through the static methods; the private constructor opens the file and
 * registers itself in QMDATABASES.
 */
public class Database {

    private static final String TAG = Database.class.getName();
    private static final String LOG_KEY_DB_SWAP = "DB Swap";

    // Root folder of all database files, taken from the custom globals.
    private static String DB_PATH = Globals.CUSTOM.DB_LOCATION;
    /**
     * Set by loadSQLCipherLibs after SQLiteDatabase.loadLibs returns, so later calls skip loading
     * the native libraries again.
     */
    private static boolean SQL_CIPHER_LIBS_LOADED = false;

    /**
     * Column info per table name, shared by every Database instance whatever file it came from;
     * parseTables replaces it wholesale and getTable fills it one table at a time.
     */
    private static Hashtable<String, Hashtable<String, String>> TABLES = new Hashtable<String, Hashtable<String, String>>();
    /**
     * Cached instances keyed by getDatabaseKey, e.g. appId 123, locale en and ConferenceDB.db give
     * 123enConferenceDB.db, while the SnapApp file is keyed by its name alone and so is shared
     * across apps and locales.
     */
    private static Hashtable<String, Database> QMDATABASES = new Hashtable<String, Database>();
    /**
     * Keys, in the same form as QMDATABASES, of connections that already have the other file
     * attached; detachDatabases empties it so the next getInstanceWithAttachedDB attaches again.
     */
    private static Hashtable<String, Boolean> ATTACHED_DATABASES = new Hashtable<String, Boolean>();

    /**
     * Connection opened by the constructor; every instance method forwards to it.
     */
    private SQLiteDatabase SQL_DB;

    /**
     * File names both in assets and on disk; only these three are copied from assets when missing.
     */
    public static final String CONFERENCE_DB_NAME = "ConferenceDB.db";
    public static final String USER_DB_NAME = "UserInfoDB.db";
    public static final String SNAP_APP_DB_NAME = "SnapAppDB.db";
    /**
     * Schema names under which one file is attached to the other, so its tables are addressed as
     * alias.table in SQL.
     */
    public static final String CONFERENCE_DB_ALIAS = "ConferenceDB";
    public static final String USER_DB_ALIAS = "UserInfoDB";
    /**
     * A conference connection detaches the user alias and a user connection detaches the
     * conference alias.
     */
    public static final String SQL_DETACH_CONFERENCEDB = "detach database " + CONFERENCE_DB_ALIAS;
    public static final String SQL_DETACH_USERINFODB = "detach database " + USER_DB_ALIAS;

    /**
     * Returns the cached instance for appId, locale and file, or builds one, first copying the
     * bundled file from assets when it is not on disk. If the cached connection was closed, a new
     * instance replaces it; a failure there is logged and the closed instance is still returned. A
     * failure on the first-time path propagates. Synchronized, so concurrent getInstance calls
     * cannot both create an entry for the same key.
     */
    public static synchronized Database getInstance(Context ctx, String dbName, String appId, String localeName) {
        Database retDatabase = null;

        String dbContext = getDatabaseKey(appId, localeName, dbName);
        if (QMDATABASES.containsKey(dbContext) && QMDATABASES.get(dbContext) != null && QMDATABASES.get(dbContext).SQL_DB != null) {
            retDatabase = QMDATABASES.get(dbContext);
            if (!retDatabase.SQL_DB.isOpen()) {
                 try {
                     // The constructor closes the old connection and overwrites the map entry with
                     // the new instance.
                     retDatabase = new Database(ctx, dbName, appId, localeName);
                 } catch (Exception e) {
                     QL.tag(TAG).d("---Unable to open database: " + dbName);
                     e.printStackTrace();
                 }
            }
        } else {
            File f = new File(getDbPath(dbName, appId));
            // Only the three bundled names are copied from assets; a copy failure is logged and
            // opening still goes ahead.
            if (!f.exists() && (dbName.equals(CONFERENCE_DB_NAME) || dbName.equals(USER_DB_NAME) || dbName.equals(SNAP_APP_DB_NAME))) {
                try {
                    copyDatabase(ctx, dbName, getDbPath(dbName, appId));
                } catch (IOException e) {
                    QL.tag(TAG).d("---Failed to copy over databases");
                    e.printStackTrace();
                }
            }

            // The constructor encrypts the file when required and stores itself in QMDATABASES.
            retDatabase = new Database(ctx, dbName, appId, localeName);
        }

        return retDatabase;
    }

    /**
     * Used to initialize the QMDatabase after the selected locale and appId has been initialized. Otherwise,
     * calling the getInstance method prematurely can result in database paths that are not correct and queries will
     * fail later. 
     */
    public static void initializeDatabase(Context ctx, String dbName, String appId, String localeName) {
        // Unlike getInstance, an existing entry is left alone even if its connection is closed,
        // and nothing is returned.
        String dbContext = getDatabaseKey(appId, localeName, dbName);
        if (!QMDATABASES.containsKey(dbContext) || QMDATABASES.get(dbContext) == null) {
            File f = new File(getDbPath(dbName, appId));
            if (!f.exists() && (dbName.equals(CONFERENCE_DB_NAME) || dbName.equals(USER_DB_NAME) || dbName.equals(SNAP_APP_DB_NAME))) {
                try {
                    copyDatabase(ctx, dbName, getDbPath(dbName, appId));
                } catch (IOException e) {
                    QL.tag(TAG).d("---Failed to copy over databases");
                    e.printStackTrace();
                }
            }
    
            // The instance is not kept here: the constructor has already stored it in QMDATABASES.
            new Database(ctx, dbName, appId, localeName);
        }
    }
    
    /** Performs a check to ensure that the database for the given appId is available
     */
    public static boolean isDatabaseAvailable (String appId) {
        // Availability is judged by the conference file alone; the user file is not checked.
        String dbName = CONFERENCE_DB_NAME;
        String dbPath = Database.getDbPath(dbName, appId);
        File f = new File(dbPath);
        return f.exists();
    }

    /**
     * These overloads fill the missing appId and locale from QMSnapBase's current selection.
     */
    public static Database getInstance(Context ctx, String dbName) {
        return getInstance(ctx, dbName, QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale());
    }

    public static Database getInstance(Context ctx, String dbName, String appId) {
        return getInstance(ctx, dbName, appId, QMSnapBase.getSelectedLocale());
    }
    
    /** Closes all of the open databases.
     */
    public static void closeAllDB(Context ctx, final String appId){
        
        //Detach first before closing the QMDatabases.
        detachDatabases(ctx, TextUtils.isEmpty(appId) ? QMSnapBase.getAppId() : appId, QMSnapBase.getSelectedLocale());
        
        String key;
        Database db = null;
        Enumeration<String> enumKey = QMDATABASES.keys();
        // Every connection except the SnapApp one is closed. The clear below still drops the
        // SnapApp instance from the cache, so a later getInstance builds a new instance for it.
        while(enumKey.hasMoreElements()) {
            key = enumKey.nextElement();
            if(!key.contains("SnapAppDB")) {
                db = QMDATABASES.get(key);
                db.SQL_DB.close();
            }
        }
             
        QMDATABASES.clear();
        ATTACHED_DATABASES.clear();
    }
    
    /**
     * Runs the close on an AsyncTask background thread, so this returns before the connections are
     * closed; callers cannot assume they are gone yet.
     */
    public static void closeDBForAppId(String appId, String locale) {
        CloseDBForAppIdTask task = new CloseDBForAppIdTask();
        task.execute(new String[] { appId, locale });
    }

    /**
     * Encryption runs before the open so the file is already keyed with the stored code; an
     * encryption failure is only logged and the open still goes ahead.
     */
    private Database(Context ctx, String dbName, String appId, String localeName) throws SQLiteException {

        // Enforce DB encryption
        String dbPath = getDbPath(dbName, appId);
        if (Globals.shouldEncryptDB(ctx)){
            if (!encryptDatabase(ctx, new File(dbPath), dbName, localeName, appId)){
                QL.tag(TAG).e("Fatal error: Failed to encrypt database.");
            }
        }

        String encryptionCode = KeyUtility.retrieveEncryptionCode(ctx, appId, localeName);
        String key = getDatabaseKey(appId, localeName, dbName);
        // Closing the previous connection first leaves at most one handle per key reachable from
        // the cache.
        if(QMDATABASES.containsKey(key)) {
            SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;
            sqldb.close();
        }
        SQL_DB = SQLiteDatabase.openDatabase(dbPath, encryptionCode, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Registration happens only after the open succeeds. A failed open leaves the old, now
        // closed entry in place, which getInstance later treats as needing a reopen.
        QMDATABASES.put(key, this);
    }

    /**
     * Non-forced variant: returns early when shared preferences already mark this file as
     * encrypted.
     */
    public static boolean encryptDatabase (Context ctx, File dbFile, String dbName, String localeName, String appId){
        return encryptDatabase(ctx, dbFile, dbName, localeName, appId, false);
    }

    /**
     * Returns false for a missing file or a directory. Otherwise it first tries the stored code; a
     * SQLiteException there is taken to mean a plain file. That file is exported through
     * sqlcipher_export into encrypted_<dbName> in the same folder, the original is deleted, the
     * copy is renamed over it and the flag is set. With forced set, the preference flag is ignored
     * and the key test always runs.
     */
    public static boolean encryptDatabase (Context ctx, File dbFile, String dbName, String localeName, String appId, boolean forced){
        final String ENCRYPTED_PREFIX = "encrypted_";
        boolean encryptedDatabaseClean = true;
        try {
            QL.tag(TAG).i("Test if DB is available to encrypt...");
            if (dbFile != null && (!dbFile.exists() || dbFile.isDirectory())){
                return false;
            }

            // The preference flag is tracked per file name and appId, not per locale.
            if (isDatabaseEncrypted(ctx, dbName, appId) && !forced){
                return true;
            }

            SQLiteDatabase database;
            // This hook is used only for the key test below; the plain-text open that follows
            // passes none.
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                @Override
                public void preKey(SQLiteDatabase database) {}

                @Override
                public void postKey(SQLiteDatabase database) {
                    database.rawExecSQL("PRAGMA cipher_migrate;"); // Migrates a database written in an older cipher format.
                }
            };

            String encryptionCode = KeyUtility.retrieveEncryptionCode(ctx, appId, localeName);
            //Need to determine if we can open the database with the key, which determines if the database is encrypted and if the key is correct.
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, encryptionCode, null, hook);
                // Reading sqlite_master is what tests the code: SQLCipher reports a wrong key or a
                // plain file only once a page is actually read.
                Cursor c = database.rawQuery("select * from sqlite_master", new String[0]);
                c.close();
                database.close();

                QL.tag(TAG).d("DB is already encrypted...");
            } catch (net.sqlcipher.database.SQLiteException e) {
                //Database encryption required here or it may be a corrupted database.
                QL.tag(TAG).d("Failed to open database with the stored key either due to incorrect key or unencrypted database");
                QL.tag(TAG).i("Start encryption process....");

                // Example: for <root>/123/db/ConferenceDB.db the copy is
                // <root>/123/db/encrypted_ConferenceDB.db.
                File encryptedDB = new File(dbFile.getParent() + "/" + ENCRYPTED_PREFIX + dbName);
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, "", null); //open plain text database
                // The code is wrapped in single quotes so it forms an SQL string literal in the
                // KEY clause.
                String key = "'" + encryptionCode + "'";
                database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY %s", encryptedDB.getAbsolutePath(), key));
                // sqlcipher_export copies schema and data from main into the keyed database
                // attached as encrypted.
                database.rawExecSQL("select sqlcipher_export('encrypted')");
                database.rawExecSQL("DETACH DATABASE encrypted");
                database.close();

                // If either the delete or the rename fails, the flag stays unset and false is
                // returned, so the next call runs the test again.
                if (dbFile.delete() && encryptedDB.renameTo(dbFile)){
                    markDatabaseEncrypted(ctx, dbName, appId, true);
                    QL.tag(TAG).i("Encryption completed");
                } else {
                    encryptedDatabaseClean = false;
                }
            }
        } catch (Exception e) {
            // Any other failure, including one during the plain-text export, is logged and
            // reported as false.
            QL.tag(TAG).e("!!!! Failed to encrypt database !!!!! - " + e.getMessage(), e);
            encryptedDatabaseClean = false;
        }

        return encryptedDatabaseClean;
    }
    
    /**
     * Writes a plain copy named decrypted_<dbName> beside the file and leaves the original
     * untouched. Returns true only when the export and detach finished; on any failure the
     * connection is closed and false is returned, and any partial copy is left for
     * deleteDecryptedDatabase.
     */
    public static boolean decryptDatabase (Context ctx, String dbName, String localeName, String appId){
    	boolean databaseFullyDecrypted = false;
    	File dbFile = new File(getDbPath(dbName, appId));
        final String DECRYPTED_PREFIX = "decrypted_";
        
        QL.tag(TAG).i("Test if DB is available to decrypt...");
    	// A missing file or a directory returns false without touching disk.
    	if (dbFile != null && (!dbFile.exists() || dbFile.isDirectory())){
            return databaseFullyDecrypted;
        }
    	
    	File decryptedDB = new File(dbFile.getParent() + "/" + DECRYPTED_PREFIX + dbName);
        SQLiteDatabase database = null;
        //Need to determine if we can open the database with the key, which determines if the database is encrypted and if the key is correct.
        String encryptionCode = KeyUtility.retrieveEncryptionCode(ctx, appId, localeName);
        try {
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, encryptionCode, null);
            String sql = String.format("PRAGMA KEY = '%s'", encryptionCode);
            database.rawExecSQL(sql);
            
            // The target is attached under the alias plaintext; that alias must match the
            // sqlcipher_export argument and the DETACH below.
            sql = String.format("ATTACH DATABASE '%s' AS plaintext KEY ''", decryptedDB.getAbsolutePath());
            database.rawExecSQL(sql);
            database.rawExecSQL("select sqlcipher_export('plaintext')");
            database.rawExecSQL("DETACH DATABASE plaintext;");
            database.close();
            QL.tag(TAG).d("DB decrypt Complete...");
            databaseFullyDecrypted = true;
        } catch (Exception e) {
        	QL.tag(TAG).d("Failed to open database with the stored key either due to incorrect key or unencrypted database", e);
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        
        return databaseFullyDecrypted;
    }
    
    /**
     * Removes only the decrypted_ copy made by decryptDatabase; returns false when there is none.
     */
    public static boolean deleteDecryptedDatabase (Context ctx, String dbName, String localeName, String appId){
    	File dbFile = new File(getDbPath(dbName, appId));
    	final String DECRYPTED_PREFIX = "decrypted_";
    	File decryptedDB = new File(dbFile.getParent() + "/" + DECRYPTED_PREFIX + dbName);
    	return decryptedDB.delete();
    }
    
    /**
     * Example: ConferenceDB.db and appId 123 give dbEncrypted_ConferenceDB.db123.
     */
    private static String getDatabaseEncryptedMarkingKey(String dbName, String appId){
        return "dbEncrypted_" + dbName + appId;
    }
    
    private static void markDatabaseEncrypted (Context ctx, String dbName, String appId, boolean encrypted){
        QMSharedPreferenceUtility.putBooleanSharedPreferences(ctx, getDatabaseEncryptedMarkingKey(dbName, appId), encrypted);
    }
    
    /**
     * Defaults to false, so a file with no flag always goes through the key test in
     * encryptDatabase.
     */
    private static boolean isDatabaseEncrypted (Context ctx, String dbName, String appId){
        return QMSharedPreferenceUtility.getBooleanSharedPreferences(ctx, getDatabaseEncryptedMarkingKey(dbName, appId), false);
    }
    
    /**
     * Clears the flags for the conference and user files so the next encryptDatabase for this app
     * tests the key again; the SnapApp file's flag is kept.
     */
    public static void markDatabaseEncryptDeletedForEvent (Context ctx, String appId){
    	markDatabaseEncrypted(ctx, CONFERENCE_DB_NAME, appId, false);
    	markDatabaseEncrypted(ctx, USER_DB_NAME, appId, false);
    }

    /**
     * Must run before any SQLCipher database is opened; once the flag is set, further calls do
     * nothing.
     */
    public static void loadSQLCipherLibs(Context ctx) {
        if (!SQL_CIPHER_LIBS_LOADED) {
            SQLiteDatabase.loadLibs(ctx);
        }
        SQL_CIPHER_LIBS_LOADED = true;
    }

    /**
     * Returns an instance of the specified database. Additionally ensures that the designated database has the other
     * database attached.
     *
     * @param ctx    Context for the method.
     * @param dbName Name of the database to instantiate and attach the other database to it.
     * @return An instance of the designated database that has the other database also attached already.
     */
    public static Database getInstanceWithAttachedDB(Context ctx, String dbName) {
        // This opens the file, copying and encrypting it if needed; its result is replaced below
        // by the cached entry that this same call has just stored.
        Database retDatabase = Database.getInstance(ctx, dbName);

        //Attach the other database if it has not been attached yet.
        String localeName = QMSnapBase.getSelectedLocale();
        String contextKey = getDatabaseKey(QMSnapBase.getAppId(), localeName, dbName);
        retDatabase = QMDATABASES.get(contextKey);
        // Example: with appId 123 and locale en, opening ConferenceDB.db attaches UserInfoDB.db as
        // UserInfoDB and records 123enConferenceDB.db, so later calls skip the ATTACH.
        if (!ATTACHED_DATABASES.containsKey(contextKey) || ATTACHED_DATABASES.get(contextKey).booleanValue() == false) {
            // The other file is copied and encrypted first; attaching a missing one would create it empty.
            getInstance(ctx, dbName.equals(CONFERENCE_DB_NAME) ? USER_DB_NAME : CONFERENCE_DB_NAME);
            String attachSQL = getAttachDBSQL(ctx, dbName, QMSnapBase.getAppId(), localeName);
            retDatabase.SQL_DB.execSQL(attachSQL);
            QMDATABASES.put(contextKey, retDatabase);
            // SQLite rejects a second ATTACH under an alias already in use, so the flag is set
            // only after the ATTACH has succeeded.
            ATTACHED_DATABASES.put(contextKey, true);
        }
        return retDatabase;
    }

    private static void detachDatabases(Context ctx, String appId, String localeName) {
        // Each key is matched by the file name it contains: a conference key detaches the user
        // alias and a user key detaches the conference alias.
        for (String contextKey : ATTACHED_DATABASES.keySet()){
            try {
                // A key with no cached instance throws here and is caught, so it ends only that
                // iteration.
                Database d = QMDATABASES.get(contextKey);
                SQLiteDatabase db = d.SQL_DB;
                if (db != null && db.isOpen()){
                    if (contextKey.contains(CONFERENCE_DB_NAME)){
                        db.execSQL(SQL_DETACH_USERINFODB);
                    } else if (contextKey.contains(USER_DB_NAME)){
                        db.execSQL(SQL_DETACH_CONFERENCEDB);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        // Emptied even when some detaches failed, so every connection counts as unattached
        // afterwards.
        ATTACHED_DATABASES.clear();
    }

    /**
     * Builds the ATTACH for the opposite file using the same code as the main connection, so both
     * files must share one key. Example: for ConferenceDB.db it yields attach database
     * '<root>/123/db/UserInfoDB.db' as UserInfoDB KEY '<code>';
     */
    private static String getAttachDBSQL(Context ctx, String dbName, String appId, String localeName) {
        String encryptionCode = KeyUtility.retrieveEncryptionCode(ctx, appId, localeName);
        if (dbName.equals(CONFERENCE_DB_NAME)) {
            return "attach database '" + Database.getDbPath(USER_DB_NAME, QMSnapBase.getAppId()) + "' as " + USER_DB_ALIAS + " KEY '" + encryptionCode + "';";
        } else {
            return "attach database '" + Database.getDbPath(CONFERENCE_DB_NAME, QMSnapBase.getAppId()) + "' as " + CONFERENCE_DB_ALIAS + " KEY '" + encryptionCode + "';";
        }
    }

    /**
     * Replaces the shared table cache with every table parsed from this connection.
     */
    public void parseTables() {
        TABLES = DatabaseParser.parseTables(SQL_DB);
    }

    /**
     * Returns cached column info, or parses and caches it on first request. The cache is shared by
     * all instances, so whichever file is asked first for a table name decides what later callers
     * get.
     */
    public Hashtable<String, String> getTable(String tableName) {
        Hashtable<String, String> table = null;
        if (TABLES.containsKey(tableName)) {
            table = TABLES.get(tableName);
        } else {
            table = DatabaseParser.parseTable(SQL_DB, tableName);
            TABLES.put(tableName, table);
        }
        return table;
    }

    /**
     * Never returns null: a closed connection or an SQL error gives an empty cursor with no rows.
     * The caller owns the returned cursor and closes it.
     */
    public Cursor runQuery(String query) {
        Cursor c;
        if(!SQL_DB.isOpen()) {
            c = new EmptyCursor();
        } else {
            try {
                c = SQL_DB.rawQuery(query, null);
                // A non-empty result is already on row 0, so callers can read at once without
                // moveToFirst.
                if (c.getCount() > 0)
                    c.moveToFirst();

            } catch (net.sqlcipher.database.SQLiteException e) {
                e.printStackTrace();
                QL.with(this).e(e.getMessage());
                c = new EmptyCursor();
            }
        }
        return c;
    }

    /**
     * Same as runQuery(String), but selectionArgs are bound to the ? placeholders in order.
     */
    public Cursor runQuery(String sql, String selectionArgs[]) {
        Cursor c;
        if(!SQL_DB.isOpen()) {
            c = new EmptyCursor();
        } else {
            try {
                c = SQL_DB.rawQuery(sql, selectionArgs);
                if (c.getCount() > 0)
                    c.moveToFirst();
            } catch (net.sqlcipher.database.SQLiteException e) {
                e.printStackTrace();
                QL.with(this).e(e.getMessage());
                c = new EmptyCursor();
            }
        }
        return c;
    }

    /**
     * Stands in for a result with no columns and no rows. getCount is 0, so moves fail, and any
     * getter called anyway returns 0, an empty string or null-ness true.
     */
    private class EmptyCursor extends AbstractCursor {

        @Override
        public int getType(int columnIndex) {
            return 0;
        }

        @Override
        public String[] getColumnNames() {
            return new String[0];
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public double getDouble(int arg0) {
            return 0;
        }

        @Override
        public float getFloat(int arg0) {
            return 0;
        }

        @Override
        public int getInt(int arg0) {
            return 0;
        }

        @Override
        public long getLong(int arg0) {
            return 0;
        }

        @Override
        public short getShort(int arg0) {
            return 0;
        }

        @Override
        public String getString(int arg0) {
            return "";
        }

        @Override
        public boolean isNull(int arg0) {
            return true;
        }
    }

    /**
     * Returns SQL_DB.insert's row id, or -1 when no row was written; unlike replace, a failure is
     * only logged and never thrown.
     */
    public long insert(String tableName, Object parent, ContentValues cv) throws Exception {
        long id = SQL_DB.insert(tableName, null, cv);
        if (id == -1)
            QL.with(this).d("Failed to insert " + tableName + " " + cv.toString());

        return id;
    }

    /**
     * Inserts, or replaces any row that clashes on the table's unique keys. A result of -1 is
     * thrown as an Exception, so callers such as setLastServerUpdate see the failure.
     */
    public long replace(String tableName, Object parent, ContentValues cv) throws Exception {
        long id = SQL_DB.replace(tableName, null, cv);
        if (id == -1) {
            QL.with(this).w("Failed to replace " + tableName + " " + cv.toString());
            throw new Exception("Error trying to insert/replace row into " + tableName);
        }
        return id;
    }

    /**
     * Returns the number of rows changed, 0 when nothing matched (logged), or -1 when an
     * SQLException was caught.
     */
    public long update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) throws Exception {
        long id = -1;
        try {
            id = SQL_DB.update(tableName, cv, whereClause, whereArgs);
            if (id < 1)
                QL.with(this).d("Failed to update " + tableName + " " + cv.toString());
        } catch (SQLException e) {
            QL.with(this).d(e.getMessage());
        }
        return id;
    }

    /**
     * The column name in where is concatenated into the SQL, while key is bound as a parameter.
     * Example: delete("Events", "eventId", "42") runs DELETE FROM Events WHERE eventId= ? with 42.
     * SQL errors are logged, not thrown.
     */
    public void delete(String tableName, String where, String key) throws Exception {
        try {
            String query = "DELETE FROM " + tableName + " WHERE " + where + "= ?";
            SQL_DB.execSQL(query, new Object[] { key });
        } catch (SQLException e) {
            QL.with(this).d(e.getMessage());
        }
    }

    /**
     * Each beginTransaction needs a matching endTransaction; changes are kept only if
     * setTransactionSuccessful ran in between.
     */
    public void beginTransaction() {
        SQL_DB.beginTransaction();
    }

    public boolean inTransaction() {
        // isOpen is checked first, so asking about a closed connection returns false.
        return SQL_DB.isOpen() && SQL_DB.inTransaction();
    }

    public void setTransactionSuccessful() {
        SQL_DB.setTransactionSuccessful();
    }

    /**
     * Lets threads waiting on the connection run in the middle of a long transaction; the overload
     * takes a delay in milliseconds before resuming.
     */
    public void yieldIfContendedSafely() {
        SQL_DB.yieldIfContendedSafely();
    }

    public void yieldIfContendedSafely(long time) {
        SQL_DB.yieldIfContendedSafely(time);
    }

    public void endTransaction() {
        SQL_DB.endTransaction();
    }

    /**
     * This method will replace the current conference database file with the new database file.
     *
     * @param tempDBFilePath - path of the new database file
     * @param appId - app id
     */
    private static boolean swapDatabase(String tempDBFilePath, String appId) {
        File tempDB = new File(tempDBFilePath);

        if (tempDB.exists()) {
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("DB file path is valid. Swapping will begin.");

            String encryptionCode = KeyUtility.retrieveEncryptionCode(Globals.context, appId, QMSnapBase.getSelectedLocale());
            // The new file is opened read-only with the current code before anything is deleted,
            // so an unreadable download never replaces the working file.
            if (checkDatabase(tempDBFilePath, encryptionCode)) {
                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("Temp DB file check success.");

                // Delete the current db before renaming the new file
                if (!deleteDatabase(CONFERENCE_DB_NAME, appId, QMSnapBase.getSelectedLocale())) {
                }
                // deleteDatabase has already closed the cached conference connection and removed
                // the old file, so the rename target is free.
                File newConferenceDB = new File(Database.getDbPath(CONFERENCE_DB_NAME, appId));
                boolean renamed = tempDB.renameTo(newConferenceDB);

                // The file is checked again at its final path. If the rename or this check fails,
                // false is returned after the old file has already been deleted.
                if(renamed && checkDatabase(Database.getDbPath(CONFERENCE_DB_NAME, appId), encryptionCode)){
                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("New Swapped DB file check success.");

                    //closes every connection, so that the next database access will use the new file.
                    closeAllDB(Globals.context, appId);
                    // Reopens the conference connection at once so QMDATABASES holds a live entry
                    // for the new file.
                    new Database(Globals.context, CONFERENCE_DB_NAME, appId, QMSnapBase.getSelectedLocale());
                } else {
                    return false;
                }

                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("Swapping DB file complete.");

                return true;
            }

            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("DB file check failed. Could not open database.");
        } else {
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i("DB file path is invalid. Swapping will not happen.");
        }

        return false;
    }

    /**
     * Runs a pending swap for the current app. It reads the path saved by markReadyToSwapFilePath,
     * swaps the file, then writes the time saved by markSwapDBNewVintageTimestamp into
     * LastServerUpdate. An empty path just clears the marker, while a failed swap keeps both
     * markers so a later call can retry.
     */
    public static void swapDatabase() {
        String appId = QMSnapBase.getAppId();

        if (TextUtils.isEmpty(appId)) {
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).w("Cannot find current appId. Swap DB skipped.");
            return;
        }

        String path = getReadyToSwapFilePath(appId);

        if (TextUtils.isEmpty(path)) {
            unmarkReadyToSwap(appId);
            return;
        }

        if (swapDatabase(path, appId)) {
            unmarkReadyToSwap(appId);

            long newVintageTimestamp = getSwapDBNewVintageTimestamp(appId);
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i(
                    String.format("New DB vintage timestamp found [appId=%s, vintageTimestamp=%s]", appId, newVintageTimestamp));

            // 0, the default when no time was marked, leaves LastServerUpdate as it was.
            if (newVintageTimestamp > 0) {
                setLastServerUpdate(newVintageTimestamp);

                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).i(
                        String.format("New DB vintage timestamp saved [appId=%s, vintageTimestamp=%s]", appId, newVintageTimestamp));
            }

            // Cleared even when it was 0, so the next swap does not reuse a stale time.
            unmarkSwapDBNewVintageTimestamp(appId);

            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).w("Swap DB process complete. DB File and Timestamp have been updated.");
        } else {
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_SWAP).d("Failed to swap database.");
        }
    }

    private static String getReadyToSwapFilePath(String appId) {
        // Returns an empty string when nothing is pending, which swapDatabase() treats as no swap.
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getSwapDBFilePathSharedPreferenceKey(appId), "");
    }

    /**
     * Records a downloaded file to swap in on the next swapDatabase() call; the key is per appId,
     * so a second mark for the same app overwrites the first.
     */
    public static void markReadyToSwapFilePath(String appId, String filePath) {
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getSwapDBFilePathSharedPreferenceKey(appId), filePath);
    }

    private static String getSwapDBFilePathSharedPreferenceKey(String appId) {
        return "dbSwapFilePath_" + appId;
    }

    private static void unmarkReadyToSwap(String appId) {
        QMSharedPreferenceUtility.removeKey(Globals.context, getSwapDBFilePathSharedPreferenceKey(appId));
    }


    private static String getMarkSwapDBVintageTimeSharedPreferenceKey(String appId) {
        return "dbSwapNewVintagTime_" + appId;
    }

    public static long getSwapDBNewVintageTimestamp(String appId) {
        // The default of 0 means no new time was recorded.
        return QMSharedPreferenceUtility.getLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId), 0);
    }

    public static void markSwapDBNewVintageTimestamp(String appId, long vintageTimestamp) {
        QMSharedPreferenceUtility.putLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId), vintageTimestamp);
    }

    private static void unmarkSwapDBNewVintageTimestamp(String appId) {
        QMSharedPreferenceUtility.removeKey(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(appId));
    }

    /**
     * Performs a basic database check. If the expected database cannot be access, or if it isn't
     * the correct format the return will always be false.
     *
     * @param tempDBFileName path of the database file to check
     * @param encryptionCode key used to open the database
     */
    private static boolean checkDatabase(String tempDBFileName, String encryptionCode) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(tempDBFileName, encryptionCode, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Success is judged by db having been assigned: openDatabase either returns a connection
        // or throws, so a non-null value means the open worked.
        return db != null;
    }
    
    /**
     * Closes and uncaches the connection for the key, then deletes the file if present. Returns
     * true unless an exception was thrown, even when File.delete itself returned false.
     */
    private static boolean deleteDatabase(String dbName, String appId, String localeName) {
        boolean success = false;
        try {
            String key = getDatabaseKey(appId, localeName, dbName);
            if(QMDATABASES.containsKey(key)) {
                SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;
                sqldb.close();
                QMDATABASES.remove(key);
            }
            String path = getDbPath(dbName, appId);
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Copies the asset named dbName to outFileName in 1 KB chunks, creating parent folders first.
     * If writing fails, the partial output is closed and deleted; the asset stream is closed in
     * the finally block.
     */
    private static void copyDatabase(android.content.Context ctx, String dbName, String outFileName) throws IOException {

        //Open your local db as the input stream
        InputStream myInput = ctx.getAssets().open(dbName);

        File f = new File(outFileName);
        File parent = new File(f.getParent());
        if (!parent.exists()) parent.mkdirs();

        OutputStream myOutput = null;
        try {
            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            // Setting this to null after a clean close tells the finally block the copy finished,
            // so the new file is kept.
            myOutput = null;
        } finally {
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException ignored) {
                }
                f.delete();
            }
            myInput.close();
        }
    }

    /**
     * Deletes every row of tableName, but only through a connection already cached for the current
     * locale. Returns false when none is cached or the DELETE fails, without opening a connection.
     */
    public static boolean clearTable(String appId, String tableName, String dbName) {
        String localeName = QMSnapBase.getSelectedLocale();
        String key = getDatabaseKey(appId, localeName, dbName);
        boolean success = false;
        if(QMDATABASES.containsKey(key)) {
            SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;
            String query = "DELETE FROM " + tableName;
            try {
                sqldb.execSQL(query);
                success = true;
            } catch (SQLException e) {

            }
        }
        return success;
    }

    /**
     * Maps each table to its row object name. toString gives the table name, so a value can go
     * straight into SQL text. Example: Galleries gives Gallerys and Gallery.
     */
    public interface TABLES_INFO {

        public enum TABLES {
            ActivityFeed("ActivityFeed", "ActivityFeed"),
            Ads("Ads", "Ad"),
            AdTypes("AdTypes", "AdType"),
            Announcements("Announcements", "Announcement"),
            AnnouncementTargetings("AnnouncementTargetings", "AnnouncementTargeting"),
            Article("Articles", "Article"),
            Attendees("Attendees", "Attendee"),
            AttendeeEventLinks("AttendeeEventLinks", "AttendeeEventLink"),
            AttendeeMeetingLinks("AttendeeMeetingLinks", AttendeeMeetingLink.class.getSimpleName()),
            BannerAds("BannerAds", "BannerAd"),
            DatabaseInfo("QMDatabases", "QMDatabase"),
            Documents("Documents", "Document"),
            Events("Events", "Event"),
            EventSpeakerLinks("EventSpeakerLinks", "EventSpeakerLink"),
            EventTrackLinks("EventTrackLinks", "EventTrackLink"),
            EventVenueLinks("EventVenueLinks", "EventVenueLink"),
            Exhibitors("Exhibitors", "Exhibitor"),
            Galleries("Gallerys", "Gallery"),
            InfoBooths("InfoBooths", "InfoBooth"),
            Landmarks("Landmarks", "Landmark"),
            LastServerUpdates("LastServerUpdates", LastServerUpdate.class.getSimpleName()),
            Literals("Literals", "Literal"),
            Maps("Maps", "Map"),
            Meetings("Meetings", Meeting.class.getSimpleName()),
            Messages("Messages", "Message"),
            MyFavourites("MyFavourites", "MyFavourite"),
            MyAttendees("MyAttendees", "MyAttendee"),
            MyNotes("MyNotes", "MyNote"),
            MySchedules("MySchedules", "MySchedule"),
            MyScannedObjects("MyScannedObjects", "MyScannedObject"),
            Photos("Photos", "Photo"),
            Sponsors("Sponsors", "Sponsor"),
            Speakers("Speakers", "Speaker"),
            SpeakerCategorys("SpeakerCategorys", "SpeakerCategory"),
            Twitter("Twitter", "Twitter"),
            CompletedPolls("CompletedPolls", "CompletedPoll"),
            SurveyAnswers("SurveyAnswers", "SurveyAnswer"),
            SurveyAnswersQuestions("SurveyAnswersQuestions", "SurveyAnswersQuestion"),
            Surveys("Surveys", "Survey"),
            CompletedSurveys("CompletedSurveys", "CompletedSurvey"),
            SpeakOuts("SpeakOuts", "SpeakOut"),
            SurveySessions("SurveySessions", "SurveySession"),
            SurveyResponses("SurveyResponses", "SurveyResponse"),
            SurveyQuestions("SurveyQuestions", "SurveyQuestion"),
            SurveyQuestionsSurveys("SurveyQuestionsSurveys", "SurveyQuestionsSurvey"),
            Tracks("Tracks", "Track"),
            Venues("Venues", "Venue"),
            Videos("Videos", "Video"),
            LivePolls("LivePolls", "LivePoll"),
            ExhibitorDocumentLinks("ExhibitorDocumentLinks", "ExhibitorDocumentLink");

            private final String table, object;

            TABLES(String table, String object) {
                this.table = table;
                this.object = object;
            }

            @Override
            public String toString() {
                return table;
            }

            public String getObjectName() {
                return object;
            }
        }
    }

    /**
     * Stores time in the user file's LastServerUpdate table under the app-and-locale key, e.g.
     * 123en, replacing any clashing row. A failure is logged, and the input is returned unchanged.
     */
    public static long setLastServerUpdate(long time) {
        ContentValues cv = new ContentValues();
        // The int cast keeps only the low 32 bits, so 2147483648 would be stored as -2147483648.
        cv.put("LastServerUpdate", (int) time);
        cv.put("Context", getDatabaseKey(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale(), ""));
        Database userDB = getInstance(Globals.context, USER_DB_NAME);
        try {
            userDB.replace("LastServerUpdate", null, cv);
        } catch (Exception e) {
            QL.tag(TAG).d("Unable to update LastServerUpdate");
        }
        return time;
    }

    /**
     * Same pattern for the LastProjectModTime table, keyed by QMSnapEvent's appId; time is
     * narrowed to int here too.
     */
    public static long setLastProjectModTime(long time) {
        ContentValues cv = new ContentValues();
        cv.put("lastProjectModTime", (int) time);
        cv.put("appId", QMSnapEvent.getAppId());
        Database userDB = getInstance(Globals.context, USER_DB_NAME);
        try {
            userDB.replace("LastProjectModTime", null, cv);
        } catch (Exception e) {
            QL.tag(TAG).d("Unable to update lastProjectModTime");
        }
        return time;
    }

    /**
     * Returns the largest stored time, filtered by the current appId when one is set. An empty
     * table gives NULL from max, which reads as 0, and any read error is swallowed so the result
     * stays 0.
     */
    public static long getLastProjectModTime(Context ctx) {
        long lastProjectModTime = 0;
        
        Database userDB = getInstance(ctx, USER_DB_NAME);
        String q = "SELECT max(LastProjectModTime) FROM LastProjectModTime ";
        if(!TextUtils.isEmpty(QMSnapBase.getAppId())) {
                // The appId is formatted into the SQL text inside quotes rather than bound as a
                // parameter.
                q = String.format("%s WHERE AppId = '%s'", q, QMSnapBase.getAppId()); 
        } 
        QL.tag(TAG).key(QL.LOG_KEY.SQL).i("query: " + q);
        Cursor c = userDB.runQuery(q);
        try {
            c.moveToPosition(0);
            lastProjectModTime = c.getLong(0);
        } catch (Exception e) {

        }
        c.close();
        return lastProjectModTime;
    }

    /**
     * Mirrors getLastProjectModTime for LastServerUpdate, filtered by the app-and-locale key that
     * setLastServerUpdate writes.
     */
    public static long getLastServerUpdate(Context ctx) {
        long lastServerUpdate = 0;
        Database userDB = getInstance(ctx, USER_DB_NAME);
        String q = "SELECT max(LastServerUpdate) FROM LastServerUpdate ";
        if (!TextUtils.isEmpty(QMSnapBase.getAppId())) {
            q = String.format("%s WHERE Context = '%s'", q, getDatabaseKey(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale(), ""));
        }
        QL.tag(TAG).key(QL.LOG_KEY.SQL).i("query: " + q);
        Cursor c = userDB.runQuery(q);
        try {
            c.moveToPosition(0);
            lastServerUpdate = c.getLong(0);
        } catch (Exception e) {

        }

        c.close();
        return lastServerUpdate;
    }

    /**
     * Example: root /data/x and folder 123 give /data/x/123, with no trailing slash added.
     */
    public static String getDbFolder(String folderName) {
        return getRootDBFolder() + folderName;
    }

    public static String getDbPath(String dbName, String appId) {
        // The SnapApp file, and the app whose id equals QMSnapApp.getAppKey(), go to the Default
        // folder. Example: root /data/x, appId 123 and ConferenceDB.db give
        // /data/x/123/db/ConferenceDB.db.
        String folder = dbName.equals(SNAP_APP_DB_NAME) || appId.equals(QMSnapApp.getAppKey()) ? "" : appId;
        String currentDBFolder = getCurrentDbFolder(folder);
        return currentDBFolder + "db/" + dbName;
    }

    private static String getCurrentDbFolder(String appId) {
        if (TextUtils.isEmpty(appId)) {
            appId = "Default";
        }

        // The root is reread from Globals.CUSTOM on every call, so the static DB_PATH follows
        // later changes; an empty root throws below.
        DB_PATH = Globals.CUSTOM.DB_LOCATION;

        if (TextUtils.isEmpty(DB_PATH)) {
            //The database location must be set before any database path is built.
            throw new RuntimeException("Cann't locate the database.  Database path is not set.  Make sure QMGlobalsXMLParser.start(ctx) is called.");
        }

        String curDbFolder = "";
        // A slash is added only when the root lacks one, so /data/x and /data/x/ both give
        // /data/x/123/.
        if (DB_PATH.charAt(DB_PATH.length() - 1) != '/') {
            curDbFolder = DB_PATH + "/" + appId + "/";
        } else {
            curDbFolder = DB_PATH + appId + "/";
        }

        return curDbFolder;
    }

    private static String getRootDBFolder() {
        String currentDBFolder = "";
        // Uses DB_PATH as last set at class load or by getCurrentDbFolder, without rereading the
        // globals.
        if (DB_PATH.endsWith("/")) {
            currentDBFolder = DB_PATH;
        } else {
            currentDBFolder = DB_PATH + "/";
        }
        return currentDBFolder;
    }

    private static String getDatabaseKey(String appId, String localeName, String dbName) {
        // Example: (123, en, UserInfoDB.db) gives 123enUserInfoDB.db, while SnapAppDB.db is always
        // keyed by its own name.
        return dbName.equals(Database.SNAP_APP_DB_NAME)? dbName : appId + localeName + dbName;
    }

    /**
     * Singularizes a table name: a final ies becomes y, a final s is dropped, and anything else is
     * kept. Example: Galleries gives Gallery, Events gives Event, Twitter stays Twitter, and an
     * empty string is returned as is.
     */
    public static String getObjectNameFrom(String table) {
        int length = table.length();
        if (length != 0) {
            if (table.endsWith("ies")) {
                table = table.substring(0, length - 3) + "y";
            } else if (table.charAt(length - 1) == 's') {
                table = table.substring(0, length -1);
            }
        }
        return table;
    }

    /**
     * Keeps one database code per app package, stored in encrypted shared preferences under the
     * package name; the appId and locale passed in do not change which code is used.
     */
    private static class KeyUtility {

        /**
         * Creates a random code and stores it under the package-name key, replacing any stored
         * one.
         */
        private static String generateEncryptionCode(Context context, String appId, String localeName) {
            String key = TextUtility.generateRandomString();
            QMSharedPreferenceUtility.putEncryptedStringSharedPreferences(context, postProcessKey(context), key);
            return key;
        }

        private static String postProcessKey(Context context) {
            return context.getPackageName();
        }

        /**
         * Returns the stored database encryption code, generating and storing one if none exists.
         * In debug mode the code is empty.
         */
        public static String retrieveEncryptionCode(Context context,  String appId, String localeName){
            String encryptedKey;
            if (Globals.isRunningDebugMode(context)){
                encryptedKey = "";
            } else {
                // The first non-debug call creates the code; later calls return the same one, so
                // every file encrypted on this install shares it.
                encryptedKey = QMSharedPreferenceUtility.getStringSharedPreferences(context, postProcessKey(context));
                if (TextUtils.isEmpty(encryptedKey)){
                    encryptedKey = generateEncryptionCode(context, appId, localeName);
                }
            }
            return encryptedKey;
        }

    }

    /**
     * Closes and uncaches the conference and user connections for params[0] appId and params[1]
     * locale, and clears their attached flags. With fewer than two params it does nothing.
     */
    private static class CloseDBForAppIdTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (params.length >= 2) {//This task is passed the appId and the locale name(used for filtering the databases) as params
                String appId = params[0];
                String localeName = params[1];
                String[] snapAppDBArray = { CONFERENCE_DB_NAME, USER_DB_NAME };
                ArrayList<String> snapAppDBs = new ArrayList<String>(Arrays.asList(snapAppDBArray));
                for (String dbName : snapAppDBs) {
                    String dbKey = getDatabaseKey(appId, localeName, dbName);
                    if (!dbKey.contains("SnapAppDB")) {
                        Database db = QMDATABASES.get(dbKey);
                        if (db != null) {
                            db.SQL_DB.close();
                            QMDATABASES.remove(dbKey);
                            ATTACHED_DATABASES.remove(dbKey);
                        }
                    }
                }
            }
            return null;
        }
    }
}
