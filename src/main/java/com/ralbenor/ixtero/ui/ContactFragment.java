/*
 * Shows the user's contact tree in a list and lets a long-pressed contact be removed from its
 * group. A background task asks the bound service over a raw binder transaction for private group
 * ids, builds a root group element, and posts a message so the main-thread handler installs that
 * root in the adapter and expands its first child. Reloads run when the service connects, when a
 * reconnection broadcast arrives, or when checkContects finds the tree empty. The long-click
 * listener stores the touched element in longClickItem, and both the context menu builder and the
 * selection handler read it from there.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.tools.CommonVariableCacheManager;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.views.AUcTreeElement;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.ITreeElementListener;
import com.ralbenor.ixtero.ui.views.UcGroupTreeElement;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.ui.views.UcUserTreeElement;
import com.ralbenor.ixtero.utils.Callback;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.enums.GroupType;
import selsalin.ixtero.api.model.GroupEntry;

public class ContactFragment extends BaseFragment
{
	private final static String TAG = "ContactFragment";
	private static final int MSG_SET_CONTACTS = 1;
	private static final int MSG_SET_ROOT = 2;
	/**
	 * Created in onCreateView; the handler, checkContects and onDestroy all check it for null
	 * because they can run before the view exists.
	 */
	private UcTreeAdapter adapter;
	private Context context;
	private BroadcastReceiver receiver;
	private View mHeader;
	private ListView treeView = null;
	/**
	 * Built in onCreate with no looper argument, so it is bound to the thread running onCreate;
	 * messages sent from the background task in updateView are handled there.
	 */
	protected Handler handler;
	
	private SharedPreferences prefs;
	private View rootView;
	// 长按动作定义
	private static final int MENU_CHAT = 0;
	/**
	 * Set by the long-click listener and read by both the context menu builder and
	 * onContextItemSelected; null means the pressed row carried no tree element tag.
	 */
	private AUcTreeElement longClickItem = null;
	/**
	 * 当前对象显示的根节点
	 */
	protected AUcTreeElement root;
	/**
	 * Passed to every root element built in updateView so tree elements can reach the service
	 * binder, the activity, the connection service and the list refresh hooks of this fragment.
	 */
	private ITreeElementAdapter elementdapter = new ITreeElementAdapter()
	{
		// A copy-on-write list lets notifyLowMemory iterate safely even if a listener adds or
		// removes listeners during the callback.
		private final List<ITreeElementListener> listeners = new CopyOnWriteArrayList<ITreeElementListener>();

		@Override
		public IBinder getServiceBinder()
		{
			return mServiceBinder;
		}

		@Override
		public Context getContext()
		{
			return getActivity();
		}

		@Override
		public ConnectionServiceCall getConnectionService()
		{
			return mService;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// The list is hidden while the adapter refreshes and shown again afterwards; this
			// touches views, so it must run on the UI thread.
			treeView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			treeView.setVisibility(View.VISIBLE);
		}

		@Override
		public void doOnclikAction(String jid)
		{
		}

		@Override
		public void notifyDataSetInvalidated()
		{
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void addTreeElementListener(ITreeElementListener listener)
		{
			// Duplicate registrations are ignored, so each listener gets at most one onLowMemory
			// call per notification.
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}

		@Override
		public void removeTreeElementListener(ITreeElementListener listener)
		{
			listeners.remove(listener);
		}

		@Override
		public void notifyLowMemory()
		{
			for (ITreeElementListener listener : listeners)
			{
				listener.onLowMemory();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		System.out.println("ContactFragment--onCreateView");
		rootView = inflater.inflate(R.layout.contact_fragment_layout,
				container, false);
		mHeader = rootView.findViewById(R.id.chat_header);
		TextView header = (TextView) mHeader
				.findViewById(R.id.top_header_title);
		header.setText(R.string.mycontacts);
		Button backButton = (Button) mHeader.findViewById(R.id.top_header_back);
		backButton.setVisibility(View.GONE);
		LinearLayout mLayout = (LinearLayout) mHeader
				.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				UcStringUtil.keybackDown();
			}});
		TextView chat_bak_txt = (TextView) mHeader.findViewById(R.id.top_head_chat_back);
		chat_bak_txt.setText(R.string.contacts);
		
		Button btn = (Button) mHeader.findViewById(R.id.top_header_btn);
		btn.setVisibility(View.GONE);
		View layoutView = mHeader.findViewById(R.id.settings);
		layoutView.setVisibility(View.VISIBLE);
		ImageView addButton = (ImageView) mHeader
				.findViewById(R.id.top_header_chat);
		addButton.setVisibility(View.VISIBLE);
		addButton
				.setBackgroundResource(R.drawable.addmenu);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks the hosting activity to show another screen; the number 8 and the tag
				// "contact" are passed as given.
				mCallback.addFragment(8, null,"contact");
			}
		});
		// 定位UI控件
		treeView = (ListView) rootView.findViewById(R.id.country_lvcountry);
		treeView.setHorizontalFadingEdgeEnabled(false);
		treeView.setFadingEdgeLength(0);
		treeView.setVerticalFadingEdgeEnabled(false);
		treeView.setDivider(getResources().getDrawable(
				R.drawable.divider_footer));
		// 注册长按菜单处理事件
		registerForContextMenu(treeView);
		// 设置UI控件对应的Adapter
		adapter = new UcTreeAdapter(getActivity(), "contact");
		treeView.setAdapter(adapter);
		treeView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				ListView view = (ListView) v;
				if (view != null)
				{
					// The builder reads its target from longClickItem rather than from the menu
					// info; only user elements get an entry, so a group element yields a menu with
					// no items.
					view.getSelectedItemPosition();
					AUcTreeElement.TreeElementType elementtype = longClickItem
							.getElementType();
					if (AUcTreeElement.TreeElementType.UserElement.equals(elementtype))
					{
						// User
						menu.setHeaderTitle(R.string.menus);
						// The item uses the MENU_CHAT id but shows the delete-contact label;
						// onContextItemSelected handles that id as a removal.
						menu.add(0, MENU_CHAT, 0, R.string.deletecontact); // 用户菜单
					}
					else if (AUcTreeElement.TreeElementType.GroupElement.equals(elementtype))
					{
						// Group
					}
				}
			}
		});
		treeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Cleared first so a row without a tag never leaves the previous row's element as
				// the menu target.
				longClickItem = null;
				if (view != null)
				{
					longClickItem = (AUcTreeElement) view.getTag();
				}
				if (longClickItem != null)
				{
					treeView.showContextMenu();
				}
				// Returning true consumes the long press, so the list does not also open its own
				// context menu on top of showContextMenu.
				return true;
			}
		});
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("ContactFragment--onCreate");
		setHasOptionsMenu(true);
		context = getActivity();
		handler = new Handler()
		{ 
			@Override
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// Runs after updateView has replaced root. Only child 0, the my-contacts group, is
				// expanded; it is skipped if that child is missing or is not a group element.
				case MSG_SET_ROOT:
					if (treeView != null && adapter != null)
					{
						adapter.setRootElement(root);
						AUcTreeElement mycontact_root = root.getChild(0);
						if (mycontact_root != null && mycontact_root instanceof UcGroupTreeElement)
						{
							mycontact_root.expandChildren();
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{

				// The overload action is received but does nothing; only a successful reconnection
				// triggers a reload.
				if (intent.getAction().equals("com.ralbenor.ixtero.androidim.group.overload"))
				{
				}
				else if ("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL".equals(intent.getAction()))
				{
					updateView();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.group.overload");
		filter.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		// Registered on the activity here and unregistered in onDestroy; the two calls must stay
		// paired or the activity keeps a reference to this fragment.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// While disconnected the toast is shown and false is returned, so no deletion request is
		// sent.
		if (!IxteRoConnectionManager.getInstance().isConnect())
		{
			Toast.makeText(getActivity(), R.string.unlinked, Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			switch (item.getItemId())
			{
			case MENU_CHAT:
				if (longClickItem != null)
				{
					AUcTreeElement.TreeElementType elementtype = longClickItem
							.getElementType();
					if (AUcTreeElement.TreeElementType.UserElement.equals(elementtype))
					{
						UcUserTreeElement userElement = (UcUserTreeElement) longClickItem;
						// A user element's parent is assumed to be a group element; its group id
						// and the user's jid identify the membership to delete. The callback
						// ignores the result, so the tree is not refreshed here.
						UcGroupTreeElement groupElement =(UcGroupTreeElement)userElement.getParent();
						IxteRoClient.deleteGroupUser(groupElement.getGroupId(), userElement.getJid(), new BasicCallback(){
							@Override
							public void gotResult(int eventCode, String message)
							{
								
							}});
					}
				}
				else
				{
					// Returns false without calling super when the menu was opened with no
					// remembered element.
					return result;
				}
				break;
			default:
				break;
			}
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	public void checkContects()
	{
		if(this.adapter != null)
		{
			AUcTreeElement element = adapter.getRootElement();
			// Example: a root whose groups are all collapsed has zero expanded children and
			// triggers a reload, just like a missing root.
			if(element == null || element.getExpandedChildrenCount() == 0)
			{
				System.out.println("我的联系人列表为Null，重新加载中！");
				this.updateView();
			}
		}
	}
	@Override
	protected void onServiceConnected(ConnectionServiceCall service)
	{
		super.onServiceConnected(service);
		// A null service means the binding was lost, so no reload is attempted.
		if (service != null)
		{
			updateView();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Forwards the warning to every tree element listener registered through elementdapter.
		elementdapter.notifyLowMemory();
	}

	private void updateView()
	{
		
		Callable<Void> start = new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				// 通过服务获取私有分组id，第一个作为我的联系人根节点
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<String> groupIds = new ArrayList<String>();
				try
				{
					// Request layout: one int holding the private group type value. The reply is
					// expected to hold a string list of group ids.
					data.setDataPosition(0);
					data.writeInt(GroupType.privateGroupType.getValue());
					mServiceBinder.transact(IIxteRoConstant.TRANSACT_CODE_FETCHMYCONTACTS, data, reply, 0);
					reply.setDataPosition(0);
					reply.readStringList(groupIds);
				}
				finally
				{
					// Both pooled parcels are returned in the finally block, even if transact
					// throws.
					data.recycle();
					reply.recycle();
				}
				if (groupIds.size() > 0)
				{
					// Only the first id is kept, under the key mycontact_root; an empty reply
					// caches nothing, and the tree is still built below.
					CommonVariableCacheManager.getInstance().addCustomerProperty("mycontact_root",groupIds.get(0));
				}

				GroupEntry group = new GroupEntry();
				// The root always uses group id "0" with the private type; its children are
				// resolved by the element itself through elementdapter.
				group.setGroupid("0");
				group.setGroupType(GroupType.privateGroupType);
				root = new UcGroupTreeElement(group, elementdapter);
				if (root == null)
				{
					Intent intent = new Intent(
							"android.intent.action.fragment.toast");
					intent.putExtra("message", context
							.getString(R.string.try_exit));
					context.sendBroadcast(intent);
				}

				Message msg = new Message();
				msg.what = MSG_SET_ROOT;
				// The root is installed by the handler rather than here because this code runs off
				// the UI thread and must not touch the adapter or list.
				handler.sendMessage(msg);
				return null;
			}
		};
		Callback<Void> end = new Callback<Void>()
		{
			@Override
			public void onCallback(Void pCallbackValue)
			{
			}
		};
		// Runs start in the background and end afterwards; end does nothing, since the message in
		// start already carries the result.
		doAsync(start, end);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("ContactFragment--onResume");
	}

	@Override
	public void onStop()
	{
		System.out.println("ContactFragment--onStop");
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		// Lets the adapter drop the receivers its tree elements registered, alongside this
		// fragment's own receiver above.
		if (adapter != null)
			adapter.treeElementUnregisterReceivers();

		System.out.println("ContactFragment--onDestroy");
	}
}
