/*
 * Holds process-wide static state for the player: display metrics that
 * MainActivity.initDisplayMetrics writes, the serial code and playlist, the serial taken from an
 * intent or NFC tag, login and network flags, and the storage paths built by initPaths. Values
 * live in static fields for the life of the process. resetState puts the session fields back to
 * their defaults, rebuilds the paths and empties each MusicLibrary song list. MainActivity calls
 * it at startup before the database copy and migration, which read databasePath. The serial and
 * playlist accessors turn null into an empty string, so readers never get null from them.
 */
package com.fentalor.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppGlobals {
    public static float density;
    public static int   densityDpi;
    /**
     * Long side divided by short side, so it is at least 1 once computed; 1.78 stands until
     * initDisplayMetrics replaces it.
     */
    public static float aspectRatio = 1.78f;
    public static int   shortSide;
    public static int   longSide;
    /**
     * 0 when the display is narrower than it is tall, 1 otherwise, so a square display counts as
     * 1.
     */
    public static int   orientation;
    public static DisplayMetrics displayMetrics;
    public static Typeface typeface;
    public static boolean isMobileNetwork = false;
    public static String  deviceSerial      = "";
    public static ArrayList<Integer> musicTypeIds = new ArrayList<Integer>();

    /**
     * Private so that every write goes through setSerialCode, which turns null into an empty
     * string.
     */
    private static String serialCode = "";
    private static String playlist   = "";

    public static String  intentSerial = "";
    public static boolean serialFromNfc = false;

    public static boolean isLoggedIn  = false;

    public static String dataPath = "";
    public static String databasePath = "";
    public static String playerDbPath = "";

    public static String getSerialCode() {
        if (serialCode == null) return "";
        return serialCode;
    }

    /**
     * Maps a MusicLibrary position constant to its localized label; any id without a case returns
     * an empty string, not null.
     */
    public static String getMusicTypeName(Context context, int typeId) {
        switch (typeId) {
            case MusicLibrary.POSITION_NEWEST:
                return context.getResources().getString(R.string.music_type_newest);
            case MusicLibrary.POSITION_KOREAN:
                return context.getResources().getString(R.string.music_type_korean);
            case MusicLibrary.POSITION_GLOBAL:
                return context.getResources().getString(R.string.music_type_global);
            case MusicLibrary.POSITION_7080:
                return context.getResources().getString(R.string.music_type_7080);
            case MusicLibrary.POSITION_TROT:
                return context.getResources().getString(R.string.music_type_trot);
            case MusicLibrary.POSITION_MEDLEY:
                return context.getResources().getString(R.string.music_type_medley);
            case MusicLibrary.POSITION_HISTORY:
                return context.getResources().getString(R.string.music_type_history);
            case MusicLibrary.POSITION_MYALBUM:
                return context.getResources().getString(R.string.music_type_myalbum);
            case MusicLibrary.POSITION_SEARCH:
                return context.getResources().getString(R.string.music_type_search);
            default:
                break;
        }
        return "";
    }

    public static void setSerialCode(String serialCode) {
        if (serialCode == null) serialCode = "";
        AppGlobals.serialCode = serialCode;
    }

    /**
     * Appends 23:59:59 so the whole expiry day counts, then formats now and the expiry as
     * yyMMddHHmmss and compares them as 12-digit longs. The result is false while now is earlier
     * than that moment and true once it is reached or passed; a ParseException leaves the initial
     * true.
     */
    public static boolean isNotExpired(Context context, String expireDate) {
        boolean ret = true;

        SimpleDateFormat sdg = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.KOREA);
        try {
            Date now = new Date();
            Date et = sdg.parse(expireDate + " 23:59:59");

            SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
            long current = Long.parseLong(s.format(now));
            long expire  = Long.parseLong(s.format(et));
            ret = !(current < expire);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isLongScreen() {
        // A 1080x2340 display gives 2340/1080 = 2.17, so this returns true; the 1.78 default
        // returns false.
        return aspectRatio > 1.86f;
    }

    public static String getPlaylist() {
        if (playlist == null) return "";
        return playlist;
    }

    /**
     * dataPath has no trailing slash and databasePath ends with one, so playerDbPath is a plain
     * concatenation; this must run before anything reads these paths.
     */
    public static void initPaths(Context ctx, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataPath = ctx.getDataDir().getPath();
        } else {
            dataPath = "/data/data/"+packageName;
        }
        databasePath = dataPath+"/databases/";

        playerDbPath = databasePath + "player_data_v1.1.db";
    }

    public static void setPlaylist(String playlist) {
        if (playlist == null) playlist = "";
        AppGlobals.playlist = playlist;
    }

    public static void resetState(Context ctx, String packageName) {
        isMobileNetwork = false;
        serialCode = "";
        playlist = "";
        isLoggedIn = false;
        intentSerial = "";
        serialFromNfc = false;
        // Rebuilding the paths here means a reset also sets databasePath for code that runs after
        // it, such as migrateOldDatabase.
        initPaths(ctx, packageName);

        MusicLibrary.clearNewestSongs();
        MusicLibrary.clearKoreanSongs();
        MusicLibrary.clearGlobalSongs();
        MusicLibrary.clear7080Songs();
        MusicLibrary.clearTrotSongs();
        MusicLibrary.clearMedleySongs();
        MusicLibrary.clearSearchResults();
        MusicLibrary.clearMyAlbumSongs();
        MusicLibrary.clearHistorySongs();
    }
}
