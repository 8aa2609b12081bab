/*
 * Extends AliceAtHome's signed-in home screen to test the screens reached from a chat. It covers
 * choosing members for a multi chat and adding one, the no-disturb switch, clearing history,
 * forwarding, downloading a file message and showing an image message. Tests that need dave's
 * conversation first wait for his offline message to arrive. Where bob is needed he is a RawPeer,
 * closed in finally. Results are checked in the client library's stores, the message DAO, or what
 * reaches bob's socket.
 */
package com.ralbenor.ixtero.ui;

import static com.ralbenor.ixtero.ui.HomeScreen.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.RawPeer;
import com.ralbenor.ixtero.service.DownloadService;
import com.ralbenor.ixtero.tools.ChatMananger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.utils.IxteRoBizIDUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;

/** The screens that hang off a chat, for alice, who finds dave's offline message at login. */
public class ChatSideScreensTest extends AliceAtHome {

	private Conversation conversation(final String target) {
		// Fails the test unless the conversation has a latest message within ten seconds, then
		// returns it fresh.
		assertTrue("conversation " + target, AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return IxteRoClient.getConversation(target).getLatestMessage() != null;
			}
		}));
		return IxteRoClient.getConversation(target);
	}

	private List<String> roomMembersAtServer(String target) {
		// The room id is derived from the chat target; members are sorted so the comparison does
		// not depend on join order.
		List<String> users = new ArrayList<String>(IxteroMucRoomManager.getInstance()
				.getMucRoom(IxteRoBizIDUtils.generatorMultiConversationId(target)).getUserlist());
		Collections.sort(users);
		return users;
	}

	@Test
	public void multiChatWithTwoChosenMembersThenAThirdAdded() {
		// After screen 17 opens, its chooser is found by the mulchat tag.
		screen.open(17, null);
		View choice = screen.shown("mulchat").getView();
		ListView tree = (ListView) choice.findViewById(R.id.organization_list);
		// Rows are clicked by their labels in order: two rows to reach Bob, then Sales to reach
		// Carol. The room must then hold exactly alice, bob and carol.
		clickRow(tree, "总部");
		clickRow(tree, "研发部");
		clickRow(tree, "Bob");
		clickRow(tree, "Sales");
		clickRow(tree, "Carol");
		choice.findViewById(R.id.mulchat_start_btn).performClick();
		Fragment chat = screen.shown("chat");
		// The chat opens as a multi chat, and its chattarget argument names the room.
		assertEquals(ConversationType.multi.getValue(), chat.getArguments().getInt("chattype"));
		final String target = chat.getArguments().getString("chattarget");
		assertEquals("[alice, bob, carol]", roomMembersAtServer(target).toString());

		// The add screen reuses the same tree. The wait below passes once dave appears among the
		// room's members at the server.
		MulChatAddMemberFragment.open(screen.callback, target);
		View add = screen.shown(MulChatAddMemberFragment.class).getView();
		tree = (ListView) add.findViewById(R.id.organization_list);
		clickRow(tree, "Service Center");
		clickRow(tree, "Dave");
		add.findViewById(R.id.mulchat_start_btn).performClick();
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return roomMembersAtServer(target).contains("dave");
			}
		}));
	}

	@Test
	public void noDisturbIsStoredWithTheConversation() {
		// Waiting for dave's message ensures his conversation exists before its settings screen is
		// opened.
		conversation("dave");
		PersonalFragment.open(screen.callback, "dave");
		screen.shown(PersonalFragment.class).getView().findViewById(R.id.isnodisturb).performClick();
		// The no-disturb flag is stored in the conversation's ext1 field as the string "true".
		assertEquals("true", UCDaoServiceFactory.getInstance().getConversationService().getConversation("dave").getExt1());
	}

	@Test
	public void clearHistoryEmptiesTheConversationAndItsSettingsOpenAgainFromTheChat() {
		conversation("dave");
		assertTrue(UCDaoServiceFactory.getInstance().getMessageService().getMessageSizeBySinglechat("dave") > 0);
		// Opens the chat with dave through the chat fragment code, passing only chattarget.
		android.os.Bundle chat = new android.os.Bundle();
		chat.putString("chattarget", "dave");
		screen.open(ChatMananger.FRAGMENT_CHAT, chat);
		screen.shown(ChatFragment.class).getView().findViewById(R.id.top_header_chat).performClick();
		screen.shown(PersonalFragment.class).getView().findViewById(R.id.clear_converson_layout).performClick();
		// The confirmation sheet is the latest dialog; clicking its first content row is expected
		// to empty dave's history.
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return UCDaoServiceFactory.getInstance().getMessageService().getMessageSizeBySinglechat("dave") == 0;
			}
		}));
		// Back returns to the chat, whose header must open the settings again, titled with dave's
		// display name.
		screen.home.onBackPressed();
		AppHost.pump(100);
		screen.shown(ChatFragment.class).getView().findViewById(R.id.top_header_chat).performClick();
		assertEquals("Dave", HomeScreen.text(screen.shown(PersonalFragment.class).getView(), R.id.top_header_title));
	}

	@Test
	public void forwardedTextReachesTheOtherConversation() throws Exception {
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		try {
			// Dave's offline message is the one forwarded; its text must reach bob's socket.
			selsalin.ixtero.api.model.Message text = conversation("dave").getLatestMessage();
			// Bob's conversation is created before the forward list opens, so the list offers a
			// Bob row.
			IxteRoClient.createConversation("bob", ConversationType.single, "Bob");
			ForwardMessageFragment.open(screen.callback, text);
			clickRow((ListView) screen.shown(ForwardMessageFragment.class).getView().findViewById(R.id.forward_list), "Bob");
			assertTrue(bob.waitFor("Please call me back.", 10000));
			// After forwarding, the chat shown is the one with bob.
			assertEquals("bob", screen.shown("chat").getArguments().getString("chattarget"));
		} finally {
			bob.close();
		}
	}

	/** What bob sends alice last, once it is stored as her latest message from him. */
	private selsalin.ixtero.api.model.Message fromBob(RawPeer bob, String id, String inner) throws Exception {
		// The caller picks the id; the wait matches it against bob's latest message, so the
		// message returned is this one.
		bob.send("<message id=\"" + id + "\" to=\"alice@" + bob.domain + "\" type=\"chat\">" + inner
				+ "<sendername>Bob</sendername></message>");
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// getLatestMessage can be null before bob's first message arrives; waitFor treats
				// the exception as not yet.
				return id.equals(IxteRoClient.getConversation("bob").getLatestMessage().getId());
			}
		}));
		return IxteRoClient.getConversation("bob").getLatestMessage();
	}

	@Test
	public void fileMessageDownloadsFromTheServerAndOpens() throws Exception {
		// The content is posted to the server's HTTP port under stream id sid_notes, which the
		// file stanza below refers to. A 200 response is required before bob sends the stanza.
		HttpURLConnection up = (HttpURLConnection) new URL("http://" + server.getHost() + ":" + server.getHttpPort()
				+ "/upload?streamid=sid_notes").openConnection();
		up.setDoOutput(true);
		up.getOutputStream().write("meeting at 9".getBytes("UTF-8"));
		assertEquals(200, up.getResponseCode());
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		selsalin.ixtero.api.model.Message file;
		try {
			// filesize 12 is the byte length of "meeting at 9".
			file = fromBob(bob, "file_msg_1", "<body>notes.txt</body><x xmlns=\"jabber:iq:offlinefiletransfer\">"
					+ "<file streamid=\"sid_notes\" filename=\"notes.txt\" filesize=\"12\" sender=\"bob@" + bob.domain
					+ "\" receiver=\"alice@" + bob.domain + "\" url=\"\" conid=\"\" messagetype=\"chat\" mode=\"0\"/></x>");
		} finally {
			bob.close();
		}
		// External storage is marked mounted before the download screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadFileFragment.open(screen.callback, file);
		final View view = screen.shown(DownloadFileFragment.class).getView();
		view.findViewById(R.id.download_file_btn).performClick();
		Intent download;
		// Other started services are skipped until the DownloadService intent turns up; the test
		// then builds and starts that service itself.
		do {
			download = shadowOf(host.app).getNextStartedService();
		} while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final Button button = (Button) view.findViewById(R.id.download_file_btn);
		// The button text changing to the open_file string marks the download as done.
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return host.app.getString(R.string.open_file).equals(button.getText().toString());
			}
		}));
		button.performClick();
		// Opening starts a VIEW activity whose data path is the downloaded file; the test checks
		// its name and content.
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		File got = new File(open.getData().getPath());
		assertEquals("notes.txt", got.getName());
		assertEquals("meeting at 9", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void imageMessageShowsItsImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x3 PNG is written as uppercase hex, two digits per byte; masking with 0xff keeps
		// negative bytes from sign-extending. The hex is sent XML-escaped inside the body as an
		// image block.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		StringBuilder hex = new StringBuilder();
		for (byte b : png.toByteArray()) {
			hex.append(String.format("%02X", b & 0xff));
		}
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		selsalin.ixtero.api.model.Message image;
		try {
			image = fromBob(bob, "img_msg_1", "<body>&lt;image name=\"dot.png\" scaled=\"false\"&gt;&lt;imageblock&gt;"
					+ hex + "&lt;/imageblock&gt;&lt;/image&gt;</body>");
		} finally {
			bob.close();
		}
		// The image shown must keep its 4x3 size, so it was decoded from the message's hex.
		ImageDragFragment.open(screen.callback, image);
		ImageView shown = (ImageView) screen.shown(ImageDragFragment.class).getView().findViewById(R.id.file_img);
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(4, bitmap.getWidth());
		assertEquals(3, bitmap.getHeight());
	}
}
