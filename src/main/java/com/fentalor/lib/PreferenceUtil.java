/*
 * Reads and writes typed values in one private SharedPreferences file named DAOL_MUSIC_PLAYER,
 * which every method opens afresh. Getters return the caller's value argument when the key is
 * absent. Setters commit each write at once.
 */
package com.fentalor.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's SharedPreferences.
 */
public class PreferenceUtil {

    /**
     * Where the key already holds another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static int getIntPref(Context context, String key, int value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        return pref.getInt(key, value);
    }
    /**
     * The Boolean default is unboxed for getBoolean, so passing null throws NullPointerException.
     */
    public static Boolean getBooleanPref(Context context, String key, Boolean value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        return pref.getBoolean(key, value);
    }
    public static String getStringPref(Context context, String key, String value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        return pref.getString(key, value);
    }

    /**
     * commit writes to disk synchronously and blocks the calling thread; its boolean result is
     * ignored, so a failed write goes unreported.
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void putBooleanPref(Context context, String key, Boolean value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences pref;
        pref = context.getSharedPreferences("DAOL_MUSIC_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
