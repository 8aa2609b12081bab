package com.ralbenor.ixtero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the part of the device for the app under Robolectric: starts the connection service when
 * the app starts or binds it, launches the launcher activity from the manifest, and follows the
 * activities the app starts by intent.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<IxteRoConnectionService> service;
	public Activity current;
	private final Map<String, ActivityController<? extends Activity>> running =
			new HashMap<String, ActivityController<? extends Activity>>();

	/** Points the app at the IM server through the preferences it reads, with autologin off. */
	public AppHost(String host, int port) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("prefServerKey", host)
				.putString("prefServerPortKey", String.valueOf(port))
				.putString("preffirstlogin", "not_first_login")
				.putBoolean("prefAutoStartKey", false).commit();
	}

	/** Launches the launcher activity of the manifest. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches the launcher activity and waits until it shows its login form. */
	public FragmentActivity loginForm() {
		final FragmentActivity login = (FragmentActivity) launch();
		if (!waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return login.getSupportFragmentManager().findFragmentByTag(IxteRoLoginActivity.TAG_LOGIN).isVisible();
			}
		})) {
			throw new AssertionError("login form not shown");
		}
		return login;
	}

	/**
	 * Stores the user's account (password: the name followed by "123") as the login screen does, with
	 * autologin on, starts the connection service and waits until it has logged in with it.
	 */
	public ServiceController<IxteRoConnectionService> startService(String user) {
		final AtomicBoolean loggedIn = new AtomicBoolean();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loggedIn.set(true);
			}
		}, new IntentFilter("com.ralbenor.ixtero.androidim.LOGGED_IN"));
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("prefUsernameKey", user)
				.putString("prefPasswordKey", UcStringUtil.encodeStr(user + "123", "AES"))
				.putBoolean("prefAutoStartKey", true).commit();
		ServiceController<IxteRoConnectionService> service = Robolectric.buildService(IxteRoConnectionService.class)
				.create().startCommand(0, 1);
		if (!waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return loggedIn.get();
			}
		})) {
			throw new AssertionError("LOGGED_IN not broadcast");
		}
		return service;
	}

	/**
	 * Starts the activity an intent resolves to, as the system would: a singleTask or singleTop
	 * activity that is still running gets the intent through onNewIntent.
	 */
	public Activity start(Intent intent) {
		if (service == null) {
			// the connection service, for the app to bind
			service = Robolectric.buildService(IxteRoConnectionService.class).create();
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, IxteRoConnectionService.class), service.get().onBind(new Intent()));
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		ActivityController<? extends Activity> running = this.running.get(info.activityInfo.name);
		if (running != null && info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE
				&& !running.get().isFinishing()) {
			current = running.newIntent(intent).get();
		} else {
			try {
				Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
				running = Robolectric.buildActivity(cls, intent).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			this.running.put(info.activityInfo.name, running);
			current = running.get();
		}
		if (shadowOf(app).getNextStartedService() != null) {
			service.startCommand(0, 1);
		}
		pump(100);
		return current;
	}

	/** Starts the next activity the app asked for, if any; returns it or null. */
	public Activity follow() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Starts the newest activity the app asked for; the older ones are passed over. */
	public Activity followLast() {
		Intent last = shadowOf(app).getNextStartedActivity();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return start(last);
	}

	/** Runs the main looper for about ms milliseconds of real and clock time. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs the main looper until the condition holds or ms milliseconds have passed on its clock,
	 * which takes at least as long in real time however slow the machine.
	 */
	public static boolean waitFor(long ms, Callable<Boolean> condition) {
		long end = SystemClock.uptimeMillis() + ms;
		do {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not there yet
			}
			pump(50);
		} while (SystemClock.uptimeMillis() < end);
		return false;
	}
}
