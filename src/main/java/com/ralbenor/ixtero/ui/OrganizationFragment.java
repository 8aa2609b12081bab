/*
 * Shows the organization tree in a list and forwards a message passed in as a fragment argument.
 * The root department comes from the client cache, or is fetched from the server when absent.
 * Callbacks post MSG_SET_ROOTELEMENT and MSG_SET_ADAPTER to the UI handler, which installs the
 * UcTreeAdapter and expands the first child. A long click on a department opens a context menu,
 * whose single item starts a multi-user chat for that department. A broadcast receiver reloads the
 * tree after reconnection and handles "action_forward_message" by sending the stored message as a
 * file, image or text to the chosen user.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.ui.views.AUcTreeElement;
import com.ralbenor.ixtero.ui.views.ITreeElementAdapter;
import com.ralbenor.ixtero.ui.views.ITreeElementListener;
import com.ralbenor.ixtero.ui.views.UcDepartTreeElement;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;
import com.sun.mail.iap.ByteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.callback.GetImageBlockCallback;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroTimerManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 组织机构Fragment
 */
public class OrganizationFragment extends BaseFragment {

	private static final String TAG = "OrganizationFragment";
	/**
	 * The two handler codes are posted in a fixed order: the root element is installed first, and
	 * the adapter step then expands the root's first child.
	 */
	private static final int MSG_SET_ADAPTER = 1;
	private static final int MSG_SET_ROOTELEMENT = 2;
	protected Context context;
	protected Handler handler;
	protected View mHeader;
	protected View rootView;
	protected ListView treeView = null;
	/**
	 * Holds the tree element whose row was long-pressed last; the context menu callbacks read it,
	 * so it must be set before the menu is shown.
	 */
	protected AUcTreeElement longClickItem = null;
	private BroadcastReceiver receiver;
	protected UcTreeAdapter adapter;
	/**
	 * Rebuilt from the root Depart each time updateView runs, and handed to the adapter when
	 * MSG_SET_ROOTELEMENT is handled.
	 */
	protected UcDepartTreeElement root;
	/**
	 * Taken from the "message" argument in onCreateView; the forward branch of the receiver
	 * changes and sends it, so it must be set before that broadcast arrives.
	 */
	private selsalin.ixtero.api.model.Message message;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("OrganizationFragment--onCreateView");
		rootView = inflater.inflate(R.layout.organization_fragment_layout, container, false);
		mHeader = rootView.findViewById(R.id.chat_header);
		((TextView)mHeader.findViewById(R.id.top_header_title)).setText(R.string.organization);
		treeView = (ListView) rootView.findViewById(R.id.organization_list);
		treeView.setHorizontalFadingEdgeEnabled(false); // 水平黑影
		treeView.setFadingEdgeLength(0);
		treeView.setVerticalFadingEdgeEnabled(false); // 垂直黑影
		treeView.setDivider(this.getResources().getDrawable(R.drawable.divider_footer));
		// Must run after treeView is found, because doBindListener does nothing while treeView is
		// null.
		doBindListener();  
		
		ImageView reFreshButton = (ImageView) mHeader.findViewById(R.id.right_button);
		reFreshButton.setVisibility(View.VISIBLE);
		// Refresh clears the organization data with deleteOrgAll and builds a fresh adapter before
		// updateView looks up the root department again.
		reFreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxteroDepartManager.getInstance().deleteOrgAll();
				adapter = createTreeAdapter();
				updateView();
			}
		});
		((Button) mHeader.findViewById(R.id.top_header_back))
				.setVisibility(View.GONE);
		LinearLayout mLayout = (LinearLayout) mHeader
				.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				UcStringUtil.keybackDown(); // take back key which is pressed
			}
		});
		((TextView) mHeader.findViewById(R.id.top_head_chat_back))
				.setText(R.string.contacts);
		
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle holding a serializable "message".
		message = (selsalin.ixtero.api.model.Message) getArguments().getSerializable("message");
		
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("OrganizationFragment--onCreate");

		setHasOptionsMenu(true);
		context = getActivity();
		// Created in onCreate with the no-argument constructor, so it runs on this thread's
		// looper; server callbacks post here to touch the list on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Expands the first child of the root only when it is a department, then attaches
				// the adapter to the list again so the expanded rows show.
				if (msg.what == MSG_SET_ADAPTER) {
					if ((adapter != null)
							&& (adapter.getRootElement() != null)) {
						AUcTreeElement element = adapter
								.getRootElement().getChild(0);
						if ((element != null)
								&& ((element instanceof UcDepartTreeElement))) {
							((UcDepartTreeElement) element).expandChildren();
						}
						if ((treeView != null) && (adapter != null)) {
							adapter.setGroupHandler(handler);
							treeView.setAdapter(adapter);
						}
					}
				} else if (msg.what == MSG_SET_ROOTELEMENT) {
					// Attaches the adapter before giving it the new root, and gives the adapter
					// this handler so it can post its own messages here.
					if ((treeView != null) && (adapter != null)) {
						adapter.setGroupHandler(handler);
						treeView.setAdapter(adapter);		
						adapter.setRootElement(root);
					}
				} else if (msg.what == 110) {
					// Code 110 carries a file path in its data bundle; the file at that path is
					// deleted if it exists.
					String imageUrl = msg.getData().getString("path");
					File file = new File(imageUrl);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		};
		// Listens for two actions: a reconnection signal, which reloads the departments, and a
		// forward request carrying the target "jid" and a serialized UserEntry.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL".equals(intent.getAction())) {
					updateView();
					System.out.println("重连成功，获取部门");
				} else if ("action_forward_message".equals(intent.getAction())) {
					String jid = intent.getStringExtra("jid");
					UserEntry entry = (UserEntry) intent.getSerializableExtra("user");
					Conversation conversation = new Conversation();
					conversation.setTargetId(jid);
					conversation.setType(ConversationType.single);
					// The same stored message is marked as forwarded and then sent by one branch
					// only: file first, then image, otherwise text.
					message.setForward(true);
					if(message.isFile()){
						String fileURl =message.getFile().getFilepath() ;
						IxteroBizServiceCenter.getInstance().getMessageService()
						.sendUcMessageFile(fileURl,false, jid);
					}else if (message.isImage()) { // 发送影像文件
						sendImgMessage(conversation);
					} else {// 发送文字
						sendTextMessage(conversation);
					}
					// Opens the single chat with the target user, then after 3000 ms mHandler
					// broadcasts "com.ralbenor.ixtero.updatemessage".
					ChatMananger.getInstance().openChatFrame(jid, ConversationType.single, entry.getName(), "message", "", mCallback);
					mHandler.sendEmptyMessageDelayed(0,3000);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		filter.addAction("action_forward_message");
		// From API 33 (TIRAMISU) a receiver flag is required; RECEIVER_NOT_EXPORTED means the
		// receiver only gets broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	/**
	 * Item id of the single context menu entry added in doBindListener.
	 */
	protected static final int MENU_CHAT = 0;

	/**
	 * Handles MENU_CHAT only when a long-pressed element exists and the connection is up. A
	 * department opens a multi-user chat whose user list holds just the logged-in account and
	 * whose department list holds that department's id. handled stays false, so the superclass
	 * method is still called afterwards, except on the early returns.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_CHAT: {
			if (longClickItem != null) {
				// Shows the "unlinked" toast and returns false without calling the superclass
				// method.
				if (!IxteRoConnectionManager.getInstance().isConnect()) {
					Toast.makeText(getActivity(), R.string.unlinked, Toast.LENGTH_SHORT).show();;
					return handled;
				}
				if (AUcTreeElement.TreeElementType.DepartElement
						.equals(longClickItem.getElementType())) {
					String departid;
					UcDepartTreeElement departElement = (UcDepartTreeElement) longClickItem;
					// The array always has one entry, so departlist ends up holding just this
					// department's id.
					String[] departs= {departElement.getId()};

					List<String> departlist = new ArrayList<String>();
					List<String> userjids = new ArrayList<String>();
					userjids.add(IxteRoLoginActivity.account);

					if (departs != null) {
						int length = departs.length;
						int index = 0;
						for (; index < length; index++) {
							departid = departs[index];
							departlist.add(departid);
						}
						ChatMananger.getInstance().openMucChat(context, userjids, departlist, null, "organization", null, mCallback);
					}
				}
			} else {
				return handled;
			}
		}
			break;
		}
		if (!handled)
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Passes the low-memory signal to every tree element listener registered through
	 * elementdapter.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.elementdapter.notifyLowMemory();
	}

	/**
	 * Each new service connection clears the organization data, builds a fresh adapter and reloads
	 * the tree; any exception is only printed.
	 */
	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		super.onServiceConnected(service);
		try {
			if (service != null) {
				 IxteroDepartManager.getInstance().deleteOrgAll();
				 adapter = createTreeAdapter();
				 updateView();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Looks up the root department in the cache and builds the root element at once if found.
	 * Otherwise it requests departments and users for id "0" and builds the root only when the
	 * callback reports the root department id.
	 */
	private void updateView() {
		Depart depart = IxteRoClient.getDepartByCache(Depart.ROOT_DEPART_DEPARTID);
		if (depart == null ) {
			// The callback result is ignored unless responseCode is 0 and elementdapter still
			// returns a non-null context.
			IxteRoClient.getDepartmentsAndUsers("0", new GetDepartmentsAndUsersCallback() {

				@Override
				public void gotResult(int responseCode, String responseMessage,String departID, List departs, List users) {

					if (elementdapter.getContext() != null
							&& responseCode == 0) {
						// The root department is read from the cache again here, and nothing is
						// posted if it is still missing.
						if(departID.equalsIgnoreCase(Depart.ROOT_DEPART_DEPARTID)){
							Depart rootDepart = IxteRoClient.getDepartByCache(Depart.ROOT_DEPART_DEPARTID);
							if (rootDepart != null) {
								root = new UcDepartTreeElement(rootDepart, elementdapter);
								System.out.println("更新rootElement");
								Message msg = new Message();
								msg.what = MSG_SET_ROOTELEMENT;
								handler.sendMessage(msg);
								Message msg2 = new Message();
								msg2.what = MSG_SET_ADAPTER;
								handler.sendMessage(msg2);
							}
						}else{
							// A result for any other department is broadcast as
							// "android.intent.action.add.depart" with its id, and passed to the
							// adapter's doOnclikAction.
							Intent mintent = new Intent("android.intent.action.add.depart");
							mintent.putExtra("departid", departID);
							context.sendBroadcast(mintent);
							adapter.doOnclikAction(departID);
						}
					}
				}
			});
		} else {
			root = new UcDepartTreeElement(depart, elementdapter);
			System.out.println("更新rootElement");
			Message msg = new Message();
			msg.what = MSG_SET_ROOTELEMENT;
			handler.sendMessage(msg);
			Message msg2 = new Message();
			msg2.what = MSG_SET_ADAPTER;
			handler.sendMessage(msg2);
		}
	}

	/**
	 * Makes sure an adapter exists and is attached to the list, then reloads the tree if it is
	 * empty.
	 */
	public void checkDepartsNormal() {
		if (adapter != null) {
			this.detectDepartNull();
		} else {
			adapter = this.createTreeAdapter();
			if ((treeView != null) && (adapter != null)) {
				adapter.setGroupHandler(handler);
				treeView.setAdapter(adapter);
			}
			this.detectDepartNull();
		}
	}

	/**
	 * Reloads when there is no root or the root has no expanded children; adapter must be non-null
	 * when this is called.
	 */
	public void detectDepartNull() {
		AUcTreeElement rootElement = adapter.getRootElement();
		if ((rootElement == null)
				|| (rootElement.getExpandedChildrenCount() == 0)) {
			System.out.println("组织架构为Null，重新加载~！");
			updateView();
		}
	}

	@Override
	public void onResume() {
		System.out.println("OrganizationFragment--onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		System.out.println("OrganizationFragment--onStop");
		super.onStop();
	}

	/**
	 * Unregisters the receiver added in onCreate; context is the same activity it was registered
	 * on.
	 */
	@Override
	public void onDestroy() {
		System.out.println("OrganizationFragment--onDestroy");
		context.unregisterReceiver(receiver);
		if (adapter != null) {
			adapter.treeElementUnregisterReceivers();
		}
		super.onDestroy();
	}

	/**
	 * Lets tree elements reach the fragment's service binder, connection service, context and
	 * adapter. It is set up when the fragment object is built, so getContext returns null until
	 * onCreate assigns context.
	 */
	private ITreeElementAdapter elementdapter = new ITreeElementAdapter() {
		// A copy-on-write list lets a listener add or remove listeners while notifyLowMemory is
		// looping over them.
		private final List<ITreeElementListener> listeners = new CopyOnWriteArrayList<ITreeElementListener>();

		public IBinder getServiceBinder() {
			return mServiceBinder;
		}

		public Context getContext() {
			return context;
		}

		public ConnectionServiceCall getConnectionService() {
			return mService;
		}

		// The list is hidden while the adapter refreshes and shown again right after.
		public void notifyDataSetChanged() {
			treeView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			treeView.setVisibility(View.VISIBLE);
		}

		public void notifyDataSetInvalidated() {
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void addTreeElementListener(ITreeElementListener listener) {
			// The contains check keeps each listener from being added twice, so it is notified
			// only once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public void removeTreeElementListener(ITreeElementListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void notifyLowMemory() {
			java.util.Iterator<ITreeElementListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				ITreeElementListener value = iterator.next();
				value.onLowMemory();
			}
		}

		@Override
		public void doOnclikAction(String id) {
			adapter.doOnclikAction(id);
		}
	};

	/**
	 * Each call makes a new adapter tied to the "organization" source and to elementdapter;
	 * callers must attach it to treeView themselves.
	 */
	public UcTreeAdapter createTreeAdapter() {
		return new UcTreeAdapter(getActivity(), "organization", elementdapter);
	}


	public void doBindListener() {
		if (treeView != null) {
			treeView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					ListView view = (ListView) v;
					if (view != null) {
						view.getSelectedItemPosition();
						AUcTreeElement.TreeElementType elementtype = longClickItem.getElementType();
						if (AUcTreeElement.TreeElementType.DepartElement.equals(elementtype)) {
							menu.setHeaderTitle(R.string.menus);
							menu.add(0, MENU_CHAT, 0,R.string.open_chatwindow);
						}						
					}
				}
			});
			// A long press takes the row's view tag as the element, then opens the context menu
			// only if there is one; returning true marks the press as consumed.
			treeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                	longClickItem = null;
    				if ((view != null)) {
    					Object tag = view.getTag();
    					longClickItem = ((AUcTreeElement) tag);
    				}
    				if (longClickItem != null) {
    					treeView.showContextMenu();
    				}   				
                    return true;
                }
            });
		}
	}
	/**
	 * Stamps the stored message with a new "msg_" id, the sender, the target, the time and its
	 * local path. It sends a new image message only if the file at getFilenpath exists.
	 */
	private void sendImgMessage(Conversation conversation) {
		// 发送影像
		message.setId("msg_" + IxteroGlobals.getDefPacketId());
		message.setFromuser(IxteRoClient.getLoginUsername());
		message.setTargetID(conversation.getTargetId());
		message.setTargetType(conversation.getType());
		message.setTime(IxteroTimerManager.getInstance().getCurrentTime()+"");
		message.setLocalfullpath(message.getFilenpath());
		// 文件在本地存储的路径
		File file = new File(message.getFilenpath());
		if (file.exists()) {
			UUID uuid = UUID.randomUUID();
			// Random UUID file name inside the image directory; for example "<root>/<uuid>.jpg".
			// putShotName records it against the source path.
			String root = FileService.getIxteroImageSDExternalPath(false);
			final String shotName = root + File.separator + uuid.toString()
					+ ".jpg";

			FileService.putShotName(shotName, message.getFilenpath());
			selsalin.ixtero.api.model.Message msg = conversation.createSendImageMessage(file);

			// The client calls this to get the image payload. The image is decoded, maybe scaled
			// down, written as JPEG at quality 65 to shotName, then read back as a hex string
			// built with byte2hex.
			GetImageBlockCallback imgBlockCallback = new GetImageBlockCallback() {
				public String GetImageBlock(String imageFile) {
					boolean flag = false;
					String hexImageData = "";
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
					int width = bitmap.getWidth();
					int heigth = bitmap.getHeight();
					File fileSize = new File(imageFile);
					// Only files over 30 * 1024 = 30720 bytes are scaled down.
					if (fileSize.length() > 1024 * 30) {// 大于30K的压缩
						// The height keeps the aspect ratio at a width of 100 dp; for example
						// 1000x800 px at density 2 gives a width of 200 and p = 800*100*2/1000 =
						// 160.
						int p = (int) (heigth * 100 * IxteRoHomeActivity.SCREEN_DENSITY / width);
						flag = true;
						// 保证压缩后的宽度为100dp
						bitmap = Bitmap.createScaledBitmap(bitmap, (int) (100 * IxteRoHomeActivity.SCREEN_DENSITY), p, false);
					}
					// Reports whether scaling took place, whatever the outcome of the write below.
					setImageScaled(flag);
					try {
						File mFile = new File(shotName);
						mFile.createNewFile();
						try (FileOutputStream mFileOutputStream = new FileOutputStream(
								mFile)) {
							// 压缩为jpg格式,65%
							bitmap.compress(Bitmap.CompressFormat.JPEG, 65,
									mFileOutputStream);
							mFileOutputStream.flush();
							mFileOutputStream.close();
						}
						StringBuilder outImageData = new StringBuilder();
						try (FileInputStream inputStream = new FileInputStream(mFile)) {
							byte[] buffer = new byte[1024];
							int count = 0;
							// Reads in blocks of up to 1024 bytes; copyOf trims each block to the
							// count read, so stale bytes from the last partial read are not
							// encoded.
							while ((count = inputStream.read(buffer)) > 0) {
								ByteArray chunk = new ByteArray(buffer, 0, count);
								outImageData.append(UcStringUtil.byte2hex(Arrays.copyOf(
										chunk.getBytes(), chunk.getCount())));
							}
							inputStream.close();
						}
						hexImageData = (outImageData.toString());
						return hexImageData;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// An IOException while writing or reading gives an empty payload.
					return "";
				}
				@Override
				public void gotResult(int responseCode, String responseMessage) {
					
				}
			};
			msg.setGetImageCallback(imgBlockCallback);
			msg.setSendStatus(1);
			IxteRoClient.sendMessage(msg);	
		}
	}
	
	/**
	 * The stored message gets new id, sender, target and time fields, but what is sent is a new
	 * text message built from its body, with send status 1.
	 */
	private void sendTextMessage(Conversation conversation){
		// 发送文字
		message.setId("msg_" + IxteroGlobals.getDefPacketId());
		message.setFromuser(IxteRoClient.getLoginUsername());
		message.setTargetID(conversation.getTargetId());
		message.setTargetType(conversation.getType());
		message.setTime(IxteroTimerManager.getInstance().getCurrentTime()+"");
		String body = message.getMessage();
		selsalin.ixtero.api.model.Message msg = conversation.createSendTextMessage(body);
		msg.setSendStatus(1);
		IxteRoClient.sendMessage(msg);
	}
	
	/**
	 * 延时处理UI
	 */
	Handler	mHandler	= new Handler() {
		// Code 0 is posted by the forward branch 3000 ms after opening the chat, and broadcasts
		// the message update action.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("com.ralbenor.ixtero.updatemessage");
				context.sendBroadcast(intent);
				break;
			}
		}
	};
}
