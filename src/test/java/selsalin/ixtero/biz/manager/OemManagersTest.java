/*
 * Checks the hlzj and wjx managers against a StandInServer, with a new server and a carol login
 * around every test through the per-test JavaSetup rule. The hlzj test reads rights, clear time,
 * config and server time for carol's JID. The wjx test compares its config with the hlzj one and
 * with the server's address, then creates, renames and dissolves a bind group. The dissolve goes
 * through BizJSONManager's JSON command path, and the group cache is checked at the end.
 */
package selsalin.ixtero.biz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import selsalin.ixtero.JavaSetup;
import selsalin.ixtero.biz.manager.IxteroJSONManagerBase.JSON_RESULT;
import selsalin.ixtero.biz.manager.oem.BizJSONManager;
import selsalin.ixtero.biz.manager.oem.hlzj.HlzjAuthOrityManager;
import selsalin.ixtero.biz.manager.oem.hlzj.HlzjAuthOrityVo;
import selsalin.ixtero.biz.manager.oem.hlzj.HlzjClearTimeManager;
import selsalin.ixtero.biz.manager.oem.hlzj.HlzjExtendManager;
import selsalin.ixtero.biz.manager.oem.hlzj.UcServerTimeManager;
import selsalin.ixtero.biz.manager.oem.wjx.WjxBizManager;
import selsalin.ixtero.biz.manager.oem.wjx.WxjBizSystemConfigManager;
import selsalin.ixtero.biz.manager.oem.wjx.WxjBizSystemConfigVo;
import selsalin.ixtero.biz.manager.oem.wjx.WxjBizWebClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import standin.StandInServer;

/** The OEM managers (hlzj, wjx) against the stand-in server, logged in as carol. */
public class OemManagersTest {
	/**
	 * A Rule, not a ClassRule, so the setup is redone for every test, matching the per-test
	 * server.
	 */
	@Rule
	public final JavaSetup setup = new JavaSetup();
	private StandInServer server;
	private final RXMPPClientManager mgr = RXMPPClientManager.getInstance();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		assertEquals(0, JavaSetup.login(server, "carol", "carol123", null).getErrorcode());
	}

	@After
	public void tearDown() {
		mgr.logOut();
		server.stop();
	}

	@Test
	public void hlzjQueriesReturnTheServersData() {
		// The domain is read after login, so the JID matches what the server knows for carol.
		String jid = "carol@" + mgr.getServerdomain();
		HlzjAuthOrityVo rights = HlzjAuthOrityManager.getInstance().getAuthorityService(jid);
		// All rights fields are joined into one string, so a failure shows every value at once.
		assertEquals("carol 1 0 1 1", rights.getUsername() + " " + rights.getBindgroup() + " " + rights.getSendfile() + " "
				+ rights.getLoginpc() + " " + rights.getLonginmb());
		// An unknown user comes back with a message, not an exception.
		assertEquals("no such user", HlzjAuthOrityManager.getInstance().getAuthorityService("nobody@x").getMsg());
		assertEquals("7", HlzjClearTimeManager.getInstance().getClearTimeService(jid).getTime());
		String session = HlzjExtendManager.getInstance().getHlzjConfigFromServer().test1;
		assertTrue(session, session.length() > 0);
		// the server's UTC clock, whatever the device's zone
		long expected = System.currentTimeMillis();
		long server = Long.parseLong(UcServerTimeManager.getInstance().getServerTimeService());
		// The reply is parsed as epoch milliseconds and must be within 60 seconds of the local
		// clock.
		assertTrue(server + " vs " + expected, Math.abs(server - expected) < 60000L);
	}

	@Test
	public void wjxQueriesAndGroupsGoThroughTheServer() throws Exception {
		WxjBizSystemConfigVo config = WxjBizSystemConfigManager.getInstance().getSystemConfigService();
		// The wjx config must carry the same session id as the hlzj config.
		assertEquals(HlzjExtendManager.getInstance().getHlzjConfigFromServer().test1, config.getSessionid());
		assertEquals(server.getHost() + ":" + server.getHttpPort(), config.getServerip() + ":" + config.getPort());
		// The roaming-history URL is built from the server's host, its HTTP port and the user
		// name.
		assertEquals("http://" + server.getHost() + ":" + server.getHttpPort() + "/webclient/history?user=carol",
				WxjBizWebClientManager.getInstance().getRoamMessageService());
		WjxBizManager wjx = WjxBizManager.getInstance();
		assertTrue(wjx.addBindGroup("carol_oem1", "OEM team"));
		assertTrue(wjx.editBindGroupName("carol_oem1", "OEM crew"));
		assertEquals("OEM crew", IxteroBindGroupManager.getInstance().getBindgroupInfo("carol_oem1").getName());
		assertEquals(JSON_RESULT.JSON_SUCCESS,
				new BizJSONManager().processJSON("{\"owner\":\"wxj\",\"operator\":\"dissolvegroup\",\"groupid\":\"carol_oem1\"}"));
		// After the dissolve command is processed as JSON, the group must be gone from the cache.
		assertTrue(IxteroBindGroupManager.getInstance().getBindGroupByCache("carol_oem1") == null);
	}
}
