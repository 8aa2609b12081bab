/*
 * Builds the emoji list from the face names that FileUtils reads, then turns one face into a
 * display span by loading the asset of the same name. If that asset cannot be used, the span shows
 * the launcher icon instead.
 */
package com.ralbenor.ixtero.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.AnimationSpan;
import com.ralbenor.ixtero.utils.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情：assets 中的 faces 文件每行一个表情名（如 face_001.png），图片为 assets 中的同名文件
 */
public class AnimationManager {

	public List<Animation> allAnimation(Context context) {
		List<Animation> all = new ArrayList<Animation>();
		List<String> faces = FileUtils.getEmojiFile(context);
		// A null list from FileUtils gives an empty result, never null.
		if (faces != null) {
			for (String face : faces) {
				// Blank lines are skipped and names are trimmed, so a line " face_001.png "
				// becomes the asset name face_001.png.
				if (face.trim().length() > 0) {
					all.add(new Animation(face.trim()));
				}
			}
		}
		return all;
	}

	/**
	 * 一个表情
	 */
	public static class Animation {
		private final String face;

		public Animation(String face) {
			this.face = face;
		}

		public String getFace() {
			return face;
		}

		/** 显示该表情图片的span；图片读不到时用程序图标代替 */
		public AnimationSpan getAnimationSpan(Context context) {
			Drawable drawable = null;
			try {
				InputStream in = context.getAssets().open(face);
				drawable = Drawable.createFromStream(in, face);
				in.close();
			} catch (Exception e) {
				// Any failure while opening or decoding the asset ends here, and the check below
				// then substitutes the launcher icon.
				drawable = null;
			}
			if (drawable == null) {
				drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
			}
			return new AnimationSpan(drawable);
		}
	}
}
