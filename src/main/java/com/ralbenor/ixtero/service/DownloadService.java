/*
 * Started service that downloads one queue entry at a time over HTTP on a background thread and
 * saves it under a name that does not clash with an existing file. Progress and the final result
 * go out as broadcasts that carry the queue. A stop broadcast or onDestroy sets the stopped flag,
 * which ends the read loop.
 */
package com.ralbenor.ixtero.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralbenor.ixtero.tools.DownloadQueue;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.UcLogCat;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载服务：一次下载一个 DownloadQueue（extra queue），图片存到图片目录，其他文件存到下载目录；
 * 以 download.progressupdate {progress, queue}、download.finished {result 1 成功 0 失败, filepath, queue}
 * 通知进度和结果。下载中再收到请求时发出 notify.downloading；收到 stop.downloadservice 时停止下载
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	/**
	 * The flag is volatile because it is set on the main thread and cleared on the worker thread.
	 */
	private volatile boolean downloading = false;
	private volatile boolean stopped = false;
	private BroadcastReceiver stopReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Stopping sets the flag before stopSelf, so the worker leaves its loop at the
				// next read and reports failure.
				stopped = true;
				stopSelf();
			}
		};
		registerReceiver(stopReceiver, new IntentFilter("android.intent.action.stop.downloadservice"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final DownloadQueue queue = (DownloadQueue) intent.getSerializableExtra("queue");
		// While a download runs, a new request is not queued; it is dropped and only
		// notify.downloading is sent.
		if (downloading) {
			sendBroadcast(new Intent("android.intent.action.notify.downloading"));
			return START_NOT_STICKY;
		}
		// The flags are set before the thread starts, so a second start command that arrives at
		// once sees downloading already true.
		downloading = true;
		stopped = false;
		new Thread() {
			public void run() {
				download(queue);
				downloading = false;
				// stopSelf with this startId stops the service only if no later start command has
				// arrived since.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(DownloadQueue queue) {
		String name = queue.getFileName() == null ? queue.getFileKey() : queue.getFileName();
		// The match is case-sensitive: "a.jpg" goes to the image folder, while "a.JPG" goes to the
		// download folder.
		String dir = name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".jpg")
				? selsalin.ixtero.api.service.FileService.getIxteroImagePath()
				: FileService.getIxteRoDownLoadSDExternalPah(true);
		// new File(name).getName() keeps only the last path segment, so a name containing slashes
		// cannot choose a folder.
		File file = uniqueFile(dir, new File(name).getName());
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		int result = 0;
		try {
			conn = (HttpURLConnection) new URL(queue.getUri()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the server sends no length. Progress then stays 0,
				// so one progress broadcast is sent.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int lastProgress = -1;
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Example: with total 200000, done 8192 gives 8192*100/200000 = 4. A broadcast
					// goes out only when this integer changes, so at most 101 go out for a known
					// length.
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != lastProgress) {
						lastProgress = progress;
						Intent intent = new Intent("com.ralbenor.ixtero.androidim.download.progressupdate");
						intent.putExtra("progress", progress);
						intent.putExtra("queue", queue);
						sendBroadcast(intent);
					}
				}
				out.close();
				in.close();
				// A stop during the loop leaves a partial file and result 0. A non-200 response
				// also leaves result 0, and no file is created.
				result = stopped ? 0 : 1;
			}
		} catch (Exception e) {
			UcLogCat.e(TAG, "download " + queue.getUri() + " " + e);
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (result != 1) {
			// On any failure the partial or empty file is deleted, yet the finished broadcast
			// below still reports its path.
			file.delete();
		}
		// The queue carries the final, possibly renamed, file name, such as "report(1).pdf".
		queue.setFileName(file.getName());
		Intent intent = new Intent("com.ralbenor.ixtero.androidim.download.finished");
		intent.putExtra("result", result);
		intent.putExtra("filepath", file.getAbsolutePath());
		intent.putExtra("queue", queue);
		sendBroadcast(intent);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** dir 下不重名的文件：name、name(1).ext、name(2).ext ... */
	private static File uniqueFile(String dir, String name) {
		File file = new File(dir, name);
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		// Example: with "report.pdf" taken the next try is "report(1).pdf", then "report(2).pdf".
		// For ".bashrc" the dot is at index 0, so the whole name is the base and it becomes
		// ".bashrc(1)".
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "(" + i + ")" + ext);
		}
		return file;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}
}
