/*
 * Shows the user's groups as a tree under a root group. The root is set once both the view and the
 * service are ready. A long press on a group row opens a context menu whose single item starts
 * that group's chat.
 */
package com.ralbenor.ixtero.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.ui.views.AUcTreeElement;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.UcGroupTreeElement;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;


import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.GroupEntry;

/**
 * 我的群组（addFragment 26）：点开群组看成员，长按群组打开群聊
 */
public class GroupFragment extends BaseFragment
{
	private static final int MENU_CHAT = 0;
	private ListView treeView;
	private UcTreeAdapter adapter;
	/**
	 * Holds the last long-pressed row's element until a menu item is chosen.
	 */
	private AUcTreeElement longClickItem;

	/**
	 * Built before onCreateView, so treeAdapter reads the adapter field on each call instead of
	 * capturing it.
	 */
	private ITreeElementAdapter elementdapter = new FragmentTreeElementAdapter(this) {
		UcTreeAdapter treeAdapter() {
			return adapter;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.group_fragment_layout, container, false);
		View header = rootView.findViewById(R.id.chat_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.my_groups);
		LinearLayout backLayout = (LinearLayout) header.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		((TextView) header.findViewById(R.id.top_head_chat_back)).setText(R.string.contacts);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UcStringUtil.keybackDown();
			}
		});
		treeView = (ListView) rootView.findViewById(R.id.group_list_join);
		adapter = new UcTreeAdapter(getActivity(), "group", elementdapter);
		treeView.setAdapter(adapter);
		treeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag is its tree element, which is how the row maps back to a group.
				longClickItem = (AUcTreeElement) view.getTag();
				if (longClickItem instanceof UcGroupTreeElement) {
					// Only group rows get the menu, but every long press is consumed.
					treeView.showContextMenu();
				}
				return true;
			}
		});
		treeView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.menus);
				menu.add(0, MENU_CHAT, 0, R.string.open_chatwindow);
			}
		});
		// Called here and from onServiceConnected because either may happen first. The root-null
		// check prevents a second root.
		loadGroups();
		return rootView;
	}

	@Override
	protected void onServiceConnected(ConnectionServiceCall service)
	{
		super.onServiceConnected(service);
		loadGroups();
	}

	/** 界面和服务都就绪后，以群组根节点（id "0"）展开我的群组 */
	private void loadGroups()
	{
		if (mService != null && adapter != null && adapter.getRootElement() == null) {
			GroupEntry root = new GroupEntry();
			// The root group id is what lists the user's joined groups beneath it.
			root.setGroupid(GroupEntry.ROOT_GROUP_GROUPID);
			adapter.setRootElement(new UcGroupTreeElement(root, elementdapter));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_CHAT && longClickItem instanceof UcGroupTreeElement) {
			UcGroupTreeElement group = (UcGroupTreeElement) longClickItem;
			// Opens the group chat with "group" as the previous tag and an empty input box.
			ChatMananger.getInstance().openChatFrame(group.getGroupId(), ConversationType.group, group.getTitle(),
					"group", "", mCallback);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Forwards the low-memory notice to every tree element listener.
		elementdapter.notifyLowMemory();
	}

	@Override
	public void onDestroy()
	{
		// Lets the tree elements unregister their receivers before the fragment goes away.
		adapter.treeElementUnregisterReceivers();
		super.onDestroy();
	}
}
