/*
 * Keeps the recent-conversations list in step with broadcasts: the constructor registers a
 * receiver for four actions and loads once, and each matching broadcast reloads the list through
 * updateList. A reload takes the first perPage conversations, keeps those that have a latest
 * message, redraws, and broadcasts the total unread count for the home tab. Rows pass their clicks
 * and long clicks to the controller, which reads the row's position from a keyed tag.
 * destroyAdapter unregisters the receiver and must be called when the list is done.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.controller.UcConvListController;
import com.ralbenor.ixtero.utils.MessageRichText;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 最近会话列表：会话标题、最后一条消息、时间和未读数
 */
public class UcRecentsAdapter extends BaseAdapter {

	/**
	 * Stored as each row's tag, so the bound conversation and the badge view can be reached from
	 * the row.
	 */
	public static class ViewHolder {
		public Conversation recentConversation;
		public View badgeview;
	}

	private Context context;
	private UcConvListController controller;
	private int perPage;
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private BroadcastReceiver receiver;
	/**
	 * Month-day hour:minute, using the default locale and time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public UcRecentsAdapter(Context context, UcConvListController controller, int perPage, ListView listView) {
		this.context = context;
		this.controller = controller;
		this.perPage = perPage;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateList();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.NEW_UCMESSAGE_FROM_SERVICE");
		filter.addAction("com.ralbenor.ixtero.androidim.refresh.listview");
		filter.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		filter.addAction("com.ralbenor.ixtero.updatemessage");
		// Registered on the passed context and kept until destroyAdapter is called.
		context.registerReceiver(receiver, filter);
		updateList();
	}

	/** 重新读取会话列表，并通知主界面未读数 */
	public void updateList() {
		List<Conversation> list = new ArrayList<Conversation>();
		// Takes one page of perPage conversations from offset 0; conversations without a latest
		// message are skipped because getView reads fields of that message.
		for (Conversation c : IxteRoClient.getConversationList(perPage, 0)) {
			if (c.getLatestMessage() != null) {
				list.add(c);
			}
		}
		conversations = list;
		notifyDataSetChanged();
		// Sends the sum of unread counts with iftotal true after each reload, so conversations
		// with 3 and 2 unread give 5.
		NotifyHomeActivityUnreadMessages(getUnreadMessagesCount(), true);
	}

	/** 通知主界面更新消息标签上的未读数 */
	public void NotifyHomeActivityUnreadMessages(int count, boolean iftotal) {
		Intent intent = new Intent("com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE");
		intent.putExtra("unreadmessagesessions", count);
		intent.putExtra("iftotal", iftotal);
		context.sendBroadcast(intent);
	}

	public int getUnreadMessagesCount() {
		int count = 0;
		for (Conversation c : conversations) {
			count += c.getUnread();
		}
		return count;
	}

	public void destroyAdapter() {
		// The null check makes a second call do nothing.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Conversation getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recent_item, parent, false);
			// Listeners are set once per inflated view; recycled views keep them.
			convertView.setOnClickListener(controller);
			convertView.setOnLongClickListener(controller);
			holder = new ViewHolder();
			holder.badgeview = convertView.findViewById(R.id.recent_item_statue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 点击时由控制器读出位置
		convertView.setTag(convertView.getId(), position);
		// The latest message of this conversation is non-null, because updateList dropped
		// conversations without one.
		Conversation conversation = conversations.get(position);
		holder.recentConversation = conversation;
		Message latest = conversation.getLatestMessage();

		String title = conversation.getTitle();
		if (IxteroGlobals.isEmpty(title)) {
			// An untitled conversation falls back to the multi-chat label for group chats,
			// otherwise to the latest message's sender.
			title = conversation.isMulti() ? context.getString(R.string.mulchat) : latest.getFromuser();
		}
		((TextView) convertView.findViewById(R.id.recent_item_sendername)).setText(title);
		((ImageView) convertView.findViewById(R.id.recent_item_image))
				.setImageResource(UcStringUtil.getDefaultImageRes(context, conversation.getId()));
		TextView messageView = (TextView) convertView.findViewById(R.id.recent_item_message);
		// Preview priority: image caption text first, then a filename line for file and voice
		// messages, otherwise the body parsed as rich text.
		if (!IxteroGlobals.isEmpty(latest.getImgShowText())) {
			messageView.setText(latest.getImgShowText());
		} else if (latest.isFile() || latest.isVoice()) {
			messageView.setText(context.getString(R.string.filebody, latest.getFilename()));
		} else {
			messageView.setText(MessageRichText.parserRecentMessageBody(context, latest.getMessage()));
		}
		TextView timeView = (TextView) convertView.findViewById(R.id.recent_item_time);
		try {
			// The time is an epoch-millisecond string; any parse or format failure leaves the
			// field blank.
			timeView.setText(format.format(new Date(Long.parseLong(latest.getTime()))));
		} catch (Exception e) {
			timeView.setText("");
		}
		TextView badge = (TextView) holder.badgeview;
		// The badge shows the raw unread count and is hidden at 0.
		if (conversation.getUnread() > 0) {
			badge.setText(String.valueOf(conversation.getUnread()));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		return convertView;
	}
}
