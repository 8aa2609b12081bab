/*
 * Starts StandInServer, signs alice in through the connection service and connects bob on a
 * RawPeer, then plays one call. Bob sends a video request as raw XML; alice's agree and her WebRTC
 * offer go out by broadcast. The checks cover the RTC controller recording bob's platform, and the
 * type, resource values and addressing of what reaches bob's socket. tearDown releases the
 * service, the session, the socket and the server in that order.
 */
package com.ralbenor.ixtero.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.RawPeer;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.webrtc.UcSTARRTCController;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import selsalin.ixtero.api.IxteRoClient;
import standin.StandInServer;

/**
 * Audio/video call signalling between the app (alice, through its connection service) and bob, a
 * second client on a bare socket, over the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSignallingTest {
	private static final String ACTION_PREFIX = "com.ralbenor.ixtero.androidim.";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private ServiceController<IxteRoConnectionService> service;
	private RawPeer bob;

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
		service = new AppHost(server.getHost(), server.getPort()).startService("alice");
		bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		// Both full addresses use the domain bob read from the server's stream header.
		String alice = "alice@" + bob.domain, peer = "bob@" + bob.domain;

		// bob, on an iPhone, calls alice: her RTC controller learns his platform
		bob.send("<iq id=\"v1\" to=\"" + alice + "\" type=\"set\"><x xmlns=\"jabber:iq:video\"><type>1</type>"
				+ "<video>true</video><rtcresource>3</rtcresource></x></iq>");
		// The request carries rtcresource 3; the wait passes once the controller's config reports
		// an iOS peer.
		assertTrue("request reached alice", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return UcSTARRTCController.getInstance().getRtcConfig().isPeerIos();
			}
		}));
		// alice agrees, then sends her offer; the offer goes to bob's iPhone resource
		app.sendBroadcast(new Intent(ACTION_PREFIX + "video").putExtra("peerjid", peer).putExtra("type", 2).putExtra("video", "true"));
		// Pumping lets the broadcast receiver run before bob's socket is polled.
		AppHost.pump(200);
		// The agree must carry type 2, video true and rtcresource 2 in that order within the
		// stanza.
		assertTrue("agree reached bob", bob.waitFor("<type>2</type><video>true</video><rtcresource>2</rtcresource>", 10000));
		// The offer is addressed to bob's /x resource; the next check expects it sent to his
		// /iphone resource instead.
		app.sendBroadcast(new Intent(ACTION_PREFIX + "webrtc").putExtra("peerjid", peer + "/x").putExtra("json", "{\"type\":\"offer\"}"));
		AppHost.pump(200);
		assertTrue("signal reached bob", bob.waitFor("to=\"" + peer + "/iphone\"", 10000));
		assertTrue(bob.waitFor("action=\"jsoncommand\"", 5000));
		// Alice's sender address must carry the android resource; the next line checks it is not
		// appended twice.
		assertTrue(bob.received.toString(), bob.received.indexOf("from=\"" + alice + "/android\"") >= 0);
		assertTrue(bob.received.indexOf("/android/android") < 0);
	}
}
