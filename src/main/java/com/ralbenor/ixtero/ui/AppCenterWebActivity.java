/*
 * Hosts one WebView that loads the URL and title passed as intent extras; links to the same host
 * stay in the view, and other links go to outside apps. While a page loads, the chrome client
 * shows a progress dialog and schedules a 15-second timeout; at 100 percent both are cancelled,
 * and onDestroy cancels them again. A JavaScript bridge named callbackapp lets the page show
 * toasts and open the SMS, dialer and email apps. webViewClient must exist before initView
 * installs it. A receiver for the reconnection broadcast is registered on the application context
 * in onCreate and unregistered in onDestroy.
 */
package com.ralbenor.ixtero.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.utils.UcLogCat;

public class AppCenterWebActivity extends BaseFragmentActivity {

	/**
	 * Application context, used for toasts, package lookups and registering the receiver.
	 */
	private Context context = null;
	public static final String TAG = "WebViewFragment";
	protected WebView webView = null;
	protected WebSettings webSettings = null;
	protected WebViewClient webViewClient = null;
	protected WebChromeClient webChromeClient = null;
	public static String BAOSTEEL_ADDRESS = "http://space.example:9080/UC/YP/MOBILE01.jsp?userLabel=";
	/** 网络是否正常的标识 */
	protected boolean netNormal = true;
	/**
	 * Time of the last accepted touch-down, used by the tap filter in initView.
	 */
	protected long exitTime = 0;
	/**
	 * Counts sendEmail calls; only the first one may open the email app's setup screen.
	 */
	protected int setEmailCnt = 0;
	
	/* 监听重连成功的广播 */
	protected BroadcastReceiver receiver;
	private LinearLayout title_back;
	private TextView title_titel;
	//url
	private String url = "";
	private String title = "";
	/**
	 * 加载网页的进度框
	 */
	protected ProgressDialog mPD = null;
	/**
	 * Posts the timeout runnable; created in onCreate before loading starts, so onProgressChanged
	 * can use it.
	 */
	protected Handler handler = null;
	protected Runnable runnable = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("WebViewFragment--onCreate");
		context = getApplicationContext();
		
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		handler = new Handler();
		// Runs 15 seconds after the dialog appears unless loading reaches 100 first; it only hides
		// the dialog and does not stop the page.
		runnable = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, R.string.timeout_web, Toast.LENGTH_SHORT).show();
				cancelProgress();
			}
		};

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (action.equals("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL")) {
					if (webView != null) {
					}
				}
			}
		};
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		context.registerReceiver(receiver, intentfilter);

		//设置加载的视图的布局
		setContentView(R.layout.appcenter_webview_layout);
		title_back = (LinearLayout) findViewById(R.id.top_head_back_layout);
		title_back.setVisibility(View.VISIBLE);
		
		title_titel = (TextView)findViewById(R.id.top_header_title);
		title_titel.setText(title);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((Button) findViewById(R.id.top_header_back)).setVisibility(View.GONE);
		// Must be assigned before initView, which installs it on the WebView.
		webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 同一主机的URL在当前的webview内加载，其他主机的交给外部应用打开
				Uri target = Uri.parse(url);
				// The host comes from the URL this activity was opened with, not from the page now
				// shown. A link whose host matches it, ignoring case, loads here; a link with
				// another host, or with no host such as a tel: or mailto: URI, goes to an outside
				// app.
				String baseHost = Uri.parse(AppCenterWebActivity.this.url).getHost();
				if (target.getHost() != null && target.getHost().equalsIgnoreCase(baseHost)) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.activity_unreachable, Toast.LENGTH_SHORT).show();
				}
				// Returning true in every case means the WebView never navigates on its own;
				// same-host pages load only through the loadUrl call above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the request, so the page does not load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(context, R.string.web_load_error, Toast.LENGTH_SHORT).show();
				// clearView blanks the current content after the error toast.
				view.clearView();
			}
		};
		initView(url);
		if (IxteRoConnectionManager.getInstance().isConnect()) {
			netNormal = false;
		}
		webView.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "callbackapp");
	}
	public class WebAppInterface {
		Context mContext;
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showMessage(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void sendSMS(String smsBody) {
			// The argument becomes the smsto: recipient, and the body extra is empty, so the
			// messaging app opens with no text.
			Uri smsToUri = Uri.parse("smsto:" + smsBody);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "");
			PackageManager packageManager = context.getPackageManager();
			// resolveActivity returns null when no app handles the intent, so a toast is shown and
			// startActivity is not called.
			ComponentName cName = intent.resolveActivity(packageManager);
			if (cName != null) {
				startActivity(intent);
			} else {
				Toast.makeText(context, R.string.activity_unreachable,
						Toast.LENGTH_LONG).show();
			}
		}

		@JavascriptInterface
		public void call(String phoneNub) {
			Intent intent = new Intent();
			// ACTION_DIAL only fills the number into the dialer; the user still has to place the
			// call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(WebView.SCHEME_TEL + phoneNub));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(context, R.string.activity_unreachable,
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void sendEmail(String emailAddr) {
			setEmailCnt++;
			Intent intent = new Intent();
			// On the first call with SDK above 17, it opens the email app's welcome screen so an
			// account can be set up; every later call builds a mailto: compose intent. On SDK 17
			// or lower even the first call goes straight to compose.
			if (setEmailCnt == 1 && Build.VERSION.SDK_INT > 17) {
				// 打开设置界面
				intent.setClassName("com.android.email",
						"com.android.email.activity.Welcome");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
					Toast.makeText(context, R.string.set_default_email,
							Toast.LENGTH_SHORT).show();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.activity_unreachable,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Uri uri = Uri.parse("mailto:" + emailAddr);
				intent.setData(uri);
				intent.setAction(Intent.ACTION_SENDTO);
				if (intent.resolveActivity(context.getPackageManager()) == null) {
					Toast.makeText(context, R.string.cannot_open_email,
							Toast.LENGTH_SHORT).show();
				} else {
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * Finds the WebView, installs webViewClient and the base settings, adds the tap filter and a
	 * chrome client that drives the progress dialog, and then starts loading urlAddr.
	 */
	protected void initView(String urlAddr) {
		webView = (WebView) findViewById(R.id.app_web_view);
		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebViewClient(webViewClient);
		initWebSettings(webView);
		
		// 1.5秒内的再次按下被拦截，以阻止双击缩放
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN) {
					// A touch-down within 1500 ms of the last accepted one is consumed. exitTime
					// moves only on accepted taps, so downs at 0, 1000 and 1600 ms are accepted,
					// blocked and accepted.
					if(System.currentTimeMillis() - exitTime > 1500)
					{
						exitTime = System.currentTimeMillis();
					}
					else
					{
						UcLogCat.e(TAG, "The web should be zoom in !");
						return true;
					}
				}
				return false;
			}
		});
		
		
		UcLogCat.e(TAG, "初始的scale是 ："+webView.getScale());

		webChromeClient = new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog opens at the first report of 50 or less; the mPD check keeps later
				// reports from opening a second dialog or scheduling the timeout again.
				if (newProgress <= 50) {
					if (mPD == null) {
						// Shown as indeterminate and not cancelable, then made cancelable so Back
						// can close it.
						mPD = ProgressDialog.show(AppCenterWebActivity.this, null, getString(R.string.is_loading), true, false);
						mPD.setCancelable(true);
						handler.postDelayed(runnable, 15000);
					}
				}
				// Window progress runs from 0 to 10000, so 100 percent becomes 10000.
				AppCenterWebActivity.this.setProgress(newProgress * 100);
				// At 100 the timeout is removed before the dialog closes, so it cannot fire for
				// this load.
				if (100 == newProgress) {
					view.setVisibility(View.VISIBLE);
					handler.removeCallbacks(runnable);
					cancelProgress();
				}
				UcLogCat.i(TAG, "网页加载进度：" + newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}

		};
		webView.setWebChromeClient(webChromeClient);
		
		webView.loadUrl(urlAddr);
	}
	protected void initWebSettings(WebView view) {
		webSettings = view.getSettings();
		// JavaScript is needed for the callbackapp bridge, GBK sets the decoding for pages that
		// declare no charset, and LOAD_NO_CACHE fetches every page from the network.
		webSettings.setJavaScriptEnabled(true);// 支持JavaScript
		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);// 设置不允许使用手势识别缩放
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns true when it stepped back in the WebView history, and false when there is no
	 * history, so the caller can handle Back itself.
	 */
	public boolean onBackDown() {
		boolean isExit = false;
		if (webView.canGoBack()) {
			webView.goBack();
			isExit = true;
		} 
		return isExit;
	}

	protected void setFitScreenView(WebView webView) {
		webSettings = webView.getSettings();
		/* 设置支持浏览尺寸超出屏幕尺寸的页面 */
		webSettings.setUseWideViewPort(true);
		/* 设置页面加载按屏幕大小比例缩放以适应屏幕 */
		webSettings.setLoadWithOverviewMode(true);
		webView.clearHistory();
	}

	/**
	 * Does nothing once the dialog is gone, so the timeout, the 100-percent path and onDestroy can
	 * all call it.
	 */
	protected void cancelProgress() {
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
	}

	/**
	 * Reapplies the base settings plus fit-to-screen, makes the view visible and clears history,
	 * then loads urlAddr.
	 */
	protected void reloadWebView(final WebView webView, final String urlAddr) {
		initWebSettings(webView);
		/* 设置支持浏览尺寸超出屏幕尺寸的页面 */
		webView.getSettings().setUseWideViewPort(true);
		/* 设置页面加载按屏幕大小比例缩放以适应屏幕 */
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVisibility(View.VISIBLE);
		webView.clearHistory();
		webView.loadUrl(urlAddr);
	}

	@Override
	public void onDestroy() {
		System.out.println("WebViewFragment--onDestroy");
		// Removing the timeout first stops its toast from appearing after the activity is gone.
		handler.removeCallbacks(runnable);
		cancelProgress();
		context.unregisterReceiver(receiver);
		if (webView != null) {
			// onCloseWindow is called on the chrome client before destroy releases the WebView.
			webChromeClient.onCloseWindow(webView);
			webView.destroy();
		}
		super.onDestroy();
	}
}
