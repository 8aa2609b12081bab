package com.ralbenor.ixtero.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.ProgressWebView;
import com.ralbenor.ixtero.utils.Constants;

/**
 * @ClassName: InternetActivity
 * @Description: 广场链接 页面
 * 
 */
public class InternetActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private String mHttpURL; // 广场页面的url
	private TextView mTitleView;

	private View rootView;
	private ProgressWebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet);
		rootView = findViewById(R.id.internet_top);
		Button back = (Button) rootView.findViewById(R.id.top_header_back);
		back.setVisibility(View.GONE);// 不显示左侧图片
		LinearLayout mLayout = (LinearLayout) rootView
				.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);
		TextView backTx = (TextView) rootView
				.findViewById(R.id.top_head_chat_back);
		backTx.setText(R.string.find);// 设置返回按钮文字

		mTitleView = (TextView) rootView.findViewById(R.id.top_header_title);
		// The launching intent must carry extras. A missing "URL" value is null and falls to the
		// text branch.
		mHttpURL = this.getIntent().getExtras().getString("URL");
		/* 判断如果是二维码扫描返回的连接 进行web加载 否则直接在文本中显示返回的字符串 */
		if (mHttpURL != null && (mHttpURL.startsWith("http://") || mHttpURL.startsWith("https://"))
				&& !mHttpURL.contains("weixin.qq.com")) {
			mWebView = (ProgressWebView) this.findViewById(R.id.mWebView);
			mWebView.setHandler(myHandle);
			// 设置Web视图
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.requestFocus();
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Deferring to the default lets the WebView itself load followed links instead
					// of handing them to another app.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
			mWebView.loadUrl(mHttpURL);
		} else {
			// The view is still looked up when hidden so onKeyDown can query its history. With
			// nothing loaded, it cannot go back, so the back key finishes the activity.
			mWebView = (ProgressWebView) this.findViewById(R.id.mWebView);
			mWebView.setVisibility(View.GONE);

			TextView QRCodeText = (TextView) this.findViewById(R.id.mQRcodeText);
			QRCodeText.setText(mHttpURL);
			QRCodeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else {
				// Set only on the back-key path, not when the header's back area is tapped.
				Constants.isreturn = true;
				Intent mIntent = new Intent();
				InternetActivity.this.setResult(RESULT_OK, mIntent);
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// The back key is consumed both when it navigates the page history and when it closes the
		// activity.
		return true;
	}

	private Handler myHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * 回退监听
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_head_back_layout:
					// Returns an empty result intent, so the caller learns only RESULT_OK.
					Intent mIntent = new Intent();
					InternetActivity.this.setResult(RESULT_OK, mIntent);
					finish();
				break;

			default:
				break;
			}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			title.trim().length();
		}
	}
}
