/*
 * Shows a tree of departments and users in a list, loaded through IxteRoClient once the connection
 * service is bound. onServiceConnected clears cached department data, builds a UcTreeAdapter
 * around elementdapter and calls updateView. The updateView callback builds the root element and
 * posts messages so the handler attaches adapter and root to the list. A reconnection broadcast
 * runs updateView again, and elementdapter is the bridge tree elements use to reach the service,
 * the context and list refreshes. IxteRoHomeActivity.isEcontact stays true from onCreateView until
 * onDestroy.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.ui.views.AUcTreeElement;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.ITreeElementListener;
import com.ralbenor.ixtero.ui.views.UcDepartTreeElement;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.biz.manager.IxteroDepartManager;

public class EContactsFragment extends BaseFragment {


	protected static final int MENU_CHAT = 0;
	private static final String TAG = "EContactsFragment" ;
	protected Context context;
	protected UcTreeAdapter adapter;
	protected UcDepartTreeElement root;
	protected ListView treeView = null;
	protected View mHeader ;
	protected AUcTreeElement longClickItem = null;
	protected Handler handler;
	protected View rootView;
	private static final int MSG_SET_ADAPTER = 1;

	private static final int MSG_SET_ROOTELEMENT = 2;

	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("EContactsFragment--onCreateView");
		rootView=inflater.inflate(R.layout.econtacts_fragment_layout, container,false);
		mHeader=rootView.findViewById(R.id.chat_header);
		((TextView)mHeader.findViewById(R.id.top_header_title)).setText(R.string.econtacts);
		treeView = (ListView)rootView.findViewById(R.id.econtacts_list);
		treeView.setHorizontalFadingEdgeEnabled(false);
		treeView.setFadingEdgeLength(0);
		treeView.setVerticalFadingEdgeEnabled(false);
		treeView.setDivider(getResources()
				.getDrawable(R.drawable.divider_footer));
		ImageView reFreshButton=(ImageView)mHeader.findViewById(R.id.right_button);
		reFreshButton.setVisibility(View.GONE);
		Button backButton=(Button)mHeader.findViewById(R.id.top_header_back);
		backButton.setVisibility(View.GONE);
		LinearLayout mLayout=(LinearLayout)mHeader.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UcStringUtil.keybackDown();
			}
		});
		((TextView) mHeader.findViewById(R.id.top_head_chat_back)).setText(R.string.contacts);
		IxteRoHomeActivity.isEcontact=true;
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("EContactsFragment--onCreate");
		setHasOptionsMenu(true);
		context = getActivity();
		// Created in onCreate, so its messages run on the thread that created it; updateView's
		// callback posts here rather than touching the list directly.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_SET_ADAPTER) {
					// Acts only once an adapter with a root exists, then gives it the handler and
					// re-attaches it to the list.
					if (adapter != null && adapter.getRootElement()!=null) {
						AUcTreeElement element = adapter.getRootElement().getChild(0);
						if (element != null) {
							if (!(element instanceof UcDepartTreeElement)) {
							}
						}
						if (treeView != null && adapter != null) {
							adapter.setGroupHandler(handler);
							treeView.setAdapter(adapter);
							
						}
					}
				}else if (msg.what == MSG_SET_ROOTELEMENT) {

					if (treeView != null && adapter != null) {

						adapter.setGroupHandler(handler);
						treeView.setAdapter(adapter);
						// The adapter is set on the list first and then receives the root element
						// built in updateView.
						adapter.setRootElement(root);
					}
				}else if(msg.what==110){
					String imageUrl= msg.getData().getString("path");
					File file=new File(imageUrl);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		};
		// Reloads the tree whenever the reconnection broadcast arrives.
		receiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				
				if("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL".equals(intent.getAction())){
					updateView();// 网络重连时 重新获取数据
					System.out.println("重连成功，获取部门");
				}
			}
		} ;
		IntentFilter f=new IntentFilter() ;
		f.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		getActivity().registerReceiver(receiver, f) ;
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Forwarded to elementdapter, which passes it on to each registered tree element listener.
		elementdapter.notifyLowMemory();
	}
	
	

	
	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		if (service != null) {
			try {
				//重连之前先删除所有联系人
				IxteroDepartManager.getInstance().deleteOrgAll();
				// The adapter must exist before updateView, because the callback's non-root branch
				// calls adapter.doOnclikAction.
				adapter = createTreeAdapter();
				updateView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateView() {
		// Requests the tree starting from "0"; the callback then receives either the root
		// department or a department being expanded.
		IxteRoClient.getecontactDepartmentsAndUsers("0",
				new GetDepartmentsAndUsersCallback() {


			@Override
			public void gotResult(int responseCode,
					String responseMessage, String departID,
					List departs, List users) {
				// Results are dropped when no context is set, and only responseCode 0 is handled.
				if (elementdapter.getContext() != null)
					if (responseCode == 0) {
						// 部门列表初始化或更新成功
						if (departID.equalsIgnoreCase(Depart.ROOT_DEPART_DEPARTID)) {
							Depart rootDepart = IxteRoClient.getDepartByCache(departID);
							if (rootDepart != null) {
								root = new UcDepartTreeElement(rootDepart, elementdapter);
								System.out.println("更新rootElement") ;
								// The root-element message is sent before the adapter message, so
								// the list gets the root first and is then re-attached.
								Message msg = new Message();
								msg.what = MSG_SET_ROOTELEMENT;
								handler.sendMessage(msg);
								Message msg2 = new Message();
								msg2.what = MSG_SET_ADAPTER;
								handler.sendMessage(msg2);
							}
						} else {
							// 按部门ID展开部门成员成功
							Intent mintent = new Intent("android.intent.action.add.depart");
							// For any other department, a broadcast names the department that was
							// added, and the adapter runs its click action for that ID.
							mintent.putExtra("departid", departID);
							context.sendBroadcast(mintent);
							adapter.doOnclikAction(departID);
						}
					}
			}
		});
	}
	
	@Override
	public void onResume() {
	 	System.out.println("EContactsFragment--onResume");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		System.out.println("EContactsFragment--onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("EContactsFragment--onDestroy");
		// The receiver was registered on the activity, which is the same object context holds.
		context.unregisterReceiver(receiver);
		if (adapter != null) {
			adapter.treeElementUnregisterReceivers();
		}
		// Clears the flag that onCreateView set.
		IxteRoHomeActivity.isEcontact=false ;
		super.onDestroy();	
	}
	/**
	 * Created together with the fragment, so onLowMemory can use it before any adapter exists; its
	 * methods read adapter, context and the service fields only when called.
	 */
	private ITreeElementAdapter elementdapter = new ITreeElementAdapter() {

		@Override
		public IBinder getServiceBinder() {
			return mServiceBinder;
		}

		@Override
		public Context getContext() {
			return context;
		}

		@Override
		public ConnectionServiceCall getConnectionService() {
			return mService;
		}

		@Override
		public void notifyDataSetChanged() {

			// The list is hidden during the refresh and shown again afterwards.
			treeView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			treeView.setVisibility(View.VISIBLE);

		}

		@Override
		public void notifyDataSetInvalidated() {
			adapter.notifyDataSetInvalidated();
		}

		// The copy-on-write list lets notifyLowMemory iterate while listeners add or remove
		// themselves; addTreeElementListener skips duplicates.
		private final List<ITreeElementListener> listeners = new CopyOnWriteArrayList<ITreeElementListener>();

		@Override
		public void addTreeElementListener(ITreeElementListener listener) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		@Override
		public void removeTreeElementListener(ITreeElementListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void notifyLowMemory() {
			for (ITreeElementListener listener : listeners) {
				listener.onLowMemory();
			}
		}

		@Override
		public void doOnclikAction(String id) {
			adapter.doOnclikAction(id);
		}

	};

	/**
	 * The adapter is given elementdapter so that its tree elements reach the service, the context
	 * and refreshes through this fragment.
	 */
	public UcTreeAdapter createTreeAdapter() {
		return new UcTreeAdapter(getActivity(),"econtacts",elementdapter);
	}
}
