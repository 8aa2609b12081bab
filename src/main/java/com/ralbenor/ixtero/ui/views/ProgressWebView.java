/*
 * A WebView with a 5-pixel horizontal progress bar overlaid at its top. The bar is added as a
 * full-width child at 0,0, and the WebChromeClient shows and advances it while loading and hides
 * it at 100. Page titles are posted as Constants.WEBVIEW_TITLE messages with the title as obj, but
 * only while a handler is set.
 */
package com.ralbenor.ixtero.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralbenor.ixtero.utils.Constants;

/**
 * 顶部带加载进度条的 WebView；页面标题以 Constants.WEBVIEW_TITLE 发给 setHandler 设置的 Handler
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	private Handler mHandler;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					// A hidden bar reappears as soon as a new load reports progress below 100.
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles that arrive before setHandler are dropped.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(Constants.WEBVIEW_TITLE, title);
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}
