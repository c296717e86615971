/*
 * Stores the signed-in user's data in shared preferences through QMSharedPreferenceUtility. Each
 * key is built by key(), which appends the current appId, so switching events switches to that
 * event's set of values. setUser writes the attendee's fields and then marks the user logged in.
 * logout removes the keys listed in EVENT_KEYS for one appId. The getters fall back to defaults
 * ("", 0, false, or true for the schedule download) when a key was never written or was removed.
 */
package com.dralatix.quickstart.model;

import android.content.Context;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * The signed-in user of the current event, kept in shared preferences under keys that end in the
 * event's appId, so that each event has its own login. Whether an event has been chosen is kept
 * once for the app.
 */
public class User {

	/**
	 * Base names only; key() adds the appId before any read or write.
	 */
	private static final String ATTENDEE_ID = "userAttendeeId";
	private static final String NAME = "userName";
	private static final String EMAIL = "userEmail";
	private static final String TOKEN = "userAuthenticationToken";
	private static final String LOGGED_IN = "userLoggedIn";
	private static final String EMAIL_SETTING = "userEmailSetting";
	private static final String MESSAGE_SETTING = "userMessageSetting";
	private static final String PHONE_SETTING = "userPhoneSetting";
	private static final String SEEN_LOGIN_WARNING = "userHasSeenComponentLoginWarningOnMainMenu";
	private static final String SHOULD_DOWNLOAD_MY_SCHEDULE = "userShouldDownloadMySchedule";
	private static final String SEEN_PHOTO_UPLOAD_DISCLAIMER = "userHasSeenPhotoUploadDisclaimer";
	/**
	 * Reuses the utility's own constant name, so the value is still suffixed per event like the
	 * others.
	 */
	private static final String MEETING_LAST_UPDATE = QMSharedPreferenceUtility.SP_LAST_MEETING_UPDATES_TIME_STAMP;
	/**
	 * Every key logout removes. A per-event key added to the class but left out of this array
	 * survives logout.
	 */
	private static final String[] EVENT_KEYS = { ATTENDEE_ID, NAME, EMAIL, TOKEN, LOGGED_IN, EMAIL_SETTING, MESSAGE_SETTING, PHONE_SETTING,
			SEEN_LOGIN_WARNING, SHOULD_DOWNLOAD_MY_SCHEDULE, SEEN_PHOTO_UPLOAD_DISCLAIMER, MEETING_LAST_UPDATE };
	/**
	 * Not in EVENT_KEYS and never passed through key(), so it is one value for the whole app and
	 * logout leaves it alone.
	 */
	private static final String HAS_CHOSEN_EVENT = "userHasChosenEvent";

	/**
	 * Example: name "userName" with appId "abc" gives "userNameabc".
	 */
	private static String key(String name) {
		return name + QMSnapBase.getAppId();
	}

	/**
	 * Signs the attendee in: its id, name, e-mail and contact settings.
	 */
	public static void setUser(Attendee attendee) {
		// The authentication token is not set here; setUserAuthenticationToken stores it
		// separately.
		Context ctx = Globals.context;
		QMSharedPreferenceUtility.putStringSharedPreferences(ctx, key(ATTENDEE_ID), attendee.getString("attendeeId"));
		QMSharedPreferenceUtility.putStringSharedPreferences(ctx, key(NAME), attendee.getFullName());
		QMSharedPreferenceUtility.putStringSharedPreferences(ctx, key(EMAIL), attendee.getString("email"));
		setUserSettings(attendee.getInt("allowEmail"), attendee.getInt("allowMessage"), attendee.getInt("allowPhone"));
		// The logged-in flag is written last, after the attendee's fields.
		setUserLoggedIn(true);
	}

	public static void logout(Context ctx) {
		// Clears the event that is current now, as given by QMSnapBase.getAppId().
		logout(ctx, QMSnapBase.getAppId());
	}

	/**
	 * Forgets the user of the event appId.
	 */
	public static void logout(Context ctx, String appId) {
		// Builds each key from the given appId rather than the current one, so this can clear the
		// login of an event other than the one open.
		for (String name : EVENT_KEYS) {
			QMSharedPreferenceUtility.removeKey(ctx, name + appId);
		}
	}

	/**
	 * Stored as the ints given; the getters below return 0 for any setting never written.
	 */
	public static void setUserSettings(int allowEmail, int allowMessage, int allowPhone) {
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, key(EMAIL_SETTING), allowEmail);
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, key(MESSAGE_SETTING), allowMessage);
		QMSharedPreferenceUtility.putIntSharedPreferences(Globals.context, key(PHONE_SETTING), allowPhone);
	}

	public static int getUserEmailSetting() {
		return QMSharedPreferenceUtility.getIntSharedPreferences(Globals.context, key(EMAIL_SETTING), 0);
	}

	public static int getUserMessageSetting() {
		return QMSharedPreferenceUtility.getIntSharedPreferences(Globals.context, key(MESSAGE_SETTING), 0);
	}

	public static int getUserPhoneSetting() {
		return QMSharedPreferenceUtility.getIntSharedPreferences(Globals.context, key(PHONE_SETTING), 0);
	}

	public static String getUserAttendeeId() {
		// Empty string when no attendee is stored for the current event.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, key(ATTENDEE_ID), "");
	}

	public static String getUserName() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, key(NAME), "");
	}

	public static String getUserEmail() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, key(EMAIL), "");
	}

	public static String getUserAuthenticationToken() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, key(TOKEN), "");
	}

	public static void setUserAuthenticationToken(String token) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, key(TOKEN), token);
	}

	public static boolean getUserLoggedIn() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, key(LOGGED_IN), false);
	}

	public static void setUserLoggedIn(boolean loggedIn) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, key(LOGGED_IN), loggedIn);
	}

	public static boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, key(SEEN_LOGIN_WARNING), false);
	}

	public static void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, key(SEEN_LOGIN_WARNING), hasSeen);
	}

	/**
	 * True until the user's schedule has been downloaded once.
	 */
	public static boolean getUserShouldDownloadMySchedule() {
		// Defaults to true, so a fresh login or a new event triggers the download until the flag
		// is set to false.
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, key(SHOULD_DOWNLOAD_MY_SCHEDULE), true);
	}

	public static void setUserShouldDownloadMySchedule(boolean shouldDownload) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, key(SHOULD_DOWNLOAD_MY_SCHEDULE), shouldDownload);
	}

	public static boolean getUserHadSeenPhotoUploadDisclaimer() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, key(SEEN_PHOTO_UPLOAD_DISCLAIMER), false);
	}

	public static void setUserHadSeenPhotoUploadDisclaimer(boolean hasSeen) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, key(SEEN_PHOTO_UPLOAD_DISCLAIMER), hasSeen);
	}

	public static String getMeetingLastUpdateTimeStamp() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, key(MEETING_LAST_UPDATE), "");
	}

	public static void setMeetingLastUpdateTimeStamp(String timestamp) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, key(MEETING_LAST_UPDATE), timestamp);
	}

	public static boolean getUserHasChosenEvent() {
		// Read without key(), so the answer is the same whichever event is current.
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, HAS_CHOSEN_EVENT, false);
	}

	public static void setUserHasChosenEvent(boolean hasChosenEvent) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, HAS_CHOSEN_EVENT, hasChosenEvent);
	}
}
