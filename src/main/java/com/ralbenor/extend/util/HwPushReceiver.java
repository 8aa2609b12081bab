/*
 * Handles Huawei push callbacks. When a push token arrives, onToken posts it to the client's
 * register endpoint along with the user's account and device identifiers. In onPushMsg, an
 * incoming payload becomes a single system notification that opens the home activity, with sound
 * and vibration chosen from the SMS_Notifier preferences. onEvent clears notifications when one is
 * opened and logs plugin report results. Account and device values are read from static fields of
 * other classes at the moment the token arrives.
 */
package com.ralbenor.extend.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.utils.UcStringUtil;

import org.json.JSONObject;

import selsalin.ixtero.api.IxteRoClient;

import ixtero.mina.R;

public class HwPushReceiver extends PushEventReceiver
{
    @Override
    public void onToken(Context context, String token, Bundle extras)
    {
    	String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，belongId = " + belongId;
        Log.d("TAG",content);
        // Registration body: fixed platform code 2 and domain, plus the token and the account and
        // device values held by those static fields.
        JSONObject params = new JSONObject();
        try
		{
	        params.put("pushplatform", "huawei");
	        params.put("platform", 2);
	        params.put("token", token);
	        params.put("userdomain", "ralbenor");
	        params.put("pushaccount", IxteRoClient.getLoginUserJid());
	        params.put("useraccount", IxteRoLoginActivity.account);
	        params.put("deviceid", IxteRoHomeActivity.deviceId);
	        String url = IxteRoClient.getV1register();
	        UcStringUtil.doHttpPost(url, params.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle)
    {
        try
        {
            String pushMsg = new String(msg, "UTF-8");
            // Every segment but the last becomes the title, each followed by a full-width colon,
            // and the last becomes the text. For example, "Ann:Bob:hi" gives title "Ann：Bob：" and
            // text "hi". A payload with no colon gives an empty title, and "a:" also gives text
            // "a", because split drops trailing empty strings.
            String[] split = pushMsg.split(":");
            String str = "";
            StringBuilder sb = new StringBuilder();
            for(int i =0;i<split.length;i++){
            	if(i != split.length-1){
            		sb.append(split[i]+"：");
            	}else{
            		str = split[i];
            	}
            }
            try
			{
				Class<?> clas  = Class.forName("com.ralbenor.ixtero.IxteRoHomeActivity");
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle(sb.toString());
				builder.setContentText(str);
				builder.setSmallIcon(R.drawable.ic_launcher);
				Intent intent = new Intent(context, clas); 
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
				builder.setContentIntent(pendingIntent); 
				Notification build = builder.build();
				// Missing keys default to PROMPT "3" with audio and vibration on, which ends in
				// DEFAULT_ALL.
				SharedPreferences sms_notifier = context.getSharedPreferences("SMS_Notifier",Context.MODE_PRIVATE);
				String PROMPT = sms_notifier.getString("PROMPT", "3");
				String VIBRATION = sms_notifier.getString("VIBRATION", "true");
				String AUDIO = sms_notifier.getString("AUDIO", "true");
				// With audio on and PROMPT not "1" or "2", the result is DEFAULT_ALL for PROMPT
				// "3" with vibration, otherwise sound only. For example, PROMPT "4" with vibration
				// off gives DEFAULT_SOUND, while PROMPT "1" leaves the builder's defaults
				// untouched.
				if("true".equals(AUDIO)){
					if(!PROMPT.equals("1") && !PROMPT.equals("2")){
						if(PROMPT.equals("3")&&"true".equals(VIBRATION)){
							build.defaults = Notification.DEFAULT_ALL;
						}else{
							build.defaults = Notification.DEFAULT_SOUND;
						}
					}
				}
				// This block runs after the audio block and can override it. Audio "false" with
				// vibration "true" gives vibrate only; otherwise PROMPT "3" with vibration forces
				// DEFAULT_ALL.
				if("false".equals(AUDIO) && "true".equals(VIBRATION)){
					build.defaults = Notification.DEFAULT_VIBRATE;
				}else{
					if(PROMPT.equals("3")&&"true".equals(VIBRATION)){
						build.defaults = Notification.DEFAULT_ALL;
					}
				}
				// Plain assignment, so any flags already on the built notification are replaced,
				// not combined.
				build.flags = Notification.FLAG_AUTO_CANCEL;
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Every message uses id 0, so each new push replaces the previous notification
				// instead of stacking.
				notificationManager.notify(0, build);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns false on success and on every caught failure alike.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras)
    {
        if(PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event))
        {
            int notifyId = extras.getInt("pushNotifyId", 0);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears all of the app's notifications, not only the one identified by pushNotifyId.
            notificationManager.cancelAll();
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.d("TAG",content);
        }
        if(PushReceiver.Event.PLUGINRSP.equals(event))
        {
            int rspType = extras.getInt("reportType",-1);
            boolean result = extras.getBoolean("isReportSuccess",false);
            String rspMsg = "";
            // reportType 1 is labelled LBS and 2 TAG; any other value, including the missing-key
            // default -1, logs the result with an empty prefix.
            if(1 == rspType)
            {
                rspMsg = "LBS report result :";
            }
            else if(2 == rspType)
            {
                rspMsg = "TAG report result :";
            }
            Log.d("TAG",rspMsg + result);
        }
        // Reached for every event, whether or not it was handled above.
        super.onEvent(context, event, extras);
    }

    public void showPushMessage(int type, String message){}
}
