/*
 * Decides at startup whether to open the main screen or the login screen, based on the connection
 * service's login state. onCreate registers a receiver for the login-result broadcasts, starts and
 * binds the connection service, clears the new-message notification and keeps the credential,
 * server and chat-target extras for later. Once the service connects, a session already logged in
 * goes straight to the main screen. Otherwise, when the auto-start preference is off, it goes to
 * login at once; when it is on, it waits for a login broadcast. Either outcome finishes this
 * activity, and onDestroy releases the binding and any receiver still registered.
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.LogServiceInterface;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.utils.ScreenManager;
import com.ralbenor.ixtero.utils.UcStringUtil;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
	private final static boolean isStartLoggingService = false; 

	private ConnectionServiceCall mService; 
	private LogServiceInterface logService;
	private ServiceConnection mConnection = null;
	private ServiceConnection logConnection = null;

	private int SCREEN_W;// 屏幕宽度

	private int SCREEN_H;// 屏幕高度

	private ProgressDialog mPD;
	private String username;
	private String password;
	private String targetusername;
	private String targetname;
	private String serverip;
	private String serverport;
	
	private BroadcastReceiver loginReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ScreenManager.getScreenManager().pushActivity(this);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is why this comes before
		// the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_hd);
		// LOGGED_IN leads to the main screen. Either CONNECTION_FAILED or LOGIN_FAILED sends the
		// user back to the login screen.
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ralbenor.ixtero.androidim.LOGGED_IN".equals(intent.getAction())) {
					autoLoginSuccessfull();
				} else if ("com.ralbenor.ixtero.androidim.CONNECTION_FAILED".equals(intent.getAction()) ||
						"com.ralbenor.ixtero.androidim.LOGIN_FAILED".equals(intent.getAction())){
					autoLoginfailed();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.LOGGED_IN");
		filter.addAction("com.ralbenor.ixtero.androidim.CONNECTION_FAILED");
		filter.addAction("com.ralbenor.ixtero.androidim.LOGIN_FAILED");
		registerReceiver(loginReceiver, filter);
		
		// Service callbacks are delivered on the main thread after onCreate returns, so the extras
		// read below are already set when they run.
		doBindService();
		
		NotificationManager notifyMgr = (NotificationManager) SplashActivity.this.getSystemService(Activity.NOTIFICATION_SERVICE);
		notifyMgr.cancel(IIxteRoConstant.NEW_MESSAGE_NOTIFICATION);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		targetusername = intent.getStringExtra("targetusername");
		targetname = intent.getStringExtra("targetname");
		serverip = intent.getStringExtra("serverip");
		serverport = intent.getStringExtra("serverport");
		super.onCreate(savedInstanceState);
	}

	private void autoLoginSuccessfull() {
		
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
		// The chat target is passed on only when both the user name and the display name are
		// non-empty, so a half-filled pair opens the plain main screen.
		Intent intentMain = new Intent("com.ralbenor.ixtero.activity.mainui");
		if (!UcStringUtil.isEmpty(targetusername)&&!UcStringUtil.isEmpty(targetname)) {
			intentMain.putExtra("chattarget", targetusername);
			intentMain.putExtra("chatname", targetname);
		}
		startActivity(intentMain);
		finish();
	}

	private void autoLoginfailed() {
		
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
		Intent intentActvy = new Intent();
		// Credentials are forwarded only when both are non-null. A missing server ip or port is
		// then sent as an empty string rather than null.
		if (username != null && password != null) {
			intentActvy.putExtra("username", username);
			intentActvy.putExtra("password", password);
			intentActvy.putExtra("serverip", serverip==null?"":serverip);
			intentActvy.putExtra("serverport", serverport==null?"":serverport);
		}
		 if (!UcStringUtil.isEmpty(targetusername)&&!UcStringUtil.isEmpty(targetname)) {
				intentActvy.putExtra("targetusername", targetusername);
				intentActvy.putExtra("targetname", targetname);
		}
		// The flag is set on every path, so the login screen can tell it was reached through a
		// failed or skipped auto-login.
		intentActvy.putExtra("loginfail", true);
		intentActvy.setAction("com.ralbenor.ixtero.activity.login"); 
		// Restricting the implicit action to this package keeps another app's activity from
		// answering it.
		intentActvy.setPackage(getPackageName());
		startActivity(intentActvy);
		finish();
	}

	private void doUnRegisterReceivers() {
		// It is null once onServiceConnected has already unregistered it, which avoids a second
		// unregister that would throw.
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

	@Override
	protected void onStart() {
		super.onStart(); 
	}

	public boolean doBindService() {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), IxteRoConnectionService.class);
		// Starting the service as well as binding keeps it running after this activity unbinds on
		// destroy.
		startService(intent);

		mConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = ConnectionServiceCall.Stub.asInterface(service);
				boolean loggedIn = false;
				try {
					// A RemoteException is only printed, and the code falls through to the
					// preference check as if not logged in.
					loggedIn = mService.isLoggedIn();
					if (loggedIn) {
						autoLoginSuccessfull();
						return;
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} 
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
				boolean autoStart = prefs.getBoolean("prefAutoStartKey", false);
				// With auto-start on, nothing happens here; the result arrives later through
				// loginReceiver's broadcasts.
				if (autoStart) {
					if (isFinishing()) 
						return;
				} else {
					autoLoginfailed();
					// Unregistering at once and clearing the field stops a late broadcast from
					// redirecting twice, and keeps onDestroy from unregistering again.
					unregisterReceiver(loginReceiver);
					loginReceiver = null;
				}
			}
		};
		if (intent != null && mConnection != null) {
			return bindService(intent, mConnection, Context.BIND_AUTO_CREATE); 

		}
		return false;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		doUnRegisterReceivers();
		super.onDestroy();
	}

	public void doUnbindService() {
		// Each connection is unbound only if still held, then cleared, so a repeated call does not
		// unbind twice.
		if (logConnection != null) {
			unbindService(logConnection);
			logConnection = null;
		}
		if (mConnection != null) {
			unbindService(mConnection);
			mConnection = null;
		}

	}
}
