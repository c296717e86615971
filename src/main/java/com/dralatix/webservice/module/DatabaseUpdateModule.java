/*
 * Keeps the local conference database current in two ways: a delta update that fetches JSON for
 * request type 257 and writes every row inside one database transaction, and a full download that
 * streams a gzipped database file to disk, encrypts it, checks that required tables exist and
 * hands the path back for swapping. startUpdate queues the JSON request through the given
 * WebService, and the module's getUrl, getWebServiceRequestParams and handleResponse overrides
 * supply that request's URL, parameters and response handling. startDownload posts through the
 * inner DbDownloadWebService and handles the reply in an anonymous adapter. Both paths report
 * through DatabaseUpdateProgressInterface, poll its cancel flag between steps and record failures
 * in a batch RPC log. When the download request itself fails and locales are disabled, the JSON
 * update runs as a fallback.
 */
package com.dralatix.webservice.module;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.qplog.QPRPCBatchLog;
import com.dralatix.core.tools.qplog.QPRPCLogBuilder;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.IOUtilityWriteStreamCallback;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import net.sqlcipher.database.SQLiteException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one update run: the request parameters, the progress callback, an optional
 * URL override and the last reported download percentage. Both constructors are private, so
 * instances come only from startUpdate and startDownload, and the request type 257 used in the
 * switches below ties the queued request to this module's parameter and response handling.
 */
public class DatabaseUpdateModule extends WebServiceModule {
    private static final String TAG = DatabaseUpdateModule.class.getName();

    private static final String LOG_KEY_JSON_UPDATE = "JSON Update";
    private static final String LOG_KEY_DB_DOWNLOAD = "DB Download";

    /**
     * Both formats take the app id, the locale and a free-text detail, in that order, and fill the
     * logDetails field of every batch log entry.
     */
    private static final String LOG_STRING_FORMAT_JSON_DB_UPDATE = "[appId: %s, localeId: %s] - %s";
    private static final String LOG_STRING_FORMAT_DOWNLOAD_DB_UPDATE = "[appId: %s, localeId: %s] - %s";

    /**
     * Sent with a percentage to onDatabaseUpdateProgress. DownloadingDb marks the start and the
     * larger steps of the file download. UpdatingDb marks JSON row insertion and also the capped
     * 99 and final 100 of the file download.
     */
    public enum UPDATE_STATUS {
        DownloadingDb,
        UpdatingDb,
        DownloadingUpdates
    }

    /**
     * Read once from QMSnapBase in the no-arg constructor and used only to fill log details; the
     * download path works from its appId parameter instead.
     */
    private String mAppId;
    /**
     * First parameter of the downloadDeltaDB request. It stays null on the instance built by
     * startDownload, which uses the no-arg constructor.
     */
    private String mLocale;
    /**
     * Second parameter of the downloadDeltaDB request, passed through unchanged from the caller.
     */
    private String mLastUpdateTimestamp;
    /**
     * handleDatabaseUpdateResponse and downloadDBFile call this without a null check once past
     * their first step, so any instance that reaches them needs it set; startUpdate refuses a null
     * callback for that reason.
     */
    private DatabaseUpdateProgressInterface mDbUpCb;

    /**
     * Empty means getUrl defers to the superclass URL; the four-argument startUpdate passes an
     * empty string so the default is used.
     */
    private String mUrl = "";

    /**
     * Last percentage sent during the file download, used to throttle reports. It starts at 0 and
     * is only ever raised, so one instance serves one download.
     */
    private int mCurrentPercentage = 0;

    /**
     * Collects batch RPC log entries through begin() chains; each run ends by calling log().
     */
    private QPRPCLogBuilder logBuilder;

    /**
     * Used directly only by startDownload, whose instance holds no callback, locale or timestamp
     * and only drives downloadFullDBUpdate.
     */
    private DatabaseUpdateModule() {
        logBuilder = new QPRPCBatchLog(Globals.context);
        mAppId = QMSnapBase.getAppId();
    }

    /**
     * Chains to the no-arg constructor first so the log builder and app id are in place before the
     * run parameters are stored.
     */
    private DatabaseUpdateModule(DatabaseUpdateProgressInterface cb, String timestamp, String locale) {
        this();
        mLastUpdateTimestamp = timestamp;
        mDbUpCb = cb;
        mLocale = locale;
    }

    /**
     * Passes an empty URL so getUrl falls back to the superclass URL.
     */
    public static DatabaseUpdateModule startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String timestamp, String locale) {
        return startUpdate(ws, cb, timestamp, locale, "");
    }

    /**
     * A null callback is logged and nothing is sent. onDatabaseUpdateStart fires after the request
     * has been queued.
     */
    public static DatabaseUpdateModule startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String timestamp, String locale, String url) {
        if (cb == null) {
            QL.tag(TAG).e("A DatabaseUpdateProgressInterface is required to initiate db update");
            return null;
        }

        QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i(String.format("JSON Update will start [timestamp=%s, locale=%s]", timestamp, locale));

        // The request type 257 passed below must match the case labels in
        // getWebServiceRequestParams and handleResponse, or the request gets no parameters and its
        // response is ignored. The call is asynchronous, so this method returns before any
        // response is handled.
        DatabaseUpdateModule md = new DatabaseUpdateModule(cb, timestamp, locale);
        md.mUrl = url;
        ws.requestAsynchronously(257, md, false);
        if(cb!=null) {
            cb.onDatabaseUpdateStart();
        }
        return md;
    }

    /**
     * The returned object is not the one that receives progress: downloadFullDBUpdate builds a
     * second module holding the callback, and that inner instance streams the file and serves as
     * the JSON fallback.
     */
    public static DatabaseUpdateModule startDownload(WebService ws, DatabaseUpdateProgressInterface cb, String timestamp, String appId, String newFilePath) {
        DatabaseUpdateModule updateModule = new DatabaseUpdateModule();
        updateModule.downloadFullDBUpdate(ws, cb, timestamp, appId, newFilePath);
        return updateModule;
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so a missing path only logs and returns without
     * firing any callback.
     */
    private void downloadFullDBUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String timestamp, String appId, String newFilePath) {
        if (!TextUtils.isEmpty(newFilePath)) {

            // This instance carries the callback, timestamp and current event locale.
            // downloadDBFile needs its mDbUpCb, and webServiceFail queues it as the module for the
            // JSON fallback.
            final DatabaseUpdateModule md = new DatabaseUpdateModule(cb, timestamp, MySnapEvent.getCurrentSnapEventSelectedLocale());

            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i(String.format("DB Download will start for [appId=%s, timestamp=%s]", appId, timestamp));

            // The qualified creation binds the inner DbDownloadWebService to md; requireNonNull on
            // a freshly built object never throws. The null argument is the optional extras
            // bundle.
            DbDownloadWebService dbDownloadWs = Objects.requireNonNull(md)
                                                       .new DbDownloadWebService(new WebServiceCallbackAdapter() {
                                                                                    @Override
                                                                                    public void webServiceResponse(HttpResponse response) {
                                                                                        // Fires only once a response has arrived, before the
                                                                                        // body is streamed to newFilePath.
                                                                                        if (cb != null) {
                                                                                            cb.onDatabaseDownloadStart();
                                                                                        }

                                                                                        // False covers a non-200 status, a cancel before
                                                                                        // streaming, a body that is not gzip-encoded, and
                                                                                        // any exception while streaming.
                                                                                        boolean downloadSuccess = md.downloadDBFile(newFilePath, response);

                                                                                        if (downloadSuccess) {
                                                                                            if (cb != null) {
                                                                                                // The cancel flag is checked after each costly step:
                                                                                                // download, encryption and validation. Every cancel
                                                                                                // branch deletes the temporary file and calls
                                                                                                // onDatabaseUpdateCanceled, so no half-prepared file
                                                                                                // is reported as complete.
                                                                                                if (cb.isDatabaseUpdateCancelRequested()) {
                                                                                                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB download canceled after the file was downloaded. Cleanup temp db file.");
                                                                                                    IOUtility.deleteFile(newFilePath);
                                                                                                    cb.onDatabaseUpdateCanceled();

                                                                                                } else {
                                                                                                    // Read from the Last-Modified header before
                                                                                                    // encryption so the same value feeds the validation
                                                                                                    // log and the completion callback.
                                                                                                    long dbVintageTimestamp = getDatabaseDownloadLastModifiedUnixTimestamp(response);
                                                                                                    //Encrypt with current locale
                                                                                                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("Encrypt new DB start");
                                                                                                    // Encrypts the downloaded file under the current
                                                                                                    // event locale and appId. The same database name,
                                                                                                    // appId and locale are passed to
                                                                                                    // Database.getInstance in the table checks below.
                                                                                                    Database.encryptDatabase(Globals.context,
                                                                                                                             new File(newFilePath),
                                                                                                                             "ConferenceDB.db",
                                                                                                                             MySnapEvent.getCurrentSnapEventSelectedLocale(),
                                                                                                                             appId,
                                                                                                                             true);
                                                                                                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("Encrypt new DB end");

                                                                                                    if (cb.isDatabaseUpdateCancelRequested()) {
                                                                                                        cb.onDatabaseUpdateCanceled();
                                                                                                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download cancelled in module after encryption.");
                                                                                                        IOUtility.deleteFile(newFilePath);
                                                                                                        logBuilder.log();
                                                                                                        return;
                                                                                                    }

                                                                                                    //check to make sure the db contains the minimum tables
                                                                                                    boolean conferenceDBIsValid = true;
                                                                                                    try {
                                                                                                        ActiveRecord.QueryBuilder qbEvents = new ActiveRecord.QueryBuilder().setSelect("*").setFrom(Event.TABLE_NAME);
                                                                                                        Cursor cursorEvents = Database.getInstance(Globals.context, "ConferenceDB.db", appId, MySnapEvent.getCurrentSnapEventSelectedLocale()).runQuery(qbEvents.buildQueryString());
                                                                                                        cursorEvents.close();

                                                                                                        //check for locales, if QMSnapApp defines locales add a check to see if the table exists
                                                                                                        if (QMSnapApp.isLocaleEnabled()) {
                                                                                                            ActiveRecord.QueryBuilder qbUIStrings = new ActiveRecord.QueryBuilder().setSelect("*")
                                                                                                                                                                                   .setFrom("UiStrings");
                                                                                                            Cursor cursorUIStrings = Database.getInstance(Globals.context, "ConferenceDB.db", appId, MySnapEvent.getCurrentSnapEventSelectedLocale()).runQuery(qbUIStrings.buildQueryString());
                                                                                                            cursorUIStrings.close();
                                                                                                        }
                                                                                                    } catch (Exception validationError) {
                                                                                                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).e(String.format("Conference DB for locale=%s was not valid when checking basic table.", QMSnapBase.getSelectedLocale()));
                                                                                                        logBuilder.begin()
                                                                                                                  .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.DatabaseUpdate)
                                                                                                                  .messageNumber("7")
                                                                                                                  .logMessage("Database table verification failed after download.")
                                                                                                                  .logDetails(String.format(LOG_STRING_FORMAT_DOWNLOAD_DB_UPDATE, mAppId, mLocale, validationError.getMessage() + " [vintageTimestamp=" + dbVintageTimestamp + "]"));
                                                                                                        conferenceDBIsValid = false;
                                                                                                    }

                                                                                                    // A cancel that arrives during validation still
                                                                                                    // stops the run here, before any completion or
                                                                                                    // failure is reported.
                                                                                                    if (cb.isDatabaseUpdateCancelRequested()) {
                                                                                                        cb.onDatabaseUpdateCanceled();
                                                                                                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download cancelled in module after DB validation.");
                                                                                                        IOUtility.deleteFile(newFilePath);
                                                                                                        logBuilder.log();
                                                                                                        return;
                                                                                                    }

                                                                                                    // Only a valid file is stamped with
                                                                                                    // markSwapDBNewVintageTimestamp before its path,
                                                                                                    // appId and vintage go to
                                                                                                    // onDatabaseDownloadCompleted. An invalid one is
                                                                                                    // reported through onDatabaseDownloadFailed with an
                                                                                                    // empty message.
                                                                                                    if (conferenceDBIsValid) {
                                                                                                        Database.markSwapDBNewVintageTimestamp(appId, dbVintageTimestamp);
                                                                                                        cb.onDatabaseDownloadCompleted(newFilePath, appId, dbVintageTimestamp);
                                                                                                        QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download complete and ready to be swapped.");
                                                                                                    } else {
                                                                                                        cb.onDatabaseDownloadFailed("");
                                                                                                        QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download failed during final DB integrity checks.");
                                                                                                    }
                                                                                                }
                                                                                                // Every branch of this handler ends with exactly one
                                                                                                // logBuilder.log() call, either here or just before
                                                                                                // an early return.
                                                                                                logBuilder.log();
                                                                                            } else {
                                                                                                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("Download DB callback is null. Cannot complete DB file download encryption and swapping");
                                                                                                logBuilder.log();
                                                                                            }
                                                                                        } else {
                                                                                            // A false download result is split into cancel and
                                                                                            // failure by asking the callback again, so a cancel
                                                                                            // raised mid-stream is reported as a cancel rather
                                                                                            // than a failure.
                                                                                            if (cb != null) {
                                                                                                if (cb.isDatabaseUpdateCancelRequested()) {
                                                                                                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download stopped because it was canceled");
                                                                                                    cb.onDatabaseUpdateCanceled();
                                                                                                    logBuilder.log();
                                                                                                } else {
                                                                                                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download stopped because it failed");
                                                                                                    cb.onDatabaseDownloadFailed("");
                                                                                                    logBuilder.log();
                                                                                                }
                                                                                            } else {
                                                                                                logBuilder.log();
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void webServiceFail(String errorMessage, Bundle bundle) {
                                                                                        // Reached when the download request itself fails, as
                                                                                        // opposed to a response that fails in
                                                                                        // downloadDBFile.
                                                                                        QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i(String.format("DB Download failed for [appId=%s, timestamp=%s]", appId, timestamp));
                                                                                        QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("After DB download failed, now trying to perform JSON Update");
                                                                                        // With locales disabled, the run falls back to a
                                                                                        // JSON delta update using md, with the timestamp and
                                                                                        // locale captured above and the default URL, since
                                                                                        // md's mUrl is empty. With locales enabled, the
                                                                                        // request's error message is passed straight to
                                                                                        // onDatabaseDownloadFailed.
                                                                                        if (!QMSnapApp.isLocaleEnabled()) {
                                                                                            ws.requestAsynchronously(257, md, false);
                                                                                            if (cb != null) {
                                                                                                cb.onDatabaseUpdateStart();
                                                                                            }
                                                                                        } else {
                                                                                            if (cb != null) {
                                                                                                cb.onDatabaseDownloadFailed(errorMessage);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                },
                                                                                null
                                                       );

            // Posts asynchronously to DB_DOWNLOAD_URL; the adapter above handles the reply.
            dbDownloadWs.requestAsynchronously(Globals.CUSTOM.DB_DOWNLOAD_URL, "");

        } else {
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("No file path provided. Abort database download");
        }
    }

    /**
     * Converts the Last-Modified header to Unix seconds. A missing header becomes an empty string,
     * whose parse fails, so both a missing and an unreadable header yield the current time.
     * Locale.US lets English day and month names parse on any device locale. Integer division
     * truncates, so 5,999 ms gives 5 s.
     */
    private static long getDatabaseDownloadLastModifiedUnixTimestamp(HttpResponse response) {
        Header dbLastModifiedTime = response.getFirstHeader("Last-Modified");
        String dbLastModifiedTimeString = "";

        if (dbLastModifiedTime != null) {
            dbLastModifiedTimeString = dbLastModifiedTime.getValue();
        }

        //get unix timestamp from the last modified date
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US);
        // Holds the current time until parsing succeeds, so a ParseException leaves the time of
        // the call as the result.
        Date date = new Date();
        try {
            date = sdf.parse(dbLastModifiedTimeString);
            QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).d(String.format("DB Download new vintage timestamp found [dblastModifiedDate=%s]", date.toString()));
        } catch (ParseException parseError) {
            parseError.printStackTrace();
        }

        return date.getTime() / 1000;
    }

    @Override
    public String getUrl(String method, int type) {
        // Any non-empty mUrl, set only by the five-argument startUpdate, replaces the superclass
        // URL for every method and type.
        return TextUtils.isEmpty(mUrl) ? super.getUrl(method, type) : mUrl;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int type) {
        RequestBundle bundle = null;
        // Only type 257 has parameters; any other type logs an error and returns null.
        switch (type) {
            case 257:
                bundle = getDatabaseUpdateParams(type);
                break;
            default:
                QL.with(this).e("No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    private RequestBundle getDatabaseUpdateParams(int type) {
        // Parameter order is locale first, then last-update timestamp, as sent with the
        // downloadDeltaDB method.
        Object[] params = new Object[] { mLocale, mLastUpdateTimestamp };
        RequestBundle bundle = new RequestBundle("downloadDeltaDB", type, "", params);
        return bundle;
    }

    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response, Bundle bundle) throws JSONException {
        ArrayList<? extends ActiveRecord> list = null;
        switch (type) {
            case 257:
                handleDatabaseUpdateResponse(response, bundle);
                break;

        }
        return list;
    }

    /**
     * Writes every table array in the JSON into the database inside one transaction and commits
     * only when no row or table error and no cancel occurred. After the transaction it stores the
     * vintage on success and calls exactly one of the canceled, failed or completed callbacks.
     */
    private ArrayList<? extends ActiveRecord> handleDatabaseUpdateResponse(JSONObject response, Bundle bundle) {

        long startingTimestamp = System.currentTimeMillis();

        long totalNumberOfRecordsProcessed = 0;
        // On a null response only a log entry is built; no callback method is called and log() is
        // not reached.
        if (response == null) {
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e("JSON response is null. Server didn't pass back proper data.");
            //logger
            logBuilder.begin()
                      .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                      .messageNumber("1")
                      .logMessage("JSON DB Update failed.")
                      .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, "JSON is null or blank"));

        } else {
            // A cancel before any write reports the cancel and skips the transaction, the vintage
            // save and the summary log.
            if (mDbUpCb != null && mDbUpCb.isDatabaseUpdateCancelRequested()) {
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update cancel requested.");
                //on cancel request
                mDbUpCb.onDatabaseUpdateCanceled();
            } else {

                // Opened by name only, unlike the download path, which passes appId and locale.
                final Database db = Database.getInstance(Globals.context, "ConferenceDB.db");
                //this will keep track of any error that might cause the database to roll back.
                boolean errorDuringUpdate = false;

                //track vintage for data object serial number
                String vintage = "0";

                // Counts every key, including skipped tables and the count and vintage entries.
                // With 5 keys where one Participant key is skipped, the last handled key reaches
                // only 4 / 5 * 100 = 80 percent.
                int totalNumberOfJSONObjectKeys = response.length();
                int objectCounter = 0;
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i(String.format("JSON data insertion starting [size=%d bytes, # of keys=%d]", response.toString().length(), totalNumberOfJSONObjectKeys));
                Iterator<String> keys = response.keys();

                // All rows share one transaction, and the finally block ends it on every path,
                // including exceptions.
                db.beginTransaction();
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("DB transaction started");
                try {

                    // loop through the response objects to find keys to parse
                    ACTIVERECORD_LOOP:
                    while (keys.hasNext()) {
                        String key = keys.next();

                        // these tables are not handled and are skipped
                        if (key.contains("Participant") || key.contains("ImportArticles") || key.contains("AttendeeTrackLinks")) {
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("Ignoring " + key + " from JSON");
                            continue;
                        }

                        // report progress for each handled key
                        objectCounter++;
                        // Float division then truncation: the first of 3 counted keys gives 1 / 3
                        // * 100 = 33.33, reported as 33.
                        int progressPercentage = (int) ((float) objectCounter / totalNumberOfJSONObjectKeys * 100f);
                        mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, progressPercentage);
                        // Checked once per key, before that key's rows are written.
                        if (mDbUpCb.isDatabaseUpdateCancelRequested()) {
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update canceled during insertion.");
                            errorDuringUpdate = true;
                            break;
                        }

                        try {
                            // check to see if the current key is a JSONArray
                            JSONArray curTable = response.optJSONArray(key);
                            if (curTable == null) {
                                // if it is not a JSONArray, continue past but hold on to the vintage
                                if (key.equalsIgnoreCase("count")) {
                                    //do nothing
                                } else if (key.equalsIgnoreCase("vintage")) {
                                    // toString keeps a numeric JSON vintage as text until
                                    // Long.parseLong reads it after the transaction.
                                    vintage = response.get(key).toString();
                                }
                                continue;
                            }
                            int size = curTable.length();
                            for (int i = 0; i < size; i++) {
                                final JSONObject obj = curTable.getJSONObject(i);
                                try {

                                    // Each object becomes a record for the table named by its key;
                                    // it is saved and then invalidated before the next row.
                                    ActiveRecord ac = new ActiveRecord(obj, key);
                                    ac.save();
                                    ac.invalidate();

                                    //increment the number of records processed
                                    totalNumberOfRecordsProcessed++;

                                } catch (NullPointerException nullError) {
                                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e("Received JSON object with no corresponding object defined key: " + key, nullError);

                                    logBuilder.begin()
                                              .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                                              .messageNumber("2")
                                              .logMessage("Received JSON object with no corresponding object defined key " + key)
                                              .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, "JSON String " + obj.toString()));
                                    continue ACTIVERECORD_LOOP;
                                } catch (SQLiteException sqlError) {
                                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e("Could not initialize or commit JSON Update for table " + key, sqlError);
                                    errorDuringUpdate = true;
                                    //write log
                                    logBuilder.begin()
                                              .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                                              .messageNumber("1")
                                              .logMessage("JSON DB Update failed with key " + key)
                                              .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, String.format("[key: %s] %s - JSON String %s", key, sqlError.getMessage(), obj.toString())));
                                    // jump to the label and exit the transaction
                                    break ACTIVERECORD_LOOP;
                                } catch (Exception saveError) {
                                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e("Could not initialize or commit JSON update for table " + key, saveError);
                                    errorDuringUpdate = true;
                                    logBuilder.begin()
                                              .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                                              .messageNumber("1")
                                              .logMessage("JSON DB Update failed with key  " + key)
                                              .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, String.format("[key: %s] %s - JSON String %s", key, saveError.getMessage(), obj.toString())));
                                }
                                // A per-row cancel check, so a large table can be interrupted
                                // without waiting for its last row.
                                if (mDbUpCb.isDatabaseUpdateCancelRequested()) {
                                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update canceled during insertion.");
                                    // jump to the label and exit the transaction
                                    errorDuringUpdate = true;
                                    break ACTIVERECORD_LOOP;
                                }

                                db.yieldIfContendedSafely(5000);
                            }
                        } catch (Exception tableError) {
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e(tableError.getMessage(), tableError);
                            errorDuringUpdate = true;
                            // write the error to the log
                            logBuilder.begin()
                                      .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                                      .messageNumber("1")
                                      .logMessage("JSON DB Update failed with key " + key)
                                      .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, tableError.getMessage()));
                        }
                    }

                    // commit only when no error or cancel occurred
                    if (db.inTransaction() && !errorDuringUpdate) {
                        db.setTransactionSuccessful();
                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update final transaction was successful");
                    } else {
                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update final transaction failed");
                    }
                } catch (Exception e) {
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).e(e.getMessage(), e);
                    errorDuringUpdate = true;
                    // write the error to the log
                    logBuilder.begin()
                              .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.JSONUpdate)
                              .messageNumber("1")
                              .logMessage("JSON DB Update failed.")
                              .logDetails(String.format(LOG_STRING_FORMAT_JSON_DB_UPDATE, mAppId, mLocale, e.getMessage()));
                } finally {
                    //End transaction if it's still running
                    if (db.inTransaction()) {
                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("JSON Update transaction ended.");
                        db.endTransaction();
                    }
                }

                //save vintage
                if (!errorDuringUpdate) {
                    Database.setLastServerUpdate(Long.parseLong(vintage));
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("Update successful, saving vintage = " + vintage);
                } else {
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i("Update failed for vintage = " + vintage);
                }

                long elapsedTimeForUpdate = System.currentTimeMillis() - startingTimestamp;

                // notify the activity when we have completed
                String completionStatus;
                // Cancel wins over error and success, so a cancel raised after a clean commit is
                // still reported as canceled although the data and vintage were saved.
                if (mDbUpCb.isDatabaseUpdateCancelRequested()) {
                    completionStatus = "cancelled";
                    mDbUpCb.onDatabaseUpdateCanceled();
                } else if (errorDuringUpdate) {
                    completionStatus = "failed";
                    mDbUpCb.onDatabaseUpdateFailed("Data update failed during insertion.");
                } else {
                    completionStatus = "finished";
                    mDbUpCb.onDatabaseUpdateCompleted();
                }
                // Reads the stored last-update value back so the summary shows what was actually
                // kept.
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_JSON_UPDATE).i(String.format("Update %s for JSON [size=%d bytes, elapsedTime=%dms, # of records=%d, vintageTime=%d]", completionStatus, response.toString().length(), elapsedTimeForUpdate, totalNumberOfRecordsProcessed, Database.getLastServerUpdate(Globals.context)));
                logBuilder.log();
            }
        }
        return null;
    }

    /**
     * Streams the response body into newFile and returns true only for status 200, no cancel
     * before streaming, gzip encoding and a successful write with no exception.
     */
    private boolean downloadDBFile(String newFile, HttpResponse response) {

        boolean downloadSuccess;
        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB Download File started");

        try {
            // Reports 0 before any check so the progress view switches to the download phase at
            // once.
            mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, 0);

            int status = response.getStatusLine().getStatusCode();

            // validate the status code from the response
            StatusLine statusLine = response.getStatusLine();
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).d(String.format("Download DB response [statusLine=%s, responseCode=%s]", statusLine.toString(), status));
            // A non-200 status is logged as message 2 with the status line, and nothing is
            // written.
            if (status != 200) {
                String logResponseMessage = String.format("Download DB response [statusLine=%s, responseCode=%s]", statusLine.toString(), status);
                logBuilder.begin()
                          .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.DatabaseUpdate)
                          .messageNumber("2")
                          .logMessage("DB Update failed due to connection status at " + Globals.CUSTOM.DB_DOWNLOAD_URL)
                          .logDetails(String.format(LOG_STRING_FORMAT_DOWNLOAD_DB_UPDATE, mAppId, mLocale, logResponseMessage));

                downloadSuccess = false;

            } else if (mDbUpCb.isDatabaseUpdateCancelRequested()) {
                downloadSuccess = false;

            } else {

                // determine if the file content is gzipped
                Header encoding = response.getFirstHeader("Content-Encoding");
                // Last-Modified is read here only for the debug log below; the stored vintage
                // comes from getDatabaseDownloadLastModifiedUnixTimestamp.
                Header dbLastModifiedTime = response.getFirstHeader("Last-Modified");

                String encodingString = "";
                String dbLastModifiedTimeString = "";

                if (encoding != null) {
                    encodingString = encoding.getValue();
                }
                if (dbLastModifiedTime != null) {
                    dbLastModifiedTimeString = dbLastModifiedTime.getValue();
                }

                HttpEntity entity = response.getEntity();
                // HttpEntity reports a negative length when it is unknown.
                final long contentLen = entity.getContentLength();

                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).d(String.format("Download DB response headers [encodingString=%s, dblastModifiedTimeString=%s, contentLength=%s]", encodingString, dbLastModifiedTimeString, contentLen));

                // Only gzip is accepted, compared case-insensitively. A missing header leaves an
                // empty string, which is rejected, as is a combined value such as "gzip, deflate".
                if (encodingString.toLowerCase().compareTo("gzip") == 0) {
                    // Decompresses while writing, so newFile holds the decompressed bytes.
                    InputStream input = new GZIPInputStream(entity.getContent());
                    downloadSuccess = IOUtility.writeStreamTo(input, newFile, new IOUtilityWriteStreamCallback() {
                        @Override
                        public void onFileWrite(int bytesRead) throws Exception {
                            // With contentLen 1000, bytesRead 170 gives 17, which is more than 15
                            // above 0 and is reported; 300 then gives 30, only 13 above 17, so it
                            // is not reported. A negative contentLen makes every value
                            // non-positive, so nothing is reported.
                            int curProgress = (int) (bytesRead * 100f / contentLen);
                            // Values above 99, including the result of a zero contentLen, are
                            // capped at 99 and reported as UpdatingDb, so only
                            // onFileWriteCompleted ever reports 100.
                            if (curProgress > 99) {
                                curProgress = 99;
                                if (curProgress != mCurrentPercentage) {
                                    mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, curProgress);
                                    mCurrentPercentage = curProgress;
                                }
                            } else if (curProgress != mCurrentPercentage) {
                                //step by more than 15
                                if (curProgress - mCurrentPercentage > 15) {
                                    mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, curProgress);
                                    mCurrentPercentage = curProgress;
                                }
                            }
                            if (mDbUpCb.isDatabaseUpdateCancelRequested()) {
                                // Throwing from the write callback is how a cancel stops the
                                // writer mid-stream.
                                throw new Exception("DB file download cancelled");
                            }
                        }

                        @Override
                        public void onFileWriteCompleted() {
                            // Always reports 100 under UpdatingDb once writing finishes, whatever
                            // the last throttled value was.
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).i("DB File download 100% complete");
                            mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, 100);
                        }
                    });
                    // Closed only when writeStreamTo returns normally; an exception goes straight
                    // to the catch below.
                    input.close();
                } else {
                    // Any non-gzip body is refused, logged as message 3, and the download is
                    // marked failed.
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).w("DB download stopped because encoding is " + encodingString);
                    logBuilder.begin()
                              .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.DatabaseUpdate)
                              .messageNumber("3")
                              .logMessage("DB Update failed due to content encoding at " + Globals.CUSTOM.DB_DOWNLOAD_URL)
                              .logDetails(String.format(LOG_STRING_FORMAT_DOWNLOAD_DB_UPDATE, mAppId, mLocale,
                                                        "DB download file content encoding is " + encodingString));
                    downloadSuccess = false;
                }
            }
        } catch (Exception downloadError) {
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).key(LOG_KEY_DB_DOWNLOAD).e(downloadError.getMessage(), downloadError);
            downloadSuccess = false;
            logBuilder.begin()
                      .systemCode(QPRPCLogBuilder.RPC_LOG_SYSTEM_KEYS.DatabaseUpdate)
                      .messageNumber("2")
                      .logMessage("DB Update failed due to connection status at " + Globals.CUSTOM.DB_DOWNLOAD_URL)
                      .logDetails(String.format(LOG_STRING_FORMAT_DOWNLOAD_DB_UPDATE, mAppId, mLocale, downloadError.getMessage()));
        }
        return downloadSuccess;
    }

    /**
     * Non-static so it must be created from a module instance; it differs from WebService only in
     * the request header it adds.
     */
    public class DbDownloadWebService extends WebService {

        public DbDownloadWebService(WebServiceCallbackAdapter adapter, Bundle extras) {
            //can pass in null for extras
            super(adapter, extras);

        }

        @Override
        protected HttpPost getHttpPost(HttpPost post) {

            // Make sure we get GZIP'd files.
            post.setHeader("Accept-Encoding", "gzip,deflate");
            return post;
        }
    }

    /**
     * Every callback from this module goes through this interface. A run ends in exactly one of
     * the completed, failed or canceled calls, except a JSON run with a null response, which ends
     * with no callback.
     */
    public interface DatabaseUpdateProgressInterface {
        void onDatabaseDownloadStart();

        /**
         * Called right after a JSON update is queued, both from startUpdate and from the download
         * fallback.
         */
        void onDatabaseUpdateStart();

        /**
         * Reported percentages always stay within 0 to 100: JSON progress never exceeds its key
         * count, and download progress is capped at 99 until the final 100.
         */
        void onDatabaseUpdateProgress(UPDATE_STATUS status, int percent);

        /**
         * Called only after the file was downloaded, encrypted and passed the table checks;
         * timeStamp is the Last-Modified value in Unix seconds.
         */
        void onDatabaseDownloadCompleted(String newDbPath, String appId, long timeStamp);

        /**
         * The message is empty for download and validation failures and carries the request error
         * only when the download request itself failed with locales enabled.
         */
        void onDatabaseDownloadFailed(String msg);

        void onDatabaseUpdateCompleted();

        void onDatabaseUpdateFailed(String msg);

        /**
         * Polled many times per run: per key and per row during JSON insertion, on every write
         * callback during a download, and between the download steps.
         */
        boolean isDatabaseUpdateCancelRequested();

        void onDatabaseUpdateCanceled();
    }
}
