/*
 * Bitmap helpers for a count badge and file loading, plus a sound-and-vibration alert.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;

/**
 * 图片和提示音工具
 */
public class IxteRoUtil {

	/**
	 * 在图标右上角画上未读数
	 */
	public static Bitmap generatorIconWithCount(Bitmap icon, int width, int height, int count) {
		Bitmap contactIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		if (icon != null) {
			canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
					new Rect(0, 0, width, height), iconPaint);
		}
		// Everything scales from width: at 60 px the radius is 10, the circle is centred at (50,
		// 10) touching the top-right corner, text is 12 px, and the baseline sits at 14 so the
		// digits appear roughly centred.
		float radius = width / 6f;
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.RED);
		canvas.drawCircle(width - radius, radius, radius, circlePaint);
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.WHITE);
		countPaint.setTextSize(radius * 1.2f);
		countPaint.setTextAlign(Paint.Align.CENTER);
		// Counts over 99 are capped as "99+" so the text fits the badge.
		String text = count > 99 ? "99+" : String.valueOf(count);
		canvas.drawText(text, width - radius, radius + radius * 0.4f, countPaint);
		return contactIcon;
	}

	/**
	 * 读取本地图片，文件不存在时返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 播放第 tone 种提示音；vibrate 为 "true" 时同时振动
	 */
	public static void notifyUser(Context context, int tone, String vibrate) {
		// The tone number becomes the string key SoundPlayer matches: 1 and 2 play bundled sounds,
		// anything else the system notification sound.
		new SoundPlayer(context).play(String.valueOf(tone));
		// Null-tolerant string check; vibration lasts 300 ms.
		if ("true".equals(vibrate)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
		}
	}
}
