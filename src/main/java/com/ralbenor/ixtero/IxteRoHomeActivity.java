/*
 * Main screen holding five tabs (messages, contacts, find, news, me) in a FragmentTabHost. Every
 * other screen is pushed over the tab content by addFragment onto the fragment back stack. The tab
 * bar is hidden while a pushed screen is on the stack and shown again when the stack empties. A
 * receiver reacts to app broadcasts that hide the tab bar, show a toast, open a person's info,
 * update the unread badge or quit when the service ends. Launch and new intents both go through
 * handleIntent, which picks a tab or opens a chat.
 */
package com.ralbenor.ixtero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.tools.FragmentManagerControl;
import com.ralbenor.ixtero.ui.AboutFragment;
import com.ralbenor.ixtero.ui.AddContactFragment;
import com.ralbenor.ixtero.ui.ChatFragment;
import com.ralbenor.ixtero.ui.ContactsFragment;
import com.ralbenor.ixtero.ui.DownloadFileFragment;
import com.ralbenor.ixtero.ui.EContactsFragment;
import com.ralbenor.ixtero.ui.FindFragment;
import com.ralbenor.ixtero.ui.ForwardMessageFragment;
import com.ralbenor.ixtero.ui.GroupFragment;
import com.ralbenor.ixtero.ui.ImageDragFragment;
import com.ralbenor.ixtero.ui.MessageFragment;
import com.ralbenor.ixtero.ui.MulChatAddMemberFragment;
import com.ralbenor.ixtero.ui.MulChatChoiceFragment;
import com.ralbenor.ixtero.ui.NewsContentFragment;
import com.ralbenor.ixtero.ui.NewsFragment;
import com.ralbenor.ixtero.ui.OrganizationFragment;
import com.ralbenor.ixtero.ui.PersonInfoFragment;
import com.ralbenor.ixtero.ui.PersonalFragment;
import com.ralbenor.ixtero.ui.PublicNumberFragment;
import com.ralbenor.ixtero.ui.SearchFragment;
import com.ralbenor.ixtero.ui.SettingFragment;
import com.ralbenor.ixtero.ui.preferences.MessageTipFragment;
import com.ralbenor.ixtero.utils.IxteRoUtil;
import com.ralbenor.ixtero.utils.UcStringUtil;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 主界面：消息、联系人、发现、我 四个标签；其它界面由addFragment压入
 */
public class IxteRoHomeActivity extends BaseFragmentActivity {
	public static final String TAB_MESSAGE = "message";
	public static final String TAB_CONTACT = "contact";
	public static final String TAB_FIND = "find";
	public static final String TAB_NEWS = "news";
	public static final String TAB_SETTING = "setting";

	/** 当前用户的职务级别，非空时显示外部联系人 */
	public static String dutylevel = "";
	public static boolean isEcontact = false;
	/** 正在选择转发对象 */
	public static boolean isforwardMsg = false;
	/**
	 * Replaced in onCreate with the display density, so it reads 1.0 only before the first
	 * activity creation.
	 */
	public static float SCREEN_DENSITY = 1.0f;
	public static boolean clickVersion = false;
	/**
	 * Filled in onCreate from the system ANDROID_ID setting.
	 */
	public static String deviceId = "";

	private FragmentTabHost mTabHost;
	private BroadcastReceiver receiver;
	/**
	 * Unread count drawn on the message tab badge. It is kept only in memory and changed only by
	 * MESSAGETAB_UPDATE broadcasts.
	 */
	private int unreadCount = 0;
	/**
	 * Icon view of the message tab's indicator, kept so updateMessageTab can redraw the badge
	 * without looking up the tab.
	 */
	private ImageView messageTabIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_hd);
		SCREEN_DENSITY = getResources().getDisplayMetrics().density;
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab. Tab fragments go into realtabcontent, the same
		// container addFragment pushes screens into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The order of these calls is the tab order. Only the message tab's icon view is kept, for
		// the unread badge.
		messageTabIcon = addTab(TAB_MESSAGE, R.string.talk, R.drawable.message_normal, MessageFragment.class);
		addTab(TAB_CONTACT, R.string.contacts, R.drawable.mycontacts, ContactsFragment.class);
		addTab(TAB_FIND, R.string.find, R.drawable.find_normal, FindFragment.class);
		addTab(TAB_NEWS, R.string.tab_news, R.drawable.news_normal, NewsFragment.class);
		addTab(TAB_SETTING, R.string.me, R.drawable.person_normal, SettingFragment.class);
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// The tab bar comes back only when every pushed screen has been popped. Popping
				// one of several screens leaves it hidden.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				}
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("android.intent.action.hide.tab".equals(action)) {
					// The bar is hidden only while a pushed screen exists, so this broadcast
					// cannot hide it over a plain tab.
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						mTabHost.getTabWidget().setVisibility(View.GONE);
					}
				} else if ("android.intent.action.fragment.toast".equals(action)) {
					Toast.makeText(IxteRoHomeActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
				} else if ("com.ralbenor.ixtero.androidim.from.search".equals(action)) {
					Bundle bundle = new Bundle();
					bundle.putString("jid", intent.getStringExtra("jid"));
					bundle.putInt("fromType", intent.getIntExtra("fromType", 0));
					bundle.putBoolean("click", intent.getBooleanExtra("click", false));
					// Case 2 of addFragment is PersonInfoFragment. The current tab's tag is passed
					// as the screen it covers.
					addFragment(2, bundle, mTabHost.getCurrentTabTag());
				} else if ("com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE".equals(action)) {
					int count = intent.getIntExtra("unreadmessagesessions", 0);
					// With iftotal true (the default) the count replaces the total; otherwise it
					// is added. Example: unreadCount 3 and count 2 give 2 when iftotal is true and
					// 5 when it is false.
					unreadCount = intent.getBooleanExtra("iftotal", true) ? count : unreadCount + count;
					updateMessageTab();
				} else if ("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE".equals(action)) {
					// Stops the core service and closes this screen. onDestroy then releases the
					// receiver and the service binding.
					stopService(new Intent(IxteRoHomeActivity.this, IxteRoConnectionService.class));
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.hide.tab");
		filter.addAction("android.intent.action.fragment.toast");
		filter.addAction("com.ralbenor.ixtero.androidim.from.search");
		filter.addAction("com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE");
		filter.addAction("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		loadDutylevel();
		// 标签的Fragment在界面附加到窗口后才加入，之后再打开聊天
		mTabHost.post(new Runnable() {
			@Override
			public void run() {
				handleIntent(getIntent());
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent. The tabs already exist
		// here, so it is handled at once without posting.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 启动参数：tag 打开的标签；chattarget/chatname/chattype（通知、启动页）或 targetusername/targetname（分享）打开聊天
	 */
	private void handleIntent(Intent intent) {
		String tag = intent.getStringExtra("tag");
		// A tab switch is made only while the tab bar is visible. With a pushed screen on top, the
		// requested tab is ignored.
		if (!UcStringUtil.isEmpty(tag) && mTabHost.getTabWidget().getVisibility() == View.VISIBLE) {
			mTabHost.setCurrentTabByTag(tag);
		}
		String target = intent.getStringExtra("chattarget");
		String name = intent.getStringExtra("chatname");
		// The chattarget and chatname extras win. The targetusername and targetname extras are
		// read only when chattarget is empty.
		if (UcStringUtil.isEmpty(target)) {
			target = intent.getStringExtra("targetusername");
			name = intent.getStringExtra("targetname");
		}
		if (!UcStringUtil.isEmpty(target)) {
			// Without a chattype extra the chat opens as a single conversation. The display name
			// falls back to the target id when no name is given.
			ConversationType type = ConversationType.valueOf(intent.getIntExtra("chattype",
					ConversationType.single.getValue()));
			ChatMananger.getInstance().openChatFrame(target, type, UcStringUtil.isEmpty(name) ? target : name,
					mTabHost.getCurrentTabTag(), "", this);
		}
	}

	private ImageView addTab(String tag, int textRes, int iconRes, Class<?> fragment) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.api_tab_item, null);
		ImageView icon = (ImageView) indicator.findViewById(R.id.tab_item_img);
		icon.setImageResource(iconRes);
		((TextView) indicator.findViewById(R.id.tab_item_tv)).setText(textRes);
		// FragmentTabHost uses the tab tag as the fragment tag, which is what lets visibleFragment
		// find the current tab by getCurrentTabTag.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
		return icon;
	}

	/** 消息标签图标上画出未读数 */
	private void updateMessageTab() {
		// A positive count draws a badge onto a fresh copy of the normal icon. Zero or a negative
		// count restores the plain resource.
		if (unreadCount > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.message_normal);
			messageTabIcon.setImageBitmap(IxteRoUtil.generatorIconWithCount(bitmap, bitmap.getWidth(), bitmap.getHeight(),
					unreadCount));
		} else {
			messageTabIcon.setImageResource(R.drawable.message_normal);
		}
	}

	/** 读取当前用户的职务级别，通知联系人界面 */
	private void loadDutylevel() {
		final String username = IxteRoClient.getLoginUsername();
		// With no logged-in user nothing is looked up and no dutylevel_intent is sent.
		if (UcStringUtil.isEmpty(username)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				UserEntry user = IxteRoClient.getUserInfo(username);
				if (user != null && user.getDutylevel() != null) {
					dutylevel = user.getDutylevel();
				}
				// The broadcast is sent even when the lookup returns no user or no level. In that
				// case dutylevel keeps its previous value.
				sendBroadcast(new Intent("dutylevel_intent"));
			}
		}.start();
	}

	@Override
	public void addFragment(int tagNum, Bundle bundle, String preFragTag) {
		Fragment fragment;
		String tag;
		// Each number maps to one fragment class and tag. Example: 2 gives PersonInfoFragment
		// tagged "personinfo". Any number not listed returns here with nothing pushed and the tab
		// bar left as it is.
		switch (tagNum) {
		case ChatMananger.FRAGMENT_CHAT:
			fragment = new ChatFragment();
			tag = "chat";
			break;
		case 2:
			fragment = new PersonInfoFragment();
			tag = "personinfo";
			break;
		case 3:
			fragment = new AboutFragment();
			tag = "about";
			break;
		case 5:
			fragment = new MessageTipFragment();
			tag = "messagetip";
			break;
		case 8:
			fragment = new AddContactFragment();
			tag = "addcontact";
			break;
		case 12:
			fragment = new NewsContentFragment();
			tag = "newscontent";
			break;
		case 17:
			fragment = new MulChatChoiceFragment();
			tag = "mulchat";
			break;
		case 25:
			fragment = new OrganizationFragment();
			tag = "organization";
			break;
		case 26:
			fragment = new GroupFragment();
			tag = "groups";
			break;
		case 28:
			fragment = new SearchFragment();
			tag = "search";
			break;
		case 33:
			fragment = new EContactsFragment();
			tag = "econtacts";
			break;
		case 34:
			fragment = new PublicNumberFragment();
			tag = "publicnumber";
			break;
		case ForwardMessageFragment.FRAGMENT_FORWARD:
			fragment = new ForwardMessageFragment();
			tag = "forward";
			break;
		case DownloadFileFragment.FRAGMENT_DOWNLOAD:
			fragment = new DownloadFileFragment();
			tag = "download";
			break;
		case ImageDragFragment.FRAGMENT_IMAGE:
			fragment = new ImageDragFragment();
			tag = "image";
			break;
		case PersonalFragment.FRAGMENT_PERSONAL:
			fragment = new PersonalFragment();
			tag = "personal";
			break;
		case MulChatAddMemberFragment.FRAGMENT_ADD_MEMBER:
			fragment = new MulChatAddMemberFragment();
			tag = "mulchatadd";
			break;
		default:
			return;
		}
		// The bundle is attached unchanged, so the pushed fragment sees the caller's extras.
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		// 同一时间只开一个聊天界面
		if (fragment instanceof ChatFragment && fm.findFragmentByTag(tag) != null) {
			fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// The caller's named fragment is used as the screen to cover only if it is still visible;
		// otherwise the top visible screen is found.
		Fragment prev = preFragTag == null ? null : fm.findFragmentByTag(preFragTag);
		if (prev == null || !prev.isVisible()) {
			prev = visibleFragment(fm);
		}
		// The tab bar is hidden before the push. The back-stack listener shows it again once the
		// stack is empty.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		FragmentManagerControl.addFragmentInFB(fm, prev, fragment, R.id.realtabcontent, tag);
	}

	/** 当前显示的界面：最上层的压入界面，或当前标签 */
	private Fragment visibleFragment(FragmentManager fm) {
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			// The top entry's name is looked up as a fragment tag, so it finds a fragment only
			// when entries are named after their fragment's tag.
			Fragment top = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
			if (top != null) {
				return top;
			}
		}
		// With no pushed screen, or no fragment under the top entry's name, the current tab's
		// fragment is returned, which may be null.
		return fm.findFragmentByTag(mTabHost.getCurrentTabTag());
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			// At the root the task is sent to the background instead of finishing, so the activity
			// and its service binding stay alive.
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			// Unregistering before super.onDestroy avoids leaking the receiver. super.onDestroy
			// then unbinds the core service.
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
