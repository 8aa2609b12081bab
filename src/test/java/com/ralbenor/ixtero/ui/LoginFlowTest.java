/*
 * Drives the login screen under Robolectric against a StandInServer started anew for each test.
 * Each test builds an AppHost aimed at a host and port, fills the account and password fields,
 * clicks sign-in, and then polls with AppHost.waitFor for either the next intent started from the
 * application or the latest toast. The settings test first aims the app at a port where nothing
 * listens, so its later sign-in can only work if the address and port typed into the settings are
 * what the next login reads.
 */
package com.ralbenor.ixtero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selsalin.ixtero.api.IxteRoClient;
import standin.StandInServer;

/** The app starts at its launcher, logs in against the stand-in and moves on to the home. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	private StandInServer server;
	/**
	 * Set only by launchToLoginForm or directly in the splash test; waitForStartedActivity and
	 * waitForToast read host.app, so a test must set it before calling either.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
	}

	@After
	public void tearDown() {
		// IxteRoClient.logout() is a static call and runs before the server stops, so the session
		// a test opened ends while the server still answers.
		IxteRoClient.logout();
		server.stop();
	}

	/** Launches the launcher activity and waits for its login form. */
	private FragmentActivity launchToLoginForm(String serverHost, int port) {
		host = new AppHost(serverHost, port);
		// loginForm() is what waits for the form to appear.
		return host.loginForm();
	}

	private void signIn(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_signin).performClick();
	}

	private Intent waitForStartedActivity() {
		final Intent[] started = new Intent[1];
		// The boolean from waitFor is dropped; if nothing starts within 10 s, started[0] stays
		// null and the caller fails on it.
		AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Each call to getNextStartedActivity removes the intent it returns, so a later
				// call sees only intents started after this one.
				started[0] = shadowOf(host.app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private boolean waitForToast(final int resId) {
		return AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The resource text is the receiver of equals, so while no toast has been shown
				// yet the null from getTextOfLatestToast just gives false.
				return host.app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void signInStartsTheHomeScreen() {
		Activity login = launchToLoginForm(server.getHost(), server.getPort());
		signIn(login, "alice", "alice123");
		Intent home = waitForStartedActivity();
		assertEquals("com.ralbenor.ixtero.action.home.activity", home.getAction());
		assertEquals(IxteRoHomeActivity.class.getName(),
				host.app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheFailure() {
		Activity login = launchToLoginForm(server.getHost(), server.getPort());
		signIn(login, "alice", "wrong");
		assertTrue(waitForToast(R.string.loginfail));
		// waitForToast has already used up to 10 s, which leaves time for any start that would
		// have followed the failed login.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void emptyAccountIsRefused() {
		Activity login = launchToLoginForm(server.getHost(), server.getPort());
		signIn(login, "  ", "alice123");
		// Asserted with no wait, so the refusal toast must already be up when performClick
		// returns, before any network call.
		assertEquals(host.app.getString(R.string.noaccounttip), ShadowToast.getTextOfLatestToast());
		// Gives any asynchronous start a full second to occur before the test asserts that none
		// did.
		AppHost.pump(1000);
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void serverSettingsAreStoredAndUsedByTheNextLogin() throws Exception {
		int closedPort;
		// Port 0 takes a free port from the system; closing the socket at once leaves a port
		// number that nothing listens on.
		ServerSocket s = new ServerSocket(0);
		closedPort = s.getLocalPort();
		s.close();
		FragmentActivity login = launchToLoginForm(server.getHost(), closedPort);
		login.findViewById(R.id.setting_server).performClick();
		AppHost.pump(200);
		// The settings button swaps the form for the fragment tagged "server".
		assertTrue(login.getSupportFragmentManager().findFragmentByTag("server").isVisible());

		login.findViewById(R.id.server_addr_layout).performClick();
		enterInDialog(server.getHost());
		login.findViewById(R.id.server_port_layout).performClick();
		enterInDialog(String.valueOf(server.getPort()));
		// The dialog's positive button writes straight to the default shared preferences, and the
		// port is kept as a string.
		assertEquals(server.getHost(), PreferenceManager.getDefaultSharedPreferences(login).getString("prefServerKey", null));
		assertEquals(String.valueOf(server.getPort()),
				PreferenceManager.getDefaultSharedPreferences(login).getString("prefServerPortKey", null));
		assertEquals(String.valueOf(server.getPort()),
				((android.widget.TextView) login.findViewById(R.id.server_port)).getText().toString());

		// Back leaves the server settings; the sign-in that follows reaches the server only
		// through the stored port, since AppHost was given the closed one.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.pump(200);
		signIn(login, "alice", "alice123");
		assertEquals("com.ralbenor.ixtero.action.home.activity", waitForStartedActivity().getAction());
	}

	@Test
	public void aFailedAutologinFromTheSplashEndsAtTheLoginFormWithTheFailure() {
		host = new AppHost(server.getHost(), server.getPort());
		// Auto-login is switched on with a stored password that differs from "alice123", so the
		// login the splash makes must fail.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("prefAutoStartKey", true)
				.putString("prefUsernameKey", "alice")
				.putString("prefPasswordKey", UcStringUtil.encodeStr("changed", "AES")).commit();
		final Activity splash = host.start(new Intent(host.app, SplashActivity.class));
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		}));
		// follow() gives the activity the finished splash started.
		final FragmentActivity login = (FragmentActivity) host.follow();
		assertTrue(waitForToast(R.string.loginfail));
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The failure must end on the fragment tagged "login", not merely leave the
				// activity open.
				return login.getSupportFragmentManager().findFragmentByTag("login").isVisible();
			}
		}));
	}

	private void enterInDialog(String text) {
		// The pump lets the dialog opened by the preceding click appear before getLatestDialog
		// reads it; the pump after the click lets the stored value and the label refresh.
		AppHost.pump(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
		dialog.findViewById(R.id.positiveButton).performClick();
		AppHost.pump(100);
	}
}
