/*
 * Keeps the player's local SQLite data: auth records in T_AUTH, play history in T_HISTORY,
 * wordbooks in T_WORDBOOK with their bookmarked tracks in T_BOOKMARK, and messages in T_MESSAGE.
 * Every method opens its own SqlDatabase on AppGlobals.playerDbPath, runs its statements and
 * closes it, so calls share no connection. Text placed inside literal SQL goes through escape,
 * while wide rows are written through bound SQLiteStatement parameters. Chosen auth, history and
 * bookmark fields are stored as NativeCall.encryptString blobs, and the readers pass those blobs
 * through the same call before building AuthInfo or MusicItem. The path must be set before any
 * other method runs.
 */
package app.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.AuthInfo;
import app.model.LinkInfo;
import app.model.MusicItem;
import app.model.ResultCode;

import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;

import java.util.ArrayList;

/**
 * Its only fields are the two row limits; every other value lives in the database file.
 */
public class MediaRepository {
    /**
     * Fills in the shared path only when it is null or empty, so a path set earlier wins; e.g.
     * package a.b gives /data/data/a.b/databases/player_data_v1.1.db. Every SqlDatabase this class
     * opens later reads that path.
     */
    public MediaRepository(String packageName) {
        if (AppGlobals.playerDbPath == null || AppGlobals.playerDbPath.equals(""))
            AppGlobals.playerDbPath = "/data/data/" + packageName + "/databases/player_data_v1.1.db";
    }

    /**
     * Leaves the shared path untouched, so it works only once AppGlobals.playerDbPath has been
     * set.
     */
    public MediaRepository() {

    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escape(String value) {
        // For example O'Neil becomes O''Neil; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public void clearHistory() {
        // Removes every history row; wordbooks and bookmarks are left as they are.
        SqlDatabase db_history = new SqlDatabase();
        db_history.execute("DELETE FROM T_HISTORY");
        db_history.close();
    }

    public void migrate() {
        // Adds the d_date column to T_AUTH and stamps existing rows with the current local time,
        // so loadAuths can order by it.
        SqlDatabase db_auth = new SqlDatabase();
        // When the column already exists the ALTER throws; the empty catch swallows it, so the
        // backfill UPDATE runs only in the call that added the column, and finally still closes
        // the connection.
        try {
            db_auth.execute("ALTER TABLE T_AUTH ADD COLUMN d_date DATETIME default null");
            db_auth.execute("UPDATE T_AUTH SET d_date = DateTime('now','localtime') WHERE d_date is null ");
        }
        catch (Exception e) {
        }
        finally {
            db_auth.close();
        }
    }

    public void renameWordbook(int id, String title) {
        // Rewrites the title of the wordbook with that n_idx; no row changes if the id is unknown.
        SqlDatabase db_wordbook = new SqlDatabase();
        db_wordbook.execute("UPDATE T_WORDBOOK SET s_title = '" + escape(title) + "' WHERE n_idx = " + id);
        db_wordbook.close();
    }

    public void insertWordbook(int id, String title) {
        // Doubles single quotes, the same as escape, so the title fits inside the quoted literal.
        title = title.replaceAll("'", "''");
        SqlDatabase db_wordbook = new SqlDatabase();
        // The caller picks the id, for example from getNextWordbookId.
        db_wordbook.execute("INSERT INTO T_WORDBOOK(n_idx, s_title) VALUES(" + id + ", '" + title + "')");
        db_wordbook.close();
    }

    public void insertMessage(String title, String message) {
        // The id comes from a separate connection before the insert: one past the current largest
        // n_idx.
        int messageId = getNextMessageId();
        title = title.replaceAll("'", "''");
        message = message.replaceAll("'", "''");
        SqlDatabase db_message = new SqlDatabase();
        // d_write is set by SQLite to local time, which getMessages sorts on.
        db_message.execute("INSERT INTO T_MESSAGE(n_idx, s_title, s_message, d_write) VALUES(" + messageId + ", '" + title + "', '" + message + "', DateTime('now','localtime'))");
        db_message.close();
    }

    public void deleteMessage(int idx) {
        SqlDatabase db_message = new SqlDatabase();
        db_message.execute("DELETE FROM T_MESSAGE WHERE n_idx = " + idx);
        db_message.close();
    }

    public void deleteWordbook(int idx) {
        // The wordbook's bookmarks go first, each step on its own connection, so no bookmark is
        // left pointing at the deleted id.
        deleteBookmarks(idx);
        SqlDatabase db_wordbook = new SqlDatabase();
        db_wordbook.execute("DELETE FROM T_WORDBOOK WHERE n_idx = " + idx);
        db_wordbook.close();
    }

    public void deleteBookmarks(int idx) {
        SqlDatabase db_bookmark = new SqlDatabase();
        db_bookmark.execute("DELETE FROM T_BOOKMARK WHERE n_wordbook_idx = " + idx);
        db_bookmark.close();
    }

    public void insertAuth(AuthInfo authInfo) {
        // Inserts only when no row has this serial code yet, so a second call with the same serial
        // still leaves one row.
        if(countAuth(authInfo.getSerialCode()) < 1) {
            SqlDatabase db_auth = new SqlDatabase();
            NativeCall nativeCall = new NativeCall();
            // d_date is filled by SQLite; the other ten columns are bound by position below.
            SQLiteStatement st = db_auth.compileStatement("INSERT INTO T_AUTH(s_serial_code, n_auth_type, s_check_yn, s_device_id, s_company_name, s_expire_date, s_first_auth_date, s_playlist, s_product_name, n_enable, d_date) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, DateTime('now','localtime'))");
            st.clearBindings();
            // Serial code and check flag stay plain text because countAuth, removeAuth and
            // setCheckedSerial match on them in WHERE clauses.
            st.bindString(1, authInfo.getSerialCode());
            st.bindLong(2, authInfo.getAuthType());
            st.bindString(3, authInfo.getCheckYn());
            // Positions 4 to 9 are stored as encryptString blobs; loadAuths and getCheckedAuth
            // read those columns back through the same call.
            st.bindBlob(4, nativeCall.encryptString(authInfo.getDeviceId().getBytes()));
            st.bindBlob(5, nativeCall.encryptString(authInfo.getCompanyName().getBytes()));
            st.bindBlob(6, nativeCall.encryptString(authInfo.getExpireDate().getBytes()));
            st.bindBlob(7, nativeCall.encryptString(authInfo.getFirstAuthDate().getBytes()));
            st.bindBlob(8, nativeCall.encryptString(authInfo.getPlaylist().getBytes()));
            st.bindBlob(9, nativeCall.encryptString(authInfo.getProductName().getBytes()));
            st.bindLong(10, authInfo.getEnable());
            st.executeInsert();
            db_auth.close();
        }
    }

    public void removeAuth(String serialCode) {
        SqlDatabase db = new SqlDatabase();
        db.execute("DELETE FROM T_AUTH WHERE s_serial_code = '" + escape(serialCode) + "'");
        db.close();
    }

    public void setCheckedSerial(String serialCode) {
        SqlDatabase db = new SqlDatabase();
        // Clearing every row to N before flagging the chosen serial leaves only that serial as Y,
        // which getCheckedAuth and countCheckedAuths rely on; an unknown serial leaves no row
        // flagged.
        db.execute("UPDATE T_AUTH SET s_check_yn = 'N'");
        db.execute("UPDATE T_AUTH SET s_check_yn = 'Y' WHERE s_serial_code = '" + escape(serialCode) + "'");
        db.close();
    }

    public void updateAuthExpire(String serialCode, String expireDate, int enable) {
        SqlDatabase db = new SqlDatabase();
        NativeCall nativeCall = new NativeCall();
        // Only the enable flag and expire date change; the date is stored as an encryptString
        // blob, as in insertAuth, so the readers can pass it through the same call.
        SQLiteStatement st = db.compileStatement("UPDATE T_AUTH SET n_enable = ?, s_expire_date = ? WHERE s_serial_code = ?");
        st.clearBindings();
        st.bindLong(1, enable);
        st.bindBlob(2, nativeCall.encryptString(expireDate.getBytes()));
        // Bound as plain text to match the unencrypted s_serial_code column.
        st.bindString(3, serialCode);
        st.executeInsert();
        db.close();
    }

    /**
     * Appends to the caller's list without clearing it first.
     */
    public void loadAuths(ArrayList<AuthInfo> results, boolean serialAsc) {
        SqlDatabase db_auth = new SqlDatabase();
        NativeCall nativeCall = new NativeCall();
        String sql = "SELECT s_serial_code, n_auth_type, s_check_yn, s_device_id, s_company_name, s_expire_date, s_first_auth_date, s_playlist, s_product_name, n_enable FROM T_AUTH ORDER BY ";
        // Most recently stamped rows come first, with serial code breaking ties in ascending
        // order.
        sql += "d_date DESC, s_serial_code ASC";

        Cursor cursor = db_auth.query(sql);
        while(cursor.moveToNext()) {
            // Cursor columns 3 to 8 are the blob fields written at bind positions 4 to 9 in
            // insertAuth, so each goes through encryptString before becoming a String.
            AuthInfo authInfo = new AuthInfo(
                    cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    new String(nativeCall.encryptString(cursor.getBlob(3))),
                    new String(nativeCall.encryptString(cursor.getBlob(4))),
                    new String(nativeCall.encryptString(cursor.getBlob(5))),
                    new String(nativeCall.encryptString(cursor.getBlob(6))),
                    new String(nativeCall.encryptString(cursor.getBlob(7))),
                    new String(nativeCall.encryptString(cursor.getBlob(8))),
                    cursor.getInt(9)
            );
            results.add(authInfo);
        }
        cursor.close();
        db_auth.close();
    }

    public AuthInfo getCheckedAuth() {
        // Stays null when no row is flagged Y.
        AuthInfo authInfo = null;
        SqlDatabase db_auth = new SqlDatabase();
        NativeCall nativeCall = new NativeCall();
        String sql = "SELECT s_serial_code, n_auth_type, s_check_yn, s_device_id, s_company_name, s_expire_date, s_first_auth_date, s_playlist, s_product_name, n_enable FROM T_AUTH WHERE s_check_yn = 'Y'";

        Cursor cursor = db_auth.query(sql);
        // Only the first flagged row is used; setCheckedSerial flags the rows of a single serial.
        if(cursor.moveToNext()) {
            authInfo = new AuthInfo(
                    cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    new String(nativeCall.encryptString(cursor.getBlob(3))),
                    new String(nativeCall.encryptString(cursor.getBlob(4))),
                    new String(nativeCall.encryptString(cursor.getBlob(5))),
                    new String(nativeCall.encryptString(cursor.getBlob(6))),
                    new String(nativeCall.encryptString(cursor.getBlob(7))),
                    new String(nativeCall.encryptString(cursor.getBlob(8))),
                    cursor.getInt(9)
            );
        }
        cursor.close();

        db_auth.close();
        return authInfo;
    }

    public ArrayList<LinkInfo> getMessages() {
        ArrayList<LinkInfo> results = new ArrayList<LinkInfo>();
        SqlDatabase db_message = new SqlDatabase();
        // Newest messages first, by the time stamped in insertMessage.
        String sql = "SELECT n_idx, s_title, s_message, d_write FROM T_MESSAGE ORDER BY d_write desc";

        Cursor cursor = db_message.query(sql);
        while(cursor.moveToNext()) {
            // Each message becomes a LinkInfo of id, title, text and write time, all read as plain
            // columns.
            LinkInfo linkInfo = new LinkInfo(
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3)
            );
            results.add(linkInfo);
        }
        cursor.close();
        db_message.close();
        return results;
    }

    public ArrayList<ResultCode> getWordbooks() {
        SqlDatabase db_wordbook = new SqlDatabase();
        // Sorted by title, each row returned as a ResultCode pairing its n_idx with the title.
        String sql = "SELECT n_Idx, s_title FROM T_WORDBOOK ORDER BY s_title asc";
        ArrayList<ResultCode> wordbooks = new ArrayList<ResultCode>();

        Cursor cursor = db_wordbook.query(sql);
        while(cursor.moveToNext()) {
            ResultCode wordbook = new ResultCode(
                    cursor.getInt(0),
                    cursor.getString(1)
            );
            wordbooks.add(wordbook);
        }
        cursor.close();
        db_wordbook.close();

        return wordbooks;
    }

    public ArrayList<MusicItem> getHistory(int sort_field) {
        ArrayList<MusicItem> items = new ArrayList<MusicItem>();
        SqlDatabase db_history = new SqlDatabase();
        String sql = "SELECT s_media_id, s_title, s_album, s_artist, s_genre, s_source, s_image, s_track_number, s_total_track_count, s_duration, s_site, n_id, n_playcount, s_thumb200, s_thumb500, s_thumb700, s_bitrate, d_date FROM T_HISTORY ORDER BY ";
        // Sort codes: 1 oldest first, 2 title Z to A and 3 title A to Z ignoring case, any other
        // value newest first.
        switch (sort_field)  {
            case 1:
                sql += " d_date ASC";
                break;
            case 2:
                sql += " s_title COLLATE NOCASE DESC";
                break;
            case 3:
                sql += " s_title COLLATE NOCASE ASC";
                break;
            default:
                sql += " d_date DESC";
        }
        NativeCall nativeCall = new NativeCall();
        Cursor cursor = db_history.query(sql);
        while(cursor.moveToNext()) {
            // Zero-based cursor columns 5 to 10 and 13 to 15 match bind positions 6 to 11 and 14
            // to 16 in saveHistory, so those are the blobs passed through encryptString; the rest
            // are plain.
            MusicItem item = new MusicItem(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    new String(nativeCall.encryptString(cursor.getBlob(5))),
                    new String(nativeCall.encryptString(cursor.getBlob(6))),
                    new String(nativeCall.encryptString(cursor.getBlob(7))),
                    new String(nativeCall.encryptString(cursor.getBlob(8))),
                    new String(nativeCall.encryptString(cursor.getBlob(9))),
                    new String(nativeCall.encryptString(cursor.getBlob(10))),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    new String(nativeCall.encryptString(cursor.getBlob(13))),
                    new String(nativeCall.encryptString(cursor.getBlob(14))),
                    new String(nativeCall.encryptString(cursor.getBlob(15))),
                    cursor.getString(16),
                    cursor.getString(17)
            );
            items.add(item);
        }

        cursor.close();
        db_history.close();

        return items;
    }

    /**
     * Cap on T_HISTORY rows, checked by saveHistory after each insert.
     */
    private int maxHistoryCount = 200;
    public void saveHistory(MusicItem item) {

        SqlDatabase db_history = new SqlDatabase();
        NativeCall nativeCall = new NativeCall();
        // Any earlier row for this media id is removed first, so replaying a track moves it to the
        // newest position with a fresh d_date instead of adding a second row.
        db_history.execute("DELETE FROM T_HISTORY WHERE s_media_id = '" + escape(item.getItemid()) + "'");
        SQLiteStatement st = db_history.compileStatement("INSERT INTO T_HISTORY(s_media_id, s_title, s_album, s_artist, s_genre, s_source, s_image, s_track_number, s_total_track_count, s_duration, s_site, n_id, n_playcount, s_thumb200, s_thumb500, s_thumb700, s_bitrate, d_date) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, DateTime('now','localtime') )");
        st.clearBindings();
        st.bindString(1, item.getItemid());
        st.bindString(2, item.getTitle());
        st.bindString(3, item.getAlbum());
        st.bindString(4, item.getArtist());
        st.bindString(5, item.getGenre());
        // Source, image, track fields, duration, site and the three thumbnails are stored as
        // encryptString blobs; title, album, artist, genre and bitrate stay plain, so SQL can sort
        // on the title.
        st.bindBlob(6, nativeCall.encryptString(item.getSource().getBytes()));
        st.bindBlob(7, nativeCall.encryptString(item.getImage().getBytes()));
        st.bindBlob(8, nativeCall.encryptString(item.getTrackNumber().getBytes()));
        st.bindBlob(9, nativeCall.encryptString(item.getTotalTrackCount().getBytes()));
        st.bindBlob(10, nativeCall.encryptString(item.getDuration().getBytes()));
        st.bindBlob(11, nativeCall.encryptString(item.getSite().getBytes()));
        st.bindLong(12, item.getId());
        st.bindLong(13, item.getPlaycount());
        st.bindBlob(14, nativeCall.encryptString(item.getThumb200().getBytes()));
        st.bindBlob(15, nativeCall.encryptString(item.getThumb500().getBytes()));
        st.bindBlob(16, nativeCall.encryptString(item.getThumb700().getBytes()));
        st.bindString(17, item.getBitrate());
        st.executeInsert();

        // Drop the oldest entry once the history is full
        int n = db_history.queryInt("SELECT count(*) FROM T_HISTORY");
        // The check runs after the insert, so with 199 rows the new one makes 200, the test is met
        // and the oldest row goes, leaving 199.
        if(n >= maxHistoryCount) {
            // The oldest row by d_date is looked up, then every row with its media id is deleted.
            String itemid = db_history.queryString("SELECT s_media_id FROM T_HISTORY ORDER BY d_date ASC LIMIT 1");
            db_history.execute("DELETE FROM T_HISTORY WHERE s_media_id = '" + escape(itemid) + "'");
        }

        db_history.close();
    }

    public void removeHistory(String mediaId) {
        SqlDatabase db_history = new SqlDatabase();
        db_history.execute("DELETE FROM T_HISTORY WHERE s_media_id = '" + escape(mediaId) + "'");
        db_history.close();
    }

    public int getNextWordbookId() {
        int id = 0;
        SqlDatabase db_wordbook = new SqlDatabase();
        // One past the largest stored n_idx; e.g. a largest id of 7 gives 8.
        id = db_wordbook.queryInt("SELECT MAX(n_idx) FROM T_WORDBOOK") + 1;
        db_wordbook.close();
        return id;
    }

    /**
     * Counts the auth rows carrying this serial; insertAuth treats anything below 1 as not yet
     * stored.
     */
    public int countAuth(String serialCode) {
        SqlDatabase db_auth = new SqlDatabase();
        int count = db_auth.queryInt("SELECT count(*) FROM T_AUTH WHERE s_serial_code = '" + escape(serialCode) + "'");
        db_auth.close();
        return count;
    }

    /**
     * Counts the rows flagged Y by setCheckedSerial.
     */
    public int countCheckedAuths() {
        SqlDatabase db_auth = new SqlDatabase();
        int count = db_auth.queryInt("SELECT count(*) FROM T_AUTH WHERE s_check_yn = 'Y'");
        db_auth.close();
        return count;
    }

    public int countAuths() {
        SqlDatabase db_auth = new SqlDatabase();
        int count = db_auth.queryInt("SELECT count(*) FROM T_AUTH");
        db_auth.close();
        return count;
    }

    /**
     * Returns the smallest wordbook id, or -1 when there are none.
     */
    public int getFirstWordbookId() {
        SqlDatabase db_wordbook = new SqlDatabase();
        int count = db_wordbook.queryInt("SELECT count(*) FROM T_WORDBOOK");
        int id = -1;
        // Counting first keeps an empty table at -1, since queryInt returns 0 for no rows, which
        // could be taken for id 0.
        if (count > 0) {
            id = db_wordbook.queryInt("SELECT n_idx FROM T_WORDBOOK order by n_idx asc limit 1");
        }
        db_wordbook.close();
        return id;
    }

    public int countWordbook(int idx) {
        SqlDatabase db_wordbook = new SqlDatabase();
        int count = db_wordbook.queryInt("SELECT count(*) FROM T_WORDBOOK WHERE n_idx = " + idx);
        db_wordbook.close();
        return count;
    }

    public int getNextMessageId() {
        int id = 0;
        SqlDatabase db_message = new SqlDatabase();
        id = db_message.queryInt("SELECT MAX(n_idx) FROM T_MESSAGE") + 1;
        db_message.close();
        return id;
    }

    public String getWordbookTitle(int idx) {
        String title = "";
        SqlDatabase db_wordbook = new SqlDatabase();
        // queryString returns an empty string when no wordbook has this id.
        title = db_wordbook.queryString("SELECT s_title FROM T_WORDBOOK WHERE n_idx = " + idx);
        db_wordbook.close();
        return title;
    }

    /**
     * The next n_align within one wordbook, e.g. a largest of 4 gives 5; addBookmark uses it so a
     * new bookmark sorts last under order code 4.
     */
    public int getNextBookmarkAlign(int idx) {
        int align = 0;
        SqlDatabase db_bookmark = new SqlDatabase();
        align = db_bookmark.queryInt("SELECT MAX(n_align) FROM T_BOOKMARK WHERE n_wordbook_idx = " + idx) + 1;
        db_bookmark.close();
        return align;
    }

    public int countWordbookBookmarks(int idx) {
        SqlDatabase db_bookmark = new SqlDatabase();
        int count = db_bookmark.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE n_wordbook_idx = " + idx);
        db_bookmark.close();
        return count;
    }

    /**
     * Counts the bookmarks of one media id inside one wordbook.
     */
    public int countBookmark(int wordbookId, String itemid) {
        SqlDatabase db_bookmark = new SqlDatabase();
        int count = db_bookmark.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId + " AND s_media_id = '" + escape(itemid) + "'");
        db_bookmark.close();
        return count;
    }

    /**
     * Counts one media id across all wordbooks.
     */
    public int countBookmarksByMedia(String itemid) {
        SqlDatabase db_bookmark = new SqlDatabase();
        int count = db_bookmark.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE s_media_id = '" + escape(itemid) + "'");
        db_bookmark.close();
        return count;
    }

    public String getFirstSerialCode() {
        String serialCode = "";
        SqlDatabase db_auth = new SqlDatabase();
        // Lowest serial code in text order, or an empty string when T_AUTH has no rows.
        serialCode = db_auth.queryString("SELECT s_serial_code FROM T_AUTH ORDER BY s_serial_code ASC limit 1");
        db_auth.close();
        return serialCode;
    }

    /**
     * Per-wordbook cap on bookmarks, enforced by addBookmark.
     */
    private int maxBookmarkCount = 300;
    public boolean addBookmark(int wordbookId, MusicItem item) {
        boolean result = true;

        // Computed before this method opens its own connection, since getNextBookmarkAlign opens
        // and closes one of its own.
        int align = getNextBookmarkAlign(wordbookId);

        SqlDatabase db_bookmark = new SqlDatabase();
        int count = db_bookmark.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId);
        // A wordbook that already holds 300 bookmarks gets no insert and the method returns false;
        // otherwise it returns true.
        if (count >= maxBookmarkCount) {
            result = false;
        } else {
            NativeCall nativeCall = new NativeCall();
            // Same layout as saveHistory, shifted one position for the wordbook id, with n_align
            // bound last after the SQL-filled d_date.
            SQLiteStatement st = db_bookmark.compileStatement("INSERT INTO T_BOOKMARK(n_wordbook_idx, s_media_id, s_title, s_album, s_artist, s_genre, s_source, s_image, s_track_number, s_total_track_count, s_duration, s_site, n_id, n_playcount, s_thumb200, s_thumb500, s_thumb700, s_bitrate, d_date, n_align) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, DateTime('now','localtime'), ?)");
            st.clearBindings();
            st.bindLong(1, wordbookId);
            st.bindString(2, item.getItemid());
            st.bindString(3, item.getTitle());
            st.bindString(4, item.getAlbum());
            st.bindString(5, item.getArtist());
            st.bindString(6, item.getGenre());
            st.bindBlob(7, nativeCall.encryptString(item.getSource().getBytes()));
            st.bindBlob(8, nativeCall.encryptString(item.getImage().getBytes()));
            st.bindBlob(9, nativeCall.encryptString(item.getTrackNumber().getBytes()));
            st.bindBlob(10, nativeCall.encryptString(item.getTotalTrackCount().getBytes()));
            st.bindBlob(11, nativeCall.encryptString(item.getDuration().getBytes()));
            st.bindBlob(12, nativeCall.encryptString(item.getSite().getBytes()));
            st.bindLong(13, item.getId());
            st.bindLong(14, item.getPlaycount());
            st.bindBlob(15, nativeCall.encryptString(item.getThumb200().getBytes()));
            st.bindBlob(16, nativeCall.encryptString(item.getThumb500().getBytes()));
            st.bindBlob(17, nativeCall.encryptString(item.getThumb700().getBytes()));
            st.bindString(18, item.getBitrate());
            st.bindLong(19, align);
            st.executeInsert();
        }

        db_bookmark.close();
        return result;
    }

    public void removeBookmark(int wordbookId, String itemId) {
        SqlDatabase db_bookmark = new SqlDatabase();
        db_bookmark.execute("DELETE FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId + " AND s_media_id = '" + escape(itemId) + "'");
        db_bookmark.close();
    }

    public ArrayList<MusicItem> getBookmarks(int wordbookId, int sort_field) {
        ArrayList<MusicItem> items = new ArrayList<MusicItem>();
        SqlDatabase db_bookmark = new SqlDatabase();
        // Rows are limited to one wordbook; the extra n_align column is read at index 18.
        String sql = "SELECT s_media_id, s_title, s_album, s_artist, s_genre, s_source, s_image, s_track_number, s_total_track_count, s_duration, s_site, n_id, n_playcount, s_thumb200, s_thumb500, s_thumb700, s_bitrate, d_date, n_align FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId + " ORDER BY ";
        // Same codes as getHistory plus 4, which orders by the position set through
        // getNextBookmarkAlign and updateBookmarkAlign.
        switch(sort_field) {
            case 1:
                sql +=  " d_date ASC";
                break;
            case 2:
                sql +=  " s_title COLLATE NOCASE DESC";
                break;
            case 3:
                sql +=  " s_title COLLATE NOCASE ASC";
                break;
            case 4:
                sql +=  " n_align ASC";
                break;
            default:
                sql +=  " d_date DESC";
        }

        NativeCall nativeCall = new NativeCall();
        Cursor cursor = db_bookmark.query(sql);
        while(cursor.moveToNext()) {
            MusicItem item = new MusicItem(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    new String(nativeCall.encryptString(cursor.getBlob(5))),
                    new String(nativeCall.encryptString(cursor.getBlob(6))),
                    new String(nativeCall.encryptString(cursor.getBlob(7))),
                    new String(nativeCall.encryptString(cursor.getBlob(8))),
                    new String(nativeCall.encryptString(cursor.getBlob(9))),
                    new String(nativeCall.encryptString(cursor.getBlob(10))),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    new String(nativeCall.encryptString(cursor.getBlob(13))),
                    new String(nativeCall.encryptString(cursor.getBlob(14))),
                    new String(nativeCall.encryptString(cursor.getBlob(15))),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getInt(18)
            );
            items.add(item);
        }
        cursor.close();
        db_bookmark.close();
        return items;
    }

    /**
     * Sets one bookmark's position within one wordbook; getBookmarks applies it only under order
     * code 4.
     */
    public void updateBookmarkAlign(int wordbookId, String itemId, int align) {
        SqlDatabase db_bookmark = new SqlDatabase();
        db_bookmark.execute("UPDATE T_BOOKMARK SET n_align = " + align + " WHERE n_wordbook_idx = " + wordbookId + " AND s_media_id = '" + escape(itemId) + "'");
        db_bookmark.close();
    }
}
