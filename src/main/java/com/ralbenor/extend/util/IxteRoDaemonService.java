/*
 * Runs in the background while the user is logged in. It listens for connectivity changes, for the
 * exit broadcast and for a broadcast that kills the app process. All three receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ralbenor.extend.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralbenor.ixtero.utils.NetListenerBroadcastReceiver;

/**
 * 后台服务：收到结束进程的广播时结束本进程；网络变化时由 NetListenerBroadcastReceiver 重新登录；
 * 退出程序时由 IxteRoDaemonReceiver 取消守护定时广播并停止本服务
 */
public class IxteRoDaemonService extends Service
{
	BroadcastReceiver receiver;
	BroadcastReceiver netReceiver = new NetListenerBroadcastReceiver();
	/**
	 * Receives OUT_OF_SERVICE, which cancels the alarm and stops this very service, triggering
	 * onDestroy.
	 */
	BroadcastReceiver exitReceiver = new IxteRoDaemonReceiver();
	int i = 0;
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.e("TAG", "Service2 -- " + i++);
			handler.postDelayed(this, 5000);
		}
	};
	Handler handler = new Handler();
	@Override
	public void onCreate()
	{
		super.onCreate();
		 receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int p = android.os.Process.myPid();
				android.os.Process.killProcess(p);
			}
		};
		IntentFilter intentfilterstar = new IntentFilter();
		intentfilterstar.addAction("com.ralbenor.ixtero.kill.process");
		// From API 33 the kill receiver is registered as not exported, so only broadcasts from
		// this app can end the process.
		if (android.os.Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(receiver, intentfilterstar, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, intentfilterstar);
		}
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(exitReceiver, new IntentFilter("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE"));
	}
	@Override
	public void onDestroy()
	{
		// Must unregister exactly the receivers from onCreate; unregistering one that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		unregisterReceiver(netReceiver);
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system will not recreate the service after killing it; restarting is left to the
		// daemon alarm in IxteRoDaemonReceiver.
		return START_NOT_STICKY;
	}

}
