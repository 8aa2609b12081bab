package com.ralbenor.extend.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IxteRoDaemonReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}

}
