/*
 * Plays one voice recording at a time and animates the tapped ImageView's background
 * AnimationDrawable while it plays. The current MediaPlayer, the view that is playing and that
 * view's idle background resource are kept as shared state. Stopping or finishing restores that
 * resource on that view. A second tap on the view that is playing stops playback instead of
 * restarting it.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;

import java.io.File;

public class AudioPlayer {
	protected Context context;
	protected MediaPlayer player;// 音频播放实例对象
	protected ImageView curImageView;// 当前选中的iv
	protected int currentIvResource;// 当前背景图片
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile AudioPlayer instance = null;

	public ImageView getCurImageView() {
		return curImageView;
	}

	public void setCurImageView(ImageView currentIv) {
		this.curImageView = currentIv;
	}

	public int getCurrentIvResource() {
		return currentIvResource;
	}

	public void setCurrentIvResource(int currentIvResource) {
		this.currentIvResource = currentIvResource;
	}

	/**
	 * Only the context from the first call is kept; later context arguments are ignored.
	 */
	public static AudioPlayer getInstance(Context context) {
		if (instance == null) {
			synchronized (AudioPlayer.class) {
				if (instance == null) {
					instance = new AudioPlayer(context);
				}
			}
		}
		return instance;
	}

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * 播放语音函数，再次点击正在播放的语音则停止播放
	 */
	public boolean playRecordFile(ImageView iv, String filePath,
			boolean isSender, final int resId) {
		// 正在播放语音，则停止播放
		if (player != null && getCurImageView() != null
				&& getCurImageView().equals(iv)) {
			stopPlayer();
			return true;
		} else {
			try {
				File f = new File(filePath);
				if (f.exists() == false) {
					Toast.makeText(context, R.string.voice_not_exist,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(context, R.string.sdcard_error,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			final AnimationDrawable anmi = (AnimationDrawable) iv
					.getBackground();
			anmi.start();
			// Stops the previous recording and restores the previous view, whose fields are
			// replaced only after this start succeeds.
			stopPlayer();

			try {
				player = new MediaPlayer();
				player.setDataSource(filePath);
				player.prepare();

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Released and nulled here, so a later tap on the same view starts
						// playback again rather than stopping it.
						arg0.release();
						player = null;
						stopCurAnimation();

					}
				});

				player.start();
			} catch (Exception e) {
				UcLogCat.e("testactivity", "play failed:" + e.getMessage());
				// On failure the tapped view gets resId back, the current view fields keep their
				// old values, and false is returned.
				if (player != null) {
					player.release();
					player = null;
				}
				stopAnimation(iv, resId);
				return false;
			}
			setCurImageView(iv);
			setCurrentIvResource(resId);
		}
		return true;
	}

	public void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			stopCurAnimation();
		}
	}

	public void stopCurAnimation() {
		stopAnimation(getCurImageView(), getCurrentIvResource());
	}

	public void stopAnimation(final ImageView iv, final int resId) {

		if (iv != null) {
			try {
				AnimationDrawable anmi = (AnimationDrawable) iv.getBackground();
				if (anmi != null) {
					anmi.stop();
					AnimationDrawable background = (AnimationDrawable) iv
							.getBackground();
					// The background is cleared, then set to resId, which swaps the animation for
					// the idle image; any failure shows a toast instead.
					iv.setBackgroundDrawable(null);
					iv.setBackgroundResource(resId);
				}
			} catch (Exception e) {
				Toast.makeText(context, "animation语音转换出错",
						Toast.LENGTH_SHORT).show();
			}

		}
	}
}
