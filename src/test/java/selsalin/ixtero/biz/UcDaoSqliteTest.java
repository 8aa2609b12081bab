/*
 * Runs each DAO service from UCDaoServiceFactory against an SQLite file, with one alice login
 * shared by the whole class. The JavaSetup class rule prepares the directory, setUp starts the
 * server and logs in, and tearDown logs out before stopping it. All tests share one database, so
 * each uses its own message ids and targets, and compares counts relative to a reading taken first
 * where other rows could add to them. msg() builds rows, and recentOf picks one target from a
 * recent list. The last test changes user and directory, then logs alice back in for the others.
 */
package selsalin.ixtero.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import selsalin.ixtero.JavaSetup;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroConversation;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.pojo.IxteroUnreadInfo;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import standin.StandInServer;

/**
 * The DAO jobs on a real SQLite file, set up as the Java programs do it: init, the SQLite
 * database service, login (against the stand-in server), then UCDaoServiceFactory.
 */
public class UcDaoSqliteTest {
	/**
	 * A ClassRule sets up once for the whole class. Its dir is where the per-user database files
	 * are expected.
	 */
	@ClassRule
	public static final JavaSetup setup = new JavaSetup();
	private static StandInServer server;
	/**
	 * The services it hands out work on the logged-in user's database, as the last test shows by
	 * switching users.
	 */
	private static UCDaoServiceFactory dao = UCDaoServiceFactory.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		login("alice");
	}

	@AfterClass
	public static void tearDown() {
		RXMPPClientManager.getInstance().logOut();
		// Stops only a server that actually started, so a failed start isn't followed by a second
		// error.
		if (server != null)
			server.stop();
	}

	private static void login(String user) {
		// The password is the user name plus "123", for example alice gives alice123. Error code 0
		// means logged in.
		assertEquals(0, JavaSetup.login(server, user, user + "123", null).getErrorcode());
	}

	/**
	 * msguser is always alice, and msguri is derived from the id (m1 gives uri_m1) so
	 * getMessageByMsguri can be checked directly. The yyyy-MM-dd HH:mm:ss send times sort as text
	 * in time order.
	 */
	private static IxteroMessage msg(String msgid, String confid, String msgtype, String sendtime, String content) {
		IxteroMessage m = new IxteroMessage();
		m.setMsgid(msgid);
		m.setMsguser("alice");
		m.setTargetID(confid);
		m.setMsgtype(msgtype);
		m.setMsgcontent(content);
		m.setSendtime(sendtime);
		m.setMsguri("uri_" + msgid);
		return m;
	}

	/**
	 * Linear scan; returns null when the target has no entry.
	 */
	private static IxteroMessageRecent recentOf(List<IxteroMessageRecent> list, String target) {
		for (IxteroMessageRecent r : list) {
			if (target.equals(r.getTarget()))
				return r;
		}
		return null;
	}

	@Test
	public void messagesAreStoredAndReadBack() {
		IUCDaoMessageService ms = dao.getMessageService();
		ms.insertMessage(msg("m1", "bob", "0", "2024-01-01 10:00:01", "hi"));
		ms.insertMessage(msg("m2", "bob", "0", "2024-01-01 10:00:02", "there"));

		List<IxteroMessage> page = ms.getMessageListBySinglechat("bob", 10, 0);
		assertEquals(2, page.size());
		// Newest first: m2 (10:00:02) comes before m1, and with 1, 1 a single row comes back.
		assertEquals("m2", page.get(0).getMsgid());
		assertEquals(1, ms.getMessageListBySinglechat("bob", 1, 1).size());
		IxteroMessage m1 = ms.getMessageByMsgid("m1");
		assertEquals("hi", m1.getMsgcontent());
		assertEquals("bob", m1.getTargetID());
		assertEquals("uri_m1", ms.getMessageByMsguri("uri_m1").getMsguri());

		// broadcasts page like the chats: the first page holds the newest
		ms.insertMessage(msg("b1", "admin", "3", "2024-01-02 10:00:01", "old"));
		ms.insertMessage(msg("b2", "admin", "3", "2024-01-02 10:00:02", "new"));
		List<IxteroMessage> broadcasts = ms.getMessageListByBroadcast(1, 0);
		assertEquals(1, broadcasts.size());
		// With 1, 0 only b2 is returned, the one with the later send time.
		assertEquals("b2", broadcasts.get(0).getMsgid());

		// a message still sending (0) becomes failed (2)
		ms.updateSendingMessageToSendfail();
		assertEquals(2, ms.getMessageByMsgid("m1").getSendstatue());
	}

	@Test
	public void recentListShowsTheLatestMessagePerTarget() {
		IUCDaoMessageService ms = dao.getMessageService();
		ms.insertMessage(msg("c1", "carol", "0", "2024-02-01 10:00:01", "first"));
		ms.insertMessage(msg("c2", "carol", "0", "2024-02-01 10:00:03", "latest"));
		// c0 is inserted last but carries the middle time, so the recent entry must follow send
		// time, not insertion order.
		ms.insertMessage(msg("c0", "carol", "0", "2024-02-01 10:00:02", "middle"));

		IxteroMessageRecent carol = recentOf(ms.getMessageListByRecent(100, 0), "carol");
		assertEquals("c2", carol.getMsgid());
		assertEquals("latest", carol.getMsgcontent());
		// 3, because none of carol's three messages has been read.
		assertEquals(3, carol.getUnreaded());
		assertEquals("c2", recentOf(ms.getMessageListByRecentHistory(100, 0), "carol").getMsgid());
	}

	@Test
	public void readingAMessageLowersTheUnreadCounts() {
		IUCDaoMessageService ms = dao.getMessageService();
		ms.insertMessage(msg("e1", "erin", "0", "2024-03-01 10:00:01", "a"));
		ms.insertMessage(msg("e2", "erin", "0", "2024-03-01 10:00:02", "b"));
		// Read first rather than fixed, because other tests add unread rows to the same database.
		int before = ms.getMessageSizeUnRead();

		ms.readedMessageByMsgid("e1");
		assertEquals(before - 1, ms.getMessageSizeUnRead());
		int erin = -1;
		for (IxteroUnreadInfo info : ms.getUnreadInfoGroupByTargetID()) {
			if ("erin".equals(info.getTargetid()))
				erin = info.getUnreadcount();
		}
		// erin had 2 unread, and reading e1 leaves 1, while the total drops by exactly one.
		assertEquals(1, erin);
	}

	@Test
	public void departsAndUsersAreStoredAndReadBack() {
		IxteroDepart d = new IxteroDepart();
		d.setId("10");
		d.setPid("0");
		d.setName("Sales");
		d.setPriority(3);
		dao.getDepartService().insertIntoDepart(d);
		IxteroUser u = new IxteroUser();
		u.setUsername("frank");
		u.setName("Frank");
		u.setSex(1);
		u.setExt2("Manager");
		dao.getUserService().insertIntoUsers(Arrays.asList(u));
		dao.getDepartService().insertIntoDepartUserObjs("10", Arrays.asList(u));

		// getDepartAndUserList returns a raw list: departments under "0" come back as IxteroDepart
		// and members of "10" as IxteroUser, hence the casts.
		List root = dao.getDepartService().getDepartAndUserList("0");
		assertEquals(1, root.size());
		assertEquals("Sales", ((IxteroDepart) root.get(0)).getName());
		assertEquals(3, ((IxteroDepart) root.get(0)).getPriority());
		List users = dao.getDepartService().getDepartAndUserList("10");
		assertEquals(1, users.size());
		assertEquals("Manager", ((IxteroUser) users.get(0)).getExt2());
		// The reverse lookup from user to department must find "10".
		assertEquals("10", dao.getDepartService().getDepartListByUser("frank").get(0).getId());

		IxteroUser change = new IxteroUser();
		change.setUsername("frank");
		change.setNick("franky");
		dao.getUserService().updateUser(change);
		IxteroUser back = dao.getUserService().getUserByUsername("frank");
		assertEquals("franky", back.getNick());
		// The update sets only nick, and the assertions require name to keep its stored value.
		assertEquals("Frank", back.getName());

		dao.getUserService().setUserProperty("frank", "color", "red");
		dao.getUserService().setUserProperty("frank", "color", "blue");
		// Setting the same property twice keeps only the later value.
		assertEquals("blue", dao.getUserService().getUserProperty("frank", "color"));
	}

	@Test
	public void bindGroupsAndMembersAreStoredAndReadBack() {
		IxteroBindGroup g = new IxteroBindGroup();
		g.setId("g1");
		g.setPid("0");
		g.setName("Team");
		g.setIsmanager(2);
		dao.getBindGroupService().insertIntoBindGroup(g);
		List<IxteroBindGroupUser> members = new ArrayList<IxteroBindGroupUser>();
		for (String name : new String[] { "frank", "bob" }) {
			IxteroBindGroupUser m = new IxteroBindGroupUser();
			m.setUsername(name);
			// Only frank is marked as creator (1), and getBindGroupUserRela must return that flag.
			m.setCreator("frank".equals(name) ? 1 : 0);
			members.add(m);
		}
		dao.getBindGroupService().insertIntoBindGroupUsers("g1", members);

		IxteroBindGroup back = dao.getBindGroupService().getBindGroupsByPid("0").get(0);
		assertEquals("Team", back.getName());
		assertEquals(2, back.getIsmanager());
		assertEquals(1, dao.getBindGroupService().getBindGroupUserRela("g1", "frank").getCreator());
		assertEquals(2, dao.getBindGroupService().getBindGroupUserCount("g1"));

		dao.getBindGroupService().deleteBindGroupUser("g1", "bob");
		dao.getBindGroupService().editBindGroupName("g1", "Team B");
		// After bob is removed, one of the two members is left, and the rename is read back from
		// the store.
		assertEquals(1, dao.getBindGroupService().getBindGroupUserRelas("g1").size());
		assertEquals("Team B", dao.getBindGroupService().getBindGroup("g1").getName());
	}

	@Test
	public void conversationsAreStoredUpdatedAndDeleted() {
		IxteroConversation c = new IxteroConversation();
		c.setId("s1");
		c.setTargetID("grace");
		c.setTargetType(0);
		c.setTitle("Grace");
		// ext1 is stored as the string "false" or "true", and the update below must persist the
		// change.
		c.setExt1("false");
		dao.getConversationService().insertConversation(c);

		// Stores the latest message id, its date and an unread count of 3, all read back below
		// without touching the title.
		dao.getConversationService().updateLatestMessage("grace", "m9", "2024-04-01 10:00:00", 3);
		IxteroConversation back = dao.getConversationService().getConversation("grace");
		assertEquals("m9", back.getLatestMsgID());
		assertEquals("2024-04-01 10:00:00", back.getLatestMsgDate());
		assertEquals(3, back.getUnread());
		assertEquals("Grace", back.getTitle());

		back.setExt1("true");
		dao.getConversationService().updateConversation(back);
		assertEquals("true", dao.getConversationService().getConversation("grace").getExt1());
		dao.getConversationService().deleteConversation("grace");
		assertNull(dao.getConversationService().getConversation("grace"));
	}

	@Test
	public void mucRoomKeepsItsMembers() {
		IxteroMucRoom room = new IxteroMucRoom();
		room.setRoomid("room1");
		room.setDisplayname("Lunch");
		// Members are added to the room's own lists before createMucRoom, which stores them with
		// it.
		room.getUserlist().addAll(Arrays.asList("bob", "carol"));
		room.getDeptlist().add("10");
		dao.getMucroomService().createMucRoom(room);
		dao.getMucroomService().addMucroomRela("room1", Arrays.asList("dave"), null, null);

		IxteroMucRoom back = dao.getMucroomService().getMucRoom("room1");
		assertEquals("Lunch", back.getDisplayname());
		// 3 users: bob and carol from creation plus dave added afterwards. The department list
		// stays ["10"], and no bind group is present.
		assertEquals(3, back.getUserlist().size());
		assertEquals(Arrays.asList("10"), back.getDeptlist());
		assertTrue(back.getBindgroupList().isEmpty());
	}

	@Test
	public void anotherUsersOrDirectorysDatabaseGetsItsTables() throws Exception {
		// alice is logged out first, so bob's login opens bob's database instead.
		RXMPPClientManager.getInstance().logOut();
		File other = Files.createTempDirectory("ixtero-db2").toFile();
		try {
			login("bob");
			dao.getMessageService().insertMessage(msg("b1", "alice", "0", "2024-05-01 10:00:00", "hello"));
			assertNotNull(dao.getMessageService().getMessageByMsgid("b1"));
			// The file name follows db_<user>.rdb inside the setup directory, here db_bob.rdb.
			assertTrue(new File(setup.dir, "db_bob.rdb").exists());
			// the same user's database in another directory (setting ixtero.db.dir)
			System.setProperty("ixtero.db.dir", other.getPath());
			dao.getMessageService().insertMessage(msg("b2", "alice", "0", "2024-05-01 10:00:01", "moved"));
			assertNotNull(dao.getMessageService().getMessageByMsgid("b2"));
		} finally {
			// Restores the directory, deletes the temporary one, and logs alice back in, so the
			// tests that follow still find alice's database.
			System.setProperty("ixtero.db.dir", setup.dir.getPath());
			for (File f : other.listFiles())
				f.delete();
			other.delete();
			RXMPPClientManager.getInstance().logOut();
			login("alice");
		}
	}
}
