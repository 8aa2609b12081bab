package selsalin.ixtero;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

import selsalin.ixtero.base.extend.database.IIxteroDatabaseService;
import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.database.sqlite.SqliteIxteroDatabaseService;
import selsalin.ixtero.biz.init.JavaInitManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPResponse;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import standin.StandInServer;

/**
 * The library set up as the Java programs set it up. As a rule: the default services and the SQLite
 * database service, whose files go to a directory of their own (the setting ixtero.db.dir); after
 * it the directory is removed and the database service and setting from before are put back.
 */
public class JavaSetup extends ExternalResource {
	/** The database directory while the rule is in force. */
	public File dir;
	private IIxteroDatabaseService service;
	private String setting;

	@Override
	protected void before() throws IOException {
		JavaInitManager.getInstance().init();
		service = IxteroDatabaseFactory.getInstance().getDatabaseService();
		setting = System.getProperty("ixtero.db.dir");
		dir = Files.createTempDirectory("ixtero-db").toFile();
		System.setProperty("ixtero.db.dir", dir.getPath());
		IxteroDatabaseFactory.getInstance().setDatabaseService(new SqliteIxteroDatabaseService());
	}

	@Override
	protected void after() {
		IxteroDatabaseFactory.getInstance().setDatabaseService(service);
		if (setting == null) {
			System.clearProperty("ixtero.db.dir");
		} else {
			System.setProperty("ixtero.db.dir", setting);
		}
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/** Logs the user in at the stand-in through RXMPPClientManager, as the programs do. */
	public static RXMPPResponse login(StandInServer server, String user, String password, IRXMPPMessageListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", user);
		params.put("password", password);
		params.put("serverip", server.getHost());
		params.put("port", "" + server.getPort());
		return RXMPPClientManager.getInstance().login(params, null, listener);
	}
}
