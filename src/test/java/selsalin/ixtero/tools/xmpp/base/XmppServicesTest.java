/*
 * Runs each XMPP service of UCXmppServiceFactory against a local server that StandInServer starts,
 * and checks that every request is answered and its reply is read into the right objects. One
 * server and one login as alice, both made in setUp, are shared by all tests, so every call runs
 * in alice's session. tearDown logs out before it stops the server. Some tests change server
 * state, such as adding a member to bg_backend or creating room mucroom_h2, and their counts
 * assume the state the server starts with.
 */
package selsalin.ixtero.tools.xmpp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import selsalin.ixtero.JavaSetup;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.biz.init.JavaInitManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import standin.StandInServer;

/**
 * Each Default*Service family against the stand-in server: the request its builder writes is
 * answered, and the service reads the reply.
 */
public class XmppServicesTest {
	private static StandInServer server;
	/**
	 * Fetched when the class loads, before setUp runs; it is used only inside the tests, after
	 * login.
	 */
	private static UCXmppServiceFactory xmpp = UCXmppServiceFactory.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once for the class, ahead of starting the server and logging in.
		JavaInitManager.getInstance().init();
		server = StandInServer.start(0, 0);
		// An error code of 0 means the login went through; if this fails, setUp throws and none of
		// the tests run.
		assertEquals(0, JavaSetup.login(server, "alice", "alice123", null).getErrorcode());
	}

	@AfterClass
	public static void tearDown() {
		// Logs out before stop so that the server can still answer.
		RXMPPClientManager.getInstance().logOut();
		server.stop();
	}

	/**
	 * Builds a user's JID the same way the client builds its own, so it compares equal to the JIDs
	 * the services return, such as a new room's creator.
	 */
	private static String jid(String user) {
		return RXMPPClientManager.getInstance().createUserJid(user);
	}

	@Test
	public void loginAndConfig() {
		assertEquals("alice", RXMPPClientManager.getInstance().getLoginUsername());
		// login reply and mobile config both land in the session data
		assertTrue(RXMPPClientManager.getInstance().getExtData("url").startsWith("http://"));
		assertTrue(RXMPPClientManager.getInstance().getExtData("urlsyncmsg").endsWith("/syncmsg"));
		// The config service reads the same mobile config, with authtype as one of its keys.
		assertEquals("plain", xmpp.getConfigService().getConfigMap().get("authtype"));
	}

	@Test
	public void departsAndUsers() {
		// The list mixes departments and users; the cast below expects a department first, here a
		// child whose parent id is the one asked for.
		List<?> list = xmpp.getDepartService().getDepartAndUserList("1088cabb7537001211cb");
		IxteroDepart dev = (IxteroDepart) list.get(0);
		assertEquals("80ba85ba0f9a00131482", dev.getId());
		assertEquals("1088cabb7537001211cb", dev.getPid());
		IxteroUser carol = xmpp.getDepartService().getUserByUsername("carol");
		assertEquals("Carol", carol.getName());
		assertEquals("Sales", carol.getExt2());
		// An unknown username gives null, not an exception.
		assertNull(xmpp.getDepartService().getUserByUsername("nobody"));
		// With 0 and 2 the call returns two hits, while getSearchCount, read after it, must report
		// more than two, so the count covers all matches rather than just the page.
		List<IxteroUser> hits = xmpp.getDepartService().searchUser("test", 0, 2);
		assertEquals(2, hits.size());
		assertTrue(xmpp.getDepartService().getSearchCount() > 2);
		// Given null, the call is expected to return 1 and to leave an update time for
		// getTargetDepartUpdateTime.
		assertEquals(1, xmpp.getDepartService().getRootDepartUpdate(null));
		assertNotNull(xmpp.getDepartService().getTargetDepartUpdateTime());
	}

	@Test
	public void bindGroups() {
		IxteroBindGroup backend = null;
		// If no group has the id bg_backend, backend stays null and the next assert fails with a
		// NullPointerException rather than an assertion error.
		for (IxteroBindGroup g : xmpp.getBindGroupService().getBindGroupList()) {
			if ("bg_backend".equals(g.getId()))
				backend = g;
		}
		assertEquals("bg_team", backend.getPid());
		assertEquals("Project Team", xmpp.getBindGroupService().getBindgroupInfo("bg_team").getName());
		assertEquals("alice_mycontactgroup", xmpp.getBindGroupService().getMybindgroupList().get(0).getId());

		// Adds carol on the server; the count of 3 below assumes bg_backend held two members
		// before.
		assertTrue(xmpp.getBindGroupService().addUser("bg_backend", "carol"));
		List<IxteroBindGroupUser> members = xmpp.getBindGroupService().getBindGroupUserList("bg_backend");
		assertEquals(3, members.size());
		// Members come back in order: the owner first, flagged by creator 1 and carrying a full
		// user record, and the newly added carol last.
		IxteroBindGroupUser owner = members.get(0);
		assertEquals("alice", owner.getUsername());
		assertEquals(1, owner.getCreator());
		assertEquals("Alice", owner.getUser().getName());
		assertEquals("carol", members.get(2).getUsername());
	}

	@Test
	public void presence() {
		// Replies come back in request order: alice, the logged-in user, is online and bob is
		// offline.
		List<IxteroPresence> list = xmpp.getPresenceService().getUserPresenct(Arrays.asList(jid("alice"), jid("bob")), false);
		assertEquals("alice", list.get(0).getUsername());
		assertEquals("online", list.get(0).getStatue());
		assertEquals("offline", list.get(1).getStatue());
		assertEquals(4, xmpp.getPresenceService().getUserPresenceByBindGroupid("bg_team", false).size());
	}

	@Test
	public void vcardRobotPublicAccountAndFiles() {
		// Returns the name of the image file it wrote; the test deletes that file, and assertTrue
		// on delete proves it was there.
		assertEquals("alice_vcard.png", xmpp.getVcardService().getVcardCreateImage("alice"));
		File image = new File(IxteroFileFactory.getInstance().getImageUtilsService().getImagePath("alice_vcard.png"));
		assertTrue(image.delete());
		// Deleting a folder only works once it is empty, so its result is ignored.
		image.getParentFile().delete();
		assertEquals("Hello, I am the help robot.", xmpp.getRobotService().getRobotAnswer("hello there"));
		// The menu comes back as JSON text, and only one menu entry is checked.
		assertTrue(xmpp.getGongzhongService().getMunuAddress("news_account").contains("\"menuname\":\"Latest\""));
		assertTrue(xmpp.getFileofflineService().getFileHttpUploadUrl("jsi_1", "a.txt").endsWith("/upload"));
		assertTrue(xmpp.getFileofflineService().getSystemOfflineReceiver().startsWith("fileserver@"));
		assertTrue(xmpp.getFileofflineService().getFileHttpDownloadUrl("jsi_1", "a.txt").endsWith("/files/jsi_1"));
	}

	@Test
	public void offlineMessagesAndExtras() {
		// Exactly one offline message waits, from dave in a one-to-one chat, with one unread.
		assertEquals(1, xmpp.getMessageService().getOfflineMessageCount());
		IxteroMessageRecent recent = xmpp.getMessageService().getOfflineMessageRecent().get(0);
		assertEquals("dave", recent.getTarget());
		assertEquals("chat", recent.getMsgtype());
		assertEquals(1, recent.getUnreaded());
		assertEquals(2, xmpp.getMessageService().getShequnList(jid("alice")).size());
		assertEquals(3, xmpp.getMessageService().getShequnListUser("shequn_building_a").size());
		assertEquals(3, xmpp.getMessageService().getappstate(jid("alice")).size());
		// Only checks that signusers answers with a non-empty string.
		assertTrue(xmpp.getMessageService().signusers("alice", "2024-01-31", "Gate", "1", "2", "").length() > 0);
	}

	@Test
	public void mucRooms() {
		// The room reply lists members, departments and bind groups separately, each in server
		// order.
		IxteroMucRoom room = xmpp.getMucroomService().getMucRoom("mucroom_123112341");
		assertEquals("mptest08", room.getCreator());
		assertEquals("Weekly Meeting", room.getDisplayname());
		assertEquals(Arrays.asList("mptest08", "alice", "bob"), room.getUserlist());
		assertEquals(Arrays.asList("8087c99e62b300111602"), room.getDeptlist());
		assertEquals(Arrays.asList("bg_backend"), room.getBindgroupList());
		// An unknown room gives null.
		assertNull(xmpp.getMucroomService().getMucRoom("mucroom_none"));

		// A new room's creator is the full JID of alice, whereas an existing room's creator above
		// is a bare username.
		assertEquals(jid("alice"), xmpp.getMucroomService().createMucRoom("mucroom_h2").getCreator());
		// addUser takes JIDs, but the room read back afterwards lists bare usernames, with the
		// creator first.
		xmpp.getMucroomService().addUser("mucroom_h2", Arrays.asList(jid("bob")));
		assertEquals(Arrays.asList("alice", "bob"), xmpp.getMucroomService().getMucRoom("mucroom_h2").getUserlist());
	}
}
