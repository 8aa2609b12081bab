package com.ralbenor.ixtero;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): launches the launcher activity of the manifest under Robolectric
 * against the IM server at -Dixtero.server / -Dixtero.port, signs in when -Dixtero.user and
 * -Dixtero.password are given, and prints the screen it reached ("Screen reached: ...").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		final AppHost host = new AppHost(System.getProperty("ixtero.server", "127.0.0.1"),
				Integer.getInteger("ixtero.port", 5200));
		FragmentActivity login = host.loginForm();
		String user = System.getProperty("ixtero.user");
		if (user != null) {
			((EditText) login.findViewById(R.id.login_account)).setText(user);
			((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("ixtero.password", ""));
			login.findViewById(R.id.login_signin).performClick();
			AppHost.waitFor(15000, new Callable<Boolean>() {
				public Boolean call() {
					return host.follow() != null || ShadowToast.getTextOfLatestToast() != null;
				}
			});
			AppHost.pump(2000);
		}
		System.out.println("Screen reached: " + describe(host.current)
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : " (message: " + ShadowToast.getTextOfLatestToast() + ")"));
	}

	/** The activity and the fragments it shows. */
	private static String describe(Activity activity) {
		StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					s.append(" / ").append(f.getClass().getSimpleName()).append(" [").append(f.getTag()).append(']');
				}
			}
		}
		return s.toString();
	}
}
