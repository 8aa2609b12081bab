/*
 * Opens a downloaded file with whatever installed app handles its MIME type, which is guessed from
 * the file-name extension.
 */
package com.ralbenor.ixtero.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的程序打开下载的文件
 */
public class UcOpenDownfile {

	public void openFile(Context context, String filePath) {
		File file = new File(filePath);
		String type = null;
		int dot = file.getName().lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					file.getName().substring(dot + 1).toLowerCase(Locale.ENGLISH));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when context is not an Activity, since the viewer is started outside any
		// existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UcLogCat.e("UcOpenDownfile", "no activity for " + filePath);
		}
	}
}
