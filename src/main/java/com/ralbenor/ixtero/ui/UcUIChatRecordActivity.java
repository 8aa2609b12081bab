/*
 * Shows the stored message history of one conversation, with a header offering back and
 * delete-history buttons. The layout is built in code: a header followed by a UcTreeView list that
 * fills the remaining height, fed by a MessageAdapter for the conversation looked up by the
 * chattarget extra. Whenever scrolling comes to rest the adapter is asked for its next page.
 * Deleting sends a broadcast carrying the target and type. A refresh broadcast reloads the adapter
 * and jumps to the last row. Both the home-key receiver and the refresh receiver registered in
 * onCreate are unregistered in onDestroy.
 */
package com.ralbenor.ixtero.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.MessageAdapter;
import com.ralbenor.ixtero.ui.views.UcTreeView;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.ScreenManager;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;

@SuppressLint("Recycle")
public class UcUIChatRecordActivity extends Activity {
	private UcTreeView mMessageListView;
	ConversationType chattype;
	String chattarget;
	Conversation chatSession;
	String chatname;

	private View mHeaderView;
	private MessageAdapter adapter;

    private HomeKeyEventBroadCastReceiver broadCastReceiver;
    private BroadcastReceiver receiver;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenManager.getScreenManager().pushActivity(this);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Must precede setContentView below, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 监听HOME键事件
		broadCastReceiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(broadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		LinearLayout rootlayout = new LinearLayout(this);
		LinearLayout.LayoutParams rootparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootlayout.setLayoutParams(rootparams);
		rootlayout.setOrientation(LinearLayout.VERTICAL); 
		setContentView(rootlayout); 
		mHeaderView = getLayoutInflater().inflate(R.layout.top_header, null);

		ImageButton mAddbuttonHeader = (ImageButton) mHeaderView.findViewById(R.id.top_header_chat);
		// This screen only views history, so the header's add button is hidden and the back and
		// delete buttons are shown.
		mAddbuttonHeader.setVisibility(View.GONE);

		Button mBackbuttonHeader = (Button) mHeaderView.findViewById(R.id.top_header_back);
		mBackbuttonHeader.setVisibility(View.VISIBLE);
		mBackbuttonHeader.setOnClickListener(chatClickListener);
		
		Button mDeletChatHistory = (Button) mHeaderView.findViewById(R.id.top_header_btn);
		mDeletChatHistory.setVisibility(View.VISIBLE);
		mDeletChatHistory.setText(R.string.delet_chathistory);
		mDeletChatHistory.setOnClickListener(chatClickListener);
 

		rootlayout.addView(mHeaderView);

		Intent intent = getIntent();
		// A missing chattype extra falls back to the single conversation type's value.
		int typevalue = intent.getIntExtra("chattype", ConversationType.single.getValue());
		chattype = ConversationType.valueOf(typevalue);
		chattarget = intent.getStringExtra("chattarget");
		chatname = intent.getStringExtra("chatname");
		chatSession = IxteRoClient.getConversation(chattarget);

		TextView mChatTitle = (TextView) mHeaderView.findViewById(R.id.top_header_title);
		mChatTitle.setText(R.string.look_chathistory);
		mMessageListView = new UcTreeView(this);
		// The page size is shared with MessageFragment, so both screens load history in the same
		// batch size.
		adapter = new MessageAdapter(mMessageListView, this, chatSession, MessageFragment.PerPageItemCount);
		adapter.setChatTarget(chattarget);
		mMessageListView.setAdapter(adapter);
		
		mMessageListView.setOnScrollListener(scrollListener);
        
        mMessageListView.setFadingEdgeLength(0);

		mMessageListView.setBackgroundColor(Color.WHITE);
		mMessageListView.setCacheColorHint(Color.WHITE);
		mMessageListView.setSelected(false);

		mMessageListView.setDividerHeight(0);
		mMessageListView.setDivider(null);
		mMessageListView.setClickable(false);
		mMessageListView.setSelector(android.R.color.transparent);
		
        // ALWAYS_SCROLL makes the list jump to the bottom when its data changes, so new or
        // refreshed messages come into view.
        mMessageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// WRAP_CONTENT height with weight 1 lets the list take all vertical space left below the
		// header.
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainParams.weight = 1;
		mMessageListView.setLayoutParams(mainParams);
		rootlayout.addView(mMessageListView);
		  
        receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ralbenor.ixtero.androidim.refresh.chathistory".equals(intent.getAction())){
					updateView();
				}
			}
        }; 
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralbenor.ixtero.androidim.refresh.chathistory");
        registerReceiver(receiver, intentFilter);
		super.onCreate(savedInstanceState);
	}
	private OnClickListener chatClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_header_back:
				finish();
				break;
			case R.id.top_header_btn:
		    	deletChatHistory();
				break;
			default:
				break;
			}
		}
	};
    private OnScrollListener  scrollListener = new OnScrollListener() {
		private boolean isFirstRow = false;
        private boolean mBusy = false;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// firstVisibleItem为0，就意味着已经滚动到第一条记录
			if (firstVisibleItem == 0) {
				isFirstRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 手指按住的话，就没有idle状态出现。
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				// Transcript mode is turned off while the adapter pages, so loaded history does
				// not force a jump to the bottom, then restored for later updates.
				mMessageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.nextPage();
				mMessageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				break;
			// 时手指按住，并且开始滑动
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			// 手指离开后惯性滑动
			case OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;

			default:
				break;
			}
		}

	};
    private void updateView() {
		// After the reload, the selection moves to the last row, for example row 19 when the list
		// holds 20 items.
		adapter.updateList();
		mMessageListView.setSelection(mMessageListView.getCount() - 1);
	}
    private void deletChatHistory(){
    	// Deleting is left to whoever handles this broadcast. The list changes here only when a
    	// refresh.chathistory broadcast later triggers updateView.
    	Intent delet_chathistory = new Intent("com.ralbenor.ixtero.androidim.delete.chathistory");
    	delet_chathistory.putExtra("chattarget", chattarget);
    	// The type is sent as its int value, the same form read from the chattype extra in
    	// onCreate.
    	delet_chathistory.putExtra("chattype", chattype.getValue());
        sendBroadcast(delet_chathistory);
    }
	protected void onDestroy() {
		super.onDestroy();
        if (broadCastReceiver != null) {
            unregisterReceiver(broadCastReceiver);
        }
        if (receiver != null) {
            unregisterReceiver(receiver); 
        }
	}
    
	public void onBackPressed() {
		super.onBackPressed();
	}
}
