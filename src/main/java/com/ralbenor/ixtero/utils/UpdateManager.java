/*
 * Offers an app update and installs it. checkUpdateInfo shows a dialog, and choosing update calls
 * downloadAndInstall, which shows a spinner and then downloads on a worker thread through
 * downloadApk. It posts back to the main looper to close the spinner and, if a file name came
 * back, launches the package installer. Both the download and the installer use the same download
 * directory from FileService.
 */
package com.ralbenor.ixtero.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：提示有新版本，下载安装包到下载目录后安装
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private Context mContext;
	private String apkUrl;
	private ProgressDialog pBar;
	/**
	 * Bound to the main looper so the worker thread can hand dialog and activity work back to the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo(int newVerCode, Context context) {
		// The dialog uses the context passed here, while the download spinner and installer launch
		// use the context given to the constructor.
		new AlertDialog.Builder(context)
				.setTitle(R.string.software_update)
				.setMessage(context.getString(R.string.have_new_version) + ": " + newVerCode + ", "
						+ context.getString(R.string.update_now) + "?")
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadAndInstall();
					}
				}).setNegativeButton(R.string.donot_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void downloadAndInstall() {
		// The spinner is created and shown on the calling thread, which is the UI thread when
		// reached from the dialog button.
		pBar = new ProgressDialog(mContext);
		pBar.setTitle(R.string.downloading_version);
		pBar.setMessage(mContext.getString(R.string.wait_please) + "...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.show();
		new Thread() {
			public void run() {
				final String filename = downloadApk(apkUrl);
				// The spinner is cancelled on the main thread whether or not the download
				// succeeded; the installer starts only when downloadApk returned a name.
				handler.post(new Runnable() {
					public void run() {
						pBar.cancel();
						if (filename != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileService.getIxteRoDownLoadSDExternalPah(true), filename)),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 下载url到下载目录，返回保存的文件名，失败返回null
	 */
	public static String downloadApk(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns null before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String filename = new File(new URL(url).getPath()).getName();
			File file = new File(FileService.getIxteRoDownLoadSDExternalPah(true), filename);
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					// Copies in 8 KB chunks until end of stream. Each read may wait up to the 30 s
					// read timeout.
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return filename;
		} catch (Exception e) {
			UcLogCat.e(TAG, "downloadApk " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
