/*
 * Singleton of Android helpers: toasts, status-bar notifications and loading a user's avatar from
 * local image files.
 */
package com.ralbenor.ixtero.core.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.FileService;

import java.io.File;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.biz.manager.IxteroVcardManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 提示、通知和头像等Android常用功能
 */
public class AndroidCommonManager {
	private static AndroidCommonManager instance = new AndroidCommonManager();

	private AndroidCommonManager() {
	}

	public static AndroidCommonManager getInstance() {
		return instance;
	}

	public void makeTextShow(AndroidContextWrapper context, String text, int duration) {
		Toast.makeText(context.getContext(), text, duration).show();
	}

	public void makeTextShow(AndroidContextWrapper context, int resId, int duration) {
		Toast.makeText(context.getContext(), resId, duration).show();
	}

	/**
	 * 在通知栏显示通知，点击时以 intent 打开界面
	 */
	public void showNotification(AndroidContextWrapper context, int id, String title, String text,
			AndroidIntentWrapper intent) {
		Context ctx = context.getContext();
		// The id is used both as the PendingIntent request code and as the notification id.
		// Reusing an id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, the
		// extras of its intent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent.getIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(text).setContentIntent(contentIntent)
				.setAutoCancel(true).setWhen(System.currentTimeMillis()).build();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}

	/**
	 * 用户头像：先找本地保存的 <图片目录>/<用户名>.jpeg，已登录时再从服务器取 vCard 头像
	 */
	public Bitmap getUserImage(String jid) {
		// Only the node part of the jid names the file, so every resource of the same user shares
		// one avatar.
		String username = IxteroGlobals.getJidnode(jid);
		File local = new File(FileService.getIxteroImageSDExternalPath(true), username + ".jpeg");
		// A locally saved image wins over the vCard image even when the user is logged in.
		if (local.exists()) {
			return BitmapFactory.decodeFile(local.getAbsolutePath());
		}
		// The vCard image is looked up only after login and only if its file is already on disk;
		// nothing is downloaded here.
		if (IxteRoClient.isLogined()) {
			String imageName = IxteroVcardManager.getInstance().getVcardImage(username);
			if (imageName != null) {
				File vcard = new File(IxteroFileFactory.getInstance().getImageUtilsService().getImagePath(imageName));
				if (vcard.exists()) {
					return BitmapFactory.decodeFile(vcard.getAbsolutePath());
				}
			}
		}
		// The result is null when neither file exists. BitmapFactory.decodeFile can also return
		// null for a file it cannot decode.
		return null;
	}
}
