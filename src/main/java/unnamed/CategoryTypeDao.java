/*
 * Writes CategoryType rows to the CategoryType table and checks for them by type id, sharing one
 * SQLiteDatabase and helper with the other DAOs through DatabaseHelper's static fields. The order
 * of calls matches the other DAOs: construct, call open() before any query because open() sets the
 * database field, then close(). close() shuts the shared handle only when DatabaseHelper.isBusy()
 * is false. No method here reads rows back as objects.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class CategoryTypeDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    public final String tag = "DAOCategoryType";
    /**
     * Projection for exists, which uses only the row count of the result.
     */
    private String[] columns = {"categoryTypeId", "categoryTypeName", "categoryTypeDes", "lastUpdate", "statusID"};

    /**
     * Shares DatabaseHelper.instance when one is set; otherwise it creates the helper and stores
     * it there for DAOs built later.
     */
    public CategoryTypeDao(Context context) {
        if (DatabaseHelper.instance != null) {
            this.helper = DatabaseHelper.instance;
            return;
        }
        this.helper = new DatabaseHelper(context);
        DatabaseHelper.instance = this.helper;
    }

    /**
     * Under DatabaseHelper.lock, reuses the shared database while it is open, or opens a writable
     * one and stores it as the shared handle.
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
        DatabaseHelper.categoryTypeDaoOpen = true;
    }

    public final void close() {
        // Cleared before the lock is taken, so the flag drops even if the database stays open.
        DatabaseHelper.categoryTypeDaoOpen = false;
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
     * The key column is filled from getTypeId(); the row id that insert returns is not used.
     */
    public final void insert(CategoryType categoryType) {
        ContentValues content = new ContentValues();
        content.put("categoryTypeId", Integer.valueOf(categoryType.getTypeId()));
        content.put("categoryTypeName", categoryType.getName());
        content.put("categoryTypeDes", categoryType.getDescription());
        content.put("lastUpdate", categoryType.getLastUpdate());
        content.put("statusID", Integer.valueOf(categoryType.getStatusId()));
        this.database.insert("CategoryType", null, content);
    }

    /**
     * Rewrites every column of the rows whose categoryTypeId equals getTypeId(), e.g.
     * "categoryTypeId = 3"; if none match, nothing is written.
     */
    public final void update(CategoryType categoryType) {
        ContentValues content = new ContentValues();
        content.put("categoryTypeId", Integer.valueOf(categoryType.getTypeId()));
        content.put("categoryTypeName", categoryType.getName());
        content.put("categoryTypeDes", categoryType.getDescription());
        content.put("lastUpdate", categoryType.getLastUpdate());
        content.put("statusID", Integer.valueOf(categoryType.getStatusId()));
        this.database.update("CategoryType", content, "categoryTypeId = " + categoryType.getTypeId(), null);
    }

    /**
     * True when any row has this type id; the cursor is closed before returning.
     */
    public final boolean exists(int id) {
        Cursor cursor = this.database.query("CategoryType", this.columns, "categoryTypeId = " + id, null, null, null, null);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return found;
    }

    /**
     * MAX over the whole table: an empty table gives one row holding NULL, so null is returned; ""
     * is returned only when the query throws.
     */
    public final String getLastUpdate() {
        String lastUpdate = "";
        try {
            Cursor cursor = this.database.rawQuery("SELECT MAX(lastUpdate) as MaxLastUpdate FROM CategoryType", null);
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
}
