/*
 * Caches image bytes in the IMAGE table keyed by URL, using the SQLiteDatabase that it shares with
 * the other DAOs through DatabaseHelper's static fields. A CachedImage goes in through insert,
 * comes back through findByUrl, and delete drops it by URL. open() must come before these calls
 * because it sets the database field.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class ImageDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    public final String tag = "DAOImage";
    /**
     * findByUrl reads by position: index 0 is the URL and index 1 the blob.
     */
    private String[] columns = {"imageURL", "imageBITMAP"};

    public ImageDao(Context context) {
        if (DatabaseHelper.instance != null) {
            this.helper = DatabaseHelper.instance;
            return;
        }
        this.helper = new DatabaseHelper(context);
        DatabaseHelper.instance = this.helper;
    }

    public final void open() throws SQLException {
        synchronized (DatabaseHelper.lock) {
            if (DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
                this.database = DatabaseHelper.database;
            } else {
                this.database = this.helper.getWritableDatabase();
                DatabaseHelper.database = this.database;
            }
        }
        DatabaseHelper.imageDaoOpen = true;
    }

    public final void close() {
        DatabaseHelper.imageDaoOpen = false;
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
                DatabaseHelper.database = null;
                DatabaseHelper.instance = null;
            }
        }
    }

    /**
     * Adds a row on each call. Insert does not replace an existing row, so storing the same URL
     * twice keeps two rows unless the table's schema forbids it. A null data array is stored as
     * NULL.
     */
    public final void insert(CachedImage cachedImage) {
        ContentValues content = new ContentValues();
        content.put("imageURL", cachedImage.getUrl());
        content.put("imageBITMAP", cachedImage.getData());
        this.database.insert("IMAGE", null, content);
    }

    /**
     * Removes every row with this URL; the URL is bound as an argument rather than joined into the
     * SQL.
     */
    public final void delete(CachedImage cachedImage) {
        this.database.delete("IMAGE", "imageURL = ?", new String[]{cachedImage.getUrl()});
    }

    /**
     * Returns the first matching row as a CachedImage, or null when none match. With duplicate
     * rows, the query does not fix which one comes first.
     */
    public final CachedImage findByUrl(String url) {
        CachedImage cachedImage = null;
        Cursor cursor = this.database.rawQuery("SELECT * FROM  IMAGE WHERE imageURL = ? ", new String[]{url});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cachedImage = new CachedImage();
            cachedImage.setUrl(cursor.getString(0));
            cachedImage.setData(cursor.getBlob(1));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return cachedImage;
    }
}
