/*
 * Wraps a drawable in a bottom-aligned span for inline text.
 */
package com.ralbenor.ixtero.utils;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 表情span：用表情图片（可为AnimationDrawable）替换文字中的表情代码
 */
public class AnimationSpan extends DynamicDrawableSpan {
	private Drawable drawable;

	public AnimationSpan(Drawable drawable) {
		super(ALIGN_BOTTOM);
		this.drawable = drawable;
		// Bounds set to the intrinsic size because the span sizes itself from the drawable's
		// bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}
}
