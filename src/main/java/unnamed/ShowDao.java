/*
 * Reads and writes the Show table over one SQLite connection shared with other data classes
 * through DatabaseHelper's static fields. Callers build it, call open before any query, and close
 * afterwards; open reuses the shared database while it is open, and close shuts it only when
 * isBusy finds no open flags. Rows are matched by source URL rather than channel ID.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class ShowDao {

    public final String tag;
    private SQLiteDatabase db;
    private DatabaseHelper helper;
    /**
     * Lists all fourteen Show columns; only existsBySourceUrl passes it to a query.
     */
    private String columns[];

    public ShowDao(Context context) {
        this.tag = "DAOShow";
        this.columns = new String[]{"channelID", "channelName", "channelDes", "channelStatusId", "channelCategoryId", "channelHitCounter", "channelIconPath", "channelSourceUrl", "channelCrDateTime", "channelHot", "channelStatusFavourite", "backgroundPath", "lastUpdate", "channelOrder"};
        // Reusing the static helper keeps every instance on the same helper and so the same
        // connection.
        if(DatabaseHelper.instance != null) {
            this.helper = DatabaseHelper.instance;
        } else {
            DatabaseHelper.instance = this.helper = new DatabaseHelper(context);
        }
    }

    public final void open() throws SQLException {
        synchronized(DatabaseHelper.lock) {
            // A database closed elsewhere is not reused; a fresh one is taken from the helper and
            // published for the others.
            if(DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
                this.db = DatabaseHelper.database;
            } else {
                // May create or upgrade the schema through onCreate or onUpgrade, and throws
                // SQLException when the file cannot be opened.
                this.db = helper.getWritableDatabase();
                DatabaseHelper.database = this.db;
            }
        }
    }

    /**
     * Closing is skipped while any open flag is set in DatabaseHelper.isBusy(), so a DAO that
     * finishes early does not close the database under another. A real close clears the shared
     * instance and database, so the next DAO builds a fresh helper.
     */
    public final void close() {
        synchronized(DatabaseHelper.lock) {
            if(helper != null && !DatabaseHelper.isBusy()) {
                if(this.db != null) {
                   // this.db is usually the same object as the shared database; the isOpen check
                   // below then skips the second close.
                   this.db.close();
                }
                if(DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
                    DatabaseHelper.database.close();
                }
                this.helper.close();
                // The DAO keeps its own db reference after a close, so open must run again before
                // the next query.
                DatabaseHelper.database = null;
                DatabaseHelper.instance = null;
            }
        }
    }

    /**
     * open must have run, or db is null. No duplicate check: the table has no key, so a second
     * insert of a channel adds another row.
     */
    public final void insert(Channel channel) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("channelID", Integer.valueOf(channel.getId()));
        initialValues.put("channelName", channel.getName());
        initialValues.put("channelDes", channel.getDescription());
        initialValues.put("channelStatusId", Integer.valueOf(channel.getStatusId()));
        initialValues.put("channelCategoryId", Integer.valueOf(channel.getCategoryId()));
        initialValues.put("channelHitCounter", Integer.valueOf(channel.getHitCounter()));
        initialValues.put("channelIconPath", channel.getIconPath());
        initialValues.put("channelSourceUrl", channel.getSourceUrl());
        initialValues.put("channelCrDateTime", channel.getCreateDateTime());
        initialValues.put("channelHot", Integer.valueOf(channel.getHot()));
        initialValues.put("channelStatusFavourite", Integer.valueOf(channel.getStatusFavourite()));
        initialValues.put("backgroundPath", channel.getBackgroundPath());
        initialValues.put("lastUpdate", channel.getLastUpdate());
        initialValues.put("channelOrder", Integer.valueOf(channel.getOrder()));
        this.db.insert("Show", null, initialValues);
    }

    public final void deleteBySourceUrl(String sourceUrl) {
        // Deletes every row with that URL, duplicates included.
        this.db.delete("Show", "channelSourceUrl = ? ", new String[]{sourceUrl});
    }

    public final boolean existsBySourceUrl(String sourceUrl) {
        // Only the row count is used; the cursor is closed before returning.
        Cursor mCursor = this.db.query("Show", this.columns, "channelSourceUrl = ? ", new String[]{sourceUrl}, null, null, null);
        boolean found = mCursor != null && mCursor.getCount() > 0;
        if (mCursor != null) mCursor.close();
        return found;
    }

    public final List<Channel> getAll() {
        List<Channel> list = new ArrayList<Channel>();
        String selectQuery = "SELECT  * FROM Show";
        Cursor cursor = this.db.rawQuery(selectQuery, null);
        // No rows gives null, not an empty list, so callers must test for null.
        if (cursor == null || cursor.getCount() <= 0) {
            list = null;
            if (cursor != null) cursor.close();
        } else {
            if (cursor.moveToFirst()) {
                do {
                    Channel channel = new Channel();
                    // SELECT * returns columns in table order, so index 0 is channelID and 13 is
                    // channelOrder, matching the create statement.
                    channel.setId(cursor.getInt(0));
                    channel.setName(cursor.getString(1));
                    channel.setDescription(cursor.getString(2));
                    channel.setStatusId(cursor.getInt(3));
                    channel.setCategoryId(cursor.getInt(4));
                    channel.setHitCounter(cursor.getInt(5));
                    channel.setIconPath(cursor.getString(6));
                    channel.setSourceUrl(cursor.getString(7));
                    channel.setCreateDateTime(cursor.getString(8));
                    channel.setHot(cursor.getInt(9));
                    channel.setStatusFavourite(cursor.getInt(10));
                    channel.setBackgroundPath(cursor.getString(11));
                    channel.setLastUpdate(cursor.getString(12));
                    channel.setOrder(cursor.getInt(13));
                    list.add(channel);
                } while (cursor.moveToNext());
            }
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
