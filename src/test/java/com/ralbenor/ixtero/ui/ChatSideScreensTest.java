package com.ralbenor.ixtero.ui;

import static com.ralbenor.ixtero.ui.HomeScreen.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.utils.IxteRoBizIDUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import standin.StandInServer;

/** Issue 11: the screens that hang off a chat, for alice, who finds dave's offline message at login. */
@RunWith(RobolectricTestRunner.class)
public class ChatSideScreensTest {
	private StandInServer server;
	private AppHost host;
	private HomeScreen screen;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
		host = new AppHost(server.getHost(), server.getPort());
		screen = new HomeScreen(host, "alice");
	}

	@After
	public void tearDown() {
		IxteRoClient.logout();
		server.stop();
	}

	private Conversation conversation(final String target) {
		assertTrue("conversation " + target, AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return IxteRoClient.getConversation(target).getLatestMessage() != null;
			}
		}));
		return IxteRoClient.getConversation(target);
	}

	private List<String> roomMembersAtServer(String target) {
		List<String> users = new ArrayList<String>(IxteroMucRoomManager.getInstance()
				.getMucRoom(IxteRoBizIDUtils.generatorMultiConversationId(target)).getUserlist());
		Collections.sort(users);
		return users;
	}

	@Test
	public void multiChatWithTwoChosenMembersThenAThirdAdded() {
		screen.open(17, null);
		View choice = screen.shown("mulchat").getView();
		ListView tree = (ListView) choice.findViewById(R.id.organization_list);
		clickRow(tree, "总部");
		clickRow(tree, "研发部");
		clickRow(tree, "Bob");
		clickRow(tree, "Sales");
		clickRow(tree, "Carol");
		choice.findViewById(R.id.mulchat_start_btn).performClick();
		Fragment chat = screen.shown("chat");
		assertEquals(ConversationType.multi.getValue(), chat.getArguments().getInt("chattype"));
		final String target = chat.getArguments().getString("chattarget");
		assertEquals("[alice, bob, carol]", roomMembersAtServer(target).toString());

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
		conversation("dave");
		PersonalFragment.open(screen.callback, "dave");
		screen.shown(PersonalFragment.class).getView().findViewById(R.id.isnodisturb).performClick();
		assertEquals("true", UCDaoServiceFactory.getInstance().getConversationService().getConversation("dave").getExt1());
	}

	@Test
	public void clearHistoryEmptiesTheConversation() {
		conversation("dave");
		assertTrue(UCDaoServiceFactory.getInstance().getMessageService().getMessageSizeBySinglechat("dave") > 0);
		PersonalFragment.open(screen.callback, "dave");
		screen.shown(PersonalFragment.class).getView().findViewById(R.id.clear_converson_layout).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return UCDaoServiceFactory.getInstance().getMessageService().getMessageSizeBySinglechat("dave") == 0;
			}
		}));
	}

	@Test
	public void forwardedTextReachesTheOtherConversation() throws Exception {
		RawPeer bob = new RawPeer(server.getHost(), server.getPort(), "bob");
		try {
			selsalin.ixtero.api.model.Message text = conversation("dave").getLatestMessage();
			IxteRoClient.createConversation("bob", ConversationType.single, "Bob");
			ForwardMessageFragment.open(screen.callback, text);
			clickRow((ListView) screen.shown(ForwardMessageFragment.class).getView().findViewById(R.id.forward_list), "Bob");
			assertTrue(bob.waitFor("Please call me back.", 10000));
			assertEquals("bob", screen.shown("chat").getArguments().getString("chattarget"));
		} finally {
			bob.close();
		}
	}
}
