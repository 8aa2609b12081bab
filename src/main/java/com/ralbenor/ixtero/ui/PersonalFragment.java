/*
 * Shows the settings screen for a one-to-one chat: it reads a username from the fragment
 * arguments, loads that user's conversation and user entry from IxteRoClient, and fills the
 * header, avatar, name and do-not-disturb toggle from them. Clicks on these views all go to one
 * onClick, which opens other fragments through mCallback, flips and saves the do-not-disturb flag,
 * or shows a bottom sheet that broadcasts a request to clear this chat's history. A
 * close-system-dialogs receiver is registered in onCreate and unregistered in onDestroy on the
 * same stored context, so those two calls must stay paired. Callers start it with open, which
 * stores the username under the key onCreateView reads.
 */
package com.ralbenor.ixtero.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.ui.views.CircularImage;
import com.ralbenor.ixtero.utils.ActionSheetDialog;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.File;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.UserEntry;

// 个人用户
public class PersonalFragment extends BaseFragment implements View.OnClickListener  {
	
	private View rootView;
	private View headView;
	private UserEntry userentry;
	private ImageView image_isnodisturb;
	/**
	 * Local copy of the conversation's do-not-disturb flag, so onClick can toggle it without
	 * reading it again; it starts false and setup sets it true only when the conversation has the
	 * flag set.
	 */
	private Boolean ifnodisturb = false;
	private Conversation conversation;
	/**
	 * Activity captured in onCreate; the same object unregisters the receiver in onDestroy and
	 * sends the clear-history broadcast.
	 */
	private Context context;
	private HomeKeyEventBroadCastReceiver broadCastReceiver;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.personaluser_fragment_layout,
				container, false);
		headView = rootView.findViewById(R.id.chat_header);
		// getArguments() returns null unless a bundle was set, as open does; the "username" key
		// must match the one open writes.
		String username = getArguments().getString("username");
		// Both lookups use the same username, and initView calls methods on both results, so the
		// username must resolve to a conversation and a user entry.
		conversation = IxteRoClient.getConversation(username);
		userentry = IxteRoClient.getUserInfo(username);
		initView();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	
	private void initView() {
		Button back_btn = (Button)rootView.findViewById(R.id.top_header_back);
		// The plain back button is hidden and the wider back layout is shown instead; its click
		// reaches the top_head_back_layout case in onClick.
		back_btn.setVisibility(View.GONE);
		LinearLayout mLayout = (LinearLayout)rootView.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);
		TextView titleView = (TextView)rootView.findViewById(R.id.top_header_title);
		titleView.setText(userentry.getName());
		LinearLayout clear_layout = (LinearLayout)rootView.findViewById(R.id.clear_converson_layout);
		clear_layout.setOnClickListener(this);
		image_isnodisturb = (ImageView)rootView.findViewById(R.id.isnodisturb);
		image_isnodisturb.setOnClickListener(this);
		// The icon keeps the layout's default image unless the conversation is muted; in that case
		// both the drawable and ifnodisturb are switched to the selected state.
		if(conversation.getIfnodisturb()){
			image_isnodisturb.setImageResource(R.drawable.isselected);
			ifnodisturb = true;
		}
		CircularImage imageView = (CircularImage) rootView.findViewById(R.id.user_item_icon);
		initImage(imageView);
	}

	private void initImage(CircularImage imageView) {
    	// Cached avatar path is the external image folder plus the username and ".jpeg"; for
    	// example, username alice gives <folder>/alice.jpeg.
    	String imagepath = FileService.getIxteroImageSDExternalPath(true) + File.separator + userentry.getUsername()+".jpeg";
		File file = new File(imagepath);
		// Falls back to the bundled small icon when no cached avatar file exists.
		if(file.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
			imageView.setImageBitmap(bitmap);
		}else{
			imageView.setImageResource(R.drawable.small_normal_icon);
		}
		imageView.setOnClickListener(this);
		TextView username = (TextView) rootView.findViewById(R.id.user_name);
		username.setText(userentry.getName());
		// Tapping the add-user row opens fragment number 17 through onClick.
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.add_user_layout);
		ll.setOnClickListener(this);
		
		LinearLayout clear_layout = (LinearLayout)rootView.findViewById(R.id.clear_converson_layout);
		clear_layout.setOnClickListener(this);
		image_isnodisturb = (ImageView)rootView.findViewById(R.id.isnodisturb);
		image_isnodisturb.setOnClickListener(this);
		if(conversation.getIfnodisturb()){
			image_isnodisturb.setImageResource(R.drawable.isselected);
			ifnodisturb = true;
		}
	}
	
	/** 主界面addFragment中的编号 */
	public static final int FRAGMENT_PERSONAL = 43;

	/** 单聊界面的设置按钮 */
	public static void open(BaseFragment.GetActivityContext callback, String username) {
		// The "username" key is the one onCreateView reads back; "chat" is passed as the tag to
		// addFragment.
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		callback.addFragment(FRAGMENT_PERSONAL, bundle, "chat");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		broadCastReceiver = new HomeKeyEventBroadCastReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is sent when system dialogs close, for example on a Home
		// press; registering here ties the receiver to the fragment's lifetime rather than to its
		// view.
		context.registerReceiver(broadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		
	}
	
	@Override
	public void onDestroy() {
		// Must match the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		context.unregisterReceiver(broadCastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
			case R.id.user_item_icon:
				bundle = new Bundle();
				// A null username is sent as an empty string, so the target fragment always gets a
				// non-null jid.
				bundle.putString("jid",userentry.getUsername() == null ? "": userentry.getUsername());
				bundle.putBoolean("click", false);
				bundle.putString("prevtag", "chat");
				mCallback.addFragment(2, bundle, "personal");
				break;
			case R.id.isnodisturb:
				// Flips the local flag, the conversation and the icon together, then persists the
				// change through updateConversation so the stored conversation matches the toggle.
				if(ifnodisturb){
					conversation.setIfnodisturb(false);
					image_isnodisturb.setImageResource(R.drawable.noselected);
					ifnodisturb = false;
				}else{
					conversation.setIfnodisturb(true);
					image_isnodisturb.setImageResource(R.drawable.isselected);
					ifnodisturb = true;
				}
				IxteRoClient.updateConversation(conversation);
				break;
			case R.id.clear_converson_layout:
				startDialog();
				break;
			case R.id.add_user_layout:
				bundle = new Bundle();
				bundle.putString("chat_mucjid", userentry.getUsername()== null ? "": userentry.getUsername());
				bundle.putString("muc_person", "yes");
				mCallback.addFragment(17, bundle, "personal");
				break;
			case R.id.top_head_back_layout:
				UcStringUtil.keybackDown();
				break;
			default:
				break;
		}

	}
	
	//弹出底部Dialog
	private void startDialog(){
	    // Bottom sheet with one red item; back-press cancel and outside-touch dismiss are both
	    // turned off.
	    new ActionSheetDialog(getActivity()).builder().
	    	setCancelable(false).
	    	setCanceledOnTouchOutside(false).
	    	addSheetItem(getResources().getString(R.string.clear_conversion),ActionSheetDialog.SheetItemColor.Red, 
			new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// No deletion happens here: the chat target and the single type are broadcast
					// on this action for its receivers to act on, and the toast appears as soon as
					// the broadcast is sent.
					Intent intent = new Intent("com.ralbenor.ixtero.androidim.delete.chathistory");
					intent.putExtra("chattarget",userentry.getUsername());
					intent.putExtra("chattype", ConversationType.single);
					context.sendBroadcast(intent);
					Toast.makeText(context, "已清除", 1000).show();
				}
	    	}).show();
	}
}
