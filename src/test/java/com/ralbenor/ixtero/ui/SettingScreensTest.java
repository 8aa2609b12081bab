/*
 * Covers the rows of the settings tab for a user already signed in at home, using screen, host and
 * server from the AliceAtHome base class. The @Before opens the "setting" tab and keeps its root
 * view, and each test clicks a row and then checks what the click left behind: default shared
 * preferences, the "SMS_Notifier" preferences, dialogs found through the Robolectric shadows,
 * started activities or a stopped service. The update test edits the versionCode in the shadow
 * package manager, so the same update row gives two different answers.
 */
package com.ralbenor.ixtero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.IxteRoConnectionService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selsalin.ixtero.api.IxteRoClient;

/** The rows of the settings tab, against the stand-in, as alice. */
public class SettingScreensTest extends AliceAtHome {
	private View setting;

	@Before
	public void openSettings() {
		// tab() waits until the fragment is visible and has a view, so getView() here is not null.
		setting = screen.tab("setting").getView();
	}

	private SharedPreferences prefs() {
		// The same preferences the login form writes; prefServerKey and prefAutoStartKey are read
		// from this store.
		return PreferenceManager.getDefaultSharedPreferences(host.app);
	}

	@Test
	public void serverAddressChangedInTheSettingsActivityIsStored() {
		setting.findViewById(R.id.setting_layout_serversetting).performClick();
		// The row starts an activity for a result; lastForResult keeps the newest and discards the
		// rest, and host.start runs it on its own, so no result ever goes back to the home screen.
		Activity activity = host.start(HomeScreen.lastForResult(screen.home).intent);
		// Before any edit the activity shows the server the test signed in to.
		assertEquals(server.getHost(), HomeScreen.text(activity.getWindow().getDecorView(), R.id.servername));
		activity.findViewById(R.id.servername_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0)).setText("im.example.test");
		dialog.findViewById(R.id.positiveButton).performClick();
		// Read right after the click with no pump, so the value is stored synchronously.
		assertEquals("im.example.test", prefs().getString("prefServerKey", null));
		assertEquals("im.example.test", HomeScreen.text(activity.getWindow().getDecorView(), R.id.servername));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void autoLoginSwitchedOffIsStoredAndTheNextStartShowsTheLoginForm() {
		CheckBox box = (CheckBox) setting.findViewById(R.id.check_autologin);
		// The test depends on auto-login being off at the start; each click then toggles it and
		// stores the new value at once.
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(prefs().getBoolean("prefAutoStartKey", false));
		box.performClick();
		// The default passed is the opposite of the expected value, so a missing key fails the
		// assertion too.
		assertFalse(prefs().getBoolean("prefAutoStartKey", true));

		// Logging out first means the next launch does not go home with the current session.
		IxteRoClient.logout();
		host.loginForm();
		// No started activity means the launcher stayed on its login form instead of signing in by
		// itself.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void messageTipsStoreVibrationSoundAndTone() {
		setting.findViewById(R.id.setting_layout_messagetip).performClick();
		View tips = screen.shown("messagetip").getView();
		// Vibration is switched off, sound off and on again, and tone 2 chosen; the hidden audio
		// settings after the first sound click show that sound was on before.
		tips.findViewById(R.id.vibrator).performClick();
		tips.findViewById(R.id.sound).performClick();
		assertEquals(View.GONE, tips.findViewById(R.id.specific_audio_settings).getVisibility());
		tips.findViewById(R.id.sound).performClick();
		tips.findViewById(R.id.choose_2).performClick();
		// Mode 0 is Context.MODE_PRIVATE; this store keeps every value as a string, "true",
		// "false" or the tone number.
		SharedPreferences tip = host.app.getSharedPreferences("SMS_Notifier", 0);
		assertEquals("false", tip.getString("VIBRATION", null));
		assertEquals("true", tip.getString("AUDIO", null));
		assertEquals("2", tip.getString("PROMPT", null));
		assertTrue(((CheckBox) tips.findViewById(R.id.prompt_tone_2)).isChecked());
		// Choosing tone 2 also unchecks tone 1.
		assertFalse(((CheckBox) tips.findViewById(R.id.prompt_tone_1)).isChecked());
	}

	/** Clicks the update row and waits for the dialog whose message holds the text. */
	private void checkForUpdateShows(final String text) {
		// Clearing the shadows keeps the dialog from the previous check from matching this one.
		ShadowDialog.reset();
		setting.findViewById(R.id.setting_layout_update).performClick();
		assertTrue(text, AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && shadowOf(d).getMessage().toString().contains(text);
			}
		}));
	}

	@Test
	public void updateCheckAnswersLatestForTheSameVersionAndOffersAHigherOneThatDownloadsAndInstalls() {
		PackageInfo info = shadowOf(host.app.getPackageManager())
				.getInternalMutablePackageInfo(host.app.getPackageName());
		// With versionCode 2 the server's answer is that this is the latest version; with 1 it
		// offers a new one.
		info.versionCode = 2;
		checkForUpdateShows(host.app.getString(R.string.now_is_best_version));
		info.versionCode = 1;
		checkForUpdateShows(host.app.getString(R.string.have_new_version));
		// Accepting the offer downloads the package and then starts the installer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		assertTrue("install started", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Other started intents are taken off the queue and skipped until an ACTION_VIEW
				// one arrives.
				install[0] = shadowOf(host.app).getNextStartedActivity();
				return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
			}
		}));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data points at the downloaded file, which must be non-empty.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void exitConfirmedEndsTheConnectionAndTheService() {
		// Precondition: the session from the base class is still open.
		assertTrue(IxteRoClient.isLogined());
		setting.findViewById(R.id.exitIxtero).performClick();
		AppHost.pump(100);
		// The exit row shows a confirmation DialogFragment under the tag "dialog"; the pump lets
		// that transaction commit.
		DialogFragment confirm = (DialogFragment) screen.home.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The logout happens asynchronously, so it is polled rather than checked right after the
		// click.
		assertTrue("logged out", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return !IxteRoClient.isLogined();
			}
		}));
		// Confirming stops IxteRoConnectionService as well as logging out.
		Intent stopped = shadowOf(host.app).getNextStoppedService();
		assertEquals(new ComponentName(host.app, IxteRoConnectionService.class), stopped.getComponent());
		assertTrue(screen.home.isFinishing());
	}
}
