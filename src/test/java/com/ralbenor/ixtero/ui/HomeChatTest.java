/*
 * Checks alice's home tabs, the recent-conversation list, the chat fragment and the chat record,
 * with bob as a second client. RawPeer opens its own socket to the server and sends raw message
 * stanzas to alice. Tests wait for bob's text to reach the recent list or the new-message
 * notification, open the chat from there, and check that alice's typed text reaches bob's socket.
 * bob is created on first use and closed after each test.
 */
package com.ralbenor.ixtero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.RawPeer;
import com.ralbenor.ixtero.tools.IIxteRoConstant;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** The home screen, the recent conversations, the chat and its record, as alice uses them. */
public class HomeChatTest extends AliceAtHome {
	private RawPeer bob;

	@After
	public void closeBob() throws Exception {
		// bob exists only if the test made him write.
		if (bob != null) {
			bob.close();
		}
	}

	/** bob, signed in at the stand-in with a socket of his own, writes to alice. */
	private void bobWrites(String text) throws Exception {
		// One connection per test is reused for each later message.
		if (bob == null) {
			bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		}
		// Both the message id and the msguri take System.nanoTime, so two messages in one test get
		// different values. The domain is read from bob's own connection.
		bob.send("<message id=\"msg_" + System.nanoTime() + "\" from=\"bob@" + bob.domain + "\" to=\"alice@" + bob.domain
				+ "\" type=\"chat\"><body>" + text + "</body><msguri>u" + System.nanoTime()
				+ "</msguri><sendername>bob</sendername></message>");
	}

	private ListView recents() {
		// The message tab must be the shown screen for this lookup.
		return (ListView) screen.shown(IxteRoHomeActivity.TAB_MESSAGE).getView().findViewById(R.id.recent_list);
	}

	/** Opens bob's conversation from the recent list and returns the chat's message list. */
	private ListView openFromRecents(String lastText) {
		ListView recents = recents();
		HomeScreen.rowView(recents, HomeScreen.waitForRow(recents, lastText)).performClick();
		return (ListView) screen.shown(ChatFragment.class).getView().findViewById(R.id.chat_list);
	}

	private void send(String text) {
		View chat = screen.shown(ChatFragment.class).getView();
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		chat.findViewById(R.id.chat_bottom_send).performClick();
	}

	@Test
	public void afterLoginTheHomeShowsTheMessagesTab() {
		FragmentTabHost tabs = (FragmentTabHost) screen.home.findViewById(android.R.id.tabhost);
		// Right after login the message tab is current, and the tab widget is visible. The other
		// three tabs hold the contact, find and setting fragments.
		assertEquals(IxteRoHomeActivity.TAB_MESSAGE, tabs.getCurrentTabTag());
		assertTrue(screen.shown(IxteRoHomeActivity.TAB_MESSAGE) instanceof MessageFragment);
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		assertTrue(screen.tab(IxteRoHomeActivity.TAB_CONTACT) instanceof ContactsFragment);
		assertTrue(screen.tab(IxteRoHomeActivity.TAB_FIND) instanceof FindFragment);
		assertTrue(screen.tab(IxteRoHomeActivity.TAB_SETTING) instanceof SettingFragment);
	}

	@Test
	public void aMessageFromAnotherClientIsListedUnreadAndOpensInTheChat() throws Exception {
		bobWrites("hello alice");
		ListView recents = recents();
		View row = HomeScreen.rowView(recents, HomeScreen.waitForRow(recents, "hello alice"));
		// The unread count must read 1, and the sender must show as Bob.
		assertEquals("1", HomeScreen.text(row, R.id.recent_item_statue));
		assertEquals("Bob", HomeScreen.text(row, R.id.recent_item_sendername));

		ListView chat = openFromRecents("hello alice");
		HomeScreen.waitForRow(chat, "hello alice");
		// The tab bar is hidden while the chat is shown.
		assertEquals(View.GONE, screen.home.findViewById(android.R.id.tabs).getVisibility());
		// Back returns to the recent list. After a 300 ms pump the row is looked up again, and its
		// unread badge must be gone.
		screen.home.onBackPressed();
		AppHost.pump(300);
		row = HomeScreen.rowView(recents(), HomeScreen.waitForRow(recents(), "hello alice"));
		assertEquals(View.GONE, row.findViewById(R.id.recent_item_statue).getVisibility());
	}

	@Test
	public void textSentInTheChatOpenedFromTheNotificationReachesTheOtherClient() throws Exception {
		bobWrites("are you there");
		final NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the new-message notification carries bob's text, then starts the intent
		// saved in its content PendingIntent to open the chat.
		assertTrue("notified", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(IIxteRoConstant.NEW_MESSAGE_NOTIFICATION);
				return "are you there".equals(shadowOf(n).getContentText().toString());
			}
		}));
		Notification n = shadowOf(nm).getNotification(IIxteRoConstant.NEW_MESSAGE_NOTIFICATION);
		host.start(shadowOf(n.contentIntent).getSavedIntent());
		HomeScreen.waitForRow((ListView) screen.shown(ChatFragment.class).getView().findViewById(R.id.chat_list),
				"are you there");

		send("yes, here");
		// bob's socket must receive alice's reply within 5000 ms.
		assertTrue(bob.waitFor("yes, here", 5000));
		ListView chat = (ListView) screen.shown(ChatFragment.class).getView().findViewById(R.id.chat_list);
		int sent = HomeScreen.waitForRow(chat, "yes, here");
		bobWrites("good, then");
		// bob's next message must be listed at a higher position than alice's reply.
		assertTrue("the reply lists below", HomeScreen.waitForRow(chat, "good, then") > sent);
	}

	@Test
	public void theChatRecordShowsTheHistoryAndDeletingItEmptiesIt() throws Exception {
		bobWrites("first words");
		openFromRecents("first words");
		send("an answer");
		screen.shown(ChatFragment.class).getView().findViewById(R.id.top_header_btn).performClick();
		// host.follow must give the record activity that the header button started.
		Activity record = host.follow();
		assertNotNull(record);
		// The history list is reached by position: the second child of the first child of the
		// content root.
		final ListView history = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) record
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		HomeScreen.waitForRow(history, "first words");
		HomeScreen.waitForRow(history, "an answer");

		// The record's header button must empty the history, with the adapter count falling to 0
		// within ten seconds.
		record.findViewById(R.id.top_header_btn).performClick();
		assertTrue("emptied", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() == 0;
			}
		}));
	}
}
