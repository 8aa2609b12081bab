/*
 * Drives the IxteRoClient facade end to end against a local StandInServer. setUp wires the client
 * to the app context and registers the Receiver before any login, and each test then logs alice in
 * through the async callback API. Chat and file events land in the Receiver's queues, and callback
 * results land in Results queues; the test thread waits on both with 15-second polls. A RawPeer
 * connects as bob, sends XMPP text built by toAlice, and is searched for what alice sends back.
 * tearDown undoes setUp in reverse order, stopping the server last.
 */
package selsalin.ixtero.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.RawPeer;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;

import selsalin.ixtero.api.android.AndroidPlatformAdapter;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.callback.GetGroupMembersCallback;
import selsalin.ixtero.api.callback.GetImageBlockCallback;
import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.event.FileStatusUpdateEvent;
import selsalin.ixtero.api.event.MessageEvent;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.service.IxteroConversationService;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import standin.StandInServer;

/**
 * The facade as the app calls it, against the stand-in server: alice logs in through IxteRoClient
 * (set up as IxteRoConnectionService does), bob is a plain socket client.
 */
@RunWith(RobolectricTestRunner.class)
public class IxteRoClientTest {
	/**
	 * Recreated before each test and stopped after it. Login and RawPeer read their host and port
	 * from this server rather than from fixed values.
	 */
	private StandInServer server;
	private Context context;
	/**
	 * JUnit makes a new instance per test, so each test has its own receiver. It is registered in
	 * setUp and unregistered in tearDown.
	 */
	private Receiver receiver = new Receiver();

	/** Registered like the app's event proxy: a public onEvent(MessageEvent). */
	public static class Receiver {
		/**
		 * A blocking queue lets onEvent add from the thread that posts the event while next()
		 * blocks on the test thread.
		 */
		LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

		/**
		 * Messages whose file status changed. The image step polls this queue for the path of the
		 * stored file.
		 */
		LinkedBlockingQueue<Message> files = new LinkedBlockingQueue<Message>();

		public void onEvent(MessageEvent event) {
			messages.add(event.getMessage());
		}

		/**
		 * Keeps file status updates in their own queue, apart from chat messages, so a test can
		 * wait for either kind.
		 */
		public void onEvent(FileStatusUpdateEvent event) {
			files.add(event.getFile());
		}

		/**
		 * Discards messages from other senders until one from fromuser arrives, and those
		 * discarded messages are lost. Each poll waits up to 15 seconds, so the method returns
		 * null only after a 15-second gap with nothing queued.
		 */
		Message next(String fromuser) throws InterruptedException {
			for (Message m = messages.poll(15, TimeUnit.SECONDS); m != null; m = messages.poll(15, TimeUnit.SECONDS)) {
				if (fromuser.equals(m.getFromuser())) {
					return m;
				}
			}
			return null;
		}
	}

	/** Results handed over from the library's threads. */
	static class Results<T> extends LinkedBlockingQueue<T> {
		/**
		 * Returns null after 15 seconds with no result, so a callback that never fires ends the
		 * wait instead of hanging the test.
		 */
		T next() throws InterruptedException {
			return poll(15, TimeUnit.SECONDS);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		context = RuntimeEnvironment.getApplication();
		IxteRoClient.init(context);
		IxteRoClient.registerPlateformAdapter(new AndroidPlatformAdapter(context));
		IxteroBizServiceCenter.getInstance().initService(context);
		// Registered before any login, so the offline message that is synced right after login
		// already has a receiver.
		IxteRoClient.registerEventReceiver(receiver);
	}

	@After
	public void tearDown() {
		// Reverse of setUp: the receiver first, then the session, then the server that session was
		// connected to.
		IxteRoClient.unRegisterEventReceiver(receiver);
		IxteRoClient.logout();
		server.stop();
	}

	/**
	 * Turns the async login into a plain error code by blocking on the callback. 0 means logged
	 * in, and contactsThroughTheFacade expects 401 for a wrong password. The result is unboxed to
	 * int, so a timed-out wait throws rather than returning a code.
	 */
	private int login(String user, String password) throws InterruptedException {
		final Results<Integer> result = new Results<Integer>();
		IxteRoClient.login(user, password, server.getHost(), server.getPort(), new BasicCallback(false) {
			@Override
			public void gotResult(int errCode, String errString) {
				result.add(errCode);
			}
		});
		return result.next();
	}

	@Test
	public void messagesThroughTheFacade() throws Exception {
		assertEquals(0, login("alice", "alice123"));
		assertEquals("alice", IxteRoClient.getLoginUsername());
		// the message dave left while alice was offline comes with the sync after login
		Message offline = receiver.next("dave");
		assertEquals("Please call me back.", offline.getMessage());

		// bob is a raw socket peer. What it sends is raw XMPP from toAlice, and what alice sends
		// is found by text search in bob.received.
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		bob.send(toAlice("hello alice"));
		Message in = receiver.next("bob");
		assertEquals("hello alice", in.getMessage());
		assertEquals("bob", in.getTargetID());
		assertEquals(ContentType.text, in.getContentType());
		// 2 unread in total: dave's offline message plus bob's, one in each conversation.
		assertEquals(2, IxteRoClient.getUnreadMessageCount());
		Conversation conversation = IxteRoClient.getConversation("bob");
		assertEquals(1, conversation.getUnread());
		assertEquals("Bob", conversation.getTitle());
		List<String> targets = new ArrayList<String>();
		// Every listed conversation must carry a latest message, and both senders so far must
		// appear among the targets.
		for (Conversation c : IxteRoClient.getConversationList(100, 0)) {
			targets.add(c.getTargetId());
			assertNotNull(c.getLatestMessage());
		}
		assertTrue(targets.toString(), targets.contains("bob") && targets.contains("dave"));

		// reply with text
		final Results<Integer> sent = new Results<Integer>();
		Message text = conversation.createSendTextMessage("hi bob");
		text.setSendCompleteCallback(new BasicCallback() {
			@Override
			public void gotResult(int errCode, String errString) {
				sent.add(errCode);
			}
		});
		IxteRoClient.sendMessage(text);
		// Comparing with the boxed value means a null from a timed-out poll fails the assertion
		// instead of throwing on unboxing.
		assertEquals(Integer.valueOf(0), sent.next());
		assertTrue(bob.waitFor("hi bob", 15000));
		// assertSame, not equals: the conversation's latest message must be the very object that
		// was sent.
		assertSame(text, IxteRoClient.getConversation("bob").getLatestMessage());

		// no-disturb is kept, and a message in a no-disturb conversation raises no unread count
		conversation.setIfnodisturb(true);
		IxteRoClient.updateConversation(conversation);
		// Tearing the conversation service down between the update and the read means the flag is
		// checked on a conversation fetched afterwards.
		IxteroConversationService.destroy();
		conversation = IxteRoClient.getConversation("bob");
		assertTrue(conversation.getIfnodisturb());
		bob.send(toAlice("quiet"));
		assertEquals("quiet", receiver.next("bob").getMessage());
		// Still 1 after the quiet message arrives, the same count as before no-disturb was set.
		assertEquals(1, IxteRoClient.getConversation("bob").getUnread());

		// an image goes in the body; bob sends the same body back, and alice stores the image as a file
		Message image = conversation.createSendImageMessage(new File("photo.jpg"));
		// The image block the message carries comes from this callback. bob later finds it by
		// searching for "imageblock" in what he received.
		image.setGetImageCallback(new GetImageBlockCallback() {
			public String GetImageBlock(String path) {
				return "FFD8FF00D9";
			}

			public void gotResult(int errCode, String errString) {
			}
		});
		IxteRoClient.sendMessage(image);
		assertTrue(bob.waitFor("imageblock", 15000));
		int at = bob.received.indexOf("imageblock");
		// Cuts out the body that holds the first "imageblock": lastIndexOf finds the <body> before
		// it, +6 skips the six characters of "<body>", and indexOf finds the closing tag after it.
		// bob then echoes exactly that body.
		bob.send(toAlice(bob.received.substring(bob.received.lastIndexOf("<body>", at) + 6, bob.received.indexOf("</body>", at))));
		assertEquals(ContentType.image, receiver.next("bob").getContentType());
		Message stored = receiver.files.poll(15, TimeUnit.SECONDS);
		// bytesToHex writes lowercase digits, so the hex string returned by GetImageBlock must
		// come back, lowercased, as the stored file's bytes.
		assertEquals("ffd8ff00d9", bytesToHex(new File(stored.getFilenpath())));

		// a file: uploaded over HTTP, then announced to bob
		File file = new File(context.getCacheDir(), "report.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("file body".getBytes("UTF-8"));
		out.close();
		final Message fileMsg = conversation.createSendFileMessage(file);
		final Results<String> uploaded = new Results<String>();
		fileMsg.setProgressUpdateCallback(new ProgressUpdateCallback() {
			public void onProgressStar(String key) {
			}

			public void onProgressUpdate(String key, double percent) {
			}

			public void gotResult(int errCode, String key) {
				uploaded.add(errCode + ":" + key);
			}
		});
		fileMsg.setSendCompleteCallback(new BasicCallback() {
			@Override
			public void gotResult(int errCode, String errString) {
				sent.add(errCode);
			}
		});
		IxteRoClient.sendMessage(fileMsg);
		// The progress callback queues "errCode:key". The key is reused below to build the
		// download URL.
		String upload = uploaded.next();
		assertTrue(upload, upload.startsWith("0:"));
		assertEquals(Integer.valueOf(0), sent.next());
		assertTrue(bob.waitFor("filename=\"report.txt\"", 15000));
		// the status is set after the send callback, on the upload's thread
		assertTrue(fileMsg.getFile().getFilestatus().toString(), AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return fileMsg.getFile().getFilestatus() == FileObj.FileStatus.complite;
			}
		}));
		// Drops the "0:" prefix, which is safe because the code was just asserted to be 0; for
		// example, "0:k1" gives "k1".
		String key = upload.substring(2);
		// Fetching the file over HTTP with that key must return exactly the bytes written to
		// report.txt.
		assertEquals("file body", read(IxteRoClient.getFileHttpDownloadUrl(key, "report.txt")));
		bob.close();
	}

	/**
	 * A failed login must leave the client logged out, and the right password must still work
	 * afterwards.
	 */
	@Test
	public void contactsThroughTheFacade() throws Exception {
		assertEquals(401, login("alice", "wrong"));
		assertFalse(IxteRoClient.isLogined());
		assertEquals(0, login("alice", "alice123"));

		final Results<List<UserEntry>> members = new Results<List<UserEntry>>();
		IxteRoClient.getGroupMembers("alice_mycontactgroup", new GetGroupMembersCallback() {
			@Override
			public void gotResult(int errCode, String errString, String groupId, List<UserEntry> memList) {
				members.add(errCode == 0 ? memList : null);
			}
		});
		List<String> names = new ArrayList<String>();
		for (UserEntry u : members.next()) {
			names.add(u.getName());
		}
		assertTrue(names.toString(), names.contains("Bob") && names.contains("Carol"));

		final Results<List<Depart>> departs = new Results<List<Depart>>();
		IxteRoClient.getDepartmentsAndUsers(Depart.ROOT_DEPART_DEPARTID, new GetDepartmentsAndUsersCallback() {
			@Override
			public void gotResult(int errCode, String errString, String deptId, List<Depart> deptList, List<UserEntry> memList) {
				departs.add(errCode == 0 ? deptList : null);
			}
		});
		List<String> departNames = new ArrayList<String>();
		for (Depart d : departs.next()) {
			departNames.add(d.getName());
		}
		assertTrue(departNames.toString(), departNames.contains("总部") && departNames.contains("Service Center"));
		assertNotNull(IxteRoClient.getDepartByCache(Depart.ROOT_DEPART_DEPARTID));

		assertFalse(IxteRoClient.isExistUserCache("nobody@ixtero.standin"));
		assertEquals("Carol", IxteRoClient.getUserInfo("carol@ixtero.standin").getName());
		// False for carol before getUserInfo and true after it, so that lookup is what puts her
		// into the user cache.
		assertTrue(IxteRoClient.isExistUserCache("carol@ixtero.standin"));
		// a chat opened with someone new keeps its conversation, titled with the user's name
		assertNull(IxteRoClient.getConversation("carol"));
		IxteroConversationService.justCreateConversation("carol", ConversationType.single);
		// Destroyed again so the title is read from a conversation obtained after the service
		// restarts.
		IxteroConversationService.destroy();
		assertEquals("Carol", IxteRoClient.getConversation("carol").getTitle());
	}

	/**
	 * Reads the whole file and writes each byte as two lowercase hex digits. %02x prints a
	 * negative byte as its unsigned low byte, so (byte) -1 gives "ff".
	 */
	private static String bytesToHex(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.nio.file.Files.readAllBytes(file.toPath())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Collects every byte before decoding as UTF-8, so a multi-byte character split across two
	 * reads stays whole. With a 1024-byte buffer, read returns a positive count until the end of
	 * the stream.
	 */
	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** A chat message to alice, as bob sends it. */
	private static String toAlice(String body) {
		// No from address is set. The receiving domain is taken from IxteRoClient, which the tests
		// call only after alice has logged in.
		XmppMessage msg = XmppMessage.createMessagePacket(null, "alice@" + IxteRoClient.getServerDomain(), "chat");
		msg.setBody(body);
		return msg.toXmlString();
	}
}
