/*
 * Stores Channel rows in the Channel table and answers three list queries, sharing one
 * SQLiteDatabase and helper with the other DAOs through DatabaseHelper's static fields. Each DAO
 * is constructed, then opened with open(), which sets the database field that every query uses,
 * and finally closed. getAll, getFavourites and getByCategory return active rows sorted by
 * channelOrder, build objects through toChannel, and return null when nothing matches.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class ChannelDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    public final String tag = "DAOChannel";
    /**
     * Column order that toChannel reads by index, from 0 for channelID to 13 for channelOrder.
     * getFavourites, getByCategory and exists pass this array as the projection, so in those
     * queries the indexes match by construction.
     */
    private String[] columns = {"channelID", "channelName", "channelDes", "channelStatusId", "channelCategoryId", "channelHitCounter", "channelIconPath", "channelSourceUrl", "channelCrDateTime", "channelHot", "channelStatusFavourite", "backgroundPath", "lastUpdate", "channelOrder"};

    /**
     * Picks up DatabaseHelper.instance if it is set, or creates the helper and stores it there for
     * later DAOs.
     */
    public ChannelDao(Context context) {
        if (DatabaseHelper.instance != null) {
            this.helper = DatabaseHelper.instance;
            return;
        }
        this.helper = new DatabaseHelper(context);
        DatabaseHelper.instance = this.helper;
    }

    /**
     * Under DatabaseHelper.lock, reuses the shared database while it is open, otherwise opens a
     * writable one and stores it as the shared handle; a failure to open throws SQLException.
     */
    public final void open() throws SQLException {
        synchronized (DatabaseHelper.lock) {
            if (DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
                this.database = DatabaseHelper.database;
            } else {
                this.database = this.helper.getWritableDatabase();
                DatabaseHelper.database = this.database;
            }
        }
        DatabaseHelper.channelDaoOpen = true;
    }

    public final void close() {
        // Cleared before taking the lock, so the flag drops even when the database is left open.
        DatabaseHelper.channelDaoOpen = false;
        synchronized (DatabaseHelper.lock) {
            // the shared database is only closed once no other DAO still uses it
            if (this.helper != null && !DatabaseHelper.isBusy()) {
                if (this.database != null) {
                    this.database.close();
                }
                if (DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
                    DatabaseHelper.database.close();
                }
                this.helper.close();
                // Nulling the static references makes the next constructor create a new helper and
                // the next open() a new database.
                DatabaseHelper.database = null;
                DatabaseHelper.instance = null;
            }
        }
    }

    /**
     * Writes all fourteen fields, id included, as one new row; the row id that insert returns is
     * not used.
     */
    public final void insert(Channel channel) {
        ContentValues content = new ContentValues();
        content.put("channelID", Integer.valueOf(channel.getId()));
        content.put("channelName", channel.getName());
        content.put("channelDes", channel.getDescription());
        content.put("channelStatusId", Integer.valueOf(channel.getStatusId()));
        content.put("channelCategoryId", Integer.valueOf(channel.getCategoryId()));
        content.put("channelHitCounter", Integer.valueOf(channel.getHitCounter()));
        content.put("channelIconPath", channel.getIconPath());
        content.put("channelSourceUrl", channel.getSourceUrl());
        content.put("channelCrDateTime", channel.getCreateDateTime());
        content.put("channelHot", Integer.valueOf(channel.getHot()));
        content.put("channelStatusFavourite", Integer.valueOf(channel.getStatusFavourite()));
        content.put("backgroundPath", channel.getBackgroundPath());
        content.put("lastUpdate", channel.getLastUpdate());
        content.put("channelOrder", Integer.valueOf(channel.getOrder()));
        this.database.insert("Channel", null, content);
    }

    /**
     * Overwrites every column of the rows whose channelID equals channel.getId(), e.g. "channelID
     * = 12"; if no row matches, nothing is written and no row is added.
     */
    public final void update(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("channelID", Integer.valueOf(channel.getId()));
        values.put("channelName", channel.getName());
        values.put("channelDes", channel.getDescription());
        values.put("channelStatusId", Integer.valueOf(channel.getStatusId()));
        values.put("channelCategoryId", Integer.valueOf(channel.getCategoryId()));
        values.put("channelHitCounter", Integer.valueOf(channel.getHitCounter()));
        values.put("channelIconPath", channel.getIconPath());
        values.put("channelSourceUrl", channel.getSourceUrl());
        values.put("channelCrDateTime", channel.getCreateDateTime());
        values.put("channelHot", Integer.valueOf(channel.getHot()));
        values.put("channelStatusFavourite", Integer.valueOf(channel.getStatusFavourite()));
        values.put("backgroundPath", channel.getBackgroundPath());
        values.put("lastUpdate", channel.getLastUpdate());
        values.put("channelOrder", Integer.valueOf(channel.getOrder()));
        this.database.update("Channel", values, "channelID = " + channel.getId(), null);
    }

    /**
     * True when any row has this id; the cursor is closed before returning.
     */
    public final boolean exists(int id) {
        Cursor cursor = this.database.query("Channel", this.columns, "channelID = " + id, null, null, null, null);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return found;
    }

    /**
     * MAX with no GROUP BY yields one row, so an empty table makes getString return null rather
     * than ""; "" is kept only when the query throws. Values compare as strings, e.g. "9" above
     * "10".
     */
    public final String getLastUpdate() {
        String lastUpdate = "";
        try {
            Cursor cursor = this.database.rawQuery("SELECT MAX(lastUpdate) as MaxLastUpdate FROM Channel", null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int i = cursor.getColumnIndex("MaxLastUpdate");
                lastUpdate = cursor.getString(i);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdate;
    }

    /**
     * Returns rows with channelStatusId 1, sorted by channelOrder. Unlike the other two list
     * queries it uses SELECT *, whose column order comes from the table, so toChannel's indexes
     * fit only while the table declares its columns in the same order as the columns array.
     */
    public final List<Channel> getAll() {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT  * FROM Channel WHERE channelStatusId=1 ORDER BY channelOrder ASC", null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            do {
                channels.add(toChannel(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return channels;
    }

    /**
     * Both bound arguments are the string "1", so only rows that are both favourite and active
     * come back, sorted by channelOrder; no match gives null.
     */
    public final List<Channel> getFavourites() {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = this.database.query("Channel", this.columns, "channelStatusFavourite = ? AND channelStatusId = ? ", new String[]{"1", String.valueOf(1)}, null, null, "channelOrder ASC");
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    channels.add(toChannel(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return channels;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Binds category.getId() as text, e.g. "5", and the status as "1". A Category still at its
     * default id -1 matches only rows stored with category -1, and a null category throws
     * NullPointerException before the query runs.
     */
    public final List<Channel> getByCategory(Category category) {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = this.database.query("Channel", this.columns, "channelCategoryId = ? AND channelStatusId = ? ", new String[]{String.valueOf(category.getId()), String.valueOf(1)}, null, null, "channelOrder ASC");
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    channels.add(toChannel(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return channels;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Builds a Channel from the cursor's current row; the caller positions the cursor and closes
     * it. Each index i maps to columns[i], so reordering that array without changing these reads
     * would swap fields.
     */
    private static Channel toChannel(Cursor cursor) {
        Channel channel = new Channel();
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
        return channel;
    }
}
