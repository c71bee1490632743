/*
 * Stores download records in one SQLite database opened through DbHelper and kept in the shared db
 * field for the life of the object. It works on two tables: mydowninfo holds the list of finished
 * downloads, and mytaskinfo holds download tasks with their progress and install details. Each
 * write wraps a single SQL statement in a transaction and drops any exception without a trace.
 * Each read walks a cursor, rebuilds MyDownInfo or TaskInfo objects and returns null if anything
 * throws. closeDB must be the last call, since every other method goes through db.
 */
package com.selnolix.market.v5.download.downdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnolix.market.v5.download.MyDownInfo;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.download.common.Tank;

import java.util.ArrayList;
import java.util.List;

public class DownloadedDb {
	
	private DbHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * If DbHelper or getWritableDatabase throws, the stack trace is printed and db stays null.
	 * Later calls then throw on db: the catch blocks inside the methods absorb this, except in
	 * closeDB.
	 */
	public DownloadedDb(Context context) {
		try {
			helper = new DbHelper(context);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Tank.Debug("getWritableDatabase open db");
	}
	
	/** 关闭数据库    */
	public void closeDB() {
		db.close();
	}
	//===========================以下===========显示列表下载完成的游戏==============================//
	/** 插入列表项已下载游戏，MyDownInfo。    */
	public void addMyDownInfo(MyDownInfo down) {
		try {
			db.beginTransaction();
			try {
				String appName = new String(down.getAppName().getBytes("UTF-8"), "UTF-8");
				// The leading null lets AUTOINCREMENT assign orderid, and the remaining values
				// must follow the table's column order. productid is UNIQUE, so adding an id that
				// is already stored throws a constraint error. That error is swallowed, and the
				// transaction ends without being marked successful, so nothing is written.
				db.execSQL("INSERT INTO mydowninfo VALUES(null, ?, ?, ?, ?, ?, ?)",
						new Object[] {
							down.getID(),
							appName,
							down.getDate(),
							down.getSize(),
							down.getPrice(),
							down.getPackagename()
						});
				
				// Without this mark, endTransaction rolls back the insert.
				db.setTransactionSuccessful();
				
			} finally {
				db.endTransaction();
			}
			
		} catch (Exception e) {
		}
	}
	
	/** 删除已下载完成的列表项    */
	public void removeMyDownInfoByID(int id) {
		try {
			db.beginTransaction();
			try {
				// The id is placed inside quotes, for example 42 gives productid='42'. SQLite
				// applies the column's INTEGER affinity to the literal, so it still matches the
				// stored number 42.
				db.execSQL("DELETE from mydowninfo where productid='" + id + "'");
				db.setTransactionSuccessful();	
				Tank.Debug("删除" + id + "成功");
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}
	
	/** 删除已下载完成的列表项    */
	public void removeMyDownInfoByPackagename(String pn) {
		try {
			db.beginTransaction();
			try {
				// String.valueOf turns a null pn into the text "null", so a null argument only
				// matches rows whose packagename is that literal text.
				db.execSQL("DELETE from mydowninfo where packagename=?", new Object[] { String.valueOf(pn) });
				db.setTransactionSuccessful();	
				Tank.Debug("删除" + pn + "成功");
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}
	
	/** 取出所有已下载的任务,列表中已下列表项    */
	public List<MyDownInfo> getMyDownInfos() {
		List<MyDownInfo> list;
		try {
			// Newest rows come first because of orderid DESC. On an empty table isAfterLast is
			// true at once, and an empty list is returned, not null.
			Cursor cursor = db.rawQuery("SELECT * FROM mydowninfo ORDER BY orderid DESC", null);
			if(cursor == null) return null;
			
			list = new ArrayList<MyDownInfo>();
			MyDownInfo down;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				down = new MyDownInfo();
				down.setID(cursor.getInt(cursor.getColumnIndex("productid")));
				down.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
				down.setDate(cursor.getString(cursor.getColumnIndex("appdate")));
				down.setSize(cursor.getInt(cursor.getColumnIndex("size")));
				down.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				down.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
				
				list.add(down);
				
				cursor.moveToNext();
			}		
			cursor.close();
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	//===========================以上===========显示列表下载完成的游戏(MyDownInfo)==============================//
	
	public void removeTaskInfobyID(int id) {
		try {
			db.beginTransaction();
			try {
				// The same quoted-id match as removeMyDownInfoByID, applied here to the taskid
				// column.
				db.execSQL("DELETE from mytaskinfo where taskid='" + id + "'");
				db.setTransactionSuccessful();			
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}
	
	public List<TaskInfo> getTaskInfobyPackagename(String packagename) {
		List<TaskInfo> taskList;
		try {
			// packagename is UNIQUE in mytaskinfo, so the list holds zero or one task.
			Cursor curcursor = db.rawQuery("SELECT * FROM mytaskinfo where packagename=?", new String[] { String.valueOf(packagename) });
			if(curcursor == null) return null;
			
			taskList = new ArrayList<TaskInfo>();
			curcursor.moveToFirst();
			while(!curcursor.isAfterLast()) {
				TaskInfo task = new TaskInfo();
				task.setTaskID(curcursor.getInt(curcursor.getColumnIndex("taskid")));
				task.setAppName(curcursor.getString(curcursor.getColumnIndex("name")));
				task.setFileSize(curcursor.getLong(curcursor.getColumnIndex("size")));
				task.setPrice(curcursor.getInt(curcursor.getColumnIndex("price")));
				task.setTaskUrl(curcursor.getString(curcursor.getColumnIndex("taskurl")));
				task.setDownFile(curcursor.getString(curcursor.getColumnIndex("downfile")));
				// Boolean flags are stored as 0 or 1 by addTaskInfo, and any value of 1 or more
				// reads back as true.
				task.setUpdate(curcursor.getInt(curcursor.getColumnIndex("isupdate")) >= 1);
				task.setDownSize(curcursor.getLong(curcursor.getColumnIndex("downsize")));
				task.setPackagename(curcursor.getString(curcursor.getColumnIndex("packagename")));
				// The table has no state column, so every task loaded from the database starts in
				// STATE_QUEUE.
				task.setState(TaskState.STATE_QUEUE);
				task.setThirdParty(curcursor.getInt(curcursor.getColumnIndex("thirdparty")) >= 1);
				task.setMarketSelf(curcursor.getInt(curcursor.getColumnIndex("marketself")) >= 1);
				task.setMD5(curcursor.getString(curcursor.getColumnIndex("md5")));
				task.setThirdPartyParams(curcursor.getString(curcursor.getColumnIndex("thirdpartyparams")));
				task.setVersionCode(curcursor.getInt(curcursor.getColumnIndex("versioncode")));
				task.setPostCommand(curcursor.getString(curcursor.getColumnIndex("postcommand")));
				task.setVersionName(curcursor.getString(curcursor.getColumnIndex("versionname")));
				taskList.add(task);
				
				curcursor.moveToNext();
			}	
			curcursor.close();
		} catch (Exception e) {
			taskList = null;
		}
		return taskList;
	}
	/** 取出所有任务   */
	public List<TaskInfo> getTaskInfos() {
		List<TaskInfo> taskList;
		try {
			taskList = new ArrayList<TaskInfo>();
			// Ascending orderid returns tasks in the order they were inserted.
			Cursor curcursor = db.rawQuery("select * from mytaskinfo ORDER BY orderid ASC", null);
			if(curcursor == null) return null;
			
			curcursor.moveToFirst();
			while(!curcursor.isAfterLast()) {
				TaskInfo task = new TaskInfo();
				task.setTaskID(curcursor.getInt(curcursor.getColumnIndex("taskid")));
				task.setAppName(curcursor.getString(curcursor.getColumnIndex("name")));
				task.setFileSize(curcursor.getLong(curcursor.getColumnIndex("size")));
				task.setPrice(curcursor.getInt(curcursor.getColumnIndex("price")));
				task.setTaskUrl(curcursor.getString(curcursor.getColumnIndex("taskurl")));
				task.setDownFile(curcursor.getString(curcursor.getColumnIndex("downfile")));
				task.setUpdate(curcursor.getInt(curcursor.getColumnIndex("isupdate")) >= 1);
				task.setDownSize(curcursor.getLong(curcursor.getColumnIndex("downsize")));
				task.setPackagename(curcursor.getString(curcursor.getColumnIndex("packagename")));
				task.setState(TaskState.STATE_QUEUE);
				task.setThirdParty(curcursor.getInt(curcursor.getColumnIndex("thirdparty")) >= 1);
				task.setMarketSelf(curcursor.getInt(curcursor.getColumnIndex("marketself")) >= 1);
				task.setMD5(curcursor.getString(curcursor.getColumnIndex("md5")));
				task.setThirdPartyParams(curcursor.getString(curcursor.getColumnIndex("thirdpartyparams")));
				task.setVersionCode(curcursor.getInt(curcursor.getColumnIndex("versioncode")));
				task.setPostCommand(curcursor.getString(curcursor.getColumnIndex("postcommand")));
				task.setVersionName(curcursor.getString(curcursor.getColumnIndex("versionname")));
				taskList.add(task);
				
				curcursor.moveToNext();
			}	
			curcursor.close();
		} catch (Exception e) {
			taskList = null;
		}
		return taskList;
	}
	
	/** 向跟新列表中插入一条任务,TaskInfo数据    */
	public void addTaskInfo(TaskInfo task) {
		// A null task is ignored and no transaction is opened.
		if(task == null) return;
		try {
			db.beginTransaction();
			// A null app name throws here. The exception is caught, and endTransaction in the
			// finally block rolls the transaction back.
			String appname = new String(task.getAppName().getBytes("UTF-8"), "UTF-8");
			// The null plus 16 values fill the 17 columns in table order, from orderid through
			// versionname. Both taskid and packagename are UNIQUE, so a duplicate of either makes
			// the insert fail silently. To re-add a stored task, first call removeTaskInfobyID.
			db.execSQL("INSERT INTO mytaskinfo VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,? )",
					new Object[] {
						task.getTaskID(),
						appname,
						task.getFileSize(),
						task.getPrice(),
						task.getTaskUrl(),
						task.getDownFile(),
						task.isUpdate() ? 1 : 0,
						task.getDownSize(),
						task.getPackagename(),
						task.isThirdParty() ? 1 : 0,
						task.isMarketSelf() ? 1 : 0,
						task.getMD5(),
						task.getThirdPartyParams(),
						task.getVersionCode(),
						task.getPostCommand(),
						task.getVersionName()
					});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
}
