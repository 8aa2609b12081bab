/*
 * Resolves the app's directories under external storage as <storage>/ixtero/<name>, optionally
 * creating them. It empties the image directory and records which original image each generated
 * image path came from.
 */
package com.ralbenor.ixtero.tools;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序在SD卡上的存储目录：<SD卡>/ixtero/...
 */
public class FileService {
	private static final String ROOT_DIR = "ixtero";
	private static final String IMAGE_DIR = "image";
	private static final String PATCH_DIR = "patch";
	private static final String XML_DIR = "xml";
	private static final String DOWNLOAD_DIR = "download";

	/** 转发/发送图片时生成的新文件名 → 原图路径 */
	private static final Map<String, String> shotNames = new HashMap<String, String>();

	/**
	 * Example: getPath("image", true) returns "<storage>/ixtero/image" and creates it if missing.
	 * The mkdirs result is not checked, so the path comes back even if creation failed.
	 */
	private static String getPath(String dir, boolean create) {
		File file = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + dir);
		if (create && !file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/** 图片（头像、聊天图片）目录 */
	public static String getIxteroImageSDExternalPath(boolean create) {
		return getPath(IMAGE_DIR, create);
	}

	/** 补丁目录 */
	public static String getIxteroPatchSDExternalPath(boolean create) {
		return getPath(PATCH_DIR, create);
	}

	/** 服务器设置文件目录 */
	public static String getIxteroXmlSettingSDExternalPath(boolean create) {
		return getPath(XML_DIR, create);
	}

	/** 下载文件目录 */
	public static String getIxteRoDownLoadSDExternalPah(boolean create) {
		return getPath(DOWNLOAD_DIR, create);
	}

	/**
	 * 清空图片缓存目录中的文件；recursive 为 true 时连同子目录一起清空
	 */
	public static void delIxteroSDExternalPath(boolean recursive) {
		// Passes create=false, so a missing image directory is not created; listFiles then returns
		// null and nothing is deleted.
		delFiles(new File(getIxteroImageSDExternalPath(false)), recursive);
	}

	private static void delFiles(File dir, boolean recursive) {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Without recursive, subdirectories and everything in them are left untouched;
				// only plain files at this level go.
				if (recursive) {
					// Children are emptied first because File.delete cannot remove a non-empty
					// directory.
					delFiles(f, true);
					f.delete();
				}
			} else {
				f.delete();
			}
		}
	}

	/**
	 * 记录新生成的图片路径对应的原图路径
	 */
	public static void putShotName(String newPath, String sourcePath) {
		// HashMap is not thread-safe, so puts are serialized on the map itself.
		synchronized (shotNames) {
			shotNames.put(newPath, sourcePath);
		}
	}
}
