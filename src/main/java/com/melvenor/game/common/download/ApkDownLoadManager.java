/*
 * Downloads one APK over HTTP into a .tmp file on external storage, resuming from a byte offset
 * kept by a DAO, then renames it to .apk and opens the package installer. start() runs init(),
 * startTask() and down() in that order on a new thread. init() opens the connection and either
 * records a new entry or loads the saved offset and requests a byte range. startTask() starts a
 * timer that reports speed and percent to the caller's Handler, and down() copies the stream to
 * disk. The volatile state is shared by the download thread, the timer thread and callers of
 * pause() and reset().
 */
package com.melvenor.game.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.melvenor.game.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownLoadManager {
	public int downType;
	private static String TMP = ".tmp";
	private static String APK = ".apk";
	private Handler downloadHandler;
	private Timer timer;
	private String iconUrl;
	private Context context;
	private String apkName;
	/**
	 * Bytes read since the last timer tick; DownTask turns this into a KB figure and sets it back
	 * to zero.
	 */
	private int downloadSize;
	private String urlString;
	private ThreadInfo threadinfo;
	private int apkSize;
	private DownLoadDAO downLoadApkDAO;
	private HttpURLConnection connection;
	private InputStream inputStream;
	/**
	 * Byte offset already written to the .tmp file, used as the Range start and the seek position,
	 * and saved to the DAO when a download stops.
	 */
	private int beforedownload_all_size;
	private String saveFilePath;
	/**
	 * Written by pause() and reset() on other threads while the copy loop in down() reads it,
	 * hence volatile.
	 */
	private volatile int state = INIT;
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int FINISH = 4;
	private int downloadSpeed = 0;
	private int downloadPercent = 0;

	public ApkDownLoadManager() {

	}

	/**
	 * Creates the /apk/ directory under the SD path so that later file opens in it can succeed.
	 */
	public ApkDownLoadManager(Context context, String iconUrl, String url,
			String apkName, int downType, Handler downloadHandler) {
		this.urlString = url;
		this.iconUrl = iconUrl;
		this.apkName = apkName;
		downLoadApkDAO = new DownLoadDAOImpl(context);
		String saveFileDir = "/apk/";
		saveFilePath = CommonUtils.getInstance().getSDPath() + saveFileDir;
		File file = new File(saveFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		this.context = context;
		this.downType = downType;
		this.downloadHandler = downloadHandler;
	}

	public void start() {
		new Thread() {
			public void run() {
				init();
				startTask();
				down(urlString);
			}
		}.start();
	}

	/**
	 * A fresh entry takes its total size from the response length. A resumed one sends a range
	 * such as offset 40960 and size 102400, giving "bytes=40960-102400".
	 */
	private synchronized void init() {
		connection = null;
		beforedownload_all_size = 0;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Taken when the DAO's getApkInfo returns true for this URL, and then a new record is
			// saved.
			if (isFirstDownload()) {
				apkSize = connection.getContentLength();
				threadinfo = new ThreadInfoImpl(iconUrl, urlString, 0, 0,
						apkSize, 0, 0, apkName, apkSize);
				threadinfo.setDownLoadManager(this);
				downLoadApkDAO.saveApkInfo(threadinfo);
				toastHandler.sendEmptyMessage(0);
			} else {
				threadinfo = downLoadApkDAO.getThreadInfos(urlString);
				apkSize = threadinfo.getSize();
				beforedownload_all_size = threadinfo.getBeforedownload_size();
				connection.setRequestProperty("Range", "bytes="
						+ beforedownload_all_size + "-" + apkSize);
			}
			// Creates an empty temp file before down() opens it for writing.
			File file = new File(saveFilePath + apkName + TMP);
			if (!file.exists()) {
				file.createNewFile();
				BufferedRandomAccessFile bif = new BufferedRandomAccessFile(
						file, "rwd");
				bif.close();
			}
		} catch (IOException e) {
			if (timer != null) {
				timer.cancel();
			}
			// On a connect timeout the connection is dropped and init() is run again from the
			// start.
			if (e.toString().contains(
					"org.apache.http.conn.ConnectTimeoutException")) {
				connection.disconnect();
				init();
			}
			e.printStackTrace();
		}
	}

	public void down(final String urlstr) {
		// Stops before any network read when free space is below apkSize.
		if (!freeSdCardSize(apkSize)) {
			return;
		}
		// An existing finished .apk skips the download: its record and temp file are removed and
		// the installer opens at once.
		if (new File(saveFilePath + apkName + APK).exists()) {
			if (timer != null) {
				timer.cancel();
			}
			delete(context, urlString, apkName);
			notifyInstalled();
			return;
		}
		// Once threadinfo exists, a second call while DOWNLOADING returns at once instead of
		// writing the same file twice.
		if (threadinfo != null) {
			if (state == DOWNLOADING) {
				return;
			}
			state = DOWNLOADING;
		}
		inputStream = null;
		RandomAccessFile randomAccessFile = null;
		boolean stopped = false;
		try {
			inputStream = connection.getInputStream();
			// 服务器不支持断点续传时返回整个文件，从头写起
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				beforedownload_all_size = 0;
			}
			randomAccessFile = new RandomAccessFile(saveFilePath + apkName
					+ TMP, "rwd");
			// After a partial response, new bytes land after those already stored; after a full
			// response the offset is 0, so the file is rewritten from the start.
			randomAccessFile.seek(beforedownload_all_size);
			int temp = 0;
			byte[] buffer = new byte[1024 * 50];// 50KB
			// 没有 Content-Length 时 apkSize 为 -1，读到流结束为止
			while ((temp = inputStream.read(buffer)) != -1
					&& (apkSize < 0 || beforedownload_all_size < apkSize)) {
				randomAccessFile.write(buffer, 0, temp);
				downloadSize += temp;
				System.out.println("==downloadSize======" + downloadSize);
				beforedownload_all_size += temp;
				// pause() or reset() saves the reached offset and sets stopped, so the loop ends
				// without finishing the download.
				if (state == PAUSE || state == INIT) {
					downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0,
							urlString);
					stopped = true;
					break;
				}
			}
			if (!stopped) {
				downFinished();
			}
		} catch (IOException e) {
			// Saving the offset on a read failure lets the next start() resume from it.
			downLoadApkDAO.updateInfo(0, beforedownload_all_size, 0, urlString);
			timer.cancel();
			state = PAUSE;
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
				randomAccessFile.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getDownSpeed() {
		return downloadSpeed;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	/**
	 * Sends a what 1 message with arg2 100 and the URL, the size twice and the name, and then the
	 * DAO record is marked done and deleted.
	 */
	private void downFinished() {
		timer.cancel();
		state = FINISH;
		File tmpFile = new File(saveFilePath + apkName + TMP);
		tmpFile.renameTo(new File(saveFilePath + apkName + APK));
		Message msg = downloadHandler.obtainMessage();
		msg.arg1 = 0;
		msg.arg2 = 100;
		msg.what = 1;
		Object[] arg = { urlString, apkSize, apkSize, apkName };
		msg.obj = arg;
		downloadHandler.sendMessage(msg);
		downLoadApkDAO.updateInfo(0, beforedownload_all_size, 1, urlString);
		downLoadApkDAO.delete(urlString);
		notifyInstalled();
	}

	/**
	 * Preallocates a file named apkName, with no extension, at the given length.
	 */
	public void createFile(int apkSize) {
		File file = new File(saveFilePath + apkName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				RandomAccessFile randomAccessFile = new RandomAccessFile(file,
						"rwd");
				randomAccessFile.setLength(apkSize);
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public boolean isPause() {
		return state == PAUSE;
	}

	private boolean isFirstDownload() {
		return downLoadApkDAO.getApkInfo(urlString);
	}

	public void pause() {
		timer.cancel();
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Removes the DAO record and the .tmp file; a finished .apk is left in place.
	 */
	public static void delete(Context context, String url, String apkName) {
		DownLoadDAO downLoadApkDAO = new DownLoadDAOImpl(context);
		downLoadApkDAO.delete(url);
		try {
			String fileName = CommonUtils.getInstance().getSDPath() + "/apk/"
					+ apkName + TMP;
			File myDelFile = new File(fileName);
			if (myDelFile.exists()) {
				myDelFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(context, "SD存储卡空间不足", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Free space is available blocks times block size, for example 1000 × 4096 = 4,096,000 bytes,
	 * which passes for a 4,000,000-byte APK. An unmounted card returns false without a toast.
	 */
	private boolean freeSdCardSize(int requiredSize) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		double blockSize = stat.getBlockSize();
		double availableBlocks = stat.getAvailableBlocks();
		double sdFreeSize = availableBlocks * blockSize;
		if (sdFreeSize >= requiredSize) {
			return true;
		} else {
			toastHandler.sendEmptyMessage(1);
			return false;
		}
	}

	public void notifyInstalled() {
		String filename = saveFilePath + apkName + APK;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filename),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void startTask() {
		timer = new Timer();
		// First tick after 1000 ms, then every 1100 ms, so the speed is KB per 1.1-second tick.
		timer.schedule(new DownTask(), 1000, 1100);
	}

	private class DownTask extends TimerTask {
		@Override
		public void run() {
			if (state != PAUSE && state != FINISH) {
				downloadSpeed = downloadSize / 1024;
				// The long product avoids int overflow, for example 51200 × 100 / 102400 gives 50.
				downloadPercent = (int) (beforedownload_all_size * 100L / apkSize);
				downloadSize = 0;
				Message msg = downloadHandler.obtainMessage();
				msg.arg1 = downloadSpeed;
				msg.arg2 = downloadPercent;
				// The message type is the caller's downType, while downFinished() sends its final
				// message with what 1.
				msg.what = downType;
				Object[] arg = { urlString, beforedownload_all_size, apkSize,
						apkName };
				msg.obj = arg;
				// A 100 percent tick is not sent, leaving the final report to downFinished().
				if (downloadPercent != 100) {
					downloadHandler.sendMessage(msg);
				}
			}
		}
	}
}
