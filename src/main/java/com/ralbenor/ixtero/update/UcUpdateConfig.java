/*
 * Reports the installed version name and asks the update URL for the newest version's name and
 * download address, falling back to an empty string or null rather than throwing.
 */
package com.ralbenor.ixtero.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralbenor.ixtero.utils.TestService;
import com.ralbenor.ixtero.utils.UcLogCat;

import org.json.JSONArray;
import org.json.JSONObject;

import selsalin.ixtero.api.IxteRoClient;

/**
 * 版本信息
 */
public class UcUpdateConfig {

	/** 程序的版本名称，如 1.0.0 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 服务器上的新版本：从升级地址取版本信息 [{"appname","verCode","verName","apkurl"}]，
	 * 返回 {verName, apkurl}；取不到时返回null
	 */
	public static String[] getServerVersion() {
		String url = IxteRoClient.getUpdateUrl();
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			// Blocks on the network; a failed request gives an empty string, which JSONArray
			// rejects, so it lands in the catch and yields null.
			JSONArray array = new JSONArray(TestService.httpRequest(url));
			JSONObject ver = array.getJSONObject(0);
			return new String[] { ver.getString("verName"), ver.getString("apkurl") };
		} catch (Exception e) {
			UcLogCat.e("UcUpdateConfig", "getServerVersion " + e);
			return null;
		}
	}
}
