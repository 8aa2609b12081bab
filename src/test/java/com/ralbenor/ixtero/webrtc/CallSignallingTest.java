package com.ralbenor.ixtero.webrtc;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import standin.StandInServer;

/**
 * Audio/video call signalling between the app (alice, through its connection service) and bob, a
 * second client on a bare socket, over the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSignallingTest {
	private static final String A = "com.ralbenor.ixtero.androidim.";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private ServiceController<IxteRoConnectionService> service;
	private Socket bob;
	private final StringBuffer bobGot = new StringBuffer();

	@After
	public void tearDown() throws Exception {
		service.destroy();
		IxteRoClient.logout();
		bob.close();
		server.stop();
	}

	@Test
	public void callRequestsAndSignalsReachThePeer() throws Exception {
		server = StandInServer.start(0, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("prefServerKey", server.getHost()).putString("prefServerPortKey", "" + server.getPort())
				.putString("prefUsernameKey", "alice").putString("prefPasswordKey", UcStringUtil.encodeStr("alice123", "AES"))
				.putBoolean("prefAutoStartKey", true).commit();
		service = Robolectric.buildService(IxteRoConnectionService.class).create().startCommand(0, 1);
		assertTrue("alice logged in", AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return IxteRoClient.isLogined();
			}
		}));
		String domain = IxteRoClient.getServerDomain();
		bob = new Socket(server.getHost(), server.getPort());
		final InputStream in = bob.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = in.read(buf)) > 0;) {
						bobGot.append(new String(buf, 0, n, "UTF-8"));
					}
				} catch (Exception e) {
					// closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		send(RXMPPProtocolUtils.getStreamProtocol(server.getHost(), "iphone", null)
				+ RXMPPProtocolUtils.getLoginProtocol("bob1", "bob", "bob123", "", "iphone"));
		assertTrue("bob logged in", bobSees("id=\"bob1\""));

		// bob, on an iPhone, calls alice: her RTC controller learns his platform
		send("<iq id=\"v1\" to=\"alice@" + domain + "\" type=\"set\"><x xmlns=\"jabber:iq:video\"><type>1</type>"
				+ "<video>true</video><rtcresource>3</rtcresource></x></iq>");
		assertTrue("request reached alice", AppHost.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return UcSTARRTCController.getInstance().getRtcConfig().isPeerIos();
			}
		}));
		// alice agrees, then sends her offer; both go to bob's iPhone resource
		app.sendBroadcast(new Intent(A + "video").putExtra("peerjid", "bob@" + domain)
				.putExtra("type", 2).putExtra("video", "true"));
		assertTrue("agree reached bob", bobSees("<type>2</type><video>true</video><rtcresource>2</rtcresource>"));
		app.sendBroadcast(new Intent(A + "webrtc").putExtra("peerjid", "bob@" + domain + "/x")
				.putExtra("json", "{\"type\":\"offer\"}"));
		assertTrue("signal reached bob", bobSees("to=\"bob@" + domain + "/iphone\""));
		assertTrue(bobSees("action=\"jsoncommand\""));
	}

	private void send(String xml) throws Exception {
		OutputStream out = bob.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.flush();
	}

	private boolean bobSees(final String text) {
		return AppHost.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return bobGot.indexOf(text) >= 0;
			}
		});
	}
}
