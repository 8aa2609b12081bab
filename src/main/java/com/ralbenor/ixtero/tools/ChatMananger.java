/*
 * Opens the chat screen by packing the conversation into a Bundle and asking the host's callback
 * to add fragment 1. For a multi-person chat, it first creates the discussion room on a background
 * thread. It then hops back to the main thread to show a failure toast or open the chat.
 */
package com.ralbenor.ixtero.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.BaseFragment;

import java.util.List;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.utils.IxteRoBizIDUtils;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;

/**
 * 打开聊天界面：单聊/群聊直接打开，多人会话先创建讨论组再打开
 */
public class ChatMananger {
	/** 聊天界面在主界面addFragment中的编号 */
	public static final int FRAGMENT_CHAT = 1;

	/**
	 * Lazily created by getInstance; synchronization keeps two threads from building separate
	 * instances.
	 */
	private static ChatMananger instance;

	public static synchronized ChatMananger getInstance() {
		if (instance == null) {
			instance = new ChatMananger();
		}
		return instance;
	}

	/**
	 * 打开聊天界面
	 * 
	 * @param target  会话对象（用户名、群ID、讨论组ID）
	 * @param type    会话类型
	 * @param title   聊天标题
	 * @param prevTag 打开聊天的界面tag
	 * @param content 输入框中预先填入的文字
	 */
	public void openChatFrame(String target, ConversationType type, String title, String prevTag, String content,
			BaseFragment.GetActivityContext callback) {
		// These keys are the ones ChatFragment reads back: chattype as the enum's int value, plus
		// chattarget, chatname and content.
		Bundle bundle = new Bundle();
		bundle.putInt("chattype", type.getValue());
		bundle.putString("chattarget", target);
		bundle.putString("chatname", title);
		bundle.putString("content", content);
		callback.addFragment(FRAGMENT_CHAT, bundle, prevTag);
	}

	/**
	 * 创建多人会话（讨论组）并打开聊天界面；创建在后台线程中进行
	 */
	public void openMucChat(final Context context, final List<String> userJids, final List<String> departIds,
			final List<String> bindGroupIds, final String prevTag, final String title,
			final BaseFragment.GetActivityContext callback) {
		// Bound to the main looper so the toast and the fragment transaction below run on the UI
		// thread rather than on the worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The target id is generated first, and the room id is derived from it. The chat
				// opened afterwards is keyed by this same target.
				final String target = IxteRoBizIDUtils.generatorMultiConversationTargetId();
				final IxteroMucRoom room = IxteroMucRoomManager.getInstance().createMucRoom(
						IxteRoBizIDUtils.generatorMultiConversationId(target), title, userJids, departIds, bindGroupIds);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null room means creation failed, so the user sees add_failed and no
						// chat opens.
						if (room == null) {
							Toast.makeText(context, R.string.add_failed, Toast.LENGTH_SHORT).show();
							return;
						}
						// A null title falls back to the generic mulchat label. The input box
						// starts empty.
						openChatFrame(target, ConversationType.multi,
								title == null ? context.getString(R.string.mulchat) : title, prevTag, "", callback);
					}
				});
			}
		}.start();
	}
}
