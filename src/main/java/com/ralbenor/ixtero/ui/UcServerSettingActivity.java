/*
 * Shows and edits the server address and port held in default shared preferences under
 * prefServerKey and prefServerPortKey, with string resources as the defaults. Tapping either row
 * opens a MyCustomDialog around an EditText; OK commits the text and refreshes that row's label.
 * The static isStart is true from onResume until onDestroy, so other code can check whether this
 * screen is open. A home-key receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS, and its pressed
 * flag is reset on each resume. A notification is shown on stop and removed on create, resume and
 * destroy.
 */
package com.ralbenor.ixtero.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.BaseFragmentActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.NotificationShow;
import com.ralbenor.ixtero.ui.views.MyCustomDialog;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;

public class UcServerSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout mServerNameLayout,mServerPortLayout;
	private TextView mServerName,mServerPort;
	/**
	 * Static, so it is shared by every instance and outlives the activity until onDestroy sets it
	 * back to false.
	 */
	public static boolean isStart = false;

	private SharedPreferences prefs;
	private HomeKeyEventBroadCastReceiver receiver;
	public static boolean isStart() {
		return isStart;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		System.out.println("UcServerSettingActivity--onCreate");
		setContentView(R.layout.ucserversetting);
		View headView = findViewById(R.id.server_head);
		initView(headView);
		
		mServerNameLayout = (RelativeLayout) findViewById(R.id.servername_layout);
		mServerName = (TextView) findViewById(R.id.servername);
		mServerPortLayout = (RelativeLayout) findViewById(R.id.serverport_layout);
		mServerPort = (TextView)findViewById(R.id.serverport);
		mServerNameLayout.setOnClickListener(this);
		mServerPortLayout.setOnClickListener(this);
		NotificationShow.removeNotification(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Once a key exists, the stored value wins over the default, even if it is empty.
		mServerName.setText(prefs.getString("prefServerKey",getString(R.string.server_ip_ralbenor)));
		mServerPort.setText(prefs.getString("prefServerPortKey",getString(R.string.server_port_ralbenor)));
		receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("UcServerSettingActivity--onResume");
		isStart = true;
		NotificationShow.removeNotification(this);
		// Cleared on every return to the foreground so a home press seen earlier no longer counts.
		HomeKeyEventBroadCastReceiver.IS_HOMEKEY_PRESSED = false;
		
	}

	@Override
	protected void onStop() {
		// Shown with empty title and text, targeting this class, whenever the screen leaves view.
		// onResume removes it again.
		NotificationShow.showNotification(this, "", "", getClass());
		super.onStop();
	}

	private void initView(View headView) {
		TextView titleTextView = (TextView) headView.findViewById(R.id.top_header_title);
		titleTextView.setText(getResources().getString(R.string.server_settings));

		LinearLayout backLayout = (LinearLayout) headView.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);

		TextView backTextView = (TextView) headView.findViewById(R.id.top_head_chat_back);
		backTextView.setText(getResources().getString(R.string.back));

		backLayout.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here (flag stays true) after marking Constants.isreturn, so the
			// default back handling never runs.
			Constants.isreturn = true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_head_back_layout:
			Constants.isreturn = true;
			finish();
			break;
		case R.id.servername_layout:
			final EditText mServerNameEdit = new EditText(this);
			mServerNameEdit.setBackground(null);
			mServerNameEdit.setText(prefs.getString("prefServerKey", getString(R.string.server_ip_ralbenor)));
			 
			MyCustomDialog.Builder nameBuilder = new MyCustomDialog.Builder(this);
			nameBuilder.setTitle(getResources().getString(R.string.servername));
			nameBuilder.addView(mServerNameEdit);
			nameBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is committed without validation. Entering nothing stores "" under
					// the key, and the label then shows "" rather than the resource default.
					prefs.edit().putString("prefServerKey", mServerNameEdit.getText().toString()).commit();
					// The label is re-read from preferences rather than from the edit box, so it
					// shows what was actually stored.
					mServerName.setText(prefs.getString("prefServerKey",getString(R.string.server_ip_ralbenor)));
					dialog.dismiss();
				}
			});
			nameBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			nameBuilder.create().show();
			
			break;
		case R.id.serverport_layout:
			final EditText mServerPortEdit = new EditText(this);
			mServerPortEdit.setBackground(null);
			mServerPortEdit.setText(prefs.getString("prefServerPortKey", getString(R.string.server_port_ralbenor)));
			
			MyCustomDialog.Builder portBuilder = new MyCustomDialog.Builder(this);
			portBuilder.setTitle(getResources().getString(R.string.servername));
			portBuilder.addView(mServerPortEdit);
			
			portBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same unchecked commit as the server name. Any text, including non-numeric or
					// empty, is stored as the port string.
					prefs.edit().putString("prefServerPortKey", mServerPortEdit.getText().toString()).commit();
					mServerPort.setText(prefs.getString("prefServerPortKey",getString(R.string.server_port_ralbenor)));
					dialog.dismiss();
				}
			});
			portBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			portBuilder.create().show();
			break;
		default:
			break;
		}
	}
	


	@Override
	protected void onDestroy() {
		NotificationShow.removeNotification(this);
		isStart = false;
		// Registered unconditionally in onCreate, so this unregisters the same receiver once.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
