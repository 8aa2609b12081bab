/*
 * Runs the app's connection service against a StandInServer started for each test. A test stores
 * an account and starts the service through AppHost, which returns only after the LOGGED_IN
 * broadcast, and then drives it through its binder or through broadcasts. RawPeer supplies other
 * users on bare sockets. setUp registers a receiver that collects MESSAGETAB_UPDATE intents.
 * tearDown destroys the service, logs the client out and stops the server, so the next test begins
 * signed out.
 */
package com.ralbenor.ixtero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.RawPeer;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.views.UcNewsElement;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import standin.StandInServer;

/**
 * The connection service against the stand-in server: started as the login screen starts it (the
 * stored account, auto start), bound through ConnectionServiceCall, answering broadcasts and the
 * screens' transact codes.
 */
@RunWith(RobolectricTestRunner.class)
public class IxteRoConnectionServiceTest {
	private static final String ACTION_PREFIX = "com.ralbenor.ixtero.androidim.";
	private StandInServer server;
	private Application app;
	private ServiceController<IxteRoConnectionService> controller;
	/**
	 * A copy-on-write list, so polling in a test can read it while the receiver adds to it.
	 */
	private final List<Intent> unreadUpdates = new CopyOnWriteArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unreadUpdates.add(intent);
			}
		}, new IntentFilter(ACTION_PREFIX + "MESSAGETAB_UPDATE"));
	}

	@After
	public void tearDown() {
		// controller stays null if a test failed before loggedIn returned.
		if (controller != null) {
			controller.destroy();
		}
		IxteRoClient.logout();
		server.stop();
	}

	/** Stores the account as the login screen does, starts the service, waits for its login and binds it. */
	private ConnectionServiceCall loggedIn(String user) throws Exception {
		// startService throws unless the login broadcast came within its wait, so the binder taken
		// next belongs to a signed-in service.
		controller = new AppHost(server.getHost(), server.getPort()).startService(user);
		return ConnectionServiceCall.Stub.asInterface(controller.get().onBind(new Intent()));
	}

	@Test
	public void startedServiceLogsInWithTheStoredAccount() throws Exception {
		ConnectionServiceCall call = loggedIn("alice");
		assertTrue(call.isLoggedIn());
		assertEquals("alice", IxteRoClient.getLoginUsername());
	}

	@Test
	public void messageFromAnotherClientNotifiesAndUpdatesTheUnreadCount() throws Exception {
		loggedIn("carol");
		// Built with the client library's packet class, with no sender and carol's address on the
		// server's domain. It is then sent as raw XML from bob's socket, so it reaches the service
		// as a message from another client.
		XmppMessage msg = XmppMessage.createMessagePacket(null, "carol@" + IxteRoClient.getServerDomain(), "chat");
		msg.setBody("hello carol");
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		bob.send(msg.toXmlString());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("notification", AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				// Accepted only when the new-message notification exists and its text equals the
				// body exactly.
				Notification n = shadowOf(nm).getNotification(IIxteRoConstant.NEW_MESSAGE_NOTIFICATION);
				return n != null && "hello carol".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}));
		assertTrue("MESSAGETAB_UPDATE", AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return !unreadUpdates.isEmpty();
			}
		}));
		// The latest update must count one conversation with unread messages; a missing extra
		// reads as 0 and fails.
		assertEquals(1, unreadUpdates.get(unreadUpdates.size() - 1).getIntExtra("unreadmessagesessions", 0));
		bob.close();
	}

	@Test
	public void transactsAnswerTheScreens() throws Exception {
		loggedIn("alice");
		// A second onBind gives the raw binder, so the screens' transact codes can be sent
		// directly.
		IBinder binder = controller.get().onBind(new Intent());
		// 12: my contacts group (ContactFragment)
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The request carries one int, 1; the reply is read as a string list of group ids,
		// expected to be alice's own contact group only.
		data.writeInt(1);
		binder.transact(IIxteRoConstant.TRANSACT_CODE_FETCHMYCONTACTS, data, reply, 0);
		List<String> ids = new ArrayList<String>();
		reply.readStringList(ids);
		assertEquals("[alice_mycontactgroup]", ids.toString());
		// 15: the newest version on the server (SettingFragment)
		reply = Parcel.obtain();
		// An empty request parcel; only the first string of the reply, the version, is checked.
		binder.transact(IIxteRoConstant.TRANSACT_CODE_GETUPDATEVERSION, Parcel.obtain(), reply, 0);
		List<String> version = new ArrayList<String>();
		reply.readStringList(version);
		assertEquals("1.0.1", version.get(0));
		// 18: the news list, then one news item with its content (NewsFragment)
		List<UcNewsElement> news = news(binder, "0", 0);
		assertEquals(2, news.size());
		news = news(binder, news.get(1).getId(), 1);
		assertEquals("Maintenance", news.get(0).getTitle());
		assertTrue(news.get(0).getContent(), news.get(0).getContent().contains("Friday"));
		// 20: quitting a group (GroupFragment) removes the signed-in user
		data = Parcel.obtain();
		reply = Parcel.obtain();
		data.writeString("bg_backend");
		data.writeString("Backend");
		binder.transact(IIxteRoConstant.TRANSACT_CODE_GROUPQUITMANAGER, data, reply, 0);
		// Rewinds the reply before reading the int result, expected to be 0.
		reply.setDataPosition(0);
		assertEquals(0, reply.readInt());
		// Read back from the group manager: only bob must remain in bg_backend.
		assertEquals("[bob]", members("bg_backend").toString());
	}

	/**
	 * Usernames of a bound group's members, as the client library's group manager holds them.
	 */
	private List<String> members(String groupId) {
		List<String> names = new ArrayList<String>();
		for (IxteroBindGroupUser u : IxteroBindGroupManager.getInstance().getBindGroupUser(groupId)) {
			names.add(u.getUsername());
		}
		return names;
	}

	/**
	 * Writes the id and the type in that order, then reads the reply as a parcelled list with no
	 * class loader.
	 */
	private List<UcNewsElement> news(IBinder binder, String id, int type) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(id);
		data.writeInt(type);
		binder.transact(IIxteRoConstant.TRANSACT_CODE_GETNEWS, data, reply, 0);
		List<UcNewsElement> news = new ArrayList<UcNewsElement>();
		reply.readList(news, null);
		return news;
	}

	@Test
	public void aSecondLoginOfTheAccountSendsTheFirstToTheLoginScreen() throws Exception {
		loggedIn("alice");
		// A second socket login as alice; the test expects the service to respond by starting the
		// login activity with loginfail set to true.
		RawPeer second = new RawPeer(server.getHost(), server.getPort(), "alice");
		// A one-element array lets the anonymous Callable hand the intent back to the test.
		final Intent[] login = new Intent[1];
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				login[0] = shadowOf(app).getNextStartedActivity();
				return login[0] != null;
			}
		}));
		assertEquals(IxteRoLoginActivity.class.getName(), login[0].getComponent().getClassName());
		assertTrue(login[0].getBooleanExtra("loginfail", false));
		second.close();
	}

	@Test
	public void aFileBroadcastToAContactWithNoConversationReachesHim() throws Exception {
		loggedIn("alice");
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		// No conversation with bob is created first; the broadcast names only the file path and
		// bob as chat target.
		File file = new File(app.getCacheDir(), "notes.txt");
		Files.write(file.toPath(), "notes".getBytes());
		app.sendBroadcast(new Intent(ACTION_PREFIX + "upload.file").putExtra("path", file.getPath()).putExtra("chattarget", "bob"));
		AppHost.pump(200);
		// Passes once the file name appears anywhere in bob's received stream.
		assertTrue(bob.waitFor("notes.txt", 15000));
		bob.close();
	}

	@Test
	public void outOfServiceLogsOutAndStopsTheService() throws Exception {
		loggedIn("alice");
		app.sendBroadcast(new Intent(ACTION_PREFIX + "OUT_OF_SERVICE"));
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric reports isStoppedBySelf once the service has called stopSelf.
				return shadowOf(controller.get()).isStoppedBySelf();
			}
		}));
		assertFalse(IxteRoClient.isLogined());
	}
}
