/*
 * Base activity that binds the core connection service when it is created and unbinds it when it
 * is destroyed. It hands the binder to subclasses through the onServiceConnected hook. Fragments
 * reach the activity through getContext and addFragment. The default addFragment does nothing, so
 * only subclasses that override it can push screens.
 */
package com.ralbenor.ixtero;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.ui.BaseFragment;

/**
 * FragmentActivity基类：绑定IM核心服务，为其中的Fragment提供Context和addFragment回调
 */
public class BaseFragmentActivity extends FragmentActivity implements BaseFragment.GetActivityContext {

	/** IM核心服务 */
	protected ConnectionServiceCall mService;

	/** 核心服务的连接 */
	protected ServiceConnection mConnection = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding only starts here, so mService stays null until the system calls back. A subclass
		// must not use it in its own onCreate.
		doBindService();
	}

	/**
	 * 绑定核心服务，连接成功后回调onServiceConnected
	 */
	protected boolean doBindService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), IxteRoConnectionService.class);
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect mService is null again, so every use of it must check for
				// null.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = ConnectionServiceCall.Stub.asInterface(service);
				// The raw binder is first turned into a ConnectionServiceCall (local object or
				// proxy), then passed to the subclass hook.
				BaseFragmentActivity.this.onServiceConnected(mService);
			}
		};
		// The application context is used both here and in doUnbindService, so the same connection
		// object must reach unbindService. A false result means the service could not be bound.
		return getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/** 连接服务成功 */
	protected void onServiceConnected(ConnectionServiceCall service) {
	}

	/** 释放服务，断开连接 */
	public void doUnbindService() {
		if (mConnection != null) {
			getApplicationContext().unbindService(mConnection);
			// Clearing the field makes a second call a no-op, such as the one onDestroy makes
			// after an explicit unbind.
			mConnection = null;
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void addFragment(int tagNum, Bundle bundle, String preFragTag) {
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
}
