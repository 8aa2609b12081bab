/*
 * Process-wide login state for the chat client. connectToServer reads the saved account, password,
 * server and port, then logs in through IxteRoClient. It reports the outcome as a broadcast, and
 * on success also notifies the service and starts the business services. conn and isOutOfService
 * together describe the state: conn is set on login and cleared on logout, and isOutOfService
 * marks a connection that has dropped or been replaced elsewhere. Handlers and the binder read
 * this state through isConnect and isUserLoggedIn.
 */
package com.ralbenor.ixtero.service.conn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.android.NetWorkUtil;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 连接管理：用保存的帐号登录服务器，并广播登录结果
 */
public class IxteRoConnectionManager {
	private static final String TAG = "IxteRoConnectionManager";
	/**
	 * Eagerly created single instance shared by the service, the binder and the handlers.
	 */
	private static IxteRoConnectionManager instance = new IxteRoConnectionManager();
	/**
	 * volatile because it is set from the login callback and read from binder and handler threads.
	 */
	private volatile UcConnection conn;
	/**
	 * Set by the disconnect and conflict handlers and by closeConnection; cleared by init and by a
	 * successful login.
	 */
	private volatile boolean isOutOfService = false;

	private IxteRoConnectionManager() {
	}

	public static IxteRoConnectionManager getInstance() {
		return instance;
	}

	public void init() {
		isOutOfService = false;
	}

	/**
	 * 用偏好设置中保存的帐号、密码、服务器和端口登录，结果以广播通知：
	 * LOGGED_IN、LOGIN_FAILED（帐号或密码错误）、CONNECTION_FAILED（连不上服务器）、
	 * NETCON_FAILED（没有网络）、autologin.failed（没有保存的帐号）
	 */
	public void connectToServer(String resource, String status, String statusMessage, final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String username = prefs.getString("prefUsernameKey", "");
		// The stored password is decoded with the "AES" mode before use; an empty result counts as
		// no saved password.
		String password = UcStringUtil.decodeStr(prefs.getString("prefPasswordKey", ""), "AES");
		String server = prefs.getString("prefServerKey", context.getString(R.string.server_ip_ralbenor));
		int port = IxteroGlobals.parseIntegerNoException(
				prefs.getString("prefServerPortKey", context.getString(R.string.server_port_ralbenor)), 5200);
		// Checked first, so a missing account is reported even when there is no network.
		if (UcStringUtil.isEmpty(username) || UcStringUtil.isEmpty(password)) {
			sendBroadcast(context, "com.ralbenor.ixtero.androidim.autologin.failed");
			return;
		}
		// An existing client session is reused without logging in again, but it still runs the
		// full logged-in sequence.
		if (IxteRoClient.isLogined()) {
			loggedIn(context, username);
			return;
		}
		if (!NetWorkUtil.IsNetWorkEnable(context)) {
			sendBroadcast(context, "com.ralbenor.ixtero.androidim.NETCON_FAILED");
			return;
		}
		// The result arrives later in the callback, so this method returns before the outcome is
		// known.
		IxteRoClient.login(username, password, server, port, new BasicCallback(false) {
			@Override
			public void gotResult(int errCode, String errString) {
				UcLogCat.i(TAG, "login result " + errCode + " " + errString);
				// Codes are split by range: 0 is success, 300 and above (e.g. 301) means bad
				// credentials, and any other non-zero code (e.g. 5) means the server could not be
				// reached.
				if (errCode == 0) {
					loggedIn(context, username);
				} else if (errCode >= 300) {
					sendBroadcast(context, "com.ralbenor.ixtero.androidim.LOGIN_FAILED");
				} else {
					sendBroadcast(context, "com.ralbenor.ixtero.androidim.CONNECTION_FAILED");
				}
			}
		});
	}

	private void loggedIn(Context context, String username) {
		// A fresh UcConnection replaces any previous one on every successful login.
		conn = new UcConnection();
		isOutOfService = false;
		IxteRoLoginActivity.account = username;
		IxteRoLoginActivity.userJid = username + "@" + IxteRoClient.getServerDomain();
		IxteroBizServiceCenter.getInstance().initService(context);
		// Only a connection-service context receives the onConnected callback; any other context
		// just gets the broadcast.
		if (context instanceof IxteRoConnectionService) {
			((IxteRoConnectionService) context).onConnected();
		}
		sendBroadcast(context, "com.ralbenor.ixtero.androidim.LOGGED_IN");
	}

	private void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * 退出登录，断开连接
	 */
	public void closeConnection() {
		// Marked out of service before the client logs out, so isConnect turns false at once.
		isOutOfService = true;
		conn = null;
		IxteRoClient.logout();
	}

	public UcConnection getConn() {
		return conn;
	}

	public boolean isConnNull() {
		return conn == null;
	}

	/** 连接可用：已登录且没有因断线、被挤下线而离线 */
	public boolean isConnect() {
		// Unlike isUserLoggedIn, this also turns false after a drop or a conflict flag, even while
		// conn is still set.
		return conn != null && !isOutOfService && conn.isConnected();
	}

	public boolean isUserLoggedIn() {
		return conn != null && conn.isConnected();
	}

	public void setIsOutOfService(boolean isOutOfService) {
		this.isOutOfService = isOutOfService;
	}
}
