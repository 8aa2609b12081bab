package com.ralbenor.ixtero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.preference.PreferenceManager;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.ui.views.UcNewsElement;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import standin.StandInServer;

/**
 * The connection service against the stand-in server: started as the login screen starts it (the
 * stored account, auto start), bound through ConnectionServiceCall, answering broadcasts and the
 * screens' transact codes.
 */
@RunWith(RobolectricTestRunner.class)
public class IxteRoConnectionServiceTest {
	private static final String A = "com.ralbenor.ixtero.androidim.";
	private StandInServer server;
	private Application app;
	private ServiceController<IxteRoConnectionService> controller;
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "LOGGED_IN", "LOGIN_FAILED", "CONNECTION_FAILED", "MESSAGETAB_UPDATE" }) {
			filter.addAction(A + action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		IxteRoClient.logout();
		server.stop();
	}

	/** Stores the account as the login screen does, then starts the service and binds it. */
	private ConnectionServiceCall startService(String user, String password, boolean autoStart) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("prefServerKey", server.getHost())
				.putString("prefServerPortKey", String.valueOf(server.getPort()))
				.putString("prefUsernameKey", user)
				.putString("prefPasswordKey", UcStringUtil.encodeStr(password, "AES"))
				.putBoolean("prefAutoStartKey", autoStart).commit();
		controller = Robolectric.buildService(IxteRoConnectionService.class).create().startCommand(0, 1);
		return ConnectionServiceCall.Stub.asInterface(controller.get().onBind(new Intent()));
	}

	private Intent await(final String action) {
		final Intent[] found = new Intent[1];
		AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent : broadcasts) {
					if ((A + action).equals(intent.getAction())) {
						found[0] = intent;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private ConnectionServiceCall loggedIn(String user) throws Exception {
		ConnectionServiceCall call = startService(user, user + "123", true);
		assertNotNull("LOGGED_IN", await("LOGGED_IN"));
		return call;
	}

	@Test
	public void startedServiceLogsInWithTheStoredAccount() throws Exception {
		ConnectionServiceCall call = loggedIn("alice");
		assertTrue(call.isLoggedIn());
		assertEquals("alice", IxteRoClient.getLoginUsername());
	}

	@Test
	public void connectWithAWrongPasswordBroadcastsLoginFailed() throws Exception {
		ConnectionServiceCall call = startService("alice", "wrong", false);
		call.connect("", "available", "available");
		assertNotNull("LOGIN_FAILED", await("LOGIN_FAILED"));
		assertFalse(call.isLoggedIn());
	}

	@Test
	public void messageFromAnotherClientNotifiesAndUpdatesTheUnreadCount() throws Exception {
		loggedIn("carol");
		XmppMessage msg = XmppMessage.createMessagePacket(null, "carol@" + IxteRoClient.getServerDomain(), "chat");
		msg.setBody("hello carol");
		Socket bob = new Socket(server.getHost(), server.getPort());
		OutputStream out = bob.getOutputStream();
		out.write((RXMPPProtocolUtils.getStreamProtocol(server.getHost(), "android", null)
				+ RXMPPProtocolUtils.getLoginProtocol("bob1", "bob", "bob123", "", "android") + msg.toXmlString())
				.getBytes("UTF-8"));
		out.flush();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("notification", AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(5001);
				return n != null && "hello carol".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}));
		Intent unread = await("MESSAGETAB_UPDATE");
		assertNotNull("MESSAGETAB_UPDATE", unread);
		assertEquals(1, unread.getIntExtra("unreadmessagesessions", 0));
		bob.close();
	}

	@Test
	public void transactsAnswerTheScreens() throws Exception {
		loggedIn("alice");
		IBinder binder = controller.get().onBind(new Intent());
		// 12: my contacts group (ContactFragment)
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(1);
		binder.transact(12, data, reply, 0);
		List<String> ids = new ArrayList<String>();
		reply.readStringList(ids);
		assertEquals("[alice_mycontactgroup]", ids.toString());
		// 15: the newest version on the server (SettingFragment)
		reply = Parcel.obtain();
		binder.transact(15, Parcel.obtain(), reply, 0);
		List<String> version = new ArrayList<String>();
		reply.readStringList(version);
		assertEquals("1.0.1", version.get(0));
		// 18: the news list, then one news item with its content (NewsFragment)
		List<UcNewsElement> news = news(binder, "0", 0);
		assertEquals(2, news.size());
		news = news(binder, news.get(1).getId(), 1);
		assertEquals("Maintenance", news.get(0).getTitle());
		assertTrue(news.get(0).getContent(), news.get(0).getContent().contains("Friday"));
	}

	private List<UcNewsElement> news(IBinder binder, String id, int type) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(id);
		data.writeInt(type);
		binder.transact(18, data, reply, 0);
		List<UcNewsElement> news = new ArrayList<UcNewsElement>();
		reply.readList(news, null);
		return news;
	}

	@Test
	public void outOfServiceLogsOutAndStopsTheService() throws Exception {
		loggedIn("alice");
		app.sendBroadcast(new Intent(A + "OUT_OF_SERVICE"));
		assertTrue(AppHost.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(controller.get()).isStoppedBySelf();
			}
		}));
		assertFalse(IxteRoClient.isLogined());
	}
}
