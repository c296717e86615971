/*
 * Typed get, put and remove helpers over the "MyPrefsFile" SharedPreferences file. Each key, and
 * each String value, goes through encryptSharedPreferenceText before storage, and stored Strings
 * are decrypted on read. In debug mode the text is stored as is. getSharedPreferences prefers the
 * static settings field and falls back to the file obtained from the passed context. When neither
 * exists, writes are skipped silently and reads return fixed fallbacks instead of the caller's
 * default. Every write commits synchronously.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.quickstart.configuration.Globals;

import java.util.Set;

public class QMSharedPreferenceUtility {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * When non-null this instance is used for every call and the Context argument is ignored;
	 * nothing in this class assigns it.
	 */
	public static SharedPreferences settings;
	
	/**
	 * Key names below are plain text; they are stored under their encrypted form outside debug
	 * mode.
	 */
	public static final String SHARED_PREFERENCE_IS_FIRST_TIME_ON_ACTIVITY_RESULT = "firstOnActivityResult";
	public static final String CURRENET_CONTEXT_NAME = "contextName";
	public static final String CURRENT_SNAP_EVENT_APP_ID = "snapEventAppId";	
	public static final String SP_ISTABLET = "deviceIsTablet";
	public static final String SP_PIXELS_AVAILABLE_FOR_MAIN_ICONS = "pixelsAvaialble";
	
	public static final String SP_PUSH_REGISTER_APP_ID = "appIDToBeRegistered";
	public static final String SP_PUSH_UNREGISTER_APP_ID = "appIDToBeUnregistered";
	public static final String SP_MARK_BULK_APP_ID = "appIDToMarkBulk";
	
	public static final String SP_HAS_VIEWED_INTRO_VIDEO = "hasViewedIntroVideo";
	
	public static final String SP_SETTING_CB_RECEIVE_MESSAGES = "checkbox_receiveMessages";
	public static final String SP_SETTING_CB_SHOW_EMAIL = "checkbox_showEmail";
	public static final String SP_SETTING_CB_SHOW_PHONE = "checkbox_showPhone";
	public static final String SP_SETTING_CB_PUBLISH_PROFILE = "checkbox_publishProfile";
	public static final String SP_SETTING_CB_ENABLE_VIBRATION = "checkbox_enableVibration";
	public static final String SP_SETTING_LISTPREF_LANGUAGE = "listpref_language";
	public static final String SP_SETTING_PREF_CATEGORY_FIELDS = "pref_category";
	public static final String SP_SETTING_PREF_CATEGORY_INFO = "pref_category_info";
	public static final String SP_SETTING_PREF_EDIT_PROFILE = "pref_editProfile";
	public static final String SP_SETTING_PREF_SETTINGS_INFO = "prefsettings_info";
	public static final String SP_SETTING_PREF_VERSION_NAME = "prefsettings_versionName";
	public static final String SP_SETTING_PREF_VERSION_CODE = "prefsettings_versionCode";
	
	/**
	 * These three keys end in an underscore and are not used as whole keys within this class.
	 */
	public static final String SP_DATABASE_ENCRYPTED_PREFIX = "dbEncrypted_";
	public static final String SP_DATABASE_SWAP_DB_FILE_PATH_PREFIX = "dbSwapFilePath_";
	public static final String SP_DATABASE_SWAP_NEW_VINTAGE_TIME_PREFIX = "dbSwapNewVintagTime_";
	
	public static final String SP_SETTING_DEV_SHOW_LOCALE_KEY = "settingDev_showLocaleKey";
	public static final String SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS = "settingDev_showDrawerMainEvent";
	
	public static final String CURRENT_APP_LOCALE = "currentLocale";
	public static final String CURRENT_SELECTED_LOCALE = "selectedLocale";
	public static final String CURRENT_ENTERPRISE_LOCALE = "currentEnterpriseLocale";
	public static final String CURRENT_SELECTED_ENTERPRISE_LOCALE = "selectedEnterpriseLocale";
	public static final String SP_APPLICATION_HAS_REGSITERED_PUSH = "applicationHasRegisteredPush";
	public static final String SP_APPLICATION_HAS_CHANGED_LOCALE = "applicationHasChangedLocale";
	public static final String SP_APPLICATION_XML_MOST_RECENT_VERSION_NUMBER = "applicationXMLMostRecentVersion";
	public static final String SP_APPLICATION_HAS_ENCRYPTED_DB = "applicationHasDoneInitialDBEncryption";
	public static final String SP_APPLICATION_FIRST_LAUNCH = "applicationFirstLaunch";
	public static final String SP_APPLICATION_HAS_SHOWN_ENTERPRISE_LOCALE = "applicationHasShownEnterpriseLocale";
	public static final String SP_APPLICATION_HAS_SHOWN_SPLASH = "applicationHasShownSplash";
	public static final String SP_LAST_MEETING_UPDATES_TIME_STAMP = "LastMeetingUpdateTimeStamp";
	public static final String SP_SPEAKOUT_LAST_UPDATE_TIMESTAMP = "speakoutLastpUpdateTimeStamp";

	public static final String SP_TIME_ZONE_CANDIDATE = "globalTimeZoneCandidate";
	public static final String SP_TIMEZONE = "globalTimeZone";
	public static final String SP_TIME_ZONE_FROM_QUICKSTART = "timeZoneFromQuickstartCMS";
	public static final String SP_SHOULD_SHOW_SNAP_SPALSH = "shouldShowSnapSplash";
	public static final String SP_NESTED_APP_LOGGED_INEVENT = "nestedAppLoggedIntoAnotherEvent";

	/**
	 * Both key and value are encrypted, which is why getStringSharedPreferences has to decrypt;
	 * the boolean result of commit is ignored.
	 */
	public static void putStringSharedPreferences(Context mContext, String key, String value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(encryptSharedPreferenceText(key), encryptSharedPreferenceText(value));
			editor.commit();
		}
	}
	
	/**
	 * Same as putStringSharedPreferences, which already encrypts outside debug mode.
	 */
	public static void putEncryptedStringSharedPreferences(Context context, String key, String value) {
        QMSharedPreferenceUtility.putStringSharedPreferences(context, key, value);
    }
	
	/**
	 * Only the key is encrypted for numeric and boolean types; the value is stored raw, so the
	 * matching getter returns it without decrypting.
	 */
	public static void putIntSharedPreferences(Context mContext, String key, int value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}
	
	public static void putLongSharedPreferences(Context mContext, String key, long value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}
	
	public static void putBooleanSharedPreferences(Context mContext, String key, boolean value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}
	
	public static void putFloatSharedPreferences(Context mContext, String key, float value) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat(encryptSharedPreferenceText(key), value);
			editor.commit();
		}
	}

    /**
     * Set members are stored unencrypted; only the key passes through encryption.
     */
    @Deprecated
	public static void putStringSetSharedPreferences(Context mContext, String key, Set<String> values) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putStringSet(encryptSharedPreferenceText(key), values);
			editor.commit();
		}
	}

	public static String getStringSharedPreferences(Context mContext, String key) {
		return getStringSharedPreferences(mContext, key, "");
	}

    /**
     * With no preferences available the result is "" even when defValue is something else.
     */
    public static String getStringSharedPreferences(Context mContext, String key, String defValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings==null) {
			return "";
		} else {
			String value = settings.getString(encryptSharedPreferenceText(key), defValue);
			// the default value is returned as is; stored values are encrypted
			if(value != null && !value.equals(defValue)) {
				value = decryptSharedPreferenceText(value);
			}
			return value;
		}
	}

	public static int getIntSharedPreferences(Context mContext, String key) {
		return getIntSharedPreferences(mContext, key, -1);
	}
	
	/**
	 * Returns -1 rather than defValue when no preferences can be obtained; the long and float
	 * getters behave the same way.
	 */
	public static int getIntSharedPreferences(Context mContext, String key, int defValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings==null) {
			return -1;
		} else {
			int value = settings.getInt(encryptSharedPreferenceText(key), defValue);
			return value;
		}
	}

	public static long getLongSharedPreferences(Context mContext, String key) {
		return getLongSharedPreferences(mContext, key, -1);
	}
	
	public static long getLongSharedPreferences(Context mContext, String key, long defValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings==null) {
			return -1;
		} else {
			long value = settings.getLong(encryptSharedPreferenceText(key), defValue);
			return value;
		}
	}
	
	public static boolean getBooleanSharedPreferences(Context mContext, String key) {
		return getBooleanSharedPreferences(mContext, key, false);
	}
	
	/**
	 * Falls back to false, not defValue, when no preferences can be obtained.
	 */
	public static boolean getBooleanSharedPreferences(Context mContext, String key, boolean defValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings==null) {
			return false;
		} else {
			boolean value = settings.getBoolean(encryptSharedPreferenceText(key), defValue);
			return value;
		}
	}

	public static float getFloatSharedPreferences(Context mContext, String key) {
		return getFloatSharedPreferences(mContext, key, -1);
	}
	
	public static float getFloatSharedPreferences(Context mContext, String key, float defValue) {
		SharedPreferences settings = getSharedPreferences(mContext);
		if(settings==null) {
			return -1;
		} else {
			float value = settings.getFloat(encryptSharedPreferenceText(key), defValue);
			return value;
		}
	}

    @Deprecated
    public static Set<String> getStringSetSharedPreferences(Context mContext, String key) {
		return getStringSetSharedPreferences(mContext, key, null);
	}
	
    @Deprecated
    public static Set<String> getStringSetSharedPreferences(Context mContext, String key, Set<String> defValues) {
		SharedPreferences settings = getSharedPreferences(mContext);

		if(settings==null) {
			return null;
		} else {
			Set<String> values = settings.getStringSet(encryptSharedPreferenceText(key), defValues);
			return values;
		}
	}
	
	/**
	 * The key is encrypted first so that it matches the form under which the put methods stored
	 * it.
	 */
	public static void removeKey(Context context, String key) {
		SharedPreferences settings = getSharedPreferences(context);
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(encryptSharedPreferenceText(key));
			editor.commit();
		}
	}
	
	/**
	 * Order: the static settings field, then the context's private file (mode 0), else null, which
	 * makes callers skip the write or return their fallback.
	 */
	private static SharedPreferences getSharedPreferences(Context mContext) {
		if(settings!=null) {
			return settings;
		} else if(mContext!=null) {
			return mContext.getSharedPreferences(PREFS_NAME, 0);
		} else {
			return null;
		}
	}

	/**
	 * The mode comes from Globals.context, which NotificationUtility fills when it is blank; data
	 * written in debug mode sits under plain keys and is not found outside it, and the reverse
	 * also holds.
	 */
	private static String encryptSharedPreferenceText(String textToEncrypt) {
		if(!Globals.isRunningDebugMode(Globals.context)) {
			return TextEncryptionUtility.encryptText(textToEncrypt);
		} else {
			return textToEncrypt;
		}
	}
	
	/**
	 * Has to be the inverse of encryptSharedPreferenceText under the same debug state, or stored
	 * Strings come back unreadable.
	 */
	private static String decryptSharedPreferenceText(String textToEncrypt) {
		if(!Globals.isRunningDebugMode(Globals.context)) {
			return TextEncryptionUtility.decryptText(textToEncrypt);
		} else {
			return textToEncrypt;
		}
	}
}
