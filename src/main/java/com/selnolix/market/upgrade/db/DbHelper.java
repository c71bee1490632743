/*
 * Creates and upgrades the SQLite database that holds one row per upgradable product, keyed by an
 * autoincrement order id with a unique product id.
 */
package com.selnolix.market.upgrade.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MarketUpgrade.V5.ThirdParty.PostCommand.db";
    private static final int DATABASE_VERSION = 2;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS myupgradeinfo( orderid INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER NOT NULL UNIQUE, name VARCHAR, date VARCHAR,size INTEGER,packagename VARCHAR,versioncode INTEGER,versionname VARCHAR,url VARCHAR,md5 VARCHAR,thirdparty INTEGER,thirdpartyparams VARCHAR,upgradetype VARCHAR,postcommand VARCHAR )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any older version adds the upgradetype column, which onCreate already
        // includes for fresh installs; the ALTER runs whatever oldVersion is.
        db.execSQL("ALTER TABLE myupgradeinfo ADD COLUMN upgradetype VARCHAR");
    }
}
