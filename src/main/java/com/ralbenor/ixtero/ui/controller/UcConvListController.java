/*
 * Drives the recent-conversation list: it builds the UcRecentsAdapter for the ListView and reacts
 * to taps and long presses on rows. A tap opens the chat for that row through ChatMananger, unless
 * a row is showing its delete button, in which case the tap only hides that button. A long press
 * reveals one row's delete button; pressing it broadcasts history deletion and a list refresh,
 * then clears a per-target preference flag for group and multi chats. A Handler message with code
 * 0 is posted after a delay following taps and deletions, and makes the adapter report the current
 * unread count.
 */
package com.ralbenor.ixtero.ui.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.ui.MessageFragment;
import com.ralbenor.ixtero.ui.views.UcRecentsAdapter;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.utils.IxteroGlobals;

public class UcConvListController implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnLongClickListener {

	
	private UcRecentsAdapter mListAdapter;
	private ListView mListView;
	private MessageFragment mContext;
	private Handler handler;
	private SharedPreferences prefs;
	
	
	public UcConvListController(ListView _mListView, MessageFragment _mContext) {
		super();
		mListView = _mListView;
		mContext = _mContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getActivity());
		initConvListAdapter(_mListView);
		// Message 0 recounts unread messages. Taps post it after 2000 ms and deletions after 500
		// ms, so the count is read after other work has had time to finish.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mListAdapter.NotifyHomeActivityUnreadMessages(mListAdapter.getUnreadMessagesCount(),true);
					break;
				}
				;
			};
		  };
		 
	}
	
	private void initConvListAdapter( ListView _mListView){
		mListAdapter = new UcRecentsAdapter(mContext.getActivity(),this,MessageFragment.PerPageItemCount,_mListView);
		mListView.setAdapter(mListAdapter);
	}
	
	public UcRecentsAdapter getAdapter(){
		return mListAdapter;
	}
	/**
	 * Updates the row whose tag is this holder; if that row is not currently on screen, nothing
	 * changes, not even the model's image text.
	 */
	public void setConvViewText(UcRecentsAdapter.ViewHolder holder, String msg) {
		SpannableStringBuilder stringspan = new SpannableStringBuilder(msg);
		View aview = mListView.findViewWithTag(holder);
		if(aview==null) return;
		TextView mMessageView = (TextView) aview.findViewById(R.id.recent_item_message);
		if(mMessageView!=null){
			mMessageView.setText(stringspan);
			holder.recentConversation.getLatestMessage().setImgShowText(msg);
		}
		
	}


 
		//listview  item 时候是否在执行delete动作。如果在的话，执行文字显示动作。
	public boolean setViewUnvisible() {
		// Loops up to getCount but getChildAt returns null for positions with no child view, and
		// those are skipped. Returns true if at least one delete button was hidden and its time
		// label restored.
		boolean isVisiable = false;
		for (int i = 0; i < mListView.getCount(); i++) {
			View view = mListView.getChildAt(i);
			if (view != null) {
				Button deleteBtn = (Button) view.findViewById(R.id.recent_item_delete);
				if (deleteBtn.getVisibility() == View.VISIBLE) {
								deleteBtn.setVisibility(View.GONE);
							    TextView mimgMessageView = (TextView) view.findViewById(R.id.recent_item_time);
							    mimgMessageView.setVisibility(View.VISIBLE);
							    isVisiable = true;
				}
			}
		}
		return isVisiable;
	}

	@Override
	public void onClick(View v) {
		// Scheduled before any check, so the unread refresh happens even when the tap only closes
		// a delete button.
		handler.sendEmptyMessageDelayed(0, 2000);
		UcRecentsAdapter.ViewHolder holder = (UcRecentsAdapter.ViewHolder) v.getTag();
		Conversation recent = holder.recentConversation;
		if(holder.badgeview!=null){
			holder.badgeview.setVisibility(View.GONE);
		}
		selsalin.ixtero.api.model.Message recentMessage = recent.getLatestMessage();
		ConversationType type = recent.getType();
		String chattarget = recent.getTargetId();
		String chatname;

		// While any row shows its delete button, a tap only dismisses it and opens no chat.
		if (!setViewUnvisible()) {
			if (!IxteroGlobals.isEmpty(chattarget) ) {
				// Name precedence: conversation title, then latest message title, then the
				// multi-chat string, then the sender, then "IxteRo". For example, an untitled
				// single chat whose last message came from "bob" opens as "bob".
				if(recent.getTitle()!=null && !"".equals(recent.getTitle())){
					chatname = recent.getTitle();
				}else if(recentMessage.getTitle()!=null&& !"".equals(recentMessage.getTitle())){
					chatname = recentMessage.getTitle();
				}else if(recent.isMulti()){
					chatname=	mContext.getString(R.string.mulchat);
				}else if(recentMessage.getFromuser()!=null && !"".equals(recentMessage.getFromuser())){
					chatname = recentMessage.getFromuser();
				}else{
					chatname ="IxteRo";
				}
			
				ChatMananger.getInstance().openChatFrame(chattarget, type, chatname,"message","", mContext.getActivityCallback());
		
			
				// The row position is stored as an Integer tag under the view's own id.
				MessageFragment.currentPostion = (Integer) v.getTag(v.getId());
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Other rows' delete buttons are hidden first, so at most one row shows delete. Returning
		// true consumes the long press, so no click follows it.
		setViewUnvisible();
		final Button deleteBtn = (Button) v.findViewById(R.id.recent_item_delete);
		deleteBtn.setVisibility(View.VISIBLE);
		final TextView time = (TextView) v.findViewById(R.id.recent_item_time);
		time.setVisibility(View.GONE);
		UcRecentsAdapter.ViewHolder holder = (UcRecentsAdapter.ViewHolder) v.getTag();
		Conversation recent = holder.recentConversation;
		final ConversationType type = recent.getType();
		final String chattarget = recent.getTargetId();
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.ralbenor.ixtero.androidim.delete.chathistory");
				intent.putExtra("chattarget", chattarget);
				intent.putExtra("chattype", type.getValue());
				mContext.getActivity().sendBroadcast(intent);
				deleteBtn.setVisibility(View.GONE);
				time.setVisibility(View.VISIBLE);
				Intent mintent = new Intent("com.ralbenor.ixtero.androidim.refresh.listview");
				mContext.getActivity().sendBroadcast(mintent);
				//清理偏好设置中该会话对应的标记
				if(type == ConversationType.group || type ==ConversationType.multi){
					if(prefs==null){
						prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getActivity());
					}
					SharedPreferences.Editor editor = prefs.edit(); 
			 		if(prefs.getBoolean(chattarget, false)){
			 			editor.remove(chattarget);
			 		}
			 		editor.commit();
				}
				handler.sendEmptyMessageDelayed(0, 500);
			}
		});
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View _view, int position,
			long id) {
	
		
	}
	
	/**
	 * Lets the adapter release its resources; this is safe to call even if the adapter was never
	 * created.
	 */
	public void onDestroy(){
		if(mListAdapter !=null)
		    mListAdapter.destroyAdapter();
	}
}
