/*
 * Backs the chat ListView with one conversation's messages, read from the local database.
 * loadMessages re-reads the newest N messages from offset 0 instead of appending. It reverses them
 * into oldest-first order and records whether a full count came back. updateList and nextPage
 * choose N, then refresh the list. getView uses two view types so sent and received rows keep
 * separate layouts. It shows a timestamp only after gaps over five minutes, and a sender name only
 * on incoming messages outside single chats.
 */
package com.ralbenor.ixtero.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.MessageRichText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.service.IxteroMessageService;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 聊天消息列表：从本地数据库分页读取一个会话的消息，旧的在上
 */
public class MessageAdapter extends BaseAdapter {
	/** 两条消息相隔超过5分钟时显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000L;

	private ListView listView;
	private Activity context;
	private Conversation conversation;
	/**
	 * Page size; it is also the minimum count reloaded by updateList.
	 */
	private int perPage;
	private String chatTarget;
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * True when the last load returned the full requested count, so an older page may exist.
	 */
	private boolean hasMore = false;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * With a conversation, the first page loads at once. With null, nothing loads until
	 * setChatTarget supplies a target, and later loads treat the chat as single.
	 */
	public MessageAdapter(ListView listView, Activity context, Conversation conversation, int perPage) {
		this.listView = listView;
		this.context = context;
		this.conversation = conversation;
		this.perPage = perPage;
		this.inflater = LayoutInflater.from(context);
		if (conversation != null) {
			chatTarget = conversation.getTargetId();
			loadMessages(perPage);
		}
	}

	/**
	 * Changing the target reloads the messages and refreshes the list immediately.
	 */
	public void setChatTarget(String chatTarget) {
		this.chatTarget = chatTarget;
		updateList();
	}

	/** 重新读取已显示的消息（含新消息） */
	public void updateList() {
		// Reloading max(current size, perPage) keeps the whole window already scrolled into view.
		// For example, with 45 shown and perPage 20, the newest 45 are re-read; a newly arrived
		// message enters at the bottom and the oldest one drops out.
		loadMessages(Math.max(messages.size(), perPage));
		notifyDataSetChanged();
	}

	/** 列表滚到顶部时读取上一页 */
	public void nextPage() {
		// Loads only when the last load was full and the list sits at its very top.
		if (!hasMore || listView.getFirstVisiblePosition() != 0) {
			return;
		}
		int before = messages.size();
		// Loads a larger window from offset 0 rather than the next offset, for example 20 becomes
		// 40.
		loadMessages(before + perPage);
		notifyDataSetChanged();
		// Keeps the previous top message in place. With 20 shown and 40 loaded, the 20 older
		// messages fill positions 0–19, so selecting 20 leaves the old first message on top.
		listView.setSelection(messages.size() - before);
	}

	private void loadMessages(int count) {
		// With no target there is no query, and the current list and hasMore stay as they were.
		if (IxteroGlobals.isEmpty(chatTarget)) {
			return;
		}
		IUCDaoMessageService dao = UCDaoServiceFactory.getInstance().getMessageService();
		ConversationType type = conversation == null ? ConversationType.single : conversation.getType();
		List<IxteroMessage> list;
		switch (type) {
		case group:
		case multi:
			list = dao.getMessageListByGroupchat(chatTarget, count, 0);
			break;
		// The broadcast and system lists are not filtered by chatTarget.
		case broadcast:
			list = dao.getMessageListByBroadcast(count, 0);
			break;
		case system:
			list = dao.getMessageListBySystem(count, 0);
			break;
		default:
			list = dao.getMessageListBySinglechat(chatTarget, count, 0);
			break;
		}
		List<Message> loaded = IxteroMessageService.ucMessageListToApiMessageList(list);
		// 数据库按时间倒序返回
		Collections.reverse(loaded);
		// A short result means nothing older remains. For example, asking for 40 and getting 33
		// sets hasMore to false, so nextPage stops.
		hasMore = loaded.size() >= count;
		// The list is replaced, not merged.
		messages = loaded;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep ListView from handing a sent-message row to a received message; type 1 is
		// sent, matching the layout chosen in getView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).isSender() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = messages.get(position);
		// A row is inflated only when none is offered. A reused row already has the right layout
		// for this message's type because of getItemViewType.
		if (convertView == null) {
			convertView = inflater.inflate(msg.isSender() ? R.layout.chatting_me_item : R.layout.chatting_he_item,
					parent, false);
		}
		TextView timeView = (TextView) convertView.findViewById(R.id.message_time);
		long time = parseTime(msg);
		// The time shows on the first row and whenever the gap to the previous message exceeds
		// five minutes. For example, messages at 10:00, 10:03 and 10:09 show a time on the first
		// and third only.
		if (position == 0 || time - parseTime(messages.get(position - 1)) > TIME_GAP) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(format.format(new Date(time)));
		} else {
			timeView.setVisibility(View.GONE);
		}
		TextView senderView = (TextView) convertView.findViewById(R.id.message_list_item_sender);
		// Incoming messages in group-like chats show the sender's name, falling back to the
		// from-user id when the name is empty.
		if (!msg.isSender() && msg.getTargetType() != ConversationType.single) {
			senderView.setVisibility(View.VISIBLE);
			senderView.setText(IxteroGlobals.isEmpty(msg.getSenderName()) ? msg.getFromuser() : msg.getSenderName());
		} else {
			senderView.setVisibility(View.GONE);
		}
		TextView bodyView = (TextView) convertView.findViewById(R.id.message_list_item_body);
		// File and voice messages show the filebody string with the file name in place of message
		// text.
		if (msg.isFile() || msg.isVoice()) {
			bodyView.setText(context.getString(R.string.filebody, msg.getFilename()));
		} else {
			bodyView.setText(MessageRichText.parserRecentMessageBody(context, msg.getMessage()));
		}
		return convertView;
	}

	/**
	 * new Date reads the time as epoch milliseconds. Unparsable values count as 0, which also
	 * makes the following message's gap look large, so its time shows.
	 */
	private long parseTime(Message msg) {
		try {
			return Long.parseLong(msg.getTime());
		} catch (Exception e) {
			return 0;
		}
	}
}
