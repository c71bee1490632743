/*
 * Keeps local usage statistics in SQLite: per-category and per-app access counts, and a log of
 * downloads with their install outcome. open() must run first to get the writable handle from
 * DbHelper that every other method shares through mDB, and close() releases it. Reads swallow
 * errors and fall back to an empty or partial list, -1, 0 or null. Writes wrap each statement in a
 * transaction that is marked successful only after the statement ran, so a failure rolls it back.
 * installSuccess and installFail find the newest download row for a package through
 * getLastDownloadInfoByPackagename and update only that row.
 */
package com.selnolix.market5.statistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selnolix.market5.statistics.AccessRecord;
import com.selnolix.market5.statistics.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMethod {

    /**
     * Single handle used by every query. It is null until open() succeeds and stays non-null after
     * close(), which is why open() also checks isOpen().
     */
    private SQLiteDatabase mDB = null;
    private Context mContext = null;

    public void open(Context context) {
        mContext = context;
        try {
            // Repeated open() calls reuse the existing handle while it is open, so the context
            // passed later only replaces mContext; after close() a new handle is opened.
            if (mDB == null || !mDB.isOpen()) {
                DbHelper dbHelper = new DbHelper(context);
                mDB = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void close() {
        try {
            // When open() never produced a handle this throws, and the exception is only logged.
            mDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns one AccessRecord per category row. If a read fails partway, the rows collected so
     * far are returned; an unopened database gives an empty list.
     */
    public List<AccessRecord> getCategorys() {
        Cursor c  = null;
        List<AccessRecord> data = new ArrayList<AccessRecord>();
        try {
            c = mDB.rawQuery("SELECT * FROM category_access_table", null);
            // isAfterLast is already true on an empty result, so the loop body never runs and the
            // list stays empty.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                AccessRecord record = new AccessRecord();
                record.mID = c.getInt(c.getColumnIndex("category_id"));
                record.mName = c.getString(c.getColumnIndex("category_name"));
                record.mCount = c.getInt(c.getColumnIndex("count"));
                data.add(record);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
        
    }
    /**
     * Returns the count of the matching row, or -1 when no row matches: moveToFirst fails, getInt
     * then throws on the unpositioned cursor, and the catch leaves count at its initial -1.
     */
    public int getCategoryCount(int categoryid) {
        Cursor c  = null;
        int count = -1;
        try {
            c = mDB.rawQuery("SELECT * FROM category_access_table WHERE category_id='"+categoryid+"'", null);
            c.moveToFirst();
            count = c.getInt(c.getColumnIndex("count"));
            
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
    
    /**
     * Adds a row whose count starts at 1. category_id is the primary key, so an id already present
     * makes the INSERT throw; the exception is logged and the transaction rolls back, leaving the
     * existing row and its count unchanged.
     */
    public void insertCategory(int categoryid, String name) {
        try {
            mDB.beginTransaction();
            // Encoding to UTF-8 and decoding again yields an equal string; a null name throws
            // here, and the transaction ends with nothing inserted.
            String name_utf8 = new String(name.getBytes("UTF-8"),"UTF-8");
            mDB.execSQL("INSERT INTO category_access_table VALUES(?, ?, ?)", new Object[] {
                    categoryid, name_utf8, 1
            });
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending without setTransactionSuccessful rolls the work back. This runs in finally so
            // every begun transaction is closed, but with no open handle it throws out of the
            // method instead of being caught.
            mDB.endTransaction();
        }
    }
    /**
     * Replaces count with the given value rather than adding to it. An id with no row matches
     * nothing, so no row changes.
     */
    public void updateCategoryCount(int id, int count) {
        try {
            mDB.beginTransaction();
            mDB.execSQL("UPDATE category_access_table set count="+count+" where category_id='"+id+"'");
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    public void clearCategory() {
        try {
            mDB.beginTransaction();
            // Deletes every category row inside one transaction.
            mDB.execSQL("DELETE FROM category_access_table;");
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    
    /**
     * Same scheme as getCategorys, over app_access_table keyed by app_id.
     */
    public List<AccessRecord> getApps() {
        Cursor c  = null;
        List<AccessRecord> data = new ArrayList<AccessRecord>();
        try {
            c = mDB.rawQuery("SELECT * FROM app_access_table", null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                AccessRecord record = new AccessRecord();
                record.mID = c.getInt(c.getColumnIndex("app_id"));
                record.mName = c.getString(c.getColumnIndex("app_name"));
                record.mCount = c.getInt(c.getColumnIndex("count"));
                data.add(record);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }
    /**
     * As in getCategoryCount, -1 means no row for this app_id or a failed query.
     */
    public int getAppCount(int id) {
        Cursor c  = null;
        int count = -1;
        try {
            c = mDB.rawQuery("SELECT * FROM app_access_table WHERE app_id='"+id+"'", null);
            c.moveToFirst();
            count = c.getInt(c.getColumnIndex("count"));
            
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
    
    /**
     * New row with count 1. An app_id already present makes the INSERT fail and roll back, and a
     * null name throws before it.
     */
    public void insertApp(int id, String name) {
        try {
            mDB.beginTransaction();
            String name_utf8 = new String(name.getBytes("UTF-8"),"UTF-8");
            mDB.execSQL("INSERT INTO app_access_table VALUES(?, ?, ?)", new Object[] {
                    id, name_utf8, 1
            });
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    /**
     * Sets the stored count to the given value; it does not increment it.
     */
    public void updateAppCount(int id, int count) {
        try {
            mDB.beginTransaction();
            mDB.execSQL("UPDATE app_access_table set count="+count+" WHERE app_id='"+id+"'");
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    public void clearApp() {
        try {
            mDB.beginTransaction();
            mDB.execSQL("DELETE FROM app_access_table;");
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    /**
     * Row count of app_access_table. It is 0 both for an empty table and when the query throws.
     */
    public long getAppSize() {
        long size = 0;
        try {
            size = DatabaseUtils.queryNumEntries(mDB, "app_access_table");
        } catch (Exception e) {
        }
        return size;
    }
    
    
    /**
     * Row count of the download log, with the same 0 fallback on error.
     */
    public long getDownloadInfoSize() {
        long size = 0;
        try {
            size = DatabaseUtils.queryNumEntries(mDB, "download_access_table");
        } catch (Exception e) {
        }
        return size;
    }
    
    public List<DownloadInfo> getDownloadInfos() {
        Cursor c  = null;
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        try {
            // Ascending order_id gives insertion order, because AUTOINCREMENT hands out increasing
            // keys.
            c = mDB.rawQuery("SELECT * FROM download_access_table ORDER BY order_id ASC", null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.mID = c.getInt(c.getColumnIndex("app_id"));
                info.mName = c.getString(c.getColumnIndex("app_name"));
                info.mPackageName = c.getString(c.getColumnIndex("packagename"));
                info.mVersionCode = c.getInt(c.getColumnIndex("versioncode"));
                info.mVersionName = c.getString(c.getColumnIndex("versionname"));
                info.mDate = c.getString(c.getColumnIndex("date"));
                // insertDownload stores upgrade as 1 or 0; any positive value reads back as true.
                info.bUpgrade = c.getInt(c.getColumnIndex("upgrade")) > 0;
                info.mState = c.getInt(c.getColumnIndex("state"));
                info.mIP = c.getString(c.getColumnIndex("ip"));
                info.mPrevVersionCode = c.getInt(c.getColumnIndex("prev_versioncode"));
                info.mPrevVersionName = c.getString(c.getColumnIndex("prev_versionname"));
                info.mInstallState = c.getInt(c.getColumnIndex("install_state"));
                list.add(info);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
    
    /**
     * Builds a DownloadInfo from the first row for this app_id. With no such row, moveToFirst
     * fails and the first getInt throws, so the catch returns null rather than the half-built
     * object. Several download rows can share an app_id and the query has no ORDER BY, so which
     * row is read is not fixed.
     */
    public DownloadInfo getDownloadInfo(int id) {
        Cursor c  = null;
        DownloadInfo info = null;
        try {
            c = mDB.rawQuery("SELECT * FROM download_access_table WHERE app_id='"+id+"'", null);
            c.moveToFirst();
            info = new DownloadInfo();
            info.mID = c.getInt(c.getColumnIndex("app_id"));
            info.mName = c.getString(c.getColumnIndex("app_name"));
            info.mPackageName = c.getString(c.getColumnIndex("packagename"));
            info.mVersionCode = c.getInt(c.getColumnIndex("versioncode"));
            info.mVersionName = c.getString(c.getColumnIndex("versionname"));
            info.mDate = c.getString(c.getColumnIndex("date"));
            info.bUpgrade = c.getInt(c.getColumnIndex("upgrade")) > 0;
            info.mState = c.getInt(c.getColumnIndex("state"));
            info.mIP = c.getString(c.getColumnIndex("ip"));
            info.mPrevVersionCode = c.getInt(c.getColumnIndex("prev_versioncode"));
            info.mPrevVersionName = c.getString(c.getColumnIndex("prev_versionname"));
            info.mInstallState = c.getInt(c.getColumnIndex("install_state"));
            
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }
    
    /**
     * Appends a download row. The null in the first slot lets AUTOINCREMENT assign order_id. The
     * values follow the table's column order from DbHelper, which puts versionname before
     * versioncode. A null info.mName throws before the INSERT, so the transaction rolls back.
     */
    public void insertDownload(DownloadInfo info) {
        try {
            mDB.beginTransaction();
            String app_name_utf8 = new String(info.mName.getBytes("UTF-8"), "UTF-8");
            // the last column is the initial install_state
            mDB.execSQL("INSERT INTO download_access_table VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ? , ? ,? ,?)", new Object[] {
                    info.mID, app_name_utf8, info.mPackageName, info.mVersionName, info.mVersionCode, info.mDate, info.bUpgrade?1:0, info.mState, info.mIP, info.mPrevVersionName, info.mPrevVersionCode, 2
            });
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    public void clearDownload() {
        try {
            mDB.beginTransaction();
            mDB.execSQL("DELETE FROM download_access_table;");
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Returns the order_id of the package's newest download row, meaning the highest order_id. It
     * returns -1 when there is no such row or the query fails. The package name is bound as a
     * parameter.
     */
    public int getLastDownloadInfoByPackagename(String packagename) {
        Cursor c = null;
        try {
            c = mDB.rawQuery("SELECT * FROM download_access_table WHERE packagename=? ORDER BY order_id DESC LIMIT 1", new String[] {
                    packagename
            });
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("order_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
    /**
     * Sets install_state to 1 on the package's newest download row; insertDownload starts it at 2
     * and installFail sets 0. The lookup runs before the transaction begins. When it yields -1,
     * the UPDATE matches no row, because AUTOINCREMENT keys start at 1.
     */
    public void installSuccess(String packagename) {
        try {
            int order_id = getLastDownloadInfoByPackagename(packagename);
            mDB.beginTransaction();
            mDB.execSQL("UPDATE download_access_table set install_state="+1+" where order_id="+ order_id);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
    /**
     * Same as installSuccess, but writes install_state 0.
     */
    public void installFail(String packagename) {
        try {
            int order_id = getLastDownloadInfoByPackagename(packagename);
            mDB.beginTransaction();
            mDB.execSQL("UPDATE download_access_table set install_state="+0+" where order_id="+ order_id);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }
}
