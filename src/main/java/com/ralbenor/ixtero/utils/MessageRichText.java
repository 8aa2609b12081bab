/*
 * Turns message text into display text: image bodies become a fixed label, and emoticon codes are
 * covered by image spans.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.AnimationManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selsalin.ixtero.api.service.IxteroMessageService;

/**
 * 消息文字显示：表情代码(face_NNN.png)换成表情span，图片消息显示为[图片]
 */
public class MessageRichText {

	private static final Pattern FACE = Pattern.compile("face_[0-9]{3}.png");

	/**
	 * 会话列表、聊天界面、通知栏中显示的消息文字
	 */
	public static CharSequence parserRecentMessageBody(Context context, String body) {
		if (IxteroMessageService.isImageBody(body)) {
			return context.getString(R.string.image_message);
		}
		return parserMessageBody(context, body);
	}

	/**
	 * 表情代码替换为表情span
	 */
	private static CharSequence parserMessageBody(Context context, String body) {
		if (body == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(body);
		Matcher m = FACE.matcher(body);
		List<AnimationManager.Animation> all = null;
		while (m.find()) {
			// The emoticon list is loaded once, and only when the first code is found, so plain
			// text never loads it.
			if (all == null) {
				all = new AnimationManager().allAnimation(context);
			}
			for (AnimationManager.Animation a : all) {
				// The first entry whose face equals the matched text gets a span over exactly
				// those characters, e.g. indices 3 to 15 for "hi face_001.png"; codes with no
				// entry stay as plain text.
				if (m.group().equals(a.getFace())) {
					spannable.setSpan(a.getAnimationSpan(context), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return spannable;
	}
}
