/*
 * Android service that prepares the app's download directory, owns one DownBinder and hands it to
 * clients that bind. onCreate registers statistics, sets up the directory, creates the binder and
 * asks its download manager to start the next task. onDestroy releases all tasks, unregisters the
 * manager and unbinds statistics. Each step that touches the binder swallows its exceptions, so a
 * failed creation leaves mBinder null and onBind tries again.
 */
package com.selnolix.market.v5.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnolix.market.v5.download.common.Tank;

import java.io.File;

public class DownloadService extends Service {

	/**
	 * Created lazily by onCreate or onBind. It stays null if DownBinder's constructor throws, and
	 * onBind then returns null.
	 */
	private DownBinder mBinder = null;

	/**
	 * 服务第一次被创建时调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Statistics.bindStatistics(getApplicationContext());
		initDownDir();
		try {
			if (mBinder == null) {
				mBinder = new DownBinder(this);
				mBinder.getDownManager().nextTask();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 客户端绑定服务时调用
	 */
	@Override
	public IBinder onBind(Intent intent) {
		try {
			if (mBinder == null) {
				mBinder = new DownBinder(this);
			}
		} catch (Exception e) {

		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 服务销毁时被调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			mBinder.getDownManager().releaseAllTask();
			mBinder.getDownManager().unregister();
		} catch (Exception e) {

		}
		Statistics.unbindStatistics(getApplicationContext());

	}
 

	/**
	 * The path must match the one Downloader builds from the same parent of the files directory.
	 */
	private void initDownDir() {
		try {
			File dir = new File(getApplicationContext().getFilesDir().getParent() + "/download");

			Tank.Debug("下载路径为" + dir.getPath());

			if (!dir.exists()) {
				if (dir.mkdirs() == false) {
					Tank.Debug("can not create Dir");
				}
				// the installer reads the files in it; only the market writes there
				dir.setExecutable(true, false);
				dir.setReadable(true, false);
				dir.setWritable(true, true);
				Tank.Debug("create Dir Sucess !!!!");
			}

			// 容量不足50M时清理磁盘文件
			if (dir.getFreeSpace() < TaskState.DOWNLOAD_LIMIT_SIZE) {
				// Names are matched with contains, so both finished .apk files and partial .temp
				// files are removed. If listFiles returns null, the exception is caught below and
				// the cleanup stops.
				File temp_list[] = dir.listFiles();
				for (int i = 0; i < temp_list.length; i++) {
					if (temp_list[i].getName().contains(".apk")) {
						temp_list[i].delete();
					}

					else if (temp_list[i].getName().contains(".temp")) {
						temp_list[i].delete();
					}
				}
				Tank.Debug("clean disk tmp file");
			}
			Tank.Debug("+free:" + dir.getFreeSpace() + "total:" + dir.getTotalSpace());
		} catch (Exception e) {

		}
	}

}
