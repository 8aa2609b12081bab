package com.ralbenor.ixtero;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.LogServiceInterface;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.LoginFragment;
import com.ralbenor.ixtero.ui.ServerSettingFragment;
import com.ralbenor.ixtero.utils.AlarmTimer;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 别人打开APP时，进入这个入口
 *
 */
public class IxteRoLoginActivity extends BaseFragmentActivity {
	private static final String TAG = "IxteRoLoginActivity";
	/**
	 * Fragment tags passed to FragmentManager; addFragment uses TAG_LOGIN for the login fragment
	 * and TAG_SERVER for the server settings fragment.
	 */
	public static final String TAG_LOGIN = "login";
	public static final String TAG_SERVER = "server";
	/**
	 * Selectors for the tagNum argument of addFragment; any other value adds nothing but still
	 * commits an empty transaction.
	 */
	public static final int FRAGMENT_LOGIN = 1;
	public static final int FRAGMENT_SERVER = 2;

	public boolean state = false;
	/**
	 * True means login runs through onServiceConnected(ConnectionServiceCall), which calls
	 * mService.connect; while true, doUnbindService leaves mConnection bound.
	 */
	private boolean autoLog = false;

	private ServiceConnection logConnection = null;
	public static boolean logIn = true;

	private LogServiceInterface logService;

	private ProgressDialog mPD; // 提示正在登陆和正在异常统计
	private Handler handler;
	private static final boolean isStartLoggingService = false;
	private SharedPreferences prefs;

	private String username;
	private String password;
	public static String account = "";
	public static String userJid = "";
	private String targetusername; // 分享时需要的参数
	private String targetname; // 分享时需要的参数
	private String fragTag;// 传递过来的tag
	
	private String serverip, serverport;//登陆时用来获取服务器参数

	private LoginFragment loginFragment;// fragment 1
	private ServerSettingFragment serverSettingFragment; // fragment 2

	/**
	 * Posted on handler after 2000 ms by autoLoginfailed and after 15000 ms by
	 * onServiceConnected(ConnectionServiceCall); removed by loginSuccessfull so the login fragment
	 * never appears after leaving.
	 */
	private Runnable runnable; // 重新登录的线程

	private BroadcastReceiver receiver;
	private BroadcastReceiver loginReceiver;// 登陆完成的消息接受广播

	/**
	 * Set true on failure and false when runnable runs or an automatic connect starts.
	 */
	private boolean canLogin = false;

	/**
	 * Message code that runnable sends to handler before broadcasting show.loginfrag.
	 */
	private static final int ENTRY_LOGIN_FRAGMENT = 12;

	/**
	 * Tag of the fragment re-shown when Back pops the server settings entry; stays empty until
	 * addFragment receives a non-empty preFragTag.
	 */
	private String preFragmentTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("IxteRoLoginActivity--onCreate");
		// An empty .nomedia file makes the Android media scanner skip this image folder; any
		// exception is swallowed so a storage problem never stops the activity from starting.
		String path = FileService.getIxteroImageSDExternalPath(true)
				+ File.separator + ".nomedia";
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream nomediaFos = new FileOutputStream(file);
				nomediaFos.flush();
				nomediaFos.close();
			}

		} catch (Exception ex) {

		}

		// Language id 0 (the default) selects simplified Chinese, 1 traditional Chinese and 2
		// English; any other id keeps the current locale. It is applied before setContentView so
		// the layout inflates with the chosen strings.
		int languageId = getSharedPreferences("language_version", Context.MODE_PRIVATE).getInt("id", 0);
		Resources resources = this.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dis = resources.getDisplayMetrics();
		switch (languageId) {
		case 0:
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 1:
			configuration.locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 2:
			configuration.locale = Locale.ENGLISH;
			break;

		}
		resources.updateConfiguration(configuration, dis);

		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.login_hd);
		// 点第三方应用分享时，防止重复创建。
		if (!IxteRoConnectionManager.getInstance().isConnNull()) {
			UcLogCat.i(TAG, "啊啊啊啊啊啊啊啊啊 之前的homeActivity就存在啊 ！！");
			autoLog = true;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(IIxteRoConstant.NEW_MESSAGE_NOTIFICATION);// 取消通知
		Editor editer = prefs.edit();
		// On the very first launch the marker is replaced and prefAutoStartKey is switched on, so
		// this and later launches with credentials log in automatically.
		String preffirst = prefs.getString("preffirstlogin", "yes");
		if ("yes".equals(preffirst)) {
			editer.putString("preffirstlogin", "not_first_login");
			editer.putBoolean("prefAutoStartKey", true);
			editer.commit();
			UcLogCat.v(TAG, "++++++++第一次登录++++++");
		}
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");

		targetusername = intent.getStringExtra("targetusername");
		targetname = intent.getStringExtra("targetname");
		serverip = intent.getStringExtra("serverip");
		serverport = intent.getStringExtra("serverport");
		fragTag = intent.getStringExtra("tag");
		Log.v(TAG, "username:" + username);
		// Credentials from the intent are persisted, with the password passed through encodeStr
		// with "AES". Server values are saved only when both are present: serverip "x" with
		// serverport null leaves the saved server untouched.
		if (!UcStringUtil.isEmpty(username) && !UcStringUtil.isEmpty(password)) {
			Editor edite = prefs.edit();
			edite.putString("prefUsernameKey", username);
			edite.putString("prefPasswordKey",
					UcStringUtil.encodeStr(password, "AES"));
			if (!UcStringUtil.isEmpty(serverip)
					&& !UcStringUtil.isEmpty(serverport)) {
				edite.putString("prefServerKey", serverip);
				edite.putString("prefServerPortKey", serverport);
			}
			edite.commit();
			// Automatic login needs the auto-start preference or a non-empty tag; otherwise the
			// service is bound and checked for an existing session.
			if (prefs.getBoolean("prefAutoStartKey", false)
					|| !UcStringUtil.isEmpty(fragTag)) {
				autoLog = true;
				UcLogCat.v(TAG, "+++++++可以自动登录-------");
			} else {
				UcLogCat.v(TAG, "+++++++不不不不可以自动登录1111111111-------");
				todoBindService();
			}
		} else {
			todoBindService();
			UcLogCat.v(TAG, "+++++++不不不不可以自动登录22222222-------");
		}

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int what = msg.what;

				switch (what) {
				case ENTRY_LOGIN_FRAGMENT:

					break;
				default:
					break;
				}
			};
		};

		// Runs on the main thread via handler. The show.loginfrag broadcast reaches receiver,
		// which calls executeLogin.
		runnable = new Runnable() {

			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.what = ENTRY_LOGIN_FRAGMENT;
				handler.sendMessage(msg);
				canLogin = false;
				Intent intent = new Intent(
						"android.intent.action.show.loginfrag");
				IxteRoLoginActivity.this.sendBroadcast(intent);
			}
		};

		// Stays registered until onDestroy, unlike loginReceiver, so the login fragment can still
		// be shown after login results stop being received.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("android.intent.action.hide.backgroud".equals(intent
						.getAction())) {
					// 隐藏启动背景
					ImageView splash = (ImageView) findViewById(R.id.splash_id);
					splash.setVisibility(View.GONE);
				}

				if ("android.intent.action.show.loginfrag"
						.equals(intent.getAction())) {
					executeLogin();
				}
			}
		};
		// Each branch first dismisses the progress dialog. Every failure action goes through
		// autoLoginfailed, which also unregisters this receiver so later results are ignored.
		loginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 登录成功
				if ("com.ralbenor.ixtero.androidim.LOGGED_IN".equals(intent
						.getAction())) {
					cancelProgress();
					loginSuccessfull();

					// After a successful login, schedules the repeating alarm action with interval
					// IIxteRoConstant.ALARMTIME.
					AlarmTimer.timeAlarm(getContext(),
							"com.ralbenor.ixtero.action.alarm.time", IIxteRoConstant.ALARMTIME,
							true);
				} else if ("com.ralbenor.ixtero.androidim.NETCON_FAILED".equals(intent
						.getAction())) {
					cancelProgress();
					autoLoginfailed();
					Toast toast = Toast.makeText(IxteRoLoginActivity.this,
							R.string.net_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				} else if (("com.ralbenor.ixtero.androidim.LOGIN_FAILED".equals(intent
						.getAction()))) {
					cancelProgress();
					autoLoginfailed();

					Toast toast = Toast.makeText(IxteRoLoginActivity.this,
							R.string.loginfail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();

				} else if (("com.ralbenor.ixtero.androidim.autologin.failed"
						.equals(intent.getAction()))) {
					cancelProgress();
					autoLoginfailed();

				}else if (("com.ralbenor.ixtero.androidim.CONNECTION_FAILED"
						.equals(intent.getAction()))) {
					cancelProgress();
					Toast toast = Toast.makeText(context,
							R.string.net_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();					
					autoLoginfailed();

				}

			}

		};
		// Login results and UI actions use separate receivers so doUnRegisterReceivers can drop
		// the former while the latter keeps working.
		IntentFilter f = new IntentFilter();
		f.addAction("com.ralbenor.ixtero.androidim.LOGGED_IN");
		f.addAction("com.ralbenor.ixtero.androidim.CONNECTION_FAILED");
		f.addAction("com.ralbenor.ixtero.androidim.LOGIN_FAILED");
		f.addAction("com.ralbenor.ixtero.androidim.autologin.failed");
		f.addAction("com.ralbenor.ixtero.androidim.CONNECTION_FAILED");
		f.addAction("com.ralbenor.ixtero.androidim.NETCON_FAILED");
		registerReceiver(loginReceiver, f);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.hide.backgroud");
		filter.addAction("android.intent.action.show.loginfrag");
		registerReceiver(receiver, filter);
	}

	/**
	 * Used when the bound service already reports a session. The application's auto flag is true
	 * only when both share targets are non-empty, so a share with just targetname counts as not
	 * automatic.
	 */
	private void autoLoginSuccessfull() {
		cancelProgress();
		Intent intent = new Intent("com.ralbenor.ixtero.action.home.activity");

		// 判断是否分享
		if (!UcStringUtil.isEmpty(targetusername)
				&& !UcStringUtil.isEmpty(targetname)) {
			intent.putExtra("targetusername", targetusername);
			intent.putExtra("targetname", targetname);
			((IxteRoMobileApplication) getApplication()).setAuto(true);
		} else {
			((IxteRoMobileApplication) getApplication()).setAuto(false);
		}

		if (!UcStringUtil.isEmpty(fragTag)) {
			intent.putExtra("tag", fragTag);
		}

		UcLogCat.i(TAG, "自动登录成功--是否是自动登录的： " + ((IxteRoMobileApplication) getApplication()).isAuto());
		startActivity(intent);
		doUnRegisterReceivers();
		finish();
	}

	/**
	 * Passes the fields unchanged, including whatever password form the intent carried. Through
	 * FRAGMENT_LOGIN it adds a new LoginFragment on every call.
	 */
	private void executeLogin() {
		cancelProgress();
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("password", password);
		bundle.putString("targetusername", targetusername);
		bundle.putString("targetname", targetname);
		if (!UcStringUtil.isEmpty(fragTag)) {
			bundle.putString("tag", fragTag);
		}
		bundle.putString("serverip", serverip);
		bundle.putString("serverport", serverport);		
		addFragment(FRAGMENT_LOGIN, bundle, TAG);
	}

	/**
	 * Adds the login fragment at most once, guarded by loginFragment. The stored password field is
	 * overwritten with its decodeStr result before it is put into the bundle.
	 */
	private void addLoginFragment() {
		if (loginFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			password = UcStringUtil
					.decodeStr(password, "AES");
			bundle.putString("password", password);
			bundle.putString("targetusername", targetusername);
			bundle.putString("targetname", targetname);
			if (!UcStringUtil.isEmpty(fragTag)) {
				bundle.putString("tag", fragTag);
			}
			bundle.putString("serverip", serverip);
			bundle.putString("serverport", serverport);
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction ft = fManager.beginTransaction();
			// 加入第一个到界面
			loginFragment = new LoginFragment();
			loginFragment.setArguments(bundle);
			ft.add(R.id.frag_contain, loginFragment, TAG_LOGIN);
			ft.commitAllowingStateLoss();
			UcLogCat.i(TAG, "添加fragemtn!!!!!");
		}
	}

	/**
	 * Removing before posting means several failures in a row yield one delayed show of the login
	 * fragment, 2 s after the last failure.
	 */
	private void autoLoginfailed() {
		canLogin = true;
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 2000);
		doUnRegisterReceivers();
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
		UcLogCat.i(TAG, "登录失败--进入LoginFragment");
	}

	/**
	 * 返回值：true 绑定服务成功;false 绑定服务失败
	 */
	public boolean todoBindService() {
		// Shows a non-cancelable progress dialog and clears autoLog so doUnbindService will
		// unbind. startService keeps the service running independently of this binding.
		boolean ret = false;
		mPD = ProgressDialog.show(IxteRoLoginActivity.this, null,
				getString(R.string.loginning), true, true);
		mPD.setCancelable(false);
		autoLog = false;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), IxteRoConnectionService.class);
		startService(intent);
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// An existing session goes straight to home. A RemoteException falls through to
				// the checks below.
				mService = ConnectionServiceCall.Stub.asInterface(service);
				// 判断是否已经登陆
				try {
					if (mService.isLoggedIn()) {
						autoLoginSuccessfull();
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// 判断是否tag不为空

				if (!UcStringUtil.isEmpty(fragTag)) {
					UcLogCat.e(TAG, "tag不为空，要进行自动登录");

				} else {

					if (PreferenceManager.getDefaultSharedPreferences(
							IxteRoLoginActivity.this).getBoolean(
							"prefAutoStartKey", false)) { // 需要自动登陆,这里写的是一个预判断，若成功了就不走下面的逻辑，否则走登陆失败的逻辑
						if (!IxteRoLoginActivity.this.isFinishing()
								&& IxteRoLoginActivity.this.getIntent() != null
								&& IxteRoLoginActivity.this.getIntent()
										.getExtras() != null) {
							if (IxteRoLoginActivity.this.getIntent()
									.getExtras().getBoolean("loginfail", false)) {
								autoLoginfailed();

								Toast toast = Toast.makeText(
										IxteRoLoginActivity.this,
										R.string.loginfail, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_VERTICAL
										| Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}
						}

					} else {
						autoLoginfailed();
					}
				}
			}
		};
		// On success the progress dialog stays up until a callback or broadcast dismisses it.
		if (intent != null && mConnection != null) {
			ret = bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
		} else {
			if (mPD != null) {
				mPD.dismiss();
				mPD = null;
			}
		}
		return ret;
	}

	/**
	 * The pending runnable is removed before leaving so no delayed login fragment is broadcast
	 * after finish.
	 */
	private void loginSuccessfull() {
		Intent intent = new Intent("com.ralbenor.ixtero.action.home.activity");

		// 判断是否分享
		if (!UcStringUtil.isEmpty(targetusername)
				&& !UcStringUtil.isEmpty(targetname)) {
			UcLogCat.i(TAG, "loginActivity接收到参数，开始发送参数");
			intent.putExtra("targetusername", targetusername);
			intent.putExtra("targetname", targetname);
		}

		if (!UcStringUtil.isEmpty(fragTag)) {
			intent.putExtra("tag", fragTag);
		}

		handler.removeCallbacks(runnable);
		doUnRegisterReceivers();
		startActivity(intent);

		finish();
	}

	@Override
	protected void onServiceConnected(ConnectionServiceCall service) {
		if (service != null && autoLog) {
			canLogin = false;
			mPD = ProgressDialog.show(IxteRoLoginActivity.this, null,
					getString(R.string.loginning), true, true);
			mPD.setCancelable(false);
			handler.postDelayed(runnable, 15000);
			try {
				mService.connect(
						"",
						"available",
						"available");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private void cancelProgress() {
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
	}

	@Override
	public Context getContext() {
		return IxteRoLoginActivity.this;
	}

	@Override
	public void addFragment(int tagNum, Bundle bundle, String preFragTag) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		String tag;
		switch (tagNum) {
		case FRAGMENT_LOGIN:
			loginFragment = new LoginFragment();
			loginFragment.setArguments(bundle);
			tag = TAG_LOGIN;
			ft.add(R.id.frag_contain, loginFragment,tag);
			break;
		case FRAGMENT_SERVER:
			tag = TAG_SERVER;
			if (serverSettingFragment == null) {
				serverSettingFragment = new ServerSettingFragment();
				ft.add(R.id.frag_contain, serverSettingFragment,tag);
				if(!UcStringUtil.isEmpty(preFragTag)){
					preFragmentTag = preFragTag;
				}
				ft.addToBackStack(tag);
			} else {
				boolean isAdded =false;
				List<Fragment> fragments = fManager.getFragments();
				for(Fragment fragment: fragments){
					if(fragment!=null && fragment instanceof ServerSettingFragment){
						isAdded = true;
					}
				}
				if(isAdded){
					ft.show(serverSettingFragment);
				}else{
					ft.add(R.id.frag_contain, serverSettingFragment,tag);
					if(!UcStringUtil.isEmpty(preFragTag)){
						preFragmentTag = preFragTag;
					}
					ft.addToBackStack(tag);
				}
			}
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a back-stack entry, pops it, re-shows the fragment recorded in preFragmentTag and
		// consumes the key. Otherwise it broadcasts OUT_OF_SERVICE and lets the default Back
		// handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(fm.getBackStackEntryCount() > 0) {		
				fm.popBackStack();
				Fragment f = fm.findFragmentByTag(preFragmentTag);
				if(f!=null){
					ft.show(f);
				}
				ft.commitAllowingStateLoss();		
				return true;
			}else {
				Intent intent = new Intent("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE");
				sendBroadcast(intent);		
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only loginReceiver is dropped; the field is then nulled, so a second call does nothing.
	 */
	private void doUnRegisterReceivers() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	@Override
	public void doUnbindService() {
		if (logConnection != null) {
			unbindService(logConnection);
			logConnection = null;
		}
		if (mConnection != null && !autoLog) {
			unbindService(mConnection);
			mConnection = null;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// receiver is unregistered only here, after the service connections and loginReceiver are
		// released.
		doUnbindService();
		doUnRegisterReceivers();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		System.out.println("IxteRoLoginActivity--onDestroy");
		super.onDestroy();

	}

}
