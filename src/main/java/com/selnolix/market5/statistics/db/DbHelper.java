/*
 * Creates the SQLite file that holds the three statistics tables. Two tables keep access counts
 * keyed by category id or app id, and the third is a download log keyed by an auto-incremented
 * order_id that records insertion order.
 */
package com.selnolix.market5.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MarketStatistics.V5.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at an older version.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate run again on an existing database without error, which
        // onUpgrade relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS category_access_table(category_id INTEGER PRIMARY KEY,category_name VARCHAR,count INTEGER) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS app_access_table(app_id INTEGER PRIMARY KEY,app_name VARCHAR,count INTEGER) ");
        // AUTOINCREMENT keeps order_id increasing and never reuses it, even after clearDownload
        // deletes every row, so ordering by it follows insertion.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_access_table( " +
                "order_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "app_id INTEGER NOT NULL, app_name VARCHAR, " +
                "packagename VARCHAR," +
                "versionname VARCHAR," +
                "versioncode INTEGER," +
                "date VARCHAR," +
                "upgrade INTEGER," +
                "state INTEGER," +
                "ip VARCHAR," +
                "prev_versionname VARCHAR," +
                "prev_versioncode INTEGER," +
                "install_state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLite's ALTER TABLE has no MODIFY COLUMN (and its columns take any type): the tables
        // are kept and only a missing one is created.
        onCreate(db);
    }
}
