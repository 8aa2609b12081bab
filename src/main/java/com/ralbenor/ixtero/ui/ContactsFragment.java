/*
 * Shows the user's own contacts as a pinyin-sorted list with a letter side bar, under fixed header
 * rows that open the organization, group, public-account and econtacts screens through
 * mCallback.addFragment codes. Contact data is held by ContactsUtils; each refresh reads it back,
 * sorts it with PinyinComparator and hands it to one SortAdapter, which is created on first need
 * and then updated with setList. Changes arrive through a broadcast receiver registered in
 * onCreateView, through a server fetch of the contact group started in onServiceConnected, and
 * through handler messages. onCreate must run first because mContext is used while building views
 * and registering the receiver, and onDestroyView unregisters that receiver.
 */
package com.ralbenor.ixtero.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.views.CharacterParser;
import com.ralbenor.ixtero.ui.views.ContactsUtils;
import com.ralbenor.ixtero.ui.views.PinyinComparator;
import com.ralbenor.ixtero.ui.views.SideBar;
import com.ralbenor.ixtero.ui.views.SideBar.OnTouchingLetterChangedListener;
import com.ralbenor.ixtero.ui.views.SortAdapter;
import com.ralbenor.ixtero.ui.views.SortAdapter.ViewHolder;
import com.ralbenor.ixtero.ui.views.SortModel;
import com.ralbenor.ixtero.utils.ActivityUtils;
import com.ralbenor.ixtero.utils.AddUtils;
import com.ralbenor.ixtero.utils.Callback;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.TitlePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.callback.GetGroupMembersCallback;
import selsalin.ixtero.api.model.GroupEntry;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 联系人页面
 * 
 */
public class ContactsFragment extends BaseFragment implements OnClickListener {
	/**
	 * Rows currently shown; each refresh clears the old list and replaces it with a fresh, sorted
	 * one from ContactsUtils.
	 */
	private List<SortModel> SourceDateList;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private Context mContext;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private BroadcastReceiver mReceiver;
	/**
	 * Jid of the row last long-pressed; null when the press hit a row without contact data, read
	 * later by the delete menu item and its server callback.
	 */
	private String onLongItemJid;
	/**
	 * Item id of the single context-menu entry, labelled deletecontact and handled as a delete in
	 * onContextItemSelected.
	 */
	private static final int MENU_CHAT = 0;
	private TitlePopup mTitlePopup;
	private RelativeLayout noContactLayout;
	private LinearLayout noContactGroupLayout;
	private LinearLayout noContactORGLayout;
	private LinearLayout noConractECONLayout;
	private View headView;// 头部
	/**
	 * Message codes for handler; LOADVIEW makes loadView run with Members.
	 */
	private final int MSG_SET_ROOT = 1;
	private final int MSG_SET_SUCCESS = 2;
	private final int LOADVIEW = 3;
	/**
	 * Server group that stores this user's contacts, built as account plus GROUP_TAG; account "u1"
	 * gives "u1_mycontactgroup".
	 */
	private String groupid;
	/**
	 * Written by updateView's callback just before LOADVIEW is sent, then read by handler.
	 */
	private List<UserEntry> Members;
	/**
	 * Econtacts header row; built once in initView but attached to the list only while dutylevel
	 * is non-empty.
	 */
	View ecView;
	View line;
	private HashMap<String, String> mHashMap = new HashMap<String, String>();
	private GroupEntry mGroup;
	/**
	 * The receiver accepts add-user broadcasts only for group ids containing this suffix.
	 */
	private String GROUP_TAG = "_mycontactgroup";
	private AddUtils mAddUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_fragment_layout,
				container, false);
		// Must be set before any broadcast or delete uses it, so it is resolved first.
		groupid = IxteRoLoginActivity.account + GROUP_TAG;
		noContactLayout = (RelativeLayout) view
				.findViewById(R.id.nocontactlayout);
		noContactGroupLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_group);
		noContactORGLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_org);
		noConractECONLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_econtacts);
		noContactGroupLayout.setOnClickListener(this);
		noContactORGLayout.setOnClickListener(this);
		noConractECONLayout.setOnClickListener(this);
		line = view.findViewById(R.id.line_econtact);
		// An empty dutylevel means no econtacts access, so that placeholder entry and its divider
		// are hidden.
		if (IxteRoHomeActivity.dutylevel.equals("")) {
			noConractECONLayout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// initView runs before initReceive so sideBar, sortListView and the header rows exist when
		// the first broadcast arrives.
		initView(view);
		headView = view.findViewById(R.id.chat_header);
		TextView headTitleText = (TextView) headView
				.findViewById(R.id.top_header_title);
		headTitleText.setText(getActivity().getResources().getString(
				R.string.contacts));
		ImageView searchImage = (ImageView) headView
				.findViewById(R.id.top_header_search);
		// Hidden, but its listener stays; onClick's top_header_search branch opens search only
		// when contacts exist.
		searchImage.setVisibility(View.GONE);
		searchImage.setOnClickListener(this);
		
		// The header's chat icon is reused as an add button whose clicks go to
		// mAddUtils.startTitle.
		ImageView addButton = (ImageView) headView.findViewById(R.id.top_header_chat);
		addButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(R.drawable.addmenu);
		addButton.setOnClickListener(this);
		initReceive();
		mAddUtils = new AddUtils();
		mAddUtils.initTitle(getActivity());
		return view;
	}
	
	/**
	 * Builds and registers one receiver for five actions; every branch changes views, so it
	 * depends on initView having run.
	 */
	private void initReceive() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ralbenor.ixtero.androidim.group.addusers".equals(intent
						.getAction())) {
					String groupid = intent.getStringExtra("groupid");
					// Only add-user broadcasts for a contact group count; adds to other groups are
					// ignored.
					if (groupid != null && groupid.contains(GROUP_TAG)) {
						sideBar.setVisibility(View.VISIBLE);
						String[] userjids = intent
								.getStringArrayExtra("users");
						if (userjids == null || userjids.length == 0)
							return;
						// Keeps only users already in the client cache; three jids with one
						// uncached and one of type "30" leave one user.
						List<UserEntry> users = new ArrayList<UserEntry>();
						for (int i = 0; i < userjids.length; i++) {
							// 跳过类型为30的用户
							UserEntry user = IxteRoClient
									.getUserInfoCache(userjids[i]);
							if (user != null
									&& !"30".equalsIgnoreCase(user.getType())) {
								users.add(user);
							}
						}
						// If every jid was filtered out, the list is unchanged and only the side
						// bar was made visible above.
						if (users.size() > 0) {
							if (SourceDateList != null)
								SourceDateList.clear();
							if (noContactLayout != null)
								noContactLayout.setVisibility(View.GONE);
							// The list is rebuilt from the whole ContactsUtils store after adding,
							// not by appending the broadcast users.
							ContactsUtils.addContacts(users);
							SourceDateList = ContactsUtils.getMyContactData();
							Collections.sort(SourceDateList, pinyinComparator);
							// The adapter is null when there were no contacts at initView time, so
							// it is created here and given the handler.
							if (adapter == null) {
								adapter = new SortAdapter(mContext,
										SourceDateList, "contact");
								adapter.setHandler(handler);
								sortListView.setAdapter(adapter);
							} else {
								adapter.setList(SourceDateList);
								if (!sortListView.isShown())
									sortListView.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
							sideBar.setVisibility(View.VISIBLE);
						}
					}
				} else if ("com.ralbenor.ixtero.androidim.group.deleteusers".equals(intent
						.getAction())) {
					intent.getStringExtra("groupid");
					String[] userjids = intent.getStringArrayExtra("users");
					// A non-empty array removes those contacts and rebuilds; a null array changes
					// nothing.
					if (userjids != null && userjids.length > 0) {
						if (SourceDateList != null)
							SourceDateList.clear();
						ContactsUtils.removeContacts(userjids);
						SourceDateList = ContactsUtils.getMyContactData();
						Collections.sort(SourceDateList, pinyinComparator);
						adapter.setList(SourceDateList);
						adapter.notifyDataSetChanged();
					} else if (userjids != null && userjids.length == 0) {
						sideBar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						sortListView.setVisibility(View.GONE);
						noContactLayout.setVisibility(View.VISIBLE);
					}
				} else if ("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL"
						.equals(intent.getAction())) {
					// After reconnecting, the header's reconnect notice and back button are
					// hidden.
					TextView reconnView = (TextView) headView
							.findViewById(R.id.message_reconnect);
					reconnView.setVisibility(View.GONE);
					Button back = (Button) headView
							.findViewById(R.id.top_header_back);
					back.setVisibility(View.INVISIBLE);
				} else if ("com.ralbenor.ixtero.androidim.group.nouser".equals(intent
						.getAction())) {
					// The placeholder is shown only if no adapter was ever built, so an existing
					// list is not hidden.
					if (adapter == null && noContactLayout != null) {
						noContactLayout.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.GONE);
					}
				} else if ("dutylevel_intent".equals(intent
						.getAction())) {
					if (IxteRoHomeActivity.dutylevel.equals("")) {
						noConractECONLayout.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
					// Removing before adding keeps ecView attached once, even when this broadcast
					// repeats.
					if (!(IxteRoHomeActivity.dutylevel.equals(""))) {
						sortListView.removeHeaderView(ecView);
						sortListView.addHeaderView(ecView);
						ecView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// dutylevel is checked again at click time because it can change
								// after the row was attached.
								if (IxteRoHomeActivity.dutylevel.equals("")) {
									Toast toast = Toast.makeText(mContext,
											"您没有权限！", Toast.LENGTH_LONG);
									toast.show();
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("prevtag", "contact");
									mCallback.addFragment(33, bundle, "contact");
								}
							}
						});

					}
				}
			}

		};
		IntentFilter f = new IntentFilter();
		f.addAction("com.ralbenor.ixtero.androidim.group.addusers");
		f.addAction("com.ralbenor.ixtero.androidim.group.deleteusers");
		f.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		f.addAction("com.ralbenor.ixtero.androidim.group.nouser");
		f.addAction("dutylevel_intent");
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out; older
		// versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, f,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, f);
		}
	}

	/**
	 * Sets up the side bar, list listeners and header rows, and fills the list at once when
	 * ContactsUtils already holds contacts.
	 */
	private void initView(View view) {
		// 汉字转换成拼音的类
		characterParser = CharacterParser.getInstance();
		// 根据拼音排序
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view
				.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.GONE);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String jid = "";
				// The jid comes from the row's ViewHolder, not the position, since header rows
				// take the first positions and carry no such tag.
				SortAdapter.ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder != null && viewHolder.data != null) {
					jid = viewHolder.data.getJid();
					IxteRoClient.getUserInfo(jid);
					// Opening the contact is left to whatever receives this broadcast, with
					// fromType 1 and click true.
					String actionTypeString = "com.ralbenor.ixtero.androidim.from.search";
					Intent intent = new Intent(actionTypeString);
					intent.putExtra("jid", jid);
					intent.putExtra("fromType", 1);
					intent.putExtra("click", true);
					mContext.sendBroadcast(intent);
				}

			}
		});
		sortListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long arg3) {
						// Cleared first so a jid from an earlier press can never reach the delete
						// action.
						onLongItemJid = null;
						String jid = "";
						if (view != null) {
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							if (viewHolder == null || viewHolder.data == null) {
								// Returning true consumes the press, so header rows get neither
								// the menu nor a normal click.
								return true;
							}
							jid = viewHolder.data.getJid();
							onLongItemJid = jid;
						}
						if (onLongItemJid != null)
							sortListView.showContextMenu();
						return true;

					}
				});
		sortListView
				.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo arg2) {
						ListView view = (ListView) v;
						if (view != null) {
							view.getSelectedItemPosition();
							// The menu has one entry, a delete, handled in onContextItemSelected.
							menu.setHeaderTitle(R.string.menus);
							menu.add(0, MENU_CHAT, 0, R.string.deletecontact);

						}

					}

				});
		// Header rows reuse the contact_item layout with the catalog letter hidden; the
		// organization row opens fragment 25.
		final View orgView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_item, null);

		orgView.findViewById(R.id.line).setVisibility(View.GONE);
		orgView.findViewById(R.id.catalog).setVisibility(View.GONE);

		TextView orgTextView = (TextView) orgView.findViewById(R.id.title);
		ImageView orgHeadImage = (ImageView) orgView
				.findViewById(R.id.userhead);
		orgHeadImage.setImageResource(R.drawable.contact_orgnization_icon);
		orgTextView.setText(R.string.organization_architecture);
		sortListView.addHeaderView(orgView);
		orgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("prevtag", "contact");
				mCallback.addFragment(25, bundle, "contact");
			}
		});

		// Group row, opening fragment 26.
		final View groupView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_item, null);

		groupView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		groupView.findViewById(R.id.catalog).setVisibility(View.GONE);

		TextView groupTextView = (TextView) groupView.findViewById(R.id.title);
		ImageView groupHeadImage = (ImageView) groupView
				.findViewById(R.id.userhead);
		groupHeadImage.setImageResource(R.drawable.contact_group_icon);
		groupTextView.setText(R.string.groups_architecture);
		sortListView.addHeaderView(groupView);
		groupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle groupBundle = new Bundle();
				groupBundle.putString("prevtag", "contact");
				mCallback.addFragment(26, groupBundle, "contact");
			}
		});
		// Public-account row, opening fragment 34.
		final View publicView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
		publicView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		publicView.findViewById(R.id.catalog).setVisibility(View.GONE);
		((ImageView) publicView.findViewById(R.id.userhead)).setImageResource(R.drawable.gongzhong);
		((TextView) publicView.findViewById(R.id.title)).setText("公众号");
		sortListView.addHeaderView(publicView);
		publicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("prevtag", "contact");
				mCallback.addFragment(34, bundle, "contact");
			}
		});
		// With no local contacts no adapter is set here; onServiceConnected then fetches members
		// from the server.
		if (ContactsUtils.getContactCount() > 0) {
			if (sideBar != null) {
				sideBar.setVisibility(View.VISIBLE);
			}
			if (noContactLayout != null) {
				noContactLayout.setVisibility(View.GONE);
			}
			// The first fill uses getData, while later refreshes use getMyContactData.
			SourceDateList = ContactsUtils.getData();

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(getActivity().getApplicationContext(),
					SourceDateList, "contact");
			adapter.setHandler(handler);
			sortListView.setAdapter(adapter);
		}
		// Built even without access so the dutylevel broadcast can attach it later.
		ecView = LayoutInflater.from(mContext).inflate(R.layout.contact_item,
				null);

		ecView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		ecView.findViewById(R.id.catalog).setVisibility(View.GONE);

		TextView ecTextView = (TextView) ecView.findViewById(R.id.title);
		ImageView ecHeadImage = (ImageView) ecView.findViewById(R.id.userhead);
		ecHeadImage.setImageResource(R.drawable.econtacts_icon);
		ecTextView.setText(R.string.econtacts);
		if (!(IxteRoHomeActivity.dutylevel.equals(""))) {
			sortListView.addHeaderView(ecView);
		}
		ecView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (IxteRoHomeActivity.dutylevel.equals("")) {
					Toast toast = Toast.makeText(mContext, "您没有权限！",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("prevtag", "contact");
					mCallback.addFragment(33, bundle, "contact");
				}
			}
		});

	}

	/**
	 * Deletes the long-pressed contact from the server group; on success it broadcasts
	 * deleteusers, which this fragment's receiver handles by rebuilding the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = false;
		final ProgressDialog mPD;
		switch (item.getItemId()) {

		case MENU_CHAT:
			if (onLongItemJid != null) {
				// A non-cancelable progress dialog blocks the screen until the server callback
				// dismisses it.
				mPD = ProgressDialog.show(mContext, null,
						mContext.getString(R.string.addcontactreqsended), true,
						false);
				mPD.setCancelable(false);
				IxteRoClient.deleteGroupUser(groupid, onLongItemJid,
						new BasicCallback(true) {
							@Override
							public void gotResult(int responseCode,
									String responseMessage) {
								mPD.dismiss();
								// Response code 0 means success; any other code shows the failure
								// toast.
								if (responseCode == 0) {
									UserEntry user = IxteRoClient
											.getUserInfo(onLongItemJid);
									// If the user is not found, the dialog is still dismissed but
									// no broadcast or toast follows.
									if (user != null) {
										String[] userjids = new String[1];
										String[] usernicks = new String[1];
										userjids[0] = onLongItemJid;
										usernicks[0] = user.getName();
										Intent intent = new Intent(
												"com.ralbenor.ixtero.androidim.group.deleteusers");
										intent.putExtra("groupid", groupid);
										intent.putExtra("users", userjids);
										intent.putExtra("usernick", usernicks);
										mContext.sendBroadcast(intent);
										Toast.makeText(mContext,
												R.string.del_seccess,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext, R.string.delete_faild, Toast.LENGTH_SHORT).show();
								}
							}
						});
				// The value returned is the superclass's result, not whether the delete worked.
				returnValue = super.onContextItemSelected(item);
			}
			break;
		default:
			returnValue = super.onContextItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		// Server fetch happens only when the local store is empty; otherwise initView already
		// filled the list.
		if (ContactsUtils.getContactCount() <= 0) {
			updateView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before onCreateView, whose helpers inflate rows and register the receiver with it.
		mContext = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (mReceiver != null) {
			// Nulling the field prevents a second unregister, which would throw
			// IllegalArgumentException.
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Fetches the contact group's members from the server, stores them in ContactsUtils and
	 * Members, and posts LOADVIEW so loadView updates the views.
	 */
	private void updateView() {
		IxteRoClient.getGroupMembers(groupid, new GetGroupMembersCallback(true) {
			@Override
			public void gotResult(int responseCode, String responseMessage,
					String groupID, List<UserEntry> members) {
				// 去掉当前登录用户
				for (int i = 0; i < members.size(); i++) {
					String username = members.get(i).getUsername();
					if (username.equals(IxteRoClient.getLoginUsername())) {
						members.remove(i);
					}
				}
				String[] userjids = new String[members.size()];
				String[] usernicks = new String[members.size()];
				ContactsUtils.addContacts(members);
				Members = members;
				handler.sendEmptyMessage(LOADVIEW);
			}
		});
	}

	/**
	 * A non-empty members list rebuilds rows from ContactsUtils; an empty one keeps the list
	 * visible for its header rows but hides the side bar.
	 */
	private void loadView(List<UserEntry> members) {
		sideBar.setVisibility(View.VISIBLE);
		if (members.size() > 0) {
			if (noContactLayout != null)
				noContactLayout.setVisibility(View.GONE);
			if (SourceDateList != null)
				SourceDateList.clear();
			SourceDateList = ContactsUtils.getMyContactData();
			Collections.sort(SourceDateList, pinyinComparator);
			if (adapter == null) {
				adapter = new SortAdapter(mContext, SourceDateList, "contact");
				adapter.setHandler(handler);
				sortListView.setAdapter(adapter);
			} else {
				adapter.setList(SourceDateList);
				if (!sortListView.isShown())
					sortListView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sortListView.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs a binder transaction with TRANSACT_CODE_FETCHGROUPUSERS through ActivityUtils.doAsync
	 * with a wait message, then posts MSG_SET_SUCCESS to handler.
	 */
	private void fetchGroupUser(final String groupid) throws RemoteException {
		ActivityUtils.doAsync(
				mContext,
				null,
				mContext.getString(R.string.waitcontent),
				new Callable<Void>() {
					@Override
					public Void call() throws RemoteException {
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
						// The group id is the only payload; the reply parcel is not read.
						data.setDataPosition(0);
						data.writeString(groupid);
						mServiceBinder.transact(
								IIxteRoConstant.TRANSACT_CODE_FETCHGROUPUSERS, data,
								reply, 0);
						} finally {
							// Both parcels are recycled in finally so they are returned to the
							// pool even when transact throws.
							reply.recycle();
							data.recycle();
						}
						return null;
					}
				}, new Callback<Void>() {
					@Override
					public void onCallback(Void pCallbackValue) {
						Message msg = new Message();
						msg.what = MSG_SET_SUCCESS;
						handler.sendMessage(msg);
					}
				}, null, false);
	}

	/**
	 * The placeholder entries open the same fragment codes as the matching header rows: 25, 26 and
	 * 33.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_layout_org:
			Bundle bundle = new Bundle();
			bundle.putString("prevtag", "contact");
			mCallback.addFragment(25, bundle, "contact");
			
			break;
		case R.id.contact_layout_group:
			Bundle groupBundle = new Bundle();
			groupBundle.putString("prevtag", "contact");
			mCallback.addFragment(26, groupBundle, "contact");
			
			break;
		case R.id.contact_layout_econtacts:
			if (IxteRoHomeActivity.dutylevel.equals("")) {
				Toast toast = Toast.makeText(mContext, "您没有权限！",
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				Bundle ebundle = new Bundle();
				ebundle.putString("prevtag", "contact");
				mCallback.addFragment(33, ebundle, "contact");
			}
			break;
		case R.id.top_header_search:
			// Search (fragment 28) opens only when at least one contact exists; otherwise a toast
			// asks the user to add contacts.
			if(ContactsUtils.getContactCount()>0){
				mCallback.addFragment(28, null, "contact");
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.please_add_contacts), Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.top_header_chat:
				mAddUtils.startTitle(v, getActivity(), mCallback, handler, "contact");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the scan result of CaptureActivity, which handler starts for message 7788.
		if(requestCode ==Constants.CAPTURE_FORRESULT && resultCode == Activity.RESULT_OK){
			String username = data.getStringExtra("username");
			// The scanned username is turned into a chat address by appending the fixed server
			// domain.
			String chattarget = username + "@www.chatserver.example";
			FindFragment findFragment = new FindFragment();

			// A cached user is looked up at once; otherwise updateProcess is given the bare
			// username.
			if (IxteRoClient.isExistUserCache(chattarget)) {
				findFragment.SearchInfoMation(chattarget, mCallback);
			} else {
				findFragment.updateProcess(username);
			}
			
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Also passed to SortAdapter.setHandler and AddUtils.startTitle; code 110 gives the adapter an
	 * image path, 7788 starts the QR scanner, and MSG_SET_ROOT does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADVIEW:
				loadView(Members);
				break;
			case MSG_SET_ROOT:
				break;
			case 110:
				if(adapter != null){
					adapter.setImagePath(msg.getData().getString("path"));
				}
				break;

			case 7788:
				Intent qrcode_intent = new Intent();
				qrcode_intent.putExtra("username", IxteRoLoginActivity.account);
				qrcode_intent.putExtra("name", IxteRoLoginActivity.account);
				qrcode_intent.setClass(getActivity(),
						CaptureActivity.class);
				// The result comes back to onActivityResult under CAPTURE_FORRESULT.
				startActivityForResult(
						qrcode_intent,
						Constants.CAPTURE_FORRESULT);
				break;
				
		
			default:
				break;
			}
		}
	};

}
