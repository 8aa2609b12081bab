/*
 * Stand-in for the IM server (part of stubs/standin, see StandInServer): reads the plain data file
 * standin-data.txt (accounts, departments, bind groups, rooms, queues, ...) into records.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInData {

	static final String FILE_NAME = "standin-data.txt";

	/** One line of the data file: KIND|ID|key=value|... */
	static final class Record {
		final String kind;
		final String id;
		final Map<String, String> values = new LinkedHashMap<String, String>();

		Record(String kind, String id) {
			this.kind = kind;
			this.id = id;
		}

		String get(String key) {
			return values.get(key);
		}

		String get(String key, String def) {
			String v = values.get(key);
			return v == null ? def : v;
		}

		/** A comma-separated value as a mutable list (empty when absent). */
		List<String> list(String key) {
			List<String> res = new ArrayList<String>();
			String v = values.get(key);
			if (v != null) {
				for (String s : v.split(",")) {
					if (s.trim().length() > 0) {
						res.add(s.trim());
					}
				}
			}
			return res;
		}
	}

	private StandInData() {
	}

	/**
	 * Reads the data file: the path in the setting standin.data, else stubs/standin/standin-data.txt
	 * under the working directory (the repository root).
	 */
	static List<Record> load(String httpBase) throws IOException {
		String path = path();
		List<Record> res = new ArrayList<Record>();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				if (f.length < 2) {
					continue;
				}
				Record rec = new Record(f[0].trim(), f[1].trim());
				for (String kv : Arrays.asList(f).subList(2, f.length)) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						rec.values.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim().replace("${http}", httpBase));
					}
				}
				res.add(rec);
			}
		} finally {
			r.close();
		}
		return res;
	}

	private static String path() {
		return System.getProperty("standin.data", "stubs/standin/" + FILE_NAME);
	}

	/** A file that lies beside the data file (the apk that an update record names). */
	static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(new File(path()).getAbsoluteFile().getParentFile(), name).toPath());
	}
}
