/*
 * Keeps the app's server connection alive in a foreground service and routes its internal
 * broadcasts to action-specific handlers. In onCreate it initialises the client library and
 * connection manager, posts the ongoing notification, fills the shared handler registry once per
 * process and registers one receiver. That receiver wraps each incoming intent and passes it to
 * the registry. The first start request may auto-connect and attach an event proxy, and onDestroy
 * undoes these steps. Bound clients receive a binder that holds a reference back to the service.
 */
package com.ralbenor.ixtero.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.eventproxy.EventProxyForConnectionService;
import com.ralbenor.ixtero.service.binder.IxteRoConnectionServiceBinder;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerManager;
import com.ralbenor.ixtero.service.intent.impl.IHAudioVideoHandler;
import com.ralbenor.ixtero.service.intent.impl.IHConnectionConflictClosedHandler;
import com.ralbenor.ixtero.service.intent.impl.IHConnectionErrorClosedHandler;
import com.ralbenor.ixtero.service.intent.impl.IHDeleteChathistryHandler;
import com.ralbenor.ixtero.service.intent.impl.IHDownloadRefreshHandler;
import com.ralbenor.ixtero.service.intent.impl.IHFileUploadHandler;
import com.ralbenor.ixtero.service.intent.impl.IHGetUserInfoHandler;
import com.ralbenor.ixtero.service.intent.impl.IHGroupDissolveManagerHandler;
import com.ralbenor.ixtero.service.intent.impl.IHGroupManagerHandler;
import com.ralbenor.ixtero.service.intent.impl.IHGroupQuitManagerHandler;
import com.ralbenor.ixtero.service.intent.impl.IHNofityUnreadHandler;
import com.ralbenor.ixtero.service.intent.impl.IHReceiveOtherAppHandler;
import com.ralbenor.ixtero.service.intent.impl.IHReceiveStartHandler;
import com.ralbenor.ixtero.service.intent.impl.IHReconnectionSuccessHandler;
import com.ralbenor.ixtero.service.intent.impl.IHRepairSelfInfoFaceHandler;
import com.ralbenor.ixtero.service.intent.impl.IHRepairSelfInfoHandler;
import com.ralbenor.ixtero.service.intent.impl.IHSendPictureHandler;
import com.ralbenor.ixtero.service.intent.impl.IHSendProUpdateHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeDisconnectHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeFetchGroupUsersHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeFetchGroupsHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeFetchMyContactsHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeGetPresenceHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeGetUpdateVersionHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeGetUserEntryInfoIDHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeGetUserImageHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeGetNewsHandler;
import com.ralbenor.ixtero.service.intent.impl.IHTransCodeSearchUserHandler;
import com.ralbenor.ixtero.service.intent.impl.IHUpdateVersionHandler;
import com.ralbenor.ixtero.service.intent.impl.IHWebRTCHandler;
import com.ralbenor.ixtero.service.lifecycle.IxteroLifecycleManager;
import com.ralbenor.ixtero.utils.SoundPlayer;
import com.ralbenor.ixtero.utils.UcLogCat;

import java.util.Set;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.android.AndroidPlatformAdapter;
import selsalin.ixtero.api.event.MessageEvent;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.service.IxteroMessageService;

/**
 * Background service holding the server connection.
 * 
 */

public class IxteRoConnectionService extends Service {
	private final static String TAG = "IxteRoConnectionService";
	/**
	 * Process-wide singleton registry: onCreate fills it with action-to-handler entries, and the
	 * receiver asks it to dispatch each intent it gets.
	 */
	private IxteroIntentHandlerManager handerMgr = IxteroIntentHandlerManager
			.getInstance();
	/**
	 * Assigned in onCreate and unregistered in onDestroy, so it is non-null whenever onDestroy
	 * runs after a normal create.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * One binder per service instance, returned for every bind; onCreate gives it a reference to
	 * this service before any client can bind.
	 */
	private final IxteRoConnectionServiceBinder binder = new IxteRoConnectionServiceBinder();
	private SoundPlayer musicPlay = null;
	private EventProxyForConnectionService eventProxy;
	private SharedPreferences _prefs = null;

	/**
	 * Created lazily on first request; onDestroy releases it only if this method was ever called.
	 */
	public SoundPlayer getMusicPlayer() {
		if (musicPlay == null) {
			musicPlay = new SoundPlayer(this);
		}
		return musicPlay;
	}

	/**
	 * Lazily caches the default shared preferences; handleCommand reads the auto-start setting
	 * through this method.
	 */
	public SharedPreferences getPrefs() {
		if (_prefs == null) {
			_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return _prefs;
	}

	/**
	 * Plain holder with no logic in this class; it keeps whatever value was last set through
	 * setFileUrl.
	 */
	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void exitStopService() {
		System.out.println("service被停止了");
		// stopSelf leads to onDestroy, which runs the disconnect and all cleanup below.
		this.stopSelf();
	}

	/**
	 * Static, so it outlives a single service instance: if the service is destroyed and recreated
	 * in the same process, the singleton registry already holds the handlers and the registration
	 * block is skipped.
	 */
	private static boolean ishandlerInit = false;

	public static boolean isHandlerInit() {
		return ishandlerInit;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("TAG", "serviceTHreadid-----" + Thread.currentThread().getId());
		// The client is initialised before its platform adapter is registered and before the
		// connection manager starts, and all three happen before the receiver exists, so no intent
		// can be handled against uninitialised libraries.
		IxteRoClient.init(this);
		IxteRoClient.registerPlateformAdapter(new AndroidPlatformAdapter(this));
		IxteRoConnectionManager.getInstance().init();
		Notification notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.runbackgroud) + "..",
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, IxteRoHomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// recoverBuilder turns the legacy Notification into a Builder so title, text and the tap
		// intent that opens the home activity can be set on it.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.runbackgroud) + "..").setContentIntent(contentIntent).build();
		// Notification id 1 keeps the service in the foreground; onDestroy removes it with
		// stopForeground(true).
		startForeground(1, notification);
		// Paired with eventDestroy in onDestroy and, for the same manager, eventLowMemory and
		// eventConnected.
		IxteroLifecycleManager.getInstance().eventCreate();
		binder.setConnService(this);

		if (!ishandlerInit) {
			// Each key is an intent action also added to the filter below, so a broadcast with
			// that action is routed by analyseHandler to the handler registered here.
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.upload.file",
					new IHFileUploadHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.delete.chathistory",
					new IHDeleteChathistryHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.download.refresh",
					new IHDownloadRefreshHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.update.version",
					new IHUpdateVersionHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.CONNECTION_ERROR_CLOSED",
					new IHConnectionErrorClosedHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.notify.unread",
					new IHNofityUnreadHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.receive.otherapp",
					new IHReceiveOtherAppHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.receive.start",
					new IHReceiveStartHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.get.userinfo",
					new IHGetUserInfoHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.send.picture",
					new IHSendPictureHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL",
					new IHReconnectionSuccessHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.CONNECTION_CONFLICT_CLOSED",
					new IHConnectionConflictClosedHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.send.proupdate",
					new IHSendProUpdateHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.webrtc",
					new IHWebRTCHandler());
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.video",
					new IHAudioVideoHandler());
			// OUT_OF_SERVICE and the trct_6 key each get their own instance of the same disconnect
			// handler class.
			handerMgr.addHandler("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE",
					new IHTransCodeDisconnectHandler());
			// From here on the keys are trct_ codes rather than action names; none of them is in
			// the intent filter below.
			handerMgr.addHandler("trct_2",
					new IHTransCodeSearchUserHandler());
			handerMgr.addHandler("trct_3",
					new IHTransCodeGetPresenceHandler());
			handerMgr.addHandler("trct_6",
					new IHTransCodeDisconnectHandler());
			handerMgr.addHandler("trct_8",
					new IHTransCodeGetUserImageHandler());
			handerMgr.addHandler("trct_10",
					new IHTransCodeFetchGroupsHandler());
			handerMgr.addHandler("trct_12",
					new IHTransCodeFetchMyContactsHandler());
			handerMgr.addHandler("trct_11",
					new IHTransCodeFetchGroupUsersHandler());
			handerMgr.addHandler(
					"trct_15",
					new IHTransCodeGetUpdateVersionHandler());
			handerMgr.addHandler("trct_18",
					new IHTransCodeGetNewsHandler());
			handerMgr.addHandler("trct_19",
					new IHGroupManagerHandler());
			handerMgr.addHandler("trct_20",
					new IHGroupQuitManagerHandler());
			handerMgr.addHandler("trct_21",
					new IHGroupDissolveManagerHandler());
			handerMgr.addHandler(
					"trct_24",
					new IHTransCodeGetUserEntryInfoIDHandler());
			handerMgr.addHandler("trct_25",
					new IHRepairSelfInfoHandler());
			handerMgr.addHandler("trct_32",
					new IHRepairSelfInfoFaceHandler());
			ishandlerInit = true;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// No return follows this block, so a reconnection broadcast first re-initialises
				// the business services, reads offline messages and broadcasts the unread count
				// with iftotal true, then still goes through normal dispatch to
				// IHReconnectionSuccessHandler.
				if ("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL".equals(intent
						.getAction())) {
					UcLogCat.e(TAG, "重连成功----初始化所以数据service监听");
					IxteroBizServiceCenter.getInstance().initService(
							IxteRoConnectionService.this);
					IxteroMessageService.readOfflineMessage();
					Intent unreadintent = new Intent(
							"com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE");
					unreadintent.putExtra("unreadmessagesessions",
							IxteRoClient.getUnreadMessageCount());
					unreadintent.putExtra("iftotal", true);
					context.sendBroadcast(unreadintent);

				}
				// The wrapper carries the intent plus both contexts, so a handler can reach this
				// service as well as the context the broadcast arrived on.
				ServiceIntentUCWrapper intentUc = new ServiceIntentUCWrapper(
						intent);
				intentUc.setConnServiceContext(IxteRoConnectionService.this);
				intentUc.setContext(context);
				// Only IxteroIntentHandlerException is caught and logged; any other exception from
				// a handler propagates out of onReceive.
				try {
					handerMgr.analyseHandler(intentUc);
				} catch (IxteroIntentHandlerException e) {
					UcLogCat.e(TAG, e.getMessage() + "");
				}
			}
		};
		IntentFilter intentfilterstar = new IntentFilter();
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.upload.file");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.send.mulchat");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.send.downfinish");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.delete.chathistory");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.download.refresh");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.update.version");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.CONNECTION_ERROR_CLOSED");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.notify.unread");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.receive.otherapp");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.receive.start");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.get.userinfo");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.send.picture");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.CONNECTION_CONFLICT_CLOSED");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.send.proupdate");
		intentfilterstar
				.addAction("com.ralbenor.ixtero.androidim.FILE_AUTO_RECIEVE");
		intentfilterstar.addAction("com.ralbenor.ixtero.action.alarm.time");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.webrtc");

		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.video");
		intentfilterstar.addAction("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE");
		// From API 33 a runtime receiver must declare whether it is exported. The main filter is
		// not exported, so only this app's broadcasts reach it. The same receiver is registered a
		// second time, exported, for receive.otherapp alone. The single unregisterReceiver in
		// onDestroy removes both registrations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentfilterstar,
					Context.RECEIVER_NOT_EXPORTED);
			// 其他应用分享过来的内容仍可送达
			registerReceiver(receiver, new IntentFilter("com.ralbenor.ixtero.androidim.receive.otherapp"),
					Context.RECEIVER_EXPORTED);
		} else {
			// Before API 33 no export flag exists, so the whole filter is registered in one call.
			registerReceiver(receiver, intentfilterstar);
		}
	}

	private void connectToServer() {
		// Called only from handleCommand, and only when the auto-start preference is on; the
		// service passes itself as the last argument.
		IxteRoConnectionManager.getInstance().connectToServer("", "available",
				"available", this);
	}

	/**
	 * Disconnects from the server
	 */
	public void disconnectFromServer() {
		// Closing runs on a new thread, so onDestroy returns without waiting for the connection to
		// close; by then the remaining cleanup may already have run.
		new Thread() {

			@Override
			public void run() {
				IxteRoConnectionManager.getInstance().closeConnection();

			}

		}.start();
	}

	/**
	 * Runs at most once per instance, guarded by flag in onStart. The preference defaults to true,
	 * so a fresh install with no stored value connects straight away.
	 */
	private void handleCommand(Intent intent) {

		// should we auto start?
		boolean autoStart = getPrefs().getBoolean("prefAutoStartKey",
				true);

		if (autoStart) {
			UcLogCat.d(TAG, "Autostart enabled! Trying to connect!");
			connectToServer();
		}

		// init event proxy
		eventProxy = new EventProxyForConnectionService(this);
		// The proxy is unregistered before it registers, so register always starts from an
		// unregistered state.
		eventProxy.unRegister();
		eventProxy.register();
	}

	/**
	 * True until the first onStart; later start requests on the same instance skip handleCommand.
	 */
	private boolean flag = true;

	int i = 0;

	// Logs an increasing counter and reposts itself every 5 seconds
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e("TAG", "Service1 -- " + String.valueOf(i++));
			handler.postDelayed(this, 5000L);
		}
	};

	Handler handler = new Handler();

	@Override
	public void onStart(Intent intent, int startId) {
		// The intent is passed on, but handleCommand does not read it.
		if (flag) {
			flag = false;
			handleCommand(intent);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Logs the extras of the binding intent and returns the binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		// getExtras is null when the bind intent has no extras; only key names are logged, never
		// values.
		Bundle b = intent.getExtras();
		if (b != null) {
			Set<String> bundleStr = b.keySet();
			for (String str : bundleStr) {
				UcLogCat.i(TAG, "key:" + str);
			}

		}

		// Every client gets the same binder, whatever extras it sent.
		return binder;
	}

	@Override
	public void onRebind(Intent aIntent) {
		super.onRebind(aIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The default Service implementation calls onStart, which is how handleCommand runs, and
		// returns the platform's sticky restart mode for the app's target SDK.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * called on destroy - disconnect
	 */
	@Override
	public void onDestroy() {
		Log.e("IxteRoConnectionService", "IxteRoConnectionServiceonDestroy");
		// Only starts the background close; it does not wait for the connection to finish closing.
		disconnectFromServer();
		IxteroLifecycleManager.getInstance().eventDestroy();

		// Null when getMusicPlayer was never called during this instance's life.
		if (musicPlay != null) {
			musicPlay.destroy();
		}

		// Null if no start request ever reached handleCommand, for example when the service was
		// only bound.
		if (eventProxy != null) {
			eventProxy.unRegister();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
		// true also removes the notification posted in onCreate.
		stopForeground(true);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		IxteroLifecycleManager.getInstance().eventLowMemory();
	}

	public void onConnected() {
		// Passes the manager's current connection object to the lifecycle listeners.
		IxteroLifecycleManager.getInstance().eventConnected(
				IxteRoConnectionManager.getInstance().getConn());
	}

	/**
	 * Event callback.
	 * 
	 * @param event
	 */
	public void onEvent(MessageEvent event) {
		// Events without a message are ignored; the rest are handed to the message service, which
		// broadcasts them from the service side.
		if (event.getMessage() != null) {
			IxteroBizServiceCenter bizCenter = IxteroBizServiceCenter
					.getInstance();
			Message message = event.getMessage();
			bizCenter.getMessageService()
					.sendMessageBroadcastReceiverFromService(message);
		}
	}

}
