/*
 * Shows the sign-in form, pre-filled from fragment arguments or else from saved preferences, and
 * starts a login through the bound service. Pressing sign-in checks the fields, saves the account,
 * encoded password and both check-box states, shows a modal progress dialog and calls `connect`.
 * The result comes back as a broadcast to a receiver this fragment registers in `onCreate`, which
 * dismisses the dialog and either opens the home screen or shows an error toast. The receiver and
 * any open dialog are released in `onDestroy`.
 */
package com.ralbenor.ixtero.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.utils.AlarmTimer;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

/**
 * 登录界面：账号、密码、记住密码、自动登录、登录、服务器设置
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "LoginFragment";

	private EditText accountEdit, passwordEdit;
	private CheckBox rememberBox, autoLoginBox;
	private SharedPreferences prefs;
	private ProgressDialog mPD;
	private BroadcastReceiver loginReceiver;

	/**
	 * Filled only from the arguments; `loginSuccessfull` forwards them to the home screen.
	 */
	private String targetusername; // 分享时需要的参数
	private String targetname;
	private String fragTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_fragment_layout, container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		accountEdit = (EditText) rootView.findViewById(R.id.login_account);
		passwordEdit = (EditText) rootView.findViewById(R.id.login_password);
		rememberBox = (CheckBox) rootView.findViewById(R.id.login_rememberpassword);
		autoLoginBox = (CheckBox) rootView.findViewById(R.id.login_autologin);
		rootView.findViewById(R.id.login_signin).setOnClickListener(this);
		rootView.findViewById(R.id.setting_server).setOnClickListener(this);

		// Arguments win over preferences: the saved username is used only when the argument is
		// null or empty.
		Bundle args = getArguments();
		String username = null, password = null;
		if (args != null) {
			username = args.getString("username");
			password = args.getString("password");
			targetusername = args.getString("targetusername");
			targetname = args.getString("targetname");
			fragTag = args.getString("tag");
		}
		rememberBox.setChecked(prefs.getBoolean("prefRememberPasswordKey", false));
		autoLoginBox.setChecked(prefs.getBoolean("prefAutoStartKey", false));
		if (UcStringUtil.isEmpty(username)) {
			username = prefs.getString("prefUsernameKey", "");
		}
		// The stored password is decoded and shown only when "remember password" was saved as
		// checked, so with the box off the field starts empty.
		if (UcStringUtil.isEmpty(password) && rememberBox.isChecked()) {
			password = UcStringUtil.decodeStr(prefs.getString("prefPasswordKey", ""), "AES");
		}
		accountEdit.setText(username);
		passwordEdit.setText(password);

		// 隐藏启动背景
		getActivity().sendBroadcast(new Intent("android.intent.action.hide.backgroud"));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录界面出现时，activity已注销了它的登录广播，这里自己接收
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast this receiver gets ends a login attempt, so the dialog is closed
				// before the action is checked.
				cancelProgress();
				String action = intent.getAction();
				if ("com.ralbenor.ixtero.androidim.LOGGED_IN".equals(action)) {
					loginSuccessfull();
				} else if ("com.ralbenor.ixtero.androidim.LOGIN_FAILED".equals(action)) {
					showToast(R.string.loginfail);
				} else {
					// Reached for the two connection-failure actions registered below.
					showToast(R.string.net_fail);
				}
			}
		};
		// Registered with the activity, so it must be unregistered from the activity in
		// `onDestroy`.
		IntentFilter f = new IntentFilter();
		f.addAction("com.ralbenor.ixtero.androidim.LOGGED_IN");
		f.addAction("com.ralbenor.ixtero.androidim.LOGIN_FAILED");
		f.addAction("com.ralbenor.ixtero.androidim.CONNECTION_FAILED");
		f.addAction("com.ralbenor.ixtero.androidim.NETCON_FAILED");
		getActivity().registerReceiver(loginReceiver, f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_signin:
			signIn();
			break;
		case R.id.setting_server:
			// Opens the server settings screen, with the login tag passed as the tag to return to.
			mCallback.addFragment(IxteRoLoginActivity.FRAGMENT_SERVER, null, IxteRoLoginActivity.TAG_LOGIN);
			break;
		}
	}

	private void signIn() {
		// The account is trimmed but the password is not, so spaces around a password are kept.
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (UcStringUtil.isEmpty(account)) {
			showToast(R.string.noaccounttip);
			return;
		}
		if (UcStringUtil.isEmpty(password)) {
			showToast(R.string.noapasswordtip);
			return;
		}
		// The values are saved before the service check below, so they persist even when the login
		// cannot start.
		prefs.edit().putString("prefUsernameKey", account)
				.putString("prefPasswordKey", UcStringUtil.encodeStr(password, "AES"))
				.putBoolean("prefRememberPasswordKey", rememberBox.isChecked())
				.putBoolean("prefAutoStartKey", autoLoginBox.isChecked()).commit();
		if (mService == null) {
			showToast(R.string.net_fail);
			return;
		}
		// Not cancelable, so only the login receiver, a `RemoteException` or `onDestroy` can close
		// it.
		mPD = ProgressDialog.show(getActivity(), null, getString(R.string.loginning), true, false);
		try {
			mService.connect("", "available", "available");
		} catch (RemoteException e) {
			// No broadcast will follow a failed call, so the dialog is closed here.
			UcLogCat.e(TAG, "connect: " + e.getMessage());
			cancelProgress();
		}
	}

	private void loginSuccessfull() {
		Intent intent = new Intent("com.ralbenor.ixtero.action.home.activity");
		// 判断是否分享
		if (!UcStringUtil.isEmpty(targetusername) && !UcStringUtil.isEmpty(targetname)) {
			// Share targets are passed on only when both values are present.
			intent.putExtra("targetusername", targetusername);
			intent.putExtra("targetname", targetname);
		}
		if (!UcStringUtil.isEmpty(fragTag)) {
			intent.putExtra("tag", fragTag);
		}
		// Starts the app's periodic alarm before the home screen opens.
		AlarmTimer.timeAlarm(getActivity(), "com.ralbenor.ixtero.action.alarm.time", IIxteRoConstant.ALARMTIME, true);
		startActivity(intent);
		// Finishing the login activity means Back from the home screen does not return here.
		getActivity().finish();
	}

	private void showToast(int resId) {
		Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * The null check and reset make repeated calls harmless.
	 */
	private void cancelProgress() {
		if (mPD != null) {
			mPD.dismiss();
			mPD = null;
		}
	}

	@Override
	public void onDestroy() {
		cancelProgress();
		// The null check and reset keep a second `onDestroy` from unregistering twice.
		if (loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		super.onDestroy();
	}
}
