/*
 * Exercises the library's managers against a StandInServer started anew for each test, while the
 * JavaSetup class rule gives the whole class one SQLite database directory. The user under test
 * logs in through JavaSetup.login with a listener that puts every pushed packet into inbox; peer()
 * opens further RXMPPSocketClient connections that log in with the raw login protocol and push
 * into queues of their own. next() reads a queue under a single 10 s deadline and drops packets of
 * other kinds and confirmation messages. The managers come from getInstance() and keep state
 * across tests, so setUp resets message and presence state and tearDown logs out, closes each peer
 * and stops the server.
 */
package selsalin.ixtero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import selsalin.ixtero.base.extend.file.IFileActionListener;
import selsalin.ixtero.base.extend.file.IxteroActionEvent;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.base.extend.packet.XmppPresence;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroFileManager;
import selsalin.ixtero.biz.manager.IxteroMessageManager;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.manager.IxteroPresenceManager;
import selsalin.ixtero.biz.manager.IxteroVcardManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.biz.xmpp.service.impl.DefaultUCXmppProtocolUtils;
import selsalin.ixtero.tools.xmpp.base.RXMPPClient;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import selsalin.ixtero.tools.xmpp.base.RXMPPResponse;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroGlobals;
import standin.StandInServer;

/**
 * The library's jobs against the stand-in IM server started on a free loopback port: the logged-in
 * user goes through RXMPPClientManager and the managers; a second party is a plain
 * RXMPPSocketClient that authenticates itself.
 */
public class StandInClientJobsTest {

	private StandInServer server;
	/**
	 * The same instance JavaSetup.login uses, so isLogined, getLoginUsername and logOut act on
	 * that login.
	 */
	private final RXMPPClientManager mgr = RXMPPClientManager.getInstance();
	/**
	 * JUnit builds a fresh test instance per test, so each test starts with an empty inbox.
	 */
	private final BlockingQueue<RXMPPPacket> inbox = new LinkedBlockingQueue<RXMPPPacket>();
	/**
	 * Peers are kept so tearDown can close them even when a test fails halfway.
	 */
	private final List<RXMPPSocketClient> peers = new ArrayList<RXMPPSocketClient>();

	/**
	 * As a class rule, before() and after() run once around all tests, so the database directory
	 * and files written to setup.dir are shared until the class ends.
	 */
	@ClassRule
	public static final JavaSetup setup = new JavaSetup();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		// Offline messages counted in one test would otherwise still be counted in the next.
		IxteroMessageManager.getInstance().reset();
		IxteroPresenceManager.getInstance().clearPresenceCache();
	}

	@After
	public void tearDown() {
		// The logged-in user goes first, then the peers, and the server stops last.
		mgr.logOut();
		for (RXMPPSocketClient p : peers) {
			p.closeSocket(true);
		}
		server.stop();
	}

	private RXMPPResponse login(String user, String password) {
		return JavaSetup.login(server, user, password, listener(inbox));
	}

	private static IRXMPPMessageListener listener(final BlockingQueue<RXMPPPacket> into) {
		return new IRXMPPMessageListener() {
			@Override
			public void messageReceived(RXMPPSocketClient _pc, RXMPPPacket pack) {
				// A BlockingQueue lets the test thread wait in next() for packets that arrive
				// through the listener.
				into.add(pack);
			}
		};
	}

	/** A second client (password = name + 123) whose pushes land in the queue. */
	private RXMPPSocketClient peer(String user, BlockingQueue<RXMPPPacket> into) {
		RXMPPSocketClient psc = new RXMPPSocketClient();
		// The RXMPPClient is built around psc with the account, password, host and port and is not
		// kept in a variable; psc is used from here on.
		new RXMPPClient(user, user + "123", server.getHost(), server.getPort(), psc);
		psc.addMessageListener(listener(into));
		// Added before connecting, so a failed connect still gets closed in tearDown.
		peers.add(psc);
		assertTrue(psc.startConnectSync());
		// sendSyncPacket waits for the server's answer; error code 0 means the login was accepted,
		// as against 401 for a wrong password in loginChecksThePassword.
		RXMPPPacket res = psc.sendSyncPacket(
				RXMPPProtocolUtils.getLoginProtocol(IxteroGlobals.getDefPacketId(), user, user + "123", "", "android"));
		assertEquals(0, res.getErrorCode());
		return psc;
	}

	/** The next pushed packet of the kind, waiting up to 10 s. */
	@SuppressWarnings("unchecked")
	private static <T extends RXMPPPacket> T next(BlockingQueue<RXMPPPacket> from, Class<T> kind) throws InterruptedException {
		// One deadline for the whole call: packets of other kinds that keep arriving do not extend
		// the 10 s wait.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// poll returns null once the time is up, isInstance(null) is false, and the loop then
			// ends.
			RXMPPPacket p = from.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			// Confirmation messages are XmppMessage too, so they are skipped explicitly; any
			// packet skipped here is gone from the queue.
			if (kind.isInstance(p) && !(p instanceof XmppMessage && ((XmppMessage) p).isConfirmPacket())) {
				return (T) p;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " arrived");
	}

	private String send(String to, String type, String body) {
		// The sender is left null; the assertions on received messages show the sender as the
		// logged-in user.
		XmppMessage msg = XmppMessage.createMessagePacket(null, to, type);
		msg.setBody(body);
		assertTrue(IxteroMessageManager.getInstance().sendMessage(msg.toXmlString()));
		// The packet id is returned for callers that need to match it.
		return msg.getPacketid();
	}

	private static List<String> names(List<?> items) {
		List<String> res = new ArrayList<String>();
		for (Object o : items) {
			// Users and bind group users map to their usernames, departments and bind groups to
			// their ids; any other item has to be an IxteroBindGroupUser or the cast fails.
			res.add(o instanceof IxteroUser ? ((IxteroUser) o).getUsername()
					: o instanceof IxteroDepart ? ((IxteroDepart) o).getId()
							: o instanceof IxteroBindGroup ? ((IxteroBindGroup) o).getId() : ((IxteroBindGroupUser) o).getUsername());
		}
		return res;
	}

	@Test
	public void loginChecksThePassword() {
		// A wrong password answers 401 and leaves the manager logged out.
		assertEquals(401, login("alice", "wrong").getErrorcode());
		assertFalse(mgr.isLogined());

		assertEquals(0, login("alice", "alice123").getErrorcode());
		assertTrue(mgr.isLogined());
		assertEquals("alice", mgr.getLoginUsername());
		assertEquals("alice@" + mgr.getServerdomain(), mgr.getUserLoginJid());
		// The URL the login returns points at the server's HTTP port, not at its IM port.
		assertTrue(mgr.getExtData("urlpersoncycle").startsWith("http://" + server.getHost() + ":" + server.getHttpPort()));
	}

	@Test
	public void chatReachesTheOtherClientAndWaitsForAnOfflineOne() throws Exception {
		login("alice", "alice123");
		BlockingQueue<RXMPPPacket> bobInbox = new LinkedBlockingQueue<RXMPPPacket>();
		RXMPPSocketClient bob = peer("bob", bobInbox);

		// A round trip: alice's message reaches bob's queue, and bob's reply, sent through the raw
		// socket, reaches inbox.
		send(mgr.createUserJid("bob"), "chat", "hello bob");
		XmppMessage got = next(bobInbox, XmppMessage.class);
		assertEquals("hello bob", got.getBody());
		assertEquals("alice", IxteroGlobals.getUsernameFromJID(got.getFrom()));
		XmppMessage reply = XmppMessage.createMessagePacket(mgr.createUserJid("bob"), mgr.getUserLoginJid(), "chat");
		reply.setBody("hi alice");
		bob.send(reply.toXmlString());
		assertEquals("hi alice", next(inbox, XmppMessage.class).getBody());

		// carol has no connection yet, so this message waits on the server until she logs in.
		send(mgr.createUserJid("carol"), "chat", "for later");
		mgr.logOut();
		login("carol", "carol123");
		// Right after carol's login one offline conversation is counted, from alice.
		assertEquals(1, IxteroMessageManager.getInstance().getOfflineMessageCount());
		IxteroMessageRecent recent = IxteroMessageManager.getInstance().getOfflineMessageRecent().iterator().next();
		assertEquals("alice", recent.getTarget());
		// Fetching the stored message pushes it into inbox through carol's listener.
		IxteroMessageManager.getInstance().fetchOfflineMessage(recent);
		assertEquals("for later", next(inbox, XmppMessage.class).getBody());
		IxteroMessageManager.getInstance().reset();
		// reset() clears the offline count back to 0.
		assertEquals(0, IxteroMessageManager.getInstance().getOfflineMessageCount());
	}

	@Test
	public void groupchatReachesTheRoomMembers() throws Exception {
		login("dave", "dave123");
		BlockingQueue<RXMPPPacket> bobInbox = new LinkedBlockingQueue<RXMPPPacket>();
		BlockingQueue<RXMPPPacket> aliceInbox = new LinkedBlockingQueue<RXMPPPacket>();
		peer("bob", bobInbox);
		peer("alice", aliceInbox);
		// Only bob and carol are named; the member check below shows the creator, dave, is added
		// as well, while alice is connected but stays outside the room.
		IxteroMucRoom room = IxteroMucRoomManager.getInstance().createMucRoom("mucroom_jobs",
				new ArrayList<String>(Arrays.asList("bob", "carol")), null, null);

		send(room.getRoomjid(), "groupchat", "hello room");
		XmppMessage got = next(bobInbox, XmppMessage.class);
		assertEquals("hello room", got.getBody());
		// A group message keeps the room JID as its target and names the sending user as its
		// sender.
		assertEquals(room.getRoomjid(), got.getTo());
		assertEquals("dave", IxteroGlobals.getUsernameFromJID(got.getFrom()));
		assertTrue(IxteroMucRoomManager.getInstance().getMucRoom("mucroom_jobs").getUserlist()
				.containsAll(Arrays.asList("dave", "bob", "carol")));
		// 300 ms gives a wrongly routed message time to reach alice; packets other than messages
		// may still be in her queue.
		Thread.sleep(300);
		for (RXMPPPacket p : aliceInbox) {
			assertFalse("alice is not in the room", p instanceof XmppMessage);
		}
	}

	@Test
	public void departmentsAndTheirUsers() {
		login("dave", "dave123");
		IxteroDepartManager dm = IxteroDepartManager.getInstance();
		// Parent "0" yields the two top-level entries, which are departments, compared by id and
		// in order.
		assertEquals(Arrays.asList("1088cabb7537001211cb", "d_service"), names(dm.getDepartAndUserList("0")));
		// A department's list holds its users, compared by username and in order.
		assertEquals(Arrays.asList("alice", "bob", "test001", "test002"), names(dm.getDepartAndUserList("80ba85ba0f9a00131482")));
		assertEquals("Carol", dm.getUserByUsername("carol").getName());
		assertEquals(Arrays.asList("carol"), names(dm.searchUser("caro", 0, 10)));
		// getSearchCount reports the number of matches of the last search, one here.
		assertEquals(1, dm.getSearchCount());
	}

	@Test
	public void bindGroupMembersAreAddedAndDeleted() {
		login("dave", "dave123");
		IxteroBindGroupManager bm = IxteroBindGroupManager.getInstance();
		// containsAll lets the server hold more groups than these two.
		assertTrue(names(bm.getBindGroupList("0")).containsAll(Arrays.asList("bg_team", "bg_service")));
		assertEquals(Arrays.asList("dave", "test004", "100000001"), names(bm.getBindGroupUser("bg_service")));

		assertNotNull(bm.addBindGroupUser("bg_service", "carol"));
		assertTrue(bm.deleteBindGroupUser("bg_service", "test004"));
		// Order matters: test004 leaves the middle and carol is appended at the end.
		assertEquals(Arrays.asList("dave", "100000001", "carol"), names(bm.getBindGroupUser("bg_service")));
	}

	@Test
	public void presenceIsAnsweredAndPushedToSubscribers() throws Exception {
		login("alice", "alice123");
		RXMPPSocketClient bob = peer("bob", new LinkedBlockingQueue<RXMPPPacket>());
		IxteroPresenceManager pm = IxteroPresenceManager.getInstance();
		// The presence manager reports bob as online because his peer is connected, and carol as
		// offline.
		assertEquals("online", pm.getUserPresence("bob").getStatue());
		assertEquals("offline", pm.getUserPresence("carol").getStatue());

		// The subscription is what makes bob's later status change a push into inbox.
		assertTrue(pm.subscribeUserPresence(mgr.createUserJid("bob")));
		pm.getUserPresence("dave");
		// bob announces "away" from his "/android" resource.
		bob.send(RXMPPProtocolUtils.genSinglePresence(mgr.getServerdomain(), IxteroGlobals.getDefPacketId(),
				mgr.createUserJid("bob") + "/android", "away", "at lunch"));
		XmppPresence pushed = next(inbox, XmppPresence.class);
		// getIDFromJID reduces the full JID to the username.
		assertEquals("bob", IxteroGlobals.getIDFromJID(pushed.getFrom()));
		assertEquals("away", pushed.getStatue());
	}

	@Test
	public void vcardImageNameAndNickUpdate() throws Exception {
		login("dave", "dave123");
		IxteroVcardManager vm = IxteroVcardManager.getInstance();
		assertEquals("test002_vcard.png", vm.getVcardImage("test002"));
		// The stored name ends in .jpeg whatever the bytes, and the file holds exactly the bytes
		// sent.
		assertTrue(vm.setVcardImage("dave", new byte[] { 1, 2, 3 }));
		assertEquals("dave_vcard.jpeg", vm.getVcardImage("dave"));
		File image = new File(IxteroFileFactory.getInstance().getImageUtilsService().getImagePath("dave_vcard.jpeg"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(image.toPath()));
		// The image and test002's image are deleted and then their directory, which is empty only
		// once both are gone.
		image.delete();
		new File(image.getParentFile(), "test002_vcard.png").delete();
		image.getParentFile().delete();

		IxteroDepartManager dm = IxteroDepartManager.getInstance();
		dm.getUserByUsername("dave");
		// updateUserInfo answers "" on success and the server's text when the nick is taken.
		assertEquals("", dm.updateUserInfo(null, null, null, null, "Davy"));
		assertEquals("The nick is taken", dm.updateUserInfo(null, null, null, null, "Bob"));
		// The AndUpdate lookup fetches the user again and shows the stored nick.
		assertEquals("Davy", dm.getUserByUsernameAndUpdate("dave").getNick());
		mgr.logOut();
		// Once logged out the update is not sent and answers null.
		assertNull("not sent", dm.updateUserInfo(null, null, null, null, "Dave"));
	}

	@Test
	public void fileIsUploadedAndDownloaded() throws Exception {
		login("alice", "alice123");
		// The file sits in the class rule's directory, which JavaSetup removes after the class.
		File file = new File(setup.dir, "note.txt");
		// "file body" is 9 bytes in UTF-8, which getFileLength must report.
		Files.write(file.toPath(), "file body".getBytes("UTF-8"));
		// The done queue receives the stream id after an upload and the local file path after a
		// download; the progress queue receives percentages as Double.
		final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>(), progress = new LinkedBlockingQueue<Object>();
		IFileActionListener doneLis = new IFileActionListener() {
			public void actionPerformed(IxteroActionEvent e) {
				done.add(e.getEvent());
			}
		}, progressLis = new IFileActionListener() {
			public void actionPerformed(IxteroActionEvent e) {
				progress.add(e.getEvent());
			}
		};
		IxteroFileManager fm = IxteroFileManager.getInstance();
		IxteroFile uf = new IxteroFile();
		// One random stream id names the file on the server and is reused to build the download
		// URL.
		uf.setStreamid(IxteroGlobals.getRandomStreamid());
		uf.setFilename("note.txt");
		uf.setFilepath(file.getPath());
		uf.setUrl(fm.getFileHttpUploadUrl(uf.getStreamid(), "note.txt"));
		fm.uploadFile(uf, doneLis, progressLis);
		// poll returns null after 10 s, which then fails the equality.
		assertEquals(uf.getStreamid(), done.poll(10, TimeUnit.SECONDS));
		// take() has no timeout; the first progress value must already be 100.0.
		assertEquals(100.0, progress.take());
		assertEquals(9, fm.getFileLength(file.getPath()));

		// Clearing the upload's leftover progress events makes the next take() read the
		// download's.
		progress.clear();
		uf.setUrl(fm.getFileHttpDownloadUrl(uf.getStreamid(), "note.txt"));
		fm.downloadFile(uf, doneLis, progressLis);
		File got = new File((String) done.poll(10, TimeUnit.SECONDS));
		assertEquals(100.0, progress.take());
		assertEquals("file body", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
		got.delete();
		// The download directory is removed once the file is gone.
		got.getParentFile().delete();
	}

	@Test
	public void logoutIsSeenAndReloginWorks() throws Exception {
		login("alice", "alice123");
		RXMPPSocketClient bob = peer("bob", new LinkedBlockingQueue<RXMPPPacket>());
		mgr.logOut();
		assertFalse(mgr.isLogined());
		// bob queries alice's presence as his own server sees it, using his client's server
		// domain.
		String query = DefaultUCXmppProtocolUtils.generateGetPresence(IxteroGlobals.getDefPacketId(), false, "alice@"
				+ bob.getUc().getServerdomain(), null, null);
		String answer = "";
		// The server notices the logout asynchronously, so bob asks every 50 ms for up to 10 s
		// until alice shows offline.
		for (long end = System.currentTimeMillis() + 10000; !answer.contains("statue=\"offline\"")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			answer = bob.sendSyncPacket(query).toXmlString();
		}
		assertTrue(answer, answer.contains("statue=\"offline\""));

		// reLogin takes no arguments and still logs in again after logOut, answering 0.
		assertEquals(0, mgr.reLogin().getErrorcode());
		assertTrue(mgr.isLogined());
		// A lookup through the department service works in the new session and returns bob's
		// display name.
		assertEquals("Bob", UCXmppServiceFactory.getInstance().getDepartService().getUserByUsername("bob").getName());
	}
}
