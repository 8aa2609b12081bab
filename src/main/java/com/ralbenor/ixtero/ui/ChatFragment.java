/*
 * Shows one conversation's messages with an input box and send button. It reads the target and
 * type from its arguments, then reuses the client's conversation or creates one and marks it read.
 * A receiver registered in onCreateView and unregistered in onDestroyView re-reads and refreshes
 * the list on new-message broadcasts. Tapping a message opens images or files, a long press
 * forwards it, and the header opens the history, the settings or the member screen.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.MessageAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.service.IxteroConversationService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;

/**
 * 聊天界面：会话消息、输入框和发送；标题栏可查看聊天记录
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {

	private ConversationType chattype;
	private String chattarget;
	private String chatname;
	/**
	 * Created on open if the client has none, so it is non-null for the fragment's lifetime.
	 */
	private Conversation conversation;
	private MessageAdapter adapter;
	private EditText editText;
	/**
	 * Kept so onDestroyView can unregister exactly the instance registered here.
	 */
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.chat_fragment_layout, container, false);
		Bundle args = getArguments();
		// A missing chattype argument defaults to a single chat.
		chattype = ConversationType.valueOf(args.getInt("chattype", ConversationType.single.getValue()));
		chattarget = args.getString("chattarget");
		chatname = args.getString("chatname");
		conversation = IxteRoClient.getConversation(chattarget);
		if (conversation == null) {
			conversation = IxteroConversationService.justCreateConversation(chattarget, chattype);
		}
		// Done on every open so unread counts are cleared both in memory and in storage.
		readConversation();

		View header = rootView.findViewById(R.id.chat_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(chatname);
		View back = header.findViewById(R.id.top_head_back_layout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		Button record = (Button) header.findViewById(R.id.top_header_btn);
		record.setVisibility(View.VISIBLE);
		record.setText(R.string.chat_record);
		record.setOnClickListener(this);

		// 单聊设置 / 多人会话加人
		View settings = header.findViewById(R.id.top_header_chat);
		// Only single and multi chats get the settings button; group and other types hide it.
		settings.setVisibility(chattype == ConversationType.single || chattype == ConversationType.multi
				? View.VISIBLE : View.GONE);
		settings.setOnClickListener(this);

		ListView listView = (ListView) rootView.findViewById(R.id.chat_list);
		// The adapter pages messages using MessageFragment's per-page count.
		adapter = new MessageAdapter(listView, getActivity(), conversation, MessageFragment.PerPageItemCount);
		listView.setAdapter(adapter);
		// 点开图片、文件消息；长按转发
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = adapter.getItem(position);
				if (msg.isImage()) {
					ImageDragFragment.open(mCallback, msg);
				} else if (msg.isFile()) {
					DownloadFileFragment.open(mCallback, msg);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ForwardMessageFragment.open(mCallback, adapter.getItem(position));
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		editText = (EditText) rootView.findViewById(R.id.chat_edit);
		editText.setText(args.getString("content"));
		rootView.findViewById(R.id.chat_bottom_send).setOnClickListener(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String target = intent.getStringExtra("targetid");
				// A broadcast without targetid refreshes every open chat; one naming another
				// target is ignored.
				if (target == null || target.equals(chattarget)) {
					readConversation();
					adapter.updateList();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.NEW_UCMESSAGE_FROM_SERVICE");
		filter.addAction("com.ralbenor.ixtero.androidim.refresh.chathistory");
		filter.addAction("com.ralbenor.ixtero.updatemessage");
		// Registration is tied to the Activity context and must be matched by the unregister in
		// onDestroyView, or the receiver leaks.
		getActivity().registerReceiver(receiver, filter);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/** 打开的会话为当前会话，其消息都标为已读 */
	private void readConversation() {
		// Marks the conversation as open and zeroes its unread count in memory, then in the
		// message and conversation stores.
		conversation.setCurrent(true);
		conversation.setUnread(0);
		UCDaoServiceFactory.getInstance().getMessageService().readedMessage(chattarget,
				String.valueOf(chattype.getValue()));
		UCDaoServiceFactory.getInstance().getConversationService().updateUnreadStatus(chattarget, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bottom_send:
			String text = editText.getText().toString();
			// Whitespace-only input is not sent, but non-empty text is sent untrimmed.
			if (UcStringUtil.isEmpty(text.trim())) {
				return;
			}
			Message msg = conversation.createSendTextMessage(text);
			IxteRoClient.sendMessage(msg);
			// The box is cleared and the list redrawn after sending. The refresh.listview
			// broadcast lets listeners update their conversation list.
			editText.setText("");
			adapter.updateList();
			getActivity().sendBroadcast(new Intent("com.ralbenor.ixtero.androidim.refresh.listview"));
			break;
		case R.id.top_header_btn:
			Intent intent = new Intent(getActivity(), UcUIChatRecordActivity.class);
			intent.putExtra("chattype", chattype.getValue());
			intent.putExtra("chattarget", chattarget);
			intent.putExtra("chatname", chatname);
			startActivity(intent);
			break;
		case R.id.top_head_back_layout:
			// Pops the fragment back stack directly rather than going through keybackDown.
			getFragmentManager().popBackStack();
			break;
		case R.id.top_header_chat:
			if (chattype == ConversationType.single) {
				// 清空聊天记录会删除会话，设置界面需要会话
				IxteroConversationService.justCreateConversation(chattarget, chattype);
				PersonalFragment.open(mCallback, chattarget);
			} else {
				// Any non-single type that reaches here, which the visibility rule limits to
				// multi, opens the add-member screen.
				MulChatAddMemberFragment.open(mCallback, chattarget);
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes setCurrent(true) from readConversation, so this conversation no longer counts as
		// open.
		conversation.setCurrent(false);
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}
}
