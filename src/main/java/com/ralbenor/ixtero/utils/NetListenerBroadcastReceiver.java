/*
 * On each connectivity-change broadcast, logs the change, reinitialises the network helper with
 * the context and, if the network is both enabled and working, calls IxteRoClient.reLogin(false).
 * Other actions are ignored.
 */
package com.ralbenor.ixtero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.android.NetWorkHelper;
import selsalin.ixtero.api.android.NetWorkUtil;

public class NetListenerBroadcastReceiver extends BroadcastReceiver{
	private String TAG="NetListenerBroadcastReceiver";
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
		
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action= intent.getAction();
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	UcLogCat.i(TAG,"网络状态已经改变");
			NetWorkHelper.init(context);
			// A re-login is attempted on every such change that finds a working network, including
			// repeated ones.
			if (NetWorkUtil.IsNetWorkEnable(context)&&NetWorkUtil.IsWorkingNet()) {
				IxteRoClient.reLogin(false);
			}	    
        }	
	}

}
