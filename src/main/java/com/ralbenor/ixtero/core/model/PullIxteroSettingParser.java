/*
 * Turns the server settings XML into an `IxteroSettingEntry` and back. Parsing walks the pull
 * events: the entry is created at document start, then name, ip and port are each read from the
 * event right after their start tag. Serializing writes the same three elements in that order
 * under a `user` root. Parsing returns null when the file is missing or unreadable, when parser
 * setup fails, or when advancing the parser fails.
 */
package com.ralbenor.ixtero.core.model;

import android.util.Xml;

import com.ralbenor.ixtero.utils.UcLogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 对xml文件进行解析，保存解析后的数据为UcstarSettingEntry对象
 */
public class PullIxteroSettingParser {

	/**
	 * The input stream is closed before returning, whichever path the parse took.
	 */
	public IxteroSettingEntry parse(String path) {
		IxteroSettingEntry userSetting = null;
		InputStream is = null;
		File file = new File(path);
		if (file != null && file.exists()) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				UcLogCat.e("error", "读取XML配置文件出错");
			}
		}
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		if (is != null) {
			int eventType = 0; // 引用事件类型，Document的开始值为0
			try {
				parser.setInput(is, "UTF-8"); // 设置输入流
				eventType = parser.getEventType();
			} catch (Exception e) {
				UcLogCat.e("error", "Xml pll解析设置出错!");
				// Forcing END_DOCUMENT skips the loop, so the result stays null.
				eventType = XmlPullParser.END_DOCUMENT;
			}
			// XmlPullParser.START_DOCUMENT 0
			// XmlPullParser.END_DOCUMENT 1
			// XmlPullParser.START_TAG 2
			// XmlPullParser.END_TAG 3
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The first event is START_DOCUMENT, so the entry exists before any tag is
					// handled.
					userSetting = new IxteroSettingEntry(); // 创建实例
					break;
				case XmlPullParser.START_TAG: // 判断起始标签
					try {
						if (parser.getName().equals("name")) {
							// The value is taken from the single event after the start tag, so
							// only text placed directly inside the element is read.
							parser.next();
							userSetting.setName(parser.getText());
						} else if (parser.getName().equals("ip")) {
							parser.next();
							userSetting.setIp(parser.getText());
						} else if (parser.getName().equals("port")) {
							parser.next();
							userSetting.setPort(parser.getText());
						}
					} catch (Exception e) {
						UcLogCat.e("error", "Xml pll解析START_TAG出错!");
					}
					break;
				case XmlPullParser.END_TAG: // 判断结束标签
					if (parser.getName().equals("user")) {
					}
					break;
				}
				try {
					eventType = parser.next(); // 指向下一个元素
				} catch (Exception e) {
					UcLogCat.e("error", "Xml pll解析 parser.next() 出错!");
					// A failure while advancing discards any fields already read, rather than
					// returning a partial entry.
					userSetting = null;
					break;
				}
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				UcLogCat.e("error", "Xml io流关闭出错!");
			}
		}
		return userSetting;
	}

	/**
	 * Any serializer error is thrown to the caller; the output is returned as an in-memory string,
	 * not written to disk.
	 */
	public String serialize(IxteroSettingEntry ixteroSetting) throws Exception {
		XmlSerializer serializer = Xml.newSerializer(); // 由android.util.Xml创建一个XmlSerializer实例
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer); // 设置输出方向为writer
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "user");
		serializer.startTag(null, "name");
		serializer.text(ixteroSetting.getName());
		serializer.endTag(null, "name");
		serializer.startTag(null, "ip");
		serializer.text(ixteroSetting.getIp());
		serializer.endTag(null, "ip");
		serializer.startTag(null, "port");
		serializer.text(ixteroSetting.getPort());
		serializer.endTag(null, "port");
		serializer.endTag(null, "user");
		serializer.endDocument();
		return writer.toString();
	}
}
