/*
 * A TextView subclass that has only the XML-inflation constructor and adds no behaviour of its
 * own.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 朋友圈评论行的文字控件（comment_list 中的 comments_name）
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
