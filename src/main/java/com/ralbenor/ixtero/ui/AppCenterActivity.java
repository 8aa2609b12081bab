/*
 * Shows the app center: it reads the center URL and session key from IxteRoClient, then requests
 * that URL through TestService.httpRequest on a background thread. The JSON reply is parsed into
 * datalist and the user fields, and message 1 is sent to the main-thread handler, which adds a
 * header and an adapter for each group to the grid. It also listens for the "appcenter_open_url"
 * broadcast and opens the URL it carries in AppCenterWebActivity. That receiver is registered on
 * the application context in onCreate and unregistered in onDestroy.
 */
package com.ralbenor.ixtero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.AppCenterGridAdapter;
import com.ralbenor.ixtero.utils.AppGroup;
import com.ralbenor.ixtero.utils.HeaderGridView;
import com.ralbenor.ixtero.utils.MyApp;
import com.ralbenor.ixtero.utils.TestService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selsalin.ixtero.api.IxteRoClient;

public class AppCenterActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Tag number that addFragment maps to a WebViewFragment; any other number adds nothing.
	 */
	public static final int FRAGMENT_WEBVIEW = 1;
	public static final String TAG_WEBVIEW = "webview";
	private WebViewFragment webViewFragment;
	/* 监听打开应用网址的广播 */
	private BroadcastReceiver receiver;
	//应用分组列表
	private ArrayList<AppGroup> datalist = new ArrayList<AppGroup>();
	//应用总数
	private String totalProperty = "";
	//应用中心的httprequest链接
	private String appcenterString = "";
	//从应用中心返回的OA用户名
	private String oaUserId = "";
	//user_identify
	private String userIdCard = "";
	private String sessionKey = "";
	private LinearLayout title_back;
	private TextView title_titel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcenter);
		
		initTitle();
		square_requestHttp();
	}
	
	private void initTitle() {
		title_back = (LinearLayout) findViewById(R.id.top_head_back_layout);
		title_back.setVisibility(View.VISIBLE);
		
		title_titel = (TextView)findViewById(R.id.top_header_title);
		title_titel.setText("应用中心");
		
		title_back.setOnClickListener(this);
	}

	private void square_requestHttp() {
		appcenterString = IxteRoClient.getAppCenterUrl();
		sessionKey = IxteRoClient.getSessionKey();
		Log.d("TAG", "appcenterurl---" + appcenterString);

		// An empty URL skips the request, so the grid gets no groups, but the receiver below is
		// still registered.
		if (!appcenterString.equals("")) {
			// The request runs off the main thread because the network call blocks; results come
			// back through handler message 1.
			new Thread(runnable).start();
		}
		
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if("appcenter_open_url".equals(intent.getAction())) {
					String url = intent.getStringExtra("url");
					
					Intent intent2 = new Intent(context, AppCenterWebActivity.class);
					// The context here is the application context, which is not an activity, so
					// starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("url", url);
					intent2.putExtra("title", "应用中心");
					context.startActivity(intent2);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("appcenter_open_url");
		
		// From API 33 a receiver for non-system broadcasts must state whether it is exported;
		// RECEIVER_NOT_EXPORTED means other apps cannot deliver this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Created on the main thread with no Looper argument, so its messages are handled on that
	 * thread; this is where the views are built after the background parse.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// No parsed groups means nothing is added to the grid.
				if (datalist.size() == 0) {
					return;
				}
				for (int i = 0; i < datalist.size(); i++) {
					HeaderGridView mGridView = (HeaderGridView) findViewById(R.id.appcenter_gridView);
					LinearLayout ll = (LinearLayout) LayoutInflater.from(AppCenterActivity.this).inflate(R.layout.gridviewhead_item, null);
					Button button = (Button) ll.findViewById(R.id.button);
					button.setText(datalist.get(i).getGroupname());
					mGridView.addHeaderView(ll);
					// A transparent selector removes the default highlight on pressed items.
					mGridView.setSelector(new ColorDrawable(0));
					final ArrayList<MyApp> applist = datalist.get(i).myApps;
					/** 过滤掉应用连接为空的按钮*/
					ArrayList<MyApp> newlist = new ArrayList<MyApp>();
					for (int j = 0; j < applist.size(); j++) {
						// Apps whose Android URL is null, empty, or the text "null" in any letter
						// case are dropped; for URLs null, "NULL" and a real address, only the
						// last one is kept.
						if (applist.get(j).getAndroidurl() == null
								|| applist.get(j).getAndroidurl().isEmpty()
								||applist.get(j).getAndroidurl().equalsIgnoreCase("null"))

						{
							
						} else {
							newlist.add(applist.get(j));
						}
					}
					// The adapter gets the OA user name and ID card parsed by the runnable, and
					// the session key read in square_requestHttp.
					AppCenterGridAdapter myAdapter = new AppCenterGridAdapter(AppCenterActivity.this, newlist,
							oaUserId,userIdCard,sessionKey);

					mGridView.setAdapter(myAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String appurl = appcenterString;
			String resultString;
			resultString = TestService.httpRequest(appurl);
			try {
				// The fields set here on the background thread are read later by the handler, so
				// every write happens before sendEmptyMessage posts message 1.
				JSONObject jsonObject = new JSONObject(resultString);
				oaUserId = jsonObject.optString("oausername");
				userIdCard = jsonObject.optString("ucjj_user_idcard");
				totalProperty = jsonObject.optString("totalProperty");
				JSONArray shareArray = jsonObject.getJSONArray("root");
				// Clearing first means a repeated run replaces the groups instead of appending to
				// them.
				datalist.clear();
				for (int i = 0; i < shareArray.length(); i++) {
					JSONObject appObject = shareArray.getJSONObject(i);
					AppGroup myappgroup = new AppGroup(appObject);
					datalist.add(myappgroup);
				}
				// Sent only when the whole reply parses; on a JSONException the trace is printed
				// and the handler is never notified.
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_head_back_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in square_requestHttp; both use the application context, so
		// the same context must be used to unregister.
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void addFragment(int tagNum, Bundle bundle, String preFragTag) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		switch (tagNum) {
		case FRAGMENT_WEBVIEW:
			webViewFragment = new WebViewFragment();
			webViewFragment.setArguments(bundle);
			String tag = TAG_WEBVIEW;
			ft.add(R.id.realtabcontent, webViewFragment, tag);
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the add go through even after the activity state is saved,
		// but then the fragment is not part of that saved state. For an unknown tagNum an empty
		// transaction is committed.
		ft.commitAllowingStateLoss();
	}

}
