/*
 * Keeps the user's saved events in the MySnapEvents table of SnapAppDB.db and tracks which one is
 * current through a shared-preference entry holding its appID. Static helpers query that table,
 * copy a SnapEvent row into it (saveToMySnapEvent, updateMyEventFromSnapEvent), and read, switch
 * or clear the current event. Instances built by a query hold a cursor, and the helpers here call
 * invalidate on each instance once they are done with it. Per-event locale choices are stored
 * under preference keys made of a prefix plus an appID. getMySnapEventAndHeaders sorts a cursor of
 * events into Past, Current and Future sections, each led by a header, for a list screen.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MySnapEvent extends SnapEvent {

	private static final String TAG = MySnapEvent.class.getName();

	public static final String TABLE_NAME = "MySnapEvents";
	public static final String MySnapEventId = "mySnapEventId";

	/**
	 * Every query in this class passes this file name to QueryBuilder explicitly, so MySnapEvents
	 * is always read from this one database.
	 */
	private static final String DATABASE_NAME = "SnapAppDB.db";

	/**
	 * Returns an open cursor over every saved event, ordered by start date, then end date, then
	 * name through lowerFunction. The caller owns the cursor and must close it.
	 */
	public static Cursor getMySnapEvents() {
		return new ActiveRecord.QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(MySnapEvent.TABLE_NAME)
				.setOrderBy("startDate", "endDate", lowerFunction("name"))
				.execute();
	}


	/**
	 * Matches on the mySnapEventId column, selects only that column and stops at one row. The
	 * cursor is closed before returning, so nothing is left open for the caller.
	 */
	public static boolean isMySnapEvent(String mySnapEventId){
		Cursor test =  new ActiveRecord.QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect(MySnapEvent.MySnapEventId)
				.setFrom(MySnapEvent.TABLE_NAME)
				.setWhereClause(MySnapEvent.MySnapEventId, mySnapEventId)
				.setLimit("1")
				.execute();
		boolean result = false;
		if (test.getCount() > 0){ result = true;}
		test.close();
		return result;
	}

	/**
	 * Blank record bound to MySnapEvents in SnapAppDB.db. transferFrom fills it through setValue
	 * before it is saved.
	 */
	public MySnapEvent(){
		super(TABLE_NAME, DATABASE_NAME);
	}


	/**
	 * Loads the row whose _id equals the given number, which is concatenated into the where text.
	 */
	public MySnapEvent(long myEventId){
		super(TABLE_NAME, DATABASE_NAME);
		this.mCursor=new ActiveRecord.QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(MySnapEvent.TABLE_NAME)
				.setWhere("_id=" + myEventId)
				.execute();
	}

	/**
	 * Looks up by the appID column, not mySnapEventId. transferFrom writes the same appID into
	 * both columns, so records created here match either way.
	 */
	public MySnapEvent(String mySnapEventId){
		super(TABLE_NAME, DATABASE_NAME);
		this.mCursor=new ActiveRecord.QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(MySnapEvent.TABLE_NAME)
				.setWhereClause("appID",mySnapEventId)
				.execute();
	}

	public MySnapEvent(Cursor cursor){
		super(cursor);
	}

	public MySnapEvent(Cursor cursor, int index) {
		super(cursor, index, TABLE_NAME);
	}
	
	/**
	 * Stores the appID that getCurrentMySnapEvent and getCurrentSnapEventId read back. Unlike
	 * setAsCurrentSnapEvent, it leaves the QMSnapEvent caches and the splash flag untouched.
	 */
	public static final void setCurrentAppId(String appId){
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, QM_SNAP_EVENT_ID, appId);

	}
	
	/**
	 * When the loaded record has an appID, existence means at least one MySnapEvents row with that
	 * appID; any exception during the query is printed and reported as false. Without an appID,
	 * SnapEvent's own check decides.
	 */
	@Override
	public boolean exists(){
		String appID = getString("appID");
		if(!TextUtils.isEmpty(appID)){
			Cursor c = null;
			try { 
				c = new ActiveRecord.QueryBuilder(Globals.context, DATABASE_NAME)
							.setSelect("*")
							.setFrom(MySnapEvent.TABLE_NAME)
							.setWhereClause("appID",appID)
							.execute();
				if(c.getCount() > 0){
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}else {
			return super.exists();
		}
	}


	/**
	 * Resets QMSnapEvent and its parsed XML first, so nothing built for the previous event stays
	 * cached. It then sets the splash flag and records this row's appID as current.
	 */
	public final void setAsCurrentSnapEvent() {
		QMSnapEvent.reset();
		QMSnapEvent.clearPrasedXml();
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, "shouldShowSnapSplash", true);

		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, QM_SNAP_EVENT_ID, getString("appID"));
	}

	/**
	 * Registers for push with the current event's appID only when that event's pushRegistered flag
	 * is false. Returns true whenever a current event exists, even if registration was skipped,
	 * and false when no id is stored or its row is gone.
	 */
	public static final boolean registerForPush() {		
		MySnapEvent myEvent = getCurrentMySnapEvent();
		if (myEvent != null) {
			if (!myEvent.hasRegisteredPush()) {
				MyGCM.registerWithQS(
						Globals.context,
						MyGCM.getRegistrationId(Globals.context), 
						QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), 
						QMSnapBase.getOptRpcUrl("pushRegister", 1),
						myEvent.getAppId());
				
			}
			// Reached on both paths because getCurrentMySnapEvent hands back a cursor-backed
			// instance.
			myEvent.invalidate();
			return true;
		}
		return false;
	}

	public boolean hasRegisteredPush(){
		return getBoolean(PushRegistered);
	}


	/**
	 * A missing or empty stored appID returns null without a query. Otherwise the event is loaded
	 * by appID, and null is returned when no row matches, for example when the preference outlived
	 * the deleted row. A non-null result is live and the caller should invalidate it.
	 */
	public static final MySnapEvent getCurrentMySnapEvent(){
		String preString = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, QM_SNAP_EVENT_ID);
		MySnapEvent myEvent = null;
		if(!TextUtils.isEmpty(preString)){
			myEvent = new MySnapEvent(preString);
			if(!myEvent.exists()){
				myEvent.invalidate();
				myEvent = null;
			}
		}
		return myEvent;
	}
	

	/**
	 * Builds and releases a full instance only to test whether the current event resolves.
	 */
	public static final boolean hasCurrentMySnapEvent(){
		MySnapEvent myEvent = getCurrentMySnapEvent();
		boolean hasEvent = myEvent!=null;
		if(myEvent!=null){
			myEvent.invalidate();
		}
		return hasEvent;
	}

	/**
	 * Marks this SnapEvent as 'failed' by creating the failed marker file and removing the ready marker file.
	 * @return true if successful 
	 */
	public boolean markAsFailed() {
		// Succeeds even when the failed file already exists or ready was absent, since neither
		// createNewFile's nor delete's return value is checked. False comes only from a thrown
		// exception, such as an IOException when the folder is missing.
		try {
			String folderName = getEventFolder();
			File checkFile = new File(folderName + "/failed");
			checkFile.createNewFile();
			File dbReadyFile = new File(folderName + "/ready");
			dbReadyFile.delete();
			return true;
		}
		catch(Exception e) {
			QL.with(this).e("Couldn't mark as failure " + getString("name"), e);
		}
		return false;
	}

	/**
	 * Unregistration and the appIDToBeUnregistered preference use getAppId before anything is
	 * cleared. clearEventInfo then always drops the current-event preference, whether or not this
	 * record is the current one. After that the event's QMSnapEvent data is deleted, the user is
	 * logged out of it, and its database is marked deleted.
	 */
	public void deleteContents(){
		//set things that will be needed to unregister push
		MyGCM.unregisterFromQS(MyGCM.getRegistrationId(Globals.context),QMSnapApp.getRpcUrlWithAppId("pushUnregister", getAppId()));
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", getAppId());

		clearEventInfo();
		QMSnapEvent.delete(this);
		QPUserManagerClassic.sharedUserManager().logOutSnapEventForEventId(getAppId());
		Database.markDatabaseEncryptDeletedForEvent(Globals.context, this.getString("appID"));
	}

	/**
	 * Removes this event's selected-locale entry only when it has an appID, resets the last server
	 * update time to 0, and clears the current-event preference.
	 */
	private final void clearEventInfo(){
		final String curMyEventAppID = getAppId();
		if (!TextUtils.isEmpty(curMyEventAppID)) {
			QMSharedPreferenceUtility.removeKey(Globals.context, getSnapLocaleIdentifier(SELECTED_LOCALE, curMyEventAppID));
		}
		Database.setLastServerUpdate(0L);
		resetCurrentSnapEvent();
	}

	public static final void resetCurrentSnapEvent(){
		QMSharedPreferenceUtility.removeKey(Globals.context, QM_SNAP_EVENT_ID);
	}

	public static final String getCurrentSnapEventId(){
        // Returns "" rather than null when no event is current.
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, QM_SNAP_EVENT_ID,"");
    }

    /**
     * Returns "" when no event is current; otherwise returns that event's stored locale.
     */
    public static String getCurrentSnapEventSelectedLocale(){
        String snapEventId = getCurrentSnapEventId();
        String toReturn = "";
        if(!TextUtils.isEmpty(snapEventId)){
            toReturn = getSelectedLocale(snapEventId);
        }
        return toReturn;
    }

    public String getSelectedLocale(){
        return getSelectedLocale(this.getAppId());
    }

    /**
     * Resolves a display name in three steps: the built-in QMSnapEvent.LOCALE map, then the
     * current event's own locale-language JSON, then the Java Locale's language name in itself.
     * For example, "fr" found in neither map gives "français", capitalised to "Français". The
     * event is invalidated right after its JSON is read, since only that JSON is needed.
     */
    public static String getSelectedLocaleName(){
        String locale = getCurrentSnapEventSelectedLocale();
        String name = "";
        if(!TextUtils.isEmpty(locale)){
            MySnapEvent myEvent = getCurrentMySnapEvent();
            JSONObject locales = null;
            if(myEvent!=null){
                locales = myEvent.getLocaleLanguages();
                myEvent.invalidate();
            }
            if(QMSnapEvent.LOCALE.getLocaleLanguageMap().containsKey(locale)){
                name = (String) QMSnapEvent.LOCALE.getLocaleLanguageMap().get(locale);
            }else if(locales!=null&&locales.has(locale)){
                name = locales.optString(locale);
            }else{
                java.util.Locale localeObj = new java.util.Locale(locale);
                name = TextUtility.capitalizeFirstLetter(localeObj.getDisplayLanguage(localeObj));
            }
        }
        return name;
    }

    public static final void setCurrentSelectedLocale(String selectedLocale){
        setCurrentSelectedLocale(selectedLocale, "");
    }

    /**
     * Resets the last server update time only when the current event already had a locale, so a
     * first choice does not reset it. The check reads the current event's key, while the write
     * goes to snapeventAppId's key, or to the base app's key when it is empty.
     */
    public static final void setCurrentSelectedLocale(String selectedLocale, String snapeventAppId){
        String before = getCurrentSnapEventSelectedLocale();
        if(!TextUtils.isEmpty(before)){
            Database.setLastServerUpdate(0L);
        }
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getSnapLocaleIdentifier(SELECTED_LOCALE, snapeventAppId), selectedLocale);
    }

	/**
	 * Builds the key as prefix plus appID, and falls back to QMSnapBase.getAppId() when the appID
	 * is null or empty. For example, ("selectedLocale", "123") gives "selectedLocale123".
	 */
	private static String getSnapLocaleIdentifier(String preferenceName, String snapeventAppId){
		if(TextUtils.isEmpty(snapeventAppId)){
			return preferenceName+QMSnapBase.getAppId();
		}
		else{
			return preferenceName+snapeventAppId;
		}

	}

	/**
	 * One global preference, not kept per event like the selected locale.
	 */
	public static final void setCurrentLocale(String locale){
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, CURRENT_LOCALE_PREF, locale);
	}

	public static final String getCurrentLocale(){
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, CURRENT_LOCALE_PREF);
	}


	/**
	 * Sets the flag that hasRegisteredPush reads, which lets registerForPush skip registration.
	 */
	public void setPushRegistered() {
		super.setValue(PushRegistered, true);
	}

	/**
	 * Returns the database folder path of this event.
	 * @return folder path
	 */
	@Override
	public String getEventFolder() {
		String appId = getString("appID");
		return Database.getDbFolder(appId);
	}

	/**
	 * Same key scheme as setCurrentSelectedLocale, so an empty appID reads the base app's entry.
	 */
	public static final String getSelectedLocale(String snapEventAppId){
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getSnapLocaleIdentifier(SELECTED_LOCALE, snapEventAppId));
	}

	private static final String SELECTED_LOCALE = "selectedLocale";
    private static final String QM_SNAP_EVENT_ID = "snapEventAppId";
	private static final String CURRENT_LOCALE_PREF = "currentLocale";
	public static final String PushRegistered = "pushRegistered";

	/**
	 * Copies a fixed set of columns and writes the appID into both appID and mySnapEventId. _id is
	 * not copied, so the caller supplies it when the copy must match an existing row.
	 */
	private static MySnapEvent transferFrom(SnapEvent snapEvent){
		MySnapEvent mySnapEvent = new MySnapEvent();
		mySnapEvent.setValue("name", snapEvent.getString("name"));
		mySnapEvent.setValue("appID", snapEvent.getAppId());
		mySnapEvent.setValue(MySnapEventId, snapEvent.getAppId());
		mySnapEvent.setValue("directSelectId", snapEvent.getString("directSelectId"));
		mySnapEvent.setValue("effectiveDate", snapEvent.getString("effectiveDate"));
		mySnapEvent.setValue("expiryDate", snapEvent.getString("expiryDate"));
		mySnapEvent.setValue("timeZone", snapEvent.getString("timeZone"));
		mySnapEvent.setValue("access", snapEvent.getString("access"));
		mySnapEvent.setValue("status", snapEvent.getString("status"));
		mySnapEvent.setValue("description", snapEvent.getString("description"));
		mySnapEvent.setValue("snapAppVersion", snapEvent.getString("snapAppVersion"));
		mySnapEvent.setValue("url", snapEvent.getString("url"));
		mySnapEvent.setValue("thumbnailUrl", snapEvent.getString("thumbnailUrl"));
		mySnapEvent.setValue("location",  snapEvent.getString("location"));
		mySnapEvent.setValue("platforms", snapEvent.getString("platforms"));
		mySnapEvent.setValue("locales", snapEvent.getString("locales"));
		mySnapEvent.setValue("languages", snapEvent.getString("languages"));
		mySnapEvent.setValue("startDate", snapEvent.getString("startDate"));
		mySnapEvent.setValue("endDate", snapEvent.getString("endDate"));

		return mySnapEvent;
	}

	
	/**
	 * Takes _id from the saved MySnapEvent with the same appID, so the save targets that row. A
	 * failed save is only printed, and the caller is not told.
	 */
	public static void updateMyEventFromSnapEvent(SnapEvent snapEvent){
		MySnapEvent myEvent = transferFrom(snapEvent);
		MySnapEvent myOriginalEvent = new MySnapEvent(myEvent.getAppId());
		myEvent.setValue("_id", myOriginalEvent.getId());
		myOriginalEvent.invalidate();
		try {
			myEvent.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myEvent.invalidate();
	}

	/**
	 * Returns true when the event was already saved or is saved now. Returns false when no
	 * SnapEvent has this appID or the save throws. Each instance built here is invalidated on
	 * every path.
	 */
	public static boolean saveToMySnapEvent(String snapEventAppId) {
		boolean wasSuccess = false;
		SnapEvent snapEvent = new SnapEvent(snapEventAppId);

		if(snapEvent.exists()){
			MySnapEvent myEventCheckForDuplicate = new MySnapEvent(snapEventAppId);
			if(myEventCheckForDuplicate.exists()){
				wasSuccess = true;
				myEventCheckForDuplicate.invalidate();
			}else{
				myEventCheckForDuplicate.invalidate();
				MySnapEvent myEvent = transferFrom(snapEvent);
				try {
					myEvent.save();
					wasSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
					QL.tag(TAG).d("Failed to save MySnapEvent: " + myEvent.toString());
				}
				myEvent.invalidate();
			}
		}
		snapEvent.invalidate();
		
		
		return wasSuccess;
	}

	/**
	 * Each section list starts with its header, so a size above 1 means it holds at least one
	 * event, and header-only sections are dropped. An event that ended yesterday is Past, one
	 * starting tomorrow is Future, and one that ends today is Current. Rows failing exists() or
	 * with unparsable dates are skipped.
	 */
	public static ArrayList<Object> getMySnapEventAndHeaders(Cursor cursor, String currentEventName, int maxLength) throws NoSuchFieldException{
		ArrayList<Object> individualPastSnapEvents = new ArrayList<Object>();
		Header header = new Header().setTitle(L.getString(L.LABEL_PAST, "Past"));
		individualPastSnapEvents.add(header);


		ArrayList<Object> individualFutureSnapEvents = new ArrayList<Object>();
		header = new Header().setTitle(L.getString(L.LABEL_FUTURE, "Future"));
		individualFutureSnapEvents.add(header);

		ArrayList<Object> individualCurrentSnapEvents = new ArrayList<Object>();
		header = new Header().setTitle(L.getString(L.LABEL_CURRENT, "Current"));
		individualCurrentSnapEvents.add(header);

		Calendar date = Calendar.getInstance();
		Time today = new Time();
		// Sets today at midnight. Calendar months are already 0-based like Time's, unlike the
		// stored 1-based month reduced by 1 below.
		today.set(0, 0, 0, date.get(Calendar.DAY_OF_MONTH),date.get(Calendar.MONTH), date.get(Calendar.YEAR));

		if(cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++){
				MySnapEvent mySnapEventa = new MySnapEvent(cursor);
				if (mySnapEventa.exists()) {
					try {
						String startDate = mySnapEventa.getString("startDate");
						// Dates are split on '-' as year-month-day. A null date, missing part or
						// non-number is caught below and the row is skipped.
						String[] startDateParts = startDate.split("[-]");
						//year = startDateParts[0]
						//month = startDateParts[1], minus 1 because Time months are 0-11
						//day = startDateParts[2]
						Time startDateTime = new Time();
						startDateTime.set(0, 0, 0, Integer.parseInt(startDateParts[2]), Integer.parseInt(startDateParts[1])-1,Integer.parseInt(startDateParts[0]));
						String endDate = mySnapEventa.getString("endDate");
						String[] endDateParts = endDate.split("[-]");
						Time endDateTime = new Time();
						endDateTime.set(0, 0, 0, Integer.parseInt(endDateParts[2]), Integer.parseInt(endDateParts[1])-1,Integer.parseInt(endDateParts[0]));
						if(endDateTime.before(today)){
							//past
							individualPastSnapEvents.add(mySnapEventa);
						} else if(startDateTime.after(today)){	
							//future
							individualFutureSnapEvents.add(mySnapEventa);
						} else {
							//current
							individualCurrentSnapEvents.add(mySnapEventa);
						}
					} catch (IllegalArgumentException | NullPointerException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				// Advances even for skipped rows, keeping the cursor in step with the loop count.
				cursor.moveToNext();
			}
		}

		ArrayList<Object> allInfoForMySnapEventPage = new ArrayList<Object>();
		if(individualPastSnapEvents.size()>1) //just header = 1
			allInfoForMySnapEventPage.addAll(individualPastSnapEvents);
		if(individualCurrentSnapEvents.size()>1)	
			allInfoForMySnapEventPage.addAll(individualCurrentSnapEvents);
		if(individualFutureSnapEvents.size()>1)
			allInfoForMySnapEventPage.addAll(individualFutureSnapEvents);

		return allInfoForMySnapEventPage;
	}




}
