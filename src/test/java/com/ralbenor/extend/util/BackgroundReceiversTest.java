/*
 * Robolectric tests that drive the app's background entry points the way the system would and
 * check their visible effects. Push broadcasts sent with PushEventReceiver actions are checked
 * against the notification tray and against the push registrations the server records. The
 * home-key receiver is checked through the notification and repeating alarm it leaves, and by
 * firing that alarm. Connectivity broadcasts are checked by whether IxteRoClient logs in again,
 * and the patch flow is checked through RepairBugUtil against a file uploaded to the server's HTTP
 * port.
 */
package com.ralbenor.extend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import selsalin.ixtero.api.IxteRoClient;
import standin.StandInServer;

/**
 * The app's background parts as the system starts them: pushes through HwPushReceiver, the home key's
 * alarm through the daemon receiver, network changes through the daemon service, a patch through
 * RepairBugUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null in tests without a server, and restart replaces it, so tearDown stops the latest
	 * server.
	 */
	private StandInServer server;

	@After
	public void tearDown() {
		if (server != null) {
			// IxteRoClient is used through static calls, so its login state outlives the test
			// instance; tearDown logs out before stopping the server.
			IxteRoClient.logout();
			server.stop();
		}
	}

	@Test
	public void pushMessageNotifiesAndOpeningItClearsTheTray() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The payload is the bytes of a colon-separated string. The expected title keeps every
		// part before the last colon, each followed by a full-width colon, and the expected text
		// is the last part, "at 3".
		app.sendBroadcast(new Intent(PushEventReceiver.ACTION_MESSAGE).putExtra("msg", "Bob:Meeting:at 3".getBytes()));
		AppHost.pump(100);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull("push notification", n);
		assertEquals("Bob：Meeting：", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("at 3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// DEFAULT_ALL asks for the default sound, vibration and lights together.
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		app.sendBroadcast(new Intent(PushEventReceiver.ACTION_EVENT).putExtra("event", "NOTIFICATION_OPENED"));
		AppHost.pump(100);
		// The whole tray must be empty after the opened event, not just this one notification
		// gone.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void homeKeyAlarmRestartsTheConnectionServiceUntilTheUserExits() throws Exception {
		// The receiver is called directly with reason homekey, the case it is expected to react to
		// with a notification and an alarm.
		new HomeKeyEventBroadCastReceiver().onReceive(app,
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.runbackgroud),
				shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm must repeat at IIxteRoConstant.ALARMBACKGROUNDTIME. send() then fires its
		// PendingIntent by hand, as the alarm would.
		assertEquals(IIxteRoConstant.ALARMBACKGROUNDTIME, shadowOf(am).peekNextScheduledAlarm().interval);
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		AppHost.pump(100);
		// Started services are read back in order: first the connection service, then the daemon
		// service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IxteRoConnectionService.class.getName(), started.getComponent().getClassName());
		assertEquals(IxteRoDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The daemon service is created before the out-of-service broadcast, which it is expected
		// to handle by cancelling the alarm and stopping itself.
		ServiceController<IxteRoDaemonService> daemon = Robolectric.buildService(IxteRoDaemonService.class).create();
		app.sendBroadcast(new Intent("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE"));
		AppHost.pump(100);
		assertNull("alarm cancelled on exit", shadowOf(am).peekNextScheduledAlarm());
		assertEquals(IxteRoDaemonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		daemon.destroy();
	}

	/** Starts the stand-in and the connection service, which logs bob in. */
	private ServiceController<IxteRoConnectionService> bobLoggedIn() throws Exception {
		server = StandInServer.start(0, 0);
		return new AppHost(server.getHost(), server.getPort()).startService("bob");
	}

	@Test
	public void pushTokenIsRegisteredWithTheServer() throws Exception {
		ServiceController<IxteRoConnectionService> service = bobLoggedIn();
		// Exactly one registration must reach the server, carrying the token, the login account
		// name and the logged-in jid as pushaccount.
		app.sendBroadcast(new Intent(PushEventReceiver.ACTION_TOKEN).putExtra("token", "tok-42").putExtra("belongId", "7"));
		AppHost.pump(100);
		assertEquals(1, server.getPushRegistrations().size());
		JSONObject reg = new JSONObject(server.getPushRegistrations().get(0));
		// Joining the three fields into one string lets a single assertion check all of them
		// together.
		assertEquals("tok-42 bob " + IxteRoClient.getLoginUserJid(),
				reg.getString("token") + " " + reg.getString("useraccount") + " " + reg.getString("pushaccount"));
		service.destroy();
	}

	@Test
	public void networkComingBackLogsInAgain() throws Exception {
		ServiceController<IxteRoConnectionService> service = bobLoggedIn();
		// The port is kept so the server can come back where the logged-in client expects it.
		int port = server.getPort();
		ServiceController<IxteRoDaemonService> daemon = Robolectric.buildService(IxteRoDaemonService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored later as the network-is-back state.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The network is marked down before the server stops, so the reconnect attempts below see
		// no network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		server.stop();
		assertTrue("connection lost", AppHost.waitFor(10000, loggedIn(false)));
		server = restart(port);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// For three seconds the server is back but there is no network, and no login may happen in
		// that time.
		AppHost.pump(3000);
		assertFalse("no network, no login", IxteRoClient.isLogined());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Restoring the saved network and broadcasting the change must bring the login back within
		// 15 seconds.
		assertTrue("logged in again", AppHost.waitFor(15000, loggedIn(true)));
		daemon.destroy();
		service.destroy();
	}

	/** The stand-in again on the port the app knows, once nothing else on this machine holds it. */
	private static StandInServer restart(int port) throws Exception {
		// Retries every 200 ms for up to 20 seconds while the old port is still bound. A
		// BindException after the deadline is rethrown, and any other exception ends the loop at
		// once.
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(200)) {
			try {
				return StandInServer.start(port, 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	private static Callable<Boolean> loggedIn(final boolean state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares against the wanted state, so one helper serves both the logged-out wait
				// and the logged-in wait.
				return IxteRoClient.isLogined() == state;
			}
		};
	}

	@Test
	public void patchOfThisVersionDownloadsOnce() throws Exception {
		server = StandInServer.start(0, 0);
		String base = "http://" + server.getHost() + ":" + server.getHttpPort();
		// Uploads 20000 zero bytes under stream id patch7, which the version info below then
		// serves through /files/patch7.
		HttpURLConnection up = (HttpURLConnection) new URL(base + "/upload?streamid=patch7").openConnection();
		up.setDoOutput(true);
		OutputStream out = up.getOutputStream();
		out.write(new byte[20000]);
		out.close();
		assertEquals(200, up.getResponseCode());
		RepairBugUtil util = RepairBugUtil.getInstance();
		util.initAndFix(app);
		// A one-element JSON array whose verName equals RepairBugUtil.VERSION_NAME and whose
		// apkurl points at the uploaded file.
		String info = "[{\"verCode\":7,\"verName\":\"" + RepairBugUtil.VERSION_NAME + "\",\"apkurl\":\"" + base
				+ "/files/patch7\",\"appname\":\"ixtero\"}]";
		// comparePath is expected to give 1 while the patch is not yet downloaded, 0 once it is,
		// and -1 when verName names another version.
		assertEquals(1, util.comparePath(app, info));
		final AtomicInteger progress = new AtomicInteger();
		final AtomicBoolean done = new AtomicBoolean();
		// The callback records the latest progress value. The download counts as finished only
		// when onProgressComplete sets done, and the last value must then be 100.
		util.downloadAndLoad(app, util.parseVersionInfo(info), info, new RepairBugUtil.PatchUpdateProcess() {
			public boolean onProgress(int p) {
				progress.set(p);
				return true;
			}

			public void onProgressComplete() {
				done.set(true);
			}
		});
		assertTrue("downloaded", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return done.get();
			}
		}));
		assertEquals(100, progress.get());
		assertEquals(0, util.comparePath(app, info));
		assertEquals(-1, util.comparePath(app, info.replace(RepairBugUtil.VERSION_NAME, "0.0.9")));
	}
}
