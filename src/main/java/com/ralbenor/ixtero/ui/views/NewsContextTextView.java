/*
 * A TextView for news body text that keeps its own Context, set in the constructor and replaceable
 * through setContext; it adds no text or drawing behavior.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 新闻正文控件（news_content_fragment_layout 中的 news_content_text）
 */
public class NewsContextTextView extends TextView {

	private Context mContext;

	public NewsContextTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}
}
