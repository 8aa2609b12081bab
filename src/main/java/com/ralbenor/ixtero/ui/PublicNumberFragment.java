/*
 * Lists the account's public accounts in a pinyin-sorted ListView with an alphabet side bar, built
 * from ContactsUtils.getOfficialAccountsData. The group id is the login account plus GROUP_TAG.
 * Add broadcasts for a group id containing that tag, and any delete broadcast, rebuild and re-sort
 * the list. Long-pressing a row offers an unfollow item that removes the user from that group
 * through IxteRoClient and, on success, sends the same delete broadcast, so this fragment's own
 * receiver refreshes the list. Tapping a row opens a single chat with that jid. The receiver is
 * registered in onCreateView after initView and unregistered in onDestroyView.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.ui.views.ContactsUtils;
import com.ralbenor.ixtero.ui.views.PinyinComparator;
import com.ralbenor.ixtero.ui.views.SideBar;
import com.ralbenor.ixtero.ui.views.SortAdapter;
import com.ralbenor.ixtero.ui.views.SortModel;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 公众号
 *
 */
public class PublicNumberFragment extends BaseFragment  implements View.OnClickListener{
	/**
	 * Current sorted rows; each rebuild replaces this with a fresh list from ContactsUtils and
	 * hands the new reference to the adapter.
	 */
	private List<SortModel> SourceDateList;
	private Context mContext;
	private ListView sortListView;
	private View view;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private PinyinComparator pinyinComparator;
	private BroadcastReceiver mReceiver;
	private HashMap<String, String>mHashMap = new HashMap<String, String>();
	private static final int MENU_CHAT  = 0;
	/**
	 * Jid of the row last long-pressed; onContextItemSelected and the later delete callback both
	 * read it.
	 */
	private String onLongItemJid = null;
	private String groupid;
	/**
	 * Suffix that marks the account's own contact group; it is appended to the login account to
	 * form groupid and is matched with contains() in add broadcasts.
	 */
	private String GROUP_TAG = "_mycontactgroup";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for registering and unregistering the receiver and for sending broadcasts and
		// toasts.
		mContext = getActivity();
	}
	
	private void initReceive(){

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if("com.ralbenor.ixtero.androidim.group.addusers".equals(intent.getAction())){
					String groupid = intent.getStringExtra("groupid");
					// Only add broadcasts whose group id contains the suffix are handled; this
					// local groupid is the broadcast extra, not the field.
					if(groupid.contains(GROUP_TAG)){
						sideBar.setVisibility(View.VISIBLE);
						String[] userjids = intent.getStringArrayExtra("users");
						// Jids missing from the user cache, or whose entry type is not "30"
						// (ignoring case), are dropped; for example, three jids with one match
						// yield a one-entry list.
						if(userjids.length != 0){
							List<UserEntry> users = new ArrayList<UserEntry>();
							for (int k = 0; k < userjids.length; k++) {
								UserEntry userentry = IxteRoClient
										.getUserInfoCache(userjids[k]);
								if (userentry != null) {
									if("30".equalsIgnoreCase(userentry.getType())){
										users.add(userentry);
									}
								}
							}
							// New users go into ContactsUtils first, and then the whole list is
							// read again and re-sorted, so the view shows the shared store rather
							// than only the broadcast's users.
							if(users.size() > 0){
								if(SourceDateList != null){
									SourceDateList.clear();
								}
								ContactsUtils.addContacts(users);
								SourceDateList = ContactsUtils.getOfficialAccountsData();
								Collections.sort(SourceDateList, pinyinComparator);
								adapter.setList(SourceDateList);
								adapter.notifyDataSetChanged();
							} else if(userjids != null&&userjids.length==0){
								sideBar.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								sortListView.setVisibility(View.GONE);
							}
						}
					}
					
				} else if("com.ralbenor.ixtero.androidim.group.deleteusers".equals(intent.getAction())){
					String groupid = intent.getStringExtra("groupid");
					String[] userjids = intent.getStringArrayExtra("users");
					// Removal takes the same path: drop from ContactsUtils, read again, re-sort,
					// rebind. An empty user array instead hides the side bar and the list.
					if(userjids != null&&userjids.length>0){
						if(SourceDateList != null){
							SourceDateList.clear();
						}
						ContactsUtils.removeContacts(userjids);
						SourceDateList = ContactsUtils.getOfficialAccountsData();
						Collections.sort(SourceDateList, pinyinComparator);
						adapter.setList(SourceDateList);
						adapter.notifyDataSetChanged();
					} else if(userjids != null&&userjids.length==0){
						sideBar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						sortListView.setVisibility(View.GONE);
					}
				}else if("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL".equals(intent.getAction())){
					
				}else if("com.ralbenor.ixtero.androidim.group.nouser".equals(intent.getAction())){
					
				}
				
			}
		};
		// Filter for the four actions that onReceive tests.
		IntentFilter f = new IntentFilter();
		f.addAction("com.ralbenor.ixtero.androidim.group.addusers");
		f.addAction("com.ralbenor.ixtero.androidim.group.deleteusers");
		f.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		f.addAction("com.ralbenor.ixtero.androidim.group.nouser");
		mContext.registerReceiver(mReceiver, f);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.public_number_layout, container, false);
        // Built again from the static login account each time the view is created; the unfollow
        // item sends it as the group to delete from.
        groupid = IxteRoLoginActivity.account + GROUP_TAG;
		// initView must run first, because the receiver uses sideBar, adapter and sortListView,
		// which initView sets up.
		initView();
		initReceive();
		View header = view.findViewById(R.id.chat_header);
		TextView titleView = (TextView)header.findViewById(R.id.top_header_title);
		titleView.setText("公众号");
		LinearLayout mLayout = (LinearLayout)view.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);
		return view;
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		//实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();
		
		sortListView = (ListView)view.findViewById(R.id.publicnublic_lv);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.VISIBLE);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});
        // Fills the list once sideBar and sortListView exist; the first call also creates and
        // binds the adapter.
        updateView();
		//ListView的长按与短按事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Each row carries its SortAdapter.ViewHolder as its tag; rows without a holder or
				// data are ignored.
				SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder)arg1.getTag();
				if (holder != null && holder.data != null) {
					String jid = holder.data.getJid();
					Bundle bundle = new Bundle();
					bundle.putInt("chattype", ConversationType.single.getValue());
					bundle.putString("chattarget", jid);
					bundle.putString("chatname", ContactsUtils.getContactName(jid));
					// Chat bundle: the int value of the single type, the jid, and the display name
					// looked up in ContactsUtils.
					mCallback.addFragment(ChatMananger.FRAGMENT_CHAT, bundle, "message");
				} else {
					return ;
				}
			}
		});
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				if (view != null) {
					SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder)view.getTag();
					if(holder == null || holder.data == null){
						// Returning true consumes the long press even when there is no data, so no
						// item click follows it.
						return true;
					} else {
						onLongItemJid = holder.data.getJid();
					}
				}
				if (onLongItemJid != null) {
					// The context menu opens only once a jid is known, because its one item acts
					// on onLongItemJid.
					sortListView.showContextMenu();
				}
				return true;
			}
		});
		//ListView的上下文菜单
		sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			/**
			 * 创建上下文菜单。
			 *
			 * @param menu ContextMenu 菜单。
			 * @param v View 列表视图。
			 * @param menuInfo ContextMenu.ContextMenuInfo 菜单项信息。
			 */
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				ListView contactListView = (ListView)v;
				if (contactListView != null) {
					int pos = contactListView.getSelectedItemPosition();
					
					menu.setHeaderTitle(R.string.menus);
					// One item, MENU_CHAT, labelled unfollow; onContextItemSelected handles it.
					menu.add(0, MENU_CHAT, 0, "取消关注");
				}
			}
		});
	}

	//设置公众号列表
	private void updateView() {
		if(SourceDateList != null){
			SourceDateList.clear();
		}
		// Reads the list again from ContactsUtils and sorts it by pinyin.
		SourceDateList = ContactsUtils.getOfficialAccountsData();
		//根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// The first call creates and binds the adapter; later calls pass it the new list and show
		// the ListView again if a broadcast had hidden it.
		if(adapter == null){
			adapter = new SortAdapter(mContext, SourceDateList, "contact");
			adapter.setHandler(handler);
			sortListView.setAdapter(adapter);
		} else {
			adapter.setList(SourceDateList);
			if(!sortListView.isShown()){
				sortListView.setVisibility(View.VISIBLE);
			}
		}
		adapter.notifyDataSetChanged();
		sideBar.setVisibility(View.VISIBLE);
	}
	
	private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		
    		}
    	};
    };
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// true for the unfollow item; other items return the superclass result.
		boolean b = true;
		switch (item.getItemId()) {
			case MENU_CHAT: {
				// With no long-pressed jid the item is not handled, and false is returned.
				if(onLongItemJid == null){
					return false;
				}
				// The removal is asynchronous: a code of 0 is success, and onLongItemJid is read
				// when the callback runs, not when the item was chosen.
				IxteRoClient.deleteGroupUser(groupid, onLongItemJid, new BasicCallback(true){
					@Override
					public void gotResult(int code, String message) {
						if (code==0) {
							UserEntry entry = IxteRoClient.getUserInfo(onLongItemJid);
							if(entry != null) {
								// Single-element jid and nick arrays go out on the same
								// deleteusers action this fragment listens for, so its receiver
								// rebuilds the list; the success toast shows only when the user
								// info is found.
								String[]userjids = new String[1];
								String[]usernicks = new String[1];
								userjids[0] = onLongItemJid;
								usernicks[0] = entry.getName();
								Intent intent = new Intent("com.ralbenor.ixtero.androidim.group.deleteusers");
								intent.putExtra("groupid", groupid);
								intent.putExtra("users", userjids);
								intent.putExtra("usernick", usernicks);
								mContext.sendBroadcast(intent);
								Toast.makeText(mContext, R.string.del_seccess, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, R.string.delete_faild, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// handled here, the default handling is skipped
			break;
			default:
				b = super.onContextItemSelected(item);
				break;
		}
		return b;
	}
	
	@Override
	public void onDestroyView() {
		// The null check and reset mean a second onDestroyView does not unregister again, which
		// would throw IllegalArgumentException.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_head_back_layout:
			UcStringUtil.keybackDown();
			break;

		default:
			break;
		}
	}
}
