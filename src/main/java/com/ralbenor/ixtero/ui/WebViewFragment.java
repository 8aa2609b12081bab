/*
 * Hosts a WebView that loads the page named by the fragment's "url" argument under a header
 * showing its "title" argument, and lets page scripts reach Android through a JavaScript bridge
 * that shows toasts and opens the SMS, dialer and email apps. onCreate reads the arguments,
 * prepares the load-timeout runnable and registers a broadcast receiver. onCreateView then builds
 * the WebViewClient before calling initView, which attaches the clients, applies settings and
 * starts loading. A progress dialog appears early in a load and is dismissed at 100% or by the
 * 15-second timeout. onDestroy undoes the timer, dialog, receiver and WebView.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

public class WebViewFragment extends BaseFragment{
	

	protected WebView webView = null;
	protected boolean netNormal = true;
	/**
	 * Time of the last touch-down the touch listener let through; a second down within 1500 ms of
	 * it is swallowed.
	 */
	protected long exitTime = 0;//上次触摸按下的时间戳
	/**
	 * Counts sendEmail calls; only the first call, and only on API level above 17, takes the
	 * email-client path.
	 */
	protected int setEmailCnt = 0;
	
	protected WebSettings webSettings;
	protected Handler handler;
	protected ProgressDialog mPD;
	protected Runnable runnable;
	protected WebViewClient webViewClient;
	protected WebChromeClient webChromeClient;
	static public String BAOSTEEL_ADDRESS = "http://space.example:9080/UC/YP/MOBILE01.jsp?userLabel=";
	protected BroadcastReceiver receiver;
	public final static String TAG = "WebViewFragment";
	private String url = "";
	private String title = "";
	private Context context;
	private View rootView,headView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("WebViewFragment---onCreateView");
		rootView = inflater.inflate(R.layout.webview_layout, container, false);
		headView = rootView.findViewById(R.id.chat_header);
		TextView textView = (TextView) headView
				.findViewById(R.id.top_header_title);
		textView.setText(title);
		Button back = (Button) headView.findViewById(R.id.top_header_back);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UcStringUtil.keybackDown();
			}
			
		});
		
		 // Must be assigned before initView runs below, because initView passes this field to
		 // setWebViewClient.
		 webViewClient = new WebViewClient(){

		    @Override  
		    public boolean shouldOverrideUrlLoading(final WebView view, String url) {  
		    	Uri target = Uri.parse(url);
		    	String baseHost = Uri.parse(WebViewFragment.this.url).getHost();
		    	if(target.getHost() != null && target.getHost().equalsIgnoreCase(baseHost)){
		    		view.loadUrl(url);
		    		return true;
		    	}
		    	try{
		    		startActivity(new Intent(Intent.ACTION_VIEW, target));
		    	}catch(ActivityNotFoundException e){
		    		Toast.makeText(context, R.string.activity_unreachable, Toast.LENGTH_SHORT).show();
		    	}
		        return true;  
		    }  
		    
		    @Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
			}

		    @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load of any page whose certificate is rejected.
				handler.cancel(); // 证书无效时拒绝加载
			}
			
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
				Toast.makeText(context, R.string.web_load_error , Toast.LENGTH_SHORT).show();
				view.clearView();
			}
			
		 };
		 initView(rootView,url);

		if(IxteRoConnectionManager.getInstance().isConnect()){
			netNormal = false;
		}
		// Page scripts reach WebAppInterface methods through the global name "callbackapp".
		webView.addJavascriptInterface(new WebAppInterface(getActivity()), "callbackapp");
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	/** 定义JavaScript调用Android的接口 */
	public class WebAppInterface {
		/**
		 * Used only by showMessage; the other bridge methods use the fragment's context field.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** 弹出Toast消息 */
		@JavascriptInterface
		public void showMessage(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
		/** 发送短信 */
		@JavascriptInterface
		public void sendSMS(String smsBody) {
			// The script argument becomes the smsto: recipient, and the sms_body extra is empty;
			// resolveActivity checks that an SMS app exists before starting it.
			Uri smsToUri = Uri.parse("smsto:" + smsBody);
			Intent intent = new Intent(
					android.content.Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "");
			PackageManager packageManager = context.getPackageManager();
			ComponentName cName = intent.resolveActivity(packageManager);
			if(cName!=null){
				startActivity(intent);
			}else{
				Toast toast = Toast.makeText(context, R.string.activity_unreachable, Toast.LENGTH_LONG);
				toast.show();
			}

		}
		
		/** 拨打电话 */
		@JavascriptInterface
		public void call(String phoneNub) {
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_DIAL);  
			// ACTION_DIAL only fills in the dialer with the number; the user still has to place
			// the call.
			intent.setData(Uri.parse("tel:" + phoneNub));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
			    startActivity(intent);
			}else{
				Toast.makeText(context, R.string.activity_unreachable, Toast.LENGTH_SHORT).show();
			}
		}
		
		/** 发送电子邮件 */
		@JavascriptInterface
		public void sendEmail(String emailAddr) {
			int sdkVersion = Build.VERSION.SDK_INT;
			setEmailCnt++;
			Intent intent = new Intent();
			// For example, the first call on API 18 opens the email app's welcome screen and
			// prompts the user to set a default app. The second and later calls, and every call on
			// API 17 or lower, send a mailto: SENDTO intent. The counter is incremented even if
			// the welcome screen fails to open.
			if(setEmailCnt == 1 && sdkVersion >17){//首次调用时先打开邮件客户端，提示设置默认应用
				intent.setClassName("com.android.email","com.android.email.activity.Welcome");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
					startActivity(intent);
					Toast toast = Toast.makeText(context, R.string.set_default_email, Toast.LENGTH_SHORT);
					toast.show();
				}catch(ActivityNotFoundException e){
					Toast.makeText(context, R.string.cannot_open_email, Toast.LENGTH_SHORT).show();
				}
			}else{
				Uri uri = Uri.parse("mailto:" + emailAddr);     
				intent.setData(uri);
				intent.setAction(Intent.ACTION_SENDTO);
				if(intent.resolveActivity(context.getPackageManager()) == null){
					Toast.makeText(context, R.string.cannot_open_email, Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent);
				}
				
			}

		}
	}
	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("WebViewFragment--onCreate");
		context = getActivity();
		// The arguments bundle must carry "url" and "title", because onCreateView and the link
		// check in shouldOverrideUrlLoading use them.
		url = getArguments().getString("url");
		title = getArguments().getString("title");
		handler = new Handler();
		 // Posted when the progress dialog opens and removed at 100% progress or in onDestroy; if
		 // it fires first, the user sees a timeout toast and the dialog closes.
		 runnable = new Runnable() {
	         public void run() {
	        	 Toast.makeText(context, R.string.timeout_web, Toast.LENGTH_SHORT).show();
	        	 cancelProgress();
	         }
	     };
		 receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			  if(intent.getAction().equals("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL")){
				  if(webView != null){
				  }
			  }
			}
		 };
		IntentFilter intentfilter = new IntentFilter();  
		intentfilter.addAction("com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL");
		// Registered on the activity context and unregistered in onDestroy, so each fragment
		// instance holds exactly one registration.
		context.registerReceiver(receiver, intentfilter);
		super.onCreate(savedInstanceState);
	}

	protected void initView(View view,String url) {
		 //获取页面上的webview对象，并对其加载href属性中的页面
		 webView = (WebView) view.findViewById(R.id.web_view);
		 webView.setFocusable(true);  
		 //请求获得焦点  
		 webView.requestFocus();
		 webView.setWebViewClient(webViewClient);
		 initWebSettings(webView);
		 // Consuming a second touch-down within 1500 ms of the last accepted one blocks double-tap
		 // zoom while a page loads; returning false otherwise leaves normal scrolling and taps
		 // alone.
		 webView.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if(ev.getAction() == MotionEvent.ACTION_DOWN){
						 //防止加载网页时放大图片
						if((System.currentTimeMillis() - exitTime) <= 1500){
							UcLogCat.e(TAG,"The web should be zoom in !");
							return true;
						}
						exitTime = System.currentTimeMillis();
					}
					return false;
				}
		  });
		 UcLogCat.e(TAG,"初始的scale是 ：" + webView.getScale());
		 //设置Web视图
			webChromeClient = new WebChromeClient(){
					 @Override
				 	 public boolean onJsAlert(WebView view, String url,
				 	 String message, final JsResult result) {
				 	 return super.onJsAlert(view, url, message, result);
				 	 }
					 
					 @Override
				   public void onProgressChanged(WebView view, int newProgress) {
						   // The dialog is created only while progress is 50 or less and none is
						   // showing, so repeated early updates never stack dialogs; the 15-second
						   // timeout starts with it.
						   if(newProgress<=50 && mPD == null){
							   mPD = ProgressDialog.show(context,null,getString(R.string.is_loading),true,false);
							   mPD.setCancelable(true);//让起可以取消
							   handler.postDelayed(runnable, 15000); 
						   }
						  
						// Activity.setProgress takes 0 to 10000, so 0 to 100 is scaled by 100; 100
						// maps to 10000.
						getActivity().setProgress(newProgress*100);
						if(100 == newProgress){
							 view.setVisibility(View.VISIBLE);
							 handler.removeCallbacks(runnable);
							 cancelProgress();
						 }
						UcLogCat.i(TAG,"网页加载进度：" + newProgress);
						super.onProgressChanged(view, newProgress);
						}	
					//获取Web页中的标题  
				    @Override  
				    public void onReceivedTitle(WebView view,String title){
					   super.onReceivedTitle(view, title);
					 }
					 @Override   
					 public boolean onJsTimeout() {   
						 return super.onJsTimeout();   
					 } 
			
				 };
				webView.setWebChromeClient(webChromeClient);
          webView.loadUrl(url);
	}

	protected void initWebSettings(WebView view){
        webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // GBK is applied only to pages that declare no charset; LOAD_NO_CACHE makes every load go
        // to the network.
        webSettings.setDefaultTextEncodingName("GBK");
        // 设置cache 模式
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);       
        // 不用缩放控件
        webSettings.setSupportZoom(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 拦截处理“后退键”
	 */
	public boolean onBackDown() {//can back but activity not back forward
		// Returns true when the back press was used to step back in WebView history, and false so
		// the caller can handle it when there is no history.
		boolean keyBackDown = false;
		if(webView.canGoBack()){  
			webView.goBack();  
			keyBackDown = true;
		}  
		return keyBackDown;  
	}
	
	/**
	 * Wide viewport plus overview mode zooms the page out to fit the screen width; clearing
	 * history keeps back presses from returning to earlier pages.
	 */
	protected void setFitScreenView(WebView webView){
		webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.clearHistory();
	}
	
	protected void cancelProgress() {
		// Resetting mPD to null lets onProgressChanged open a new dialog on the next load.
		if(null!=mPD) {
			mPD.dismiss();
			mPD=null;
		}
		
	}
	
	/**
	 * Reapplies the base settings, then the fit-to-width settings, makes the view visible and
	 * clears history before loading, so back navigation starts fresh at this URL.
	 */
	protected void reloadWebView(WebView webView, String url){
		initWebSettings(webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVisibility(View.VISIBLE);
		webView.clearHistory();
		webView.loadUrl(url);
	}
	
	@Override
	public void onDestroy() {
		System.out.println("WebViewFragment--onDestroy");
		// The timeout runnable is removed first so it cannot toast or touch the dialog after the
		// fragment is gone.
		handler.removeCallbacks(runnable);
		cancelProgress();
		context.unregisterReceiver(receiver);
		if(webView !=null){
			webChromeClient.onCloseWindow(webView);
			webView.destroy();
		}
		super.onDestroy();
	}
	
	
}
