/*
 * Lets the user pick people for a group chat from a department tree or from search results, then
 * opens the group conversation. An optional partner account from the arguments is kept as already
 * in the chat. The tree adapter can only be built once the service connects and the view exists.
 * The root department comes from cache or from an asynchronous fetch. On start, the selected
 * accounts, the existing partner and the logged-in user are merged without duplicates, and at
 * least two are needed.
 */
package com.ralbenor.ixtero.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.SearchAdapter;
import com.ralbenor.ixtero.ui.views.UcDepartTreeElement;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 发起多人聊天（addFragment 17）：在组织机构树或搜索结果中勾选人员。
 * 参数 chat_mucjid（由单聊进入时的对方帐号，一并加入）、muc_person。
 */
public class MulChatChoiceFragment extends BaseFragment implements View.OnClickListener
{
	protected Context context;
	protected View mHeader;
	protected View bottomView;
	protected ListView treeView;
	protected UcTreeAdapter adapter;
	protected SearchAdapter mSearchAdapter;
	private ListView searchList;
	private EditText searchText;
	/** 已在会话中的人员 */
	protected List<String> mulChatJids = new ArrayList<String>();
	/** 要加入会话的人员 */
	protected List<String> keys = new ArrayList<String>();

	/**
	 * Returns whatever `adapter` holds when called, which is null until the service has connected.
	 */
	protected ITreeElementAdapter elementdapter = new FragmentTreeElementAdapter(this) {
		UcTreeAdapter treeAdapter() {
			return adapter;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle args = getArguments();
		// A chat opened from a one-to-one conversation brings its partner into the group; empty or
		// missing values are ignored.
		String partner = args == null ? null : args.getString("chat_mucjid");
		if (!UcStringUtil.isEmpty(partner)) {
			mulChatJids.add(partner);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.mulchat_choice_fragment_layout, container, false);
		mHeader = rootView.findViewById(R.id.chat_header);
		((TextView) mHeader.findViewById(R.id.top_header_title)).setText(R.string.mulchat);
		LinearLayout backLayout = (LinearLayout) mHeader.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		bottomView = rootView.findViewById(R.id.bottom_layout);
		bottomView.findViewById(R.id.mulchat_start_btn).setOnClickListener(this);
		treeView = (ListView) rootView.findViewById(R.id.organization_list);
		searchList = (ListView) rootView.findViewById(R.id.search_list);
		searchText = (EditText) rootView.findViewById(R.id.search_bar_et);
		rootView.findViewById(R.id.search_enter_btn).setOnClickListener(this);
		mSearchAdapter = new SearchAdapter(context);
		mSearchAdapter.setFromType(20);
		searchList.setAdapter(mSearchAdapter);
		searchList.setOnItemClickListener(mSearchAdapter);
		return rootView;
	}

	/** 发起人自己也在会话里 */
	protected void addMine(String userJid)
	{
		// The check keeps the list free of duplicates.
		if (!keys.contains(userJid)) {
			keys.add(userJid);
		}
	}

	public UcTreeAdapter createTreeAdapter()
	{
		// The existing participants are handed to the tree adapter as its initial members.
		return new UcTreeAdapter(getActivity(), "mulchat", elementdapter, mulChatJids);
	}

	@Override
	protected void onServiceConnected(ConnectionServiceCall service)
	{
		super.onServiceConnected(service);
		// The tree needs both a connected service and a created view; otherwise nothing is built.
		if (service == null || treeView == null) {
			return;
		}
		adapter = createTreeAdapter();
		treeView.setAdapter(adapter);
		// The search adapter gets the tree adapter's selected accounts, so picks made in either
		// list feed the same start button.
		mSearchAdapter.setSelectedJids(adapter.getSelectedJids());
		// A cached root department is used at once, with no network call.
		Depart root = IxteRoClient.getDepartByCache(Depart.ROOT_DEPART_DEPARTID);
		if (root != null) {
			adapter.setRootElement(new UcDepartTreeElement(root, elementdapter));
			return;
		}
		IxteRoClient.getDepartmentsAndUsers(Depart.ROOT_DEPART_DEPARTID, new GetDepartmentsAndUsersCallback(true) {
			@Override
			public void gotResult(int errCode, String errString, String deptId, List<Depart> deptList,
					List<UserEntry> memList)
			{
				Depart rootDepart = IxteRoClient.getDepartByCache(Depart.ROOT_DEPART_DEPARTID);
				// A failed fetch, a root still missing from cache, or a detached fragment leaves
				// the tree empty.
				if (errCode == 0 && rootDepart != null && getActivity() != null) {
					adapter.setRootElement(new UcDepartTreeElement(rootDepart, elementdapter));
				}
			}
		});
	}

	/** 用选中的人员（含自己）建多人会话并打开 */
	protected void starMulChat()
	{
		// The count includes the current user, so one other person is enough: selecting A gives
		// keys [A, me], size 2, and the chat opens, while selecting no one gives [me] and the
		// toast.
		if (keys.size() < 2) {
			Toast.makeText(context, R.string.mulchat_member_none, Toast.LENGTH_SHORT).show();
			return;
		}
		ChatMananger.getInstance().openMucChat(context, keys, null, null, "mulchat", null, mCallback);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.mulchat_start_btn:
			// Rebuilt on every press, so a deselected person from an earlier press is not carried
			// over.
			keys = new ArrayList<String>();
			if (adapter != null) {
				keys.addAll(adapter.getSelectedJids());
			}
			// Existing participants are added even if they were not ticked in the tree.
			for (String jid : mulChatJids) {
				if (!keys.contains(jid)) {
					keys.add(jid);
				}
			}
			addMine(IxteRoClient.getLoginUsername());
			starMulChat();
			break;
		case R.id.search_enter_btn:
			String name = searchText.getText().toString().trim();
			// An empty query, or no service to search with, goes back to the tree and refreshes it
			// so selections made in search show there.
			if (name.length() == 0 || mServiceBinder == null) {
				searchList.setVisibility(View.GONE);
				treeView.setVisibility(View.VISIBLE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				mSearchAdapter.search(mServiceBinder, name);
				treeView.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.top_head_back_layout:
			UcStringUtil.keybackDown();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		elementdapter.notifyLowMemory();
	}

	@Override
	public void onDestroy()
	{
		// Tree elements register listeners through the adapter, so they are removed before the
		// fragment goes.
		if (adapter != null) {
			adapter.treeElementUnregisterReceivers();
		}
		super.onDestroy();
	}
}
