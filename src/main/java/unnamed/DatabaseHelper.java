/*
 * Defines the SQLite schema at version 3 as five tables, of which Show repeats Channel's columns
 * with no primary key. Creating runs every CREATE statement; any upgrade drops all five tables and
 * recreates them empty. The static fields hold one shared helper, open database and lock object
 * that ShowDao reuses, plus four open flags that isBusy reads.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public static SQLiteDatabase database = null;
    public static DatabaseHelper instance = null;
    /**
     * Monitor for ShowDao.open and close; being a string literal, it is the same object everywhere
     * the literal appears.
     */
    public static String lock = "dblock";
    private final String createChannelSql = "CREATE TABLE Channel" + "(channelID INTEGER PRIMARY KEY," + "channelName TEXT,channelDes TEXT,channelStatusId INTEGER,channelCategoryId INTEGER," + "channelHitCounter INTEGER,channelIconPath TEXT,channelSourceUrl TEXT," + "channelCrDateTime TEXT,channelHot INTEGER,channelStatusFavourite INTEGER,backgroundPath TEXT," + "lastUpdate DATE,channelOrder INTEGER);";
    private final String createCategoriesSql = "CREATE TABLE Categories" + "(categoriesID INTEGER PRIMARY KEY," + "categoriesName TEXT,categoriesDes TEXT,categoriesOrder INTEGER," + "categoriesStatusID INTEGER,categoriesParentID INTEGER,categoriesIconPath TEXT," + "categoriesTypeID INTEGER,categoriesCrDateTime TEXT,lastUpdate DATE,channelTypeId INTEGER);";
    private final String createCategoryTypeSql = "CREATE TABLE CategoryType" + "(categoryTypeId INTEGER PRIMARY KEY," + "categoryTypeName TEXT,categoryTypeDes TEXT," + "lastUpdate DATE,statusID INTEGER);";
    /**
     * One row per image URL, holding the image bytes as a blob.
     */
    private final String createImageSql = "CREATE TABLE IMAGE" + "(imageURL TEXT PRIMARY KEY," + "imageBITMAP BLOB);";
    /**
     * Without a primary key, inserting the same channel twice stores two rows; ShowDao looks rows
     * up and deletes them by channelSourceUrl.
     */
    private final String createShowSql = "CREATE TABLE Show" + "(channelID INTEGER,channelName TEXT,channelDes TEXT,channelStatusId INTEGER,channelCategoryId INTEGER," + "channelHitCounter INTEGER,channelIconPath TEXT,channelSourceUrl TEXT," + "channelCrDateTime TEXT,channelHot INTEGER,channelStatusFavourite INTEGER,backgroundPath TEXT," + "lastUpdate DATE,channelOrder INTEGER);";
    public static boolean channelDaoOpen = false;
    public static boolean categoryDaoOpen = false;
    public static boolean categoryTypeDaoOpen = false;
    public static boolean imageDaoOpen = false;
    public final String tag;

    public DatabaseHelper(Context context) {
        // Raising the version number from 3 makes the next open call onUpgrade, which wipes every
        // table.
        super(context, "radio.db", null, 3);
        this.tag = "MySQLiteHelper";
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(this.createChannelSql);
        database.execSQL(this.createCategoriesSql);
        database.execSQL(this.createCategoryTypeSql);
        database.execSQL(this.createImageSql);
        database.execSQL(this.createShowSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop pass when a table was never created.
        database.execSQL("DROP TABLE IF EXISTS Channel");
        database.execSQL("DROP TABLE IF EXISTS Categories");
        database.execSQL("DROP TABLE IF EXISTS CategoryType");
        database.execSQL("DROP TABLE IF EXISTS IMAGE");
        database.execSQL("DROP TABLE IF EXISTS Show");
        onCreate(database);
    }

    /**
     * True while any of the four open flags is set. ShowDao.close() leaves the database open in
     * that case.
     */
    public static boolean isBusy() {
        return categoryDaoOpen || categoryTypeDaoOpen || channelDaoOpen || imageDaoOpen;
    }
}
