/*
 * Thread that fetches one task's file over HTTP into "<downFile>.temp", resumes from that file's
 * length with a Range header, checks the MD5, renames the file and posts the result to the
 * handler. run sends TASK_START and calls doDownload. On success it writes a command file and
 * reports statistics, then posts the code as msg.what with the TaskID in the bundle. Other threads
 * steer the read loop: pauseDownload and restartDownload change mPaused under this object's
 * monitor, and stopDownload sets mInterrupted and interrupts. Errors are negative codes, either
 * TaskState constants or a negated HTTP status.
 */
package com.selnolix.market.v5.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnolix.market.data.Query;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.download.common.Tank;
import com.selnolix.market.v5.download.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;

public class Downloader extends Thread {

	private TaskInfo mInfo;
	private Context mContext;

	private Handler downHandler;

	private final int TRY_WAIT_NUM = 30;

	private InputStream inputStream = null;

	private RandomAccessFile outputStream = null;

	private HttpURLConnection httpURLConnection = null;

	private long mPosition;
	private File mOutFile;

	/**
	 * Read by the loop in doDownload. Once it is set the loop stops, and a partial file yields
	 * DOWNLOAD_INTERRUPTED_ERROR.
	 */
	private boolean mInterrupted = false;
	private boolean mFinished = false;

	private Lock mLock;
	private String mDownPath;
	/**
	 * Bytes allowed per speed window of about 920 ms before a 500 ms sleep. It is 0 until
	 * setMaxSpeed is called, so until then every window that read any bytes sleeps.
	 */
	private int limitSpeed;

	/**
	 * Either "pause" or "start". It is read and written only under this object's monitor, which
	 * the read loop waits on.
	 */
	private String mPaused = "start";

	Downloader(TaskInfo info, Handler handler, Context ct, Lock lock) {
		mInfo = info;
		downHandler = handler;
		mContext = ct;
		mLock = lock;
		mDownPath = mContext.getApplicationContext().getFilesDir().getParent() + "/download";

	}

	public void setDownloadTask(TaskInfo info) {
		mInfo = info;
	}

	public TaskInfo getDownloadTask() {
		return mInfo;
	}

	public void stopDownload() {
		try {
			mInterrupted = true;
			// The interrupt wakes a thread blocked in wait() or sleep(), which ends as
			// DOWNLOAD_INTERRUPTED_ERROR.
			this.interrupt();
		} catch (Exception e) {
		}
	}

	public void pauseDownload() {
		synchronized (this) {
			mPaused = "pause";
		}
	}

	public void restartDownload() {
		synchronized (this) {
			mPaused = "start";
			// Wakes the read loop if it is waiting in its pause check.
			notify();
		}
	}

	private boolean canDownload(long size) {
		boolean result = false;
		try {
			File dir = new File(mDownPath);
			long space = dir.getFreeSpace();
			// The whole file size is subtracted, not the bytes still missing. Taking a 50 MB limit
			// as an example, 200 MB free and a 120 MB file leave 80 MB, so the check passes.
			if (space - size > TaskState.DOWNLOAD_LIMIT_SIZE) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	public void closeThread() {
		this.interrupt();
	}

	/**
	 * Returns the Content-Length for a 200 or 206 reply. It returns 0 when the length is not
	 * positive or an unexpected exception occurs, and the negated status for other replies, so 404
	 * becomes -404. The mapped exceptions give TaskState codes.
	 */
	private long getHttpFileSize() {

		long httpFileSize = TaskState.DOWNLOAD_FILE_NOT_FOUND_ERROR;

		try {

			String nameUTF8 = Utils.getUTF8Name(mInfo.getTaskUrl());
			if (mInfo.isThirdParty())
				nameUTF8 += mInfo.getThirdPartyParams();

			URL url = new URL(nameUTF8);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setAllowUserInteraction(true);
			// 从返回信息中获取文件长度
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				long size = urlConnection.getContentLength();
				if (size > 0) {
					httpFileSize = size;
				} else {
					httpFileSize = 0;
				}
			} else {
				httpFileSize = -urlConnection.getResponseCode();
			}

		} catch (java.io.FileNotFoundException e) {
			
			httpFileSize = TaskState.DOWNLOAD_FILE_NOT_FOUND_ERROR;
		} catch (java.net.UnknownHostException e) {
			
			httpFileSize = TaskState.DOWNLOAD_DNS_ERROR;
		} catch (java.net.MalformedURLException e) {
			
			httpFileSize = TaskState.DOWNLOAD_BAD_URL_ERROR;
		} catch (java.io.IOException e) {
			
			httpFileSize = TaskState.DOWNLOAD_FETCH_DATA_ERROR;

		} catch (java.lang.IllegalStateException e) {
			
			httpFileSize = TaskState.DOWNLOAD_SERVER_RESPONSE_ERROR;
		} catch (Exception e3) {
			e3.printStackTrace();
			httpFileSize = 0;
		}

		return httpFileSize;
	}

	/***
	 * 下载文件，出错时返回负值：磁盘不足 http错误 文件大小错误 md5不一致
	 */

	private int doDownload() {
		// Resets per-attempt state, including any pause requested before the download began.
		mFinished = false;
		mPaused = "start";

		mPosition = 0;
		mOutFile = null;
		httpURLConnection = null;
		inputStream = null;
		outputStream = null;

		// 检查完好文件度
		try {
			// A finished file already on disk is judged by MD5 alone, without any network call. A
			// mismatch deletes it and returns DOWNLOAD_MD5_ERROR; an exception here falls through
			// to a normal download.
			String newName = mInfo.getDownFile();
			File newFile = new File(newName);
			if (newFile.exists()) {
				if (!mInfo.getMD5().equalsIgnoreCase(Utils.getMD5(newName))) {
					newFile.delete();
					return TaskState.DOWNLOAD_MD5_ERROR;
				} else {
					mInfo.setState(TaskState.STATE_DOWNLOAD_FINISH);
					return TaskState.DOWNLOAD_SUCCESS;
				}
			}
		} catch (Exception e) {

		}

		// 创建临时文件
		try {

			String tempName = mInfo.getDownFile() + ".temp";

			mOutFile = new File(tempName);

			// 文件不存在
			if (!mOutFile.exists()) {

				mOutFile.createNewFile();

				mOutFile.setExecutable(true, false);
				mOutFile.setReadable(true, false);
				mOutFile.setWritable(true, true);

				UMeng.Start_Download_Task(mContext, mInfo.getPackagename(), mInfo.getVersionCode());
				Query.download(mContext, mInfo.getTaskID() + "", null);

			}

			outputStream = new RandomAccessFile(mOutFile, "rw");

			// 跳转到末尾
			outputStream.seek(mOutFile.length());

			// Resuming works by appending at the end and starting mPosition at the file length.
			// For example, a 4096-byte temp file leads to a Range request of bytes=4096-.
			mInfo.setDownSize(mOutFile.length());
			mPosition = mOutFile.length();

		} catch (NullPointerException exception) {
			// Reached, for example, when mInfo is null.
			return TaskState.DOWNLOAD_TASK_NOT_EXIST_ERROR;
		} catch (Exception e1) {
			return TaskState.DOWNLOAD_CREATE_FILE_ERROR;
		}

		// 打开http流
		try {

			// Third-party tasks skip the size probe, so their file size is whatever the TaskInfo
			// already holds.
			if (!mInfo.isThirdParty()) {

				long filesize = getHttpFileSize();

				// A size of 0 means the length is unknown, and this path treats that as an error
				// because progress and completion depend on it.
				if (filesize < 0)
					return (int) filesize;
				else if(filesize==0)
					return TaskState.DOWNLOAD_FETCH_FILE_SIZE_ERROR;
				else if (filesize > 0)
					mInfo.setFileSize(filesize);
				
				// A temp file that already holds the whole file is verified without downloading.
				// With a size of 1000 and 1000 bytes on disk, the MD5 decides between rename and
				// deletion.
				if (mInfo.getDownSize() >= filesize) {
					if (!mInfo.getMD5().equalsIgnoreCase(Utils.getMD5(mInfo.getDownFile() + ".temp"))) {				
						mOutFile.delete();
						return TaskState.DOWNLOAD_MD5_ERROR;
					} else {
						mInfo.setState(TaskState.STATE_DOWNLOAD_FINISH);
						mOutFile.renameTo(new File(Utils.stripFileSuffix(mInfo.getDownFile() + ".temp", "temp")));

						return TaskState.DOWNLOAD_SUCCESS;
					}
				}

				if (filesize < mInfo.getDownSize()) {
					mOutFile.delete();
					return TaskState.DOWNLOAD_FILE_SIZE_ERROR;
				}

			}

		} catch (Exception e) {

		}
 
		try {

			String nameUTF8;
			if (mInfo.isThirdParty())
				nameUTF8 = mInfo.getTaskUrl();
			else
				nameUTF8 = Utils.getUTF8Name(mInfo.getTaskUrl());

			URL url = new URL(nameUTF8);

			httpURLConnection = (HttpURLConnection) url.openConnection();

			httpURLConnection.setAllowUserInteraction(true);
			// Asks only for the bytes from mPosition onward; both 200 and 206 replies are
			// accepted.
			httpURLConnection.setRequestProperty("RANGE", "bytes=" + mPosition + "-");

			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// The space check runs only after the server has answered.
				if (!canDownload(mInfo.getFileSize())) {
					return TaskState.DOWNLOAD_NO_SPACE_ERROR;
				}
			} else {
				return -httpURLConnection.getResponseCode();
			}

		} catch (java.io.FileNotFoundException e) {
			
			return TaskState.DOWNLOAD_FILE_NOT_FOUND_ERROR;
		} catch (java.net.UnknownHostException e) {
			
			return TaskState.DOWNLOAD_DNS_ERROR;

		} catch (java.net.MalformedURLException e) {
			
			return TaskState.DOWNLOAD_BAD_URL_ERROR;
		} catch (java.io.IOException e) {
			
			return TaskState.DOWNLOAD_FETCH_DATA_ERROR;

		} catch (java.lang.IllegalStateException e) {
			
			return TaskState.DOWNLOAD_SERVER_RESPONSE_ERROR;
		} catch (Exception e3) {
			e3.printStackTrace();
			return TaskState.DOWNLOAD_UNKNOWN_ERROR;
		}

		// 开始读取网络输出流
		try {

			int bytesum = 0;
			int byteread = 0;

			boolean bStart = true;
			long mStart = 0;

			// Reads go in 8 KB chunks. Each chunk is written at once, which keeps the temp file
			// length in step with downSize for the next resume.
			byte[] buf = new byte[8192];

			inputStream = httpURLConnection.getInputStream();

			while (!mFinished && !mInterrupted) {

				if (bStart) {
					mStart = System.currentTimeMillis();
					bStart = false;
				}

				// a paused download waits here until restartDownload (or stopDownload's interrupt)
				synchronized (this) {
					while (mPaused.equals("pause"))
						wait();
				}

				Tank.Debug("Begin inputStream.read(buf)");
				int readCount = inputStream.read(buf);

				// An early end of stream leaves the loop without an error. The MD5 check below
				// then rejects and deletes an incomplete file.
				if (readCount == -1)
					break;

				outputStream.write(buf, 0, readCount);
				bytesum += readCount;

				mInfo.setDownSize(mInfo.getDownSize() + readCount);
				// Progress is a float percentage; for example, 512000 of 1024000 bytes gives 50.0.
				mInfo.setDownProgress((float) mInfo.getDownSize() / mInfo.getFileSize() * 100);
				Tank.Debug((mInfo.getTaskID()) + "Aready download == ( " + mInfo.getFileSize() + " ) = " + mInfo.getDownSize());

				if (mInfo.getDownSize() >= mInfo.getFileSize()) {
					mFinished = true;
					break;
				}

				// About every 920 ms, the bytes read in that window become the reported speed and
				// the counter restarts. Reading more than limitSpeed in one window costs a 500 ms
				// sleep.
				if (System.currentTimeMillis() - mStart >= 920) {
					mInfo.setDownSpeed(bytesum);
					byteread = bytesum;
					bStart = true;
					bytesum = 0;
					if (byteread > limitSpeed) {
						Thread.sleep(500);
					}
				}

			}

			Tank.Debug(" download  finish");

			// Only an interrupted partial download returns here. A complete one still goes through
			// the MD5 check.
			if (mInfo.getDownSize() < mInfo.getFileSize() && mInterrupted)
				return TaskState.DOWNLOAD_INTERRUPTED_ERROR;
		} catch (java.io.IOException e) {
			
			return TaskState.DOWNLOAD_FETCH_DATA_ERROR;
		} catch (InterruptedException e2) {
			
			return TaskState.DOWNLOAD_INTERRUPTED_ERROR;
		} catch (Exception e3) {
			e3.printStackTrace();
			return TaskState.DOWNLOAD_UNKNOWN_ERROR;
		} finally {

			// Runs on every exit from this try block. It closes the stream, file and connection
			// but leaves the partial temp file on disk for the next resume.
			mInfo.setDownSpeed(0);

			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;

				}
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
					httpURLConnection = null;
				}
			} catch (Exception e) {

			}
		}

		// 检查完好度
		if (!mInfo.getMD5().equalsIgnoreCase(Utils.getMD5(mInfo.getDownFile() + ".temp"))) {

			// The temp file is deleted, so the next attempt starts from byte 0.
			mOutFile.delete();
			return TaskState.DOWNLOAD_MD5_ERROR;
		} else {
			mInfo.setState(TaskState.STATE_DOWNLOAD_FINISH);
			// The final name comes from Utils.stripFileSuffix applied to the temp name.
			mOutFile.renameTo(new File(Utils.stripFileSuffix(mInfo.getDownFile() + ".temp", "temp")));

			return TaskState.DOWNLOAD_SUCCESS;
		}
	}

	public void run() {
		super.run();

		try {
			// If stopDownload interrupts during these sleeps, the exception is only printed.
			// mInterrupted stays true, so once doDownload reaches the read loop it skips it and
			// returns DOWNLOAD_INTERRUPTED_ERROR for a partial file.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}


		// 通知开始下载
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("TaskID", mInfo.getTaskID());

			Message msg = new Message();
			msg.what = TaskState.TASK_START;
			msg.setData(bundle);
			downHandler.sendMessage(msg);
		} catch (Exception e) {
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// 开始下载
		try {
			
			int retVal = doDownload();

			// 下载成功
			if (retVal == TaskState.DOWNLOAD_SUCCESS) {
				String cmd = mInfo.getPostCommand();
				String temppath = mContext.getApplicationContext().getFilesDir().getParent() + "/download/";

				saveCommandTempFile(temppath, mInfo.getPackagename(), cmd);
				Statistics.downloadSuccess(mContext, mInfo);
				UMeng.Download_Success(mContext, mInfo.getPackagename(), mInfo.getVersionCode());
			}

			Bundle bundle = new Bundle();
			bundle.putInt("TaskID", mInfo.getTaskID());

			Message msg = new Message();
			// The handler tells success from each failure by msg.what alone, and finds the task
			// through the TaskID bundle entry.
			msg.what = retVal;
			msg.setData(bundle);
			downHandler.sendMessage(msg);

		} catch (Exception e) {

		}

	}

	public float getDownProgress(int taskID) {
		// The division is done in float, so a file size of 0 gives NaN or Infinity instead of an
		// exception.
		return ((float) mInfo.getDownSize() / mInfo.getFileSize()) * 100;
	}

	public void setMaxSpeed(int speed) {
		limitSpeed = speed;
	}

	/***
	 * 保存命令临时文件
	 * 
	 * @param path
	 *            路径
	 * @param name
	 *            包名
	 * @param command
	 *            命令
	 **/
	public void saveCommandTempFile(String path, String name, String command) {
		if (path == null || name == null)
			return;
		// path needs a trailing separator, which run supplies as "/download/". For example,
		// package a.b gives .../download/a.b.temp.laqi.
		String tempPath = path + name + ".temp.laqi";

		File file = new File(tempPath);
		// Keeps a name such as "../x" from writing outside path once it is canonicalised.
		if (!isInsideDir(path, file))
			return;
		file.delete();

		try {
			FileOutputStream fs = new FileOutputStream(tempPath);
			PrintStream ps = new PrintStream(fs);

			// A null or empty command still produces the file, holding only a line break.
			if (null != command && !command.isEmpty())
				ps.println(command);
			else
				ps.println("");

			ps.close();
			fs.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/download2 from matching the
			// base /data/download.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
