package com.ralbenor.ixtero.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Signs in through the login screen and reaches into the home screen's fragments and lists. */
class HomeScreen {
	final FragmentActivity home;
	/** The home screen as the screens see it: what they open others with. */
	final BaseFragment.GetActivityContext callback;

	/** Launches the app, signs in as the user and follows it to the home screen. */
	HomeScreen(AppHost host, String user) {
		FragmentActivity login = host.loginForm();
		((EditText) login.findViewById(R.id.login_account)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(user + "123");
		login.findViewById(R.id.login_signin).performClick();
		Activity next = null;
		for (long end = SystemClock.uptimeMillis() + 10000; next == null && SystemClock.uptimeMillis() < end;) {
			AppHost.pump(50);
			next = host.follow();
		}
		assertTrue("home started", next != null);
		home = (FragmentActivity) next;
		callback = (BaseFragment.GetActivityContext) home;
	}

	/** Switches to a tab of the home screen and returns its fragment. */
	Fragment tab(String tag) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		return shown(tag);
	}

	/** Waits until the fragment with this tag is on screen. */
	Fragment shown(final String tag) {
		assertTrue(tag + " shown", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.isVisible() && f.getView() != null;
			}
		}));
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Waits until a fragment of this class is on screen. */
	<T extends Fragment> T shown(final Class<T> cls) {
		final Object[] found = new Object[1];
		assertTrue(cls.getSimpleName() + " shown", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : home.getSupportFragmentManager().getFragments()) {
					if (cls.isInstance(f) && f.isVisible() && f.getView() != null) {
						found[0] = f;
					}
				}
				return found[0] != null;
			}
		}));
		return cls.cast(found[0]);
	}

	/** Opens a screen by its number, as the screens of the app do. */
	void open(int number, android.os.Bundle args) {
		callback.addFragment(number, args, null);
	}

	/** Waits until a row of the list shows the text; returns its position in the list. */
	static int waitForRow(final ListView list, final String text) {
		final int[] pos = new int[1];
		assertTrue("row " + text, AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				pos[0] = row(list, text);
				return pos[0] >= 0;
			}
		}));
		return pos[0];
	}

	/** The position of the first row showing the text, or -1. */
	static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, String text) {
		int pos = waitForRow(list, text);
		list.performItemClick(rowView(list, pos), pos, pos);
		AppHost.pump(100);
	}

	static void longClickRow(ListView list, String text) {
		int pos = waitForRow(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, pos), pos, pos);
	}

	/** Whether a visible text view inside the view shows exactly this text. */
	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The newest activity the activity started for a result; the older ones are passed over. */
	static IntentForResult lastForResult(Activity any) {
		IntentForResult last = shadowOf(any).getNextStartedActivityForResult();
		while (shadowOf(any).getNextStartedActivityForResult() != null) {
		}
		return last;
	}

	/** The activity the screen started for a result, run to its end; its result goes back to the screen. */
	void runForResult(AppHost host) {
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		final Activity other = host.start(started.intent);
		assertTrue("finished", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return other.isFinishing();
			}
		}));
		shadowOf(home).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		AppHost.pump(200);
	}
}
