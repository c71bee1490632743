package com.selnolix.market.v5.download.downdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.market.v5.download.common.Tank;

/**
 * Opens the on-device database holding two tables: finished downloads shown in the list
 * (mydowninfo) and download tasks (mytaskinfo).
 */
public class DbHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME   = "MarketDownload.V5.ThirdParty.PostCommand.db";
	
	// 数据库表版本号必须是正数
	private static final int DATABASE_VERSION   = 1;
	
	
	/**
	 * The database is created lazily; onCreate runs on the first getWritableDatabase call, not
	 * here.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Tank.Debug("!!!!!!!!!!!!create db !!!!!!!!!!!!");
		// productid is UNIQUE, so inserting the same product twice fails and the row is not added.
		db.execSQL("CREATE TABLE IF NOT EXISTS mydowninfo( "
				+ "orderid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "productid INTEGER NOT NULL UNIQUE, "
				+ "appname VARCHAR, "
				+ "appdate VARCHAR,"
				+ "size INTEGER,"
				+ "price INTEGER,"
				+ "packagename VARCHAR )");
		
		// Both taskid and packagename are UNIQUE: one task row per package. Column order must
		// match the positional INSERT in DownloadedDb.addTaskInfo.
		db.execSQL("CREATE TABLE IF NOT EXISTS mytaskinfo( "
				+ "orderid       INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "taskid        INTEGER NOT NULL UNIQUE,"
				+ "name          VARCHAR, "
				+ "size          LONG, "
				+ "price         INTEGER,"
				+ "taskurl       VARCHAR, "  
		        + "downfile      VARCHAR, "
		        + "isupdate      INTEGER, "	
		        + "downsize      LONG, "
		        + "packagename   VARCHAR NOT NULL UNIQUE, "	
		        + "thirdparty    INTEGER,"
		        + "marketself    INTEGER,"
		        + "md5           VARCHAR,"
		        + "thirdpartyparams VARCHAR," 
		        + "versioncode   INTEGER,"
		        + "postcommand VARCHAR,"
		        + "versionname VARCHAR)" );
	}
	
	/**
	 * Runs only when DATABASE_VERSION is raised above the version stored on the device. SQLite's
	 * ALTER TABLE has no MODIFY COLUMN (and its columns take any type): the tables are kept and
	 * only a missing one is created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
