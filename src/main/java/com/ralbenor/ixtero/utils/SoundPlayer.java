/*
 * Plays a notification sound chosen by a string key, keeping at most one MediaPlayer per instance
 * until destroy frees it.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.ralbenor.ixtero.R;

/**
 * 播放消息提示音：提示音1、2为程序自带的声音，3为系统默认通知音
 */
public class SoundPlayer {
	private Context context;
	private MediaPlayer player;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void play(String prompt) {
		if ("1".equals(prompt) || "2".equals(prompt)) {
			// Releases the previous player first so only one is held; create returns null on
			// failure, hence the check.
			release();
			player = MediaPlayer.create(context, "1".equals(prompt) ? R.raw.new_information : R.raw.spongy);
			if (player != null) {
				player.start();
			}
		} else {
			// Any other key, including null, plays the default notification ringtone.
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void destroy() {
		release();
	}
}
