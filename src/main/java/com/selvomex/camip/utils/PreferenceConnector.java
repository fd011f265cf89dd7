package com.selvomex.camip.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper used to create or read application preferences
 *
 */
public class PreferenceConnector {
    /**
     * Every value lives in this one preferences file; renaming it leaves all stored values behind.
     */
    public static final String PREF_NAME = "LAYER_PREFERENCES";
    /**
     * Private mode lets only this app read or write the file.
     */
    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * The stored key is the string value, not the constant name; changing a value orphans what was
     * saved under the old one.
     */
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String USER_PASS = "USER_PASS";
    public static final String USER_ID = "USER_ID";

    /**
     * Here the stored key differs from the constant name.
     */
    public static final String FIRST_AUTHENTIFICATION = "FIRST_RUN_AUTHENTIFICATION";



    public static final String NOTIF_STATE = "NOTIF_STATE";
    public static final String LOCAL_NOTIF_STATE = "LOCAL_NOTIF_STATE";
    public static final String GLOBAL_NOTIF_STATE = "GLOBAL_NOTIF_STATE";
    public static final String IS_FIRST = "IS_FIRST";
    public static final String IS_SAVING = "IS_SAVING";
    public static final String GCM_REGISTER_ID = "GCM_REGISTER_ID";

    public static final String IS_SN_SCANNED = "IS_SN_SCANNED";
    public static final String SCANNED_SN = "SCANNED_SN";
    /**
     * Saves boolean in application preferences file
     *
     * @param p_context Application context
     * @param p_key     Key under which to save boolean
     * @param p_value   Boolean to save
     */
    public static void writeBoolean(Context p_context, String p_key, boolean p_value) {
        // Each write opens its own editor and commits one value; commit writes to disk
        // synchronously on the calling thread, and its success result is dropped.
        getEditor(p_context).putBoolean(p_key, p_value).commit();
    }

    /**
     * Retrieves boolean from preferences. If none was found for specified key,
     * the default value is returned.
     *
     * @param p_context      Application context
     * @param p_key          Key under which boolean is stored in preferences
     * @param p_defaultValue Default value to return if no value was found
     * @return Boolean corresponding to provided key, or provided default value otherwise
     */
    public static boolean readBoolean(Context p_context, String p_key, boolean p_defaultValue) {

        // The default is returned only when the key is absent; a value stored under the key with
        // another type makes the read throw ClassCastException.
        return getPreferences(p_context).getBoolean(p_key, p_defaultValue);
    }

    /**
     * Saves integer in application preferences file
     *
     * @param p_context Application context
     * @param p_key     Key under which to save integer
     * @param p_value   Integer to save
     */
    public static void writeInteger(Context p_context, String p_key, int p_value) {

        getEditor(p_context).putInt(p_key, p_value).commit();
    }

    /**
     * Retrieves integer from preferences. If none was found for specified key,
     * the default value is returned.
     *
     * @param p_context      Application context
     * @param p_key          Key under which integer is stored in preferences
     * @param p_defaultValue Default value to return if no value was found
     * @return Integer corresponding to provided key, or provided default value otherwise
     */
    public static int readInteger(Context p_context, String p_key, int p_defaultValue) {

        return getPreferences(p_context).getInt(p_key, p_defaultValue);
    }

    /**
     * Saves string in application preferences file
     *
     * @param p_context Application context
     * @param p_key     Key under which to save string
     * @param p_value   String to save
     */
    public static void writeString(Context p_context, String p_key, String p_value) {

        getEditor(p_context).putString(p_key, p_value).commit();
    }


    /**
     * Retrieves string from preferences. If none was found for specified key,
     * the default value is returned.
     *
     * @param p_context      Application context
     * @param p_key          Key under which string is stored in preferences
     * @param p_defaultValue Default value to return if no value was found
     * @return String corresponding to provided key, or provided default value otherwise
     */
    public static String readString(Context p_context, String p_key, String p_defaultValue) {

        return getPreferences(p_context).getString(p_key, p_defaultValue);
    }

    /**
     * Saves float in application preferences file
     *
     * @param p_context Application context
     * @param p_key     Key under which to save float
     * @param p_value   Float to save
     */
    public static void writeFloat(Context p_context, String p_key, float p_value) {

        getEditor(p_context).putFloat(p_key, p_value).commit();
    }

    /**
     * Retrieves float from preferences. If none was found for specified key,
     * the default value is returned.
     *
     * @param p_context      Application context
     * @param p_key          Key under which float is stored in preferences
     * @param p_defaultValue Default value to return if no value was found
     * @return float corresponding to provided key, or provided default value otherwise
     */
    public static float readFloat(Context p_context, String p_key, float p_defaultValue) {

        return getPreferences(p_context).getFloat(p_key, p_defaultValue);

    }

    /**
     * Saves long in application preferences file
     *
     * @param p_context Application context
     * @param p_key     Key under which to save long
     * @param p_value   long to save
     */
    public static void writeLong(Context p_context, String p_key, long p_value) {

        getEditor(p_context).putLong(p_key, p_value).commit();
    }

    /**
     * Retrieves long from preferences. If none was found for specified key,
     * the default value is returned.
     *
     * @param p_context      Application context
     * @param p_key          Key under which long is stored in preferences
     * @param p_defaultValue Default value to return if no value was found
     * @return long corresponding to provided key, or provided default value otherwise
     */
    public static long readLong(Context p_context, String p_key, long p_defaultValue) {

        return getPreferences(p_context).getLong(p_key, p_defaultValue);

    }

    /**
     * Get the shared preferences object used by this helper
     *
     * @param p_context Application context
     */
    public static SharedPreferences getPreferences(Context p_context) {

        // Within a process the same name yields the same shared instance, so reads see writes
        // committed through any editor.
        return p_context.getSharedPreferences(PREF_NAME, MODE);

    }

    /**
     * Returns the shared preferences editor object.
     *
     * @param p_context Application context
     */
    public static SharedPreferences.Editor getEditor(Context p_context) {

        // Nothing put on this editor is stored until commit or apply is called on it.
        return getPreferences(p_context).edit();

    }

}
