/*
 * Reads and writes Category rows in the Categories table through one SQLiteDatabase that it shares
 * with the other DAOs via DatabaseHelper's static fields. The constructor picks up or creates the
 * shared helper, and open() must run before any query because it is what sets the database field;
 * close() releases the shared handle. insert and update map every Category field to a column,
 * exists checks a row by its id, getLastUpdate reads the largest lastUpdate, and getAll turns
 * active rows into Category objects in order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class CategoryDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    public final String tag = "DAOCategories";
    /**
     * Column names in the order getAll reads them by position, from index 0 for the id to 10 for
     * channelTypeId; exists passes the same list as its projection.
     */
    private String[] columns = {"categoriesID", "categoriesName", "categoriesDes", "categoriesOrder", "categoriesStatusID", "categoriesParentID", "categoriesIconPath", "categoriesTypeID", "categoriesCrDateTime", "lastUpdate", "channelTypeId"};

    /**
     * Reuses the helper already stored in DatabaseHelper.instance, or creates one and stores it so
     * DAOs built later share it. Once close() has cleared instance, the next DAO built makes a new
     * helper.
     */
    public CategoryDao(Context context) {
        if (DatabaseHelper.instance != null) {
            this.helper = DatabaseHelper.instance;
            return;
        }
        this.helper = new DatabaseHelper(context);
        DatabaseHelper.instance = this.helper;
    }

    /**
     * Takes the shared database while it is still open, otherwise opens a writable one through the
     * helper and publishes it. This runs under DatabaseHelper.lock, so two DAOs opening at the
     * same time end up with one handle. A failure to open throws SQLException to the caller.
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
        // The open flag is set after the lock is released; close() clears it again.
        DatabaseHelper.categoryDaoOpen = true;
    }

    public final void close() {
        // The flag is cleared before the lock is taken, so it drops even when the database is left
        // open below.
        DatabaseHelper.categoryDaoOpen = false;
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
                // Nulling both static references makes the next DAO constructor create a new
                // helper and the next open() fetch a new database.
                DatabaseHelper.database = null;
                DatabaseHelper.instance = null;
            }
        }
    }

    /**
     * Writes every field, the id included, as a new row, so the id stored is the Category's own
     * rather than one SQLite picks; the row id or -1 that insert returns is not used.
     */
    public final void insert(Category category) {
        ContentValues content = new ContentValues();
        content.put("categoriesID", Integer.valueOf(category.getId()));
        content.put("categoriesName", category.getName());
        content.put("categoriesDes", category.getDescription());
        content.put("categoriesOrder", Integer.valueOf(category.getOrder()));
        content.put("categoriesStatusID", Integer.valueOf(category.getStatusId()));
        content.put("categoriesParentID", Integer.valueOf(category.getParentId()));
        content.put("categoriesIconPath", category.getIconPath());
        content.put("categoriesTypeID", Integer.valueOf(category.getTypeId()));
        content.put("categoriesCrDateTime", category.getCreateDateTime());
        content.put("lastUpdate", category.getLastUpdate());
        content.put("channelTypeId", Integer.valueOf(category.getChannelTypeId()));
        this.database.insert("Categories", null, content);
    }

    /**
     * Overwrites all columns of the rows whose id equals category.getId(); for id 7 the clause
     * reads "categoriesID = 7". If no row matches, nothing changes and no row is added, so the row
     * has to exist first through insert.
     */
    public final void update(Category category) {
        ContentValues values = new ContentValues();
        values.put("categoriesID", Integer.valueOf(category.getId()));
        values.put("categoriesName", category.getName());
        values.put("categoriesDes", category.getDescription());
        values.put("categoriesOrder", Integer.valueOf(category.getOrder()));
        values.put("categoriesStatusID", Integer.valueOf(category.getStatusId()));
        values.put("categoriesParentID", Integer.valueOf(category.getParentId()));
        values.put("categoriesIconPath", category.getIconPath());
        values.put("categoriesTypeID", Integer.valueOf(category.getTypeId()));
        values.put("categoriesCrDateTime", category.getCreateDateTime());
        values.put("lastUpdate", category.getLastUpdate());
        values.put("channelTypeId", Integer.valueOf(category.getChannelTypeId()));
        this.database.update("Categories", values, "categoriesID = " + category.getId(), null);
    }

    /**
     * True when at least one row has this id, and the cursor is closed before returning. The int
     * is joined into the clause, so -1, the Category default, is looked up like any other value.
     */
    public final boolean exists(int id) {
        Cursor cursor = this.database.query("Categories", this.columns, "categoriesID = " + id, null, null, null, null);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return found;
    }

    /**
     * MAX with no GROUP BY always yields one row, so on an empty table the value read is SQL NULL
     * and null is returned rather than ""; "" comes back only when the query throws. MAX compares
     * TEXT as strings, e.g. "9" sorts above "10".
     */
    public final String getLastUpdate() {
        String lastUpdate = "";
        try {
            Cursor cursor = this.database.rawQuery("SELECT MAX(lastUpdate) as MaxLastUpdate FROM Categories", null);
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
     * Lists only rows with categoriesStatusID 1 and channelTypeId 2, sorted by categoriesOrder
     * ascending. It returns null, not an empty list, when no row matches, so callers must check
     * for null.
     */
    public final List<Category> getAll() {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT  * FROM Categories WHERE categoriesStatusID=1 AND channelTypeId=2 ORDER BY categoriesOrder ASC", null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return null;
        }
        // SELECT * returns columns in the table's declared order, so these reads by index hold
        // only while that order matches the columns array.
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(0));
                category.setName(cursor.getString(1));
                category.setDescription(cursor.getString(2));
                category.setOrder(cursor.getInt(3));
                category.setStatusId(cursor.getInt(4));
                category.setParentId(cursor.getInt(5));
                category.setIconPath(cursor.getString(6));
                category.setTypeId(cursor.getInt(7));
                category.setCreateDateTime(cursor.getString(8));
                category.setLastUpdate(cursor.getString(9));
                category.setChannelTypeId(cursor.getInt(10));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return categories;
    }
}
