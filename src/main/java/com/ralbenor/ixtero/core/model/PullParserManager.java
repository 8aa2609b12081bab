/*
 * Loads and saves the server settings as `server_setting.xml` inside the directory given by
 * `FileService`. It passes parsing and serializing to `PullIxteroSettingParser`. Loading returns
 * null when there is no directory or file, or when an error occurs. Saving logs failures instead
 * of throwing them.
 */
package com.ralbenor.ixtero.core.model;

import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 操作XML配置文件，设置参数
 * 
 */
public class PullParserManager {
	public static final String XML_SETTING_NAME = "server_setting.xml";

	public static IxteroSettingEntry getXmlSetting() {
		String path = FileService.getIxteroXmlSettingSDExternalPath(true);
		if (path != null) {
			try {
				File file = new File(path + File.separator + XML_SETTING_NAME);
				// If the file does not exist, the method falls through and returns null without
				// logging.
				if (file != null && file.exists()) {
					PullIxteroSettingParser setting = new PullIxteroSettingParser();
					return setting.parse(file.getAbsolutePath());
				}
			} catch (Exception e) {
				UcLogCat.e("error", "获取XML IxteroSettingEntry对象失败");
			}
		}
		return null;
	}

	/**
	 * 保存XML参数
	 * 
	 * @param userSetting
	 */
	public static void setXmlSetting(IxteroSettingEntry userSetting) {
		PullIxteroSettingParser setting = new PullIxteroSettingParser();
		try {
			String content = setting.serialize(userSetting);
			// An empty serialization result, or an empty directory path, means nothing is written.
			if (!UcStringUtil.isEmpty(content)) {
				String path = FileService.getIxteroXmlSettingSDExternalPath(true);
				if (!UcStringUtil.isEmpty(path)) {
					File file = new File(path, XML_SETTING_NAME);
					if (!file.exists()) {
						file.createNewFile();
					}
					// Opened with append set to false, so each save replaces the whole file.
					FileWriter fw = new FileWriter(file, false);
					BufferedWriter bw = new BufferedWriter(fw);
					try {
						bw.write(content);
						bw.flush();
					} finally {
						// The `finally` block closes both writers even when the write or flush
						// throws; that exception then reaches the outer catch and is logged.
						bw.close();
						fw.close();
					}
				}
			}
		} catch (Exception e) {
			UcLogCat.e("error", "设置XML IxteroSettingEntry对象失败");
			e.printStackTrace();
		}
	}
}
