/*
 * Wraps one SQLiteDatabase connection, opened by a constructor and released by close, with helpers
 * that run raw SQL, compile statements and read a single int or string. CREATE_IF_NECESSARY
 * creates the file when it is missing.
 */
package app.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fentalor.lib.AppGlobals;

public class SqlDatabase {

    /**
     * Set by a constructor and used by every method.
     */
    SQLiteDatabase db = null;

    /**
     * Opens the database at AppGlobals.playerDbPath. If the open fails, the error is logged and
     * thrown on to the caller.
     */
    public SqlDatabase() {
        try {
            db = SQLiteDatabase.openDatabase(AppGlobals.playerDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch(Exception e) {
            Log.e("openDB", "DB Open Failed");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same as the default constructor but opens the given path instead of the shared one.
     */
    public SqlDatabase(String path) {
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch(Exception e) {
            Log.e("openDB", "DB Open Failed");
            e.printStackTrace();
            throw e;
        }
    }

    public void close() {
        db.close();
    }

    public void execute(String sql) {
        db.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }

    /**
     * Reads the first column of the first row, or 0 when no row comes back, and closes its cursor.
     */
    public int queryInt(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int result = 0;
        if (cursor.moveToNext())
            result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * The caller owns the returned cursor; MediaRepository closes it before closing the
     * connection.
     */
    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Like queryInt but returns text, or an empty string when no row comes back.
     */
    public String queryString(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        String result = "";
        if (cursor.moveToNext())
            result = cursor.getString(0);
        cursor.close();
        return result;
    }
}
