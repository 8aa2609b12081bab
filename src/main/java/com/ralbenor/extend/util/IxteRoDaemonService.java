package com.ralbenor.extend.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * 后台服务：收到结束进程的广播时结束本进程
 */
public class IxteRoDaemonService extends Service
{
	BroadcastReceiver receiver;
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
		registerReceiver(receiver, intentfilterstar);
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_NOT_STICKY;
	}

}
