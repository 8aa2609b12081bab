package com.ralbenor.ixtero.ui;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.camera.ScanCamera;
import com.ralbenor.ixtero.ui.views.ContactsUtils;
import com.ralbenor.ixtero.ui.views.SortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selsalin.ixtero.api.IxteRoClient;
import standin.StandInServer;

/**
 * Before each test: starts the stand-in and signs alice in through the login screen up to the
 * home screen, with no contacts left from an earlier test; after it: lets go of a code held for the
 * scan screen, logs out and stops the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AliceAtHome {
	StandInServer server;
	AppHost host;
	HomeScreen screen;

	@Before
	public void signIn() throws Exception {
		for (SortModel m : ContactsUtils.getData()) {
			ContactsUtils.removeContacts(new String[] { m.getJid() });
		}
		server = StandInServer.start(0, 0);
		host = new AppHost(server.getHost(), server.getPort());
		screen = new HomeScreen(host, "alice");
	}

	@After
	public void signOut() {
		ScanCamera.holdCode(null);
		IxteRoClient.logout();
		server.stop();
	}
}
