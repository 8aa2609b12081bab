/*
 * Checks the round trip of the server settings file. With no file the reader returns null; a
 * hand-written user/name/ip/port XML reads into an entry; and an entry changed and saved reads
 * back with the new values.
 */
package com.ralbenor.ixtero.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralbenor.ixtero.tools.FileService;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server settings file, <xml dir>/server_setting.xml, read and written by PullParserManager. */
@RunWith(RobolectricTestRunner.class)
public class PullParserManagerTest {

	@Test
	public void settingsFileParsesIntoItsEntryAndIsWrittenBack() throws Exception {
		File file = new File(FileService.getIxteroXmlSettingSDExternalPath(true), PullParserManager.XML_SETTING_NAME);
		// Deleting first makes the null assertion hold whatever an earlier run left in the
		// directory.
		file.delete();
		assertNull(PullParserManager.getXmlSetting());
		FileWriter w = new FileWriter(file);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<user>\n<name>alice</name>\n<ip>127.0.0.1</ip>\n<port>5200</port>\n</user>\n");
		w.close();
		IxteroSettingEntry entry = PullParserManager.getXmlSetting();
		// Joining the three fields with | checks name, ip and port in one assertion.
		assertEquals("alice|127.0.0.1|5200", entry.getName() + "|" + entry.getIp() + "|" + entry.getPort());
		entry.setIp("127.0.0.2");
		entry.setPort("5222");
		PullParserManager.setXmlSetting(entry);
		entry = PullParserManager.getXmlSetting();
		assertEquals("alice|127.0.0.2|5222", entry.getName() + "|" + entry.getIp() + "|" + entry.getPort());
	}
}
