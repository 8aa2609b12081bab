/*
 * Edits the server address and port, kept in the default SharedPreferences under "prefServerKey"
 * and "prefServerPortKey". onCreate gets the context and prefs and registers a
 * HomeKeyEventBroadCastReceiver, which onDestroy unregisters. onCreateView fills the two labels
 * from prefs, falling back to string-resource defaults. Tapping a row calls showDialog with an id
 * that selects the key: OK writes the typed text to prefs and the label, while cancel only closes
 * the dialog. onCreate has to run first, since onCreateView relies on context and prefs.
 */
package com.ralbenor.ixtero.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.UcStringUtil;

public class ServerSettingFragment extends BaseFragment implements View.OnClickListener{

	private View rootView;
	private Dialog dialog;
	private View svAddrSetting, svPortSetting;
	private TextView ipTv, portTv;
	private SharedPreferences prefs;
	private View mHeaderView;
	private Context context;
	private HomeKeyEventBroadCastReceiver broadCastReceiver;
	/**
	 * Dialog ids; showDialog treats any id other than SERVER_ADDRESS_SETTING as the port setting.
	 */
	private int SERVER_ADDRESS_SETTING=0;
	private int SERVER_PORT_SETTING=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("ServerSettingFragment---onCreateView");
		rootView = inflater.inflate(R.layout.server_setting_fragment_layout,
				container, false);
		svAddrSetting = rootView.findViewById(R.id.server_addr_layout);
		svAddrSetting.setOnClickListener(this);
		svPortSetting = rootView.findViewById(R.id.server_port_layout);
		svPortSetting.setOnClickListener(this);
		ipTv = (TextView) rootView.findViewById(R.id.server_ip);
		portTv = (TextView) rootView.findViewById(R.id.server_port);
		// Without prefs the labels keep whatever text the layout gives them.
		if (prefs != null) {
			ipTv.setText(prefs.getString("prefServerKey", context.getString(R.string.server_ip_ralbenor)));
			portTv.setText(prefs.getString("prefServerPortKey", context.getString(R.string.server_port_ralbenor)));
		}
		
		mHeaderView = rootView.findViewById(R.id.chat_header);
		Button mBack = (Button)mHeaderView.findViewById(R.id.top_header_back);
		mBack.setVisibility(View.GONE);
		LinearLayout mLayout = (LinearLayout)mHeaderView.findViewById(R.id.top_head_back_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);

		
		TextView mBackName = (TextView)mHeaderView.findViewById(R.id.top_head_chat_back);
		
		mBackName.setText(R.string.back);
		
		// The base class is called after this setup, and its returned view is discarded in favour
		// of rootView.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned first because registerReceiver and getDefaultSharedPreferences both need it.
		context = getActivity();
		// 监听Home键
		broadCastReceiver=new HomeKeyEventBroadCastReceiver();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the fragment.
		context.registerReceiver(broadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_head_back_layout:

			// Back is handled by UcStringUtil.keybackDown rather than by finishing the activity.
			UcStringUtil.keybackDown();
			break;
		case R.id.server_addr_layout:
			showDialog(SERVER_ADDRESS_SETTING);
			break;
		case R.id.server_port_layout:
			showDialog(SERVER_PORT_SETTING);
			break;
		}
	}
	
	public void showDialog(final int id) {
		dialog = new Dialog(context);
		// Each listener captures this local copy, so it dismisses its own dialog even if a later
		// call replaces the dialog field.
		final Dialog shownDialog = dialog;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.server_setting_dialog_layout,
				(ViewGroup) rootView.findViewById(R.id.layout_root));
		EditText content = ((EditText) layout.findViewById(R.id.edit_text));
		int title;
		if(id==SERVER_ADDRESS_SETTING){
			title = R.string.server_address_text;
			if(prefs!=null){
				// contains separates a stored empty string, shown as is, from a missing key, which
				// shows the resource default.
				if(prefs.contains("prefServerKey")){
					content.setText(prefs.getString("prefServerKey", ""));	
				}else{
					content.setText(R.string.server_ip_ralbenor);
				}
			}else{
				// Without prefs the field starts empty, and OK will save nothing.
				content.setText("");
			}
		}else{
			title = R.string.server_port_text;
			if(prefs!=null){
				if(prefs.contains("prefServerPortKey")){
					content.setText(prefs.getString("prefServerPortKey", ""));
				}else{
					content.setText(R.string.server_port_ralbenor);
				}
			}else{
				content.setText("");
			}
		}
		dialog.setTitle(title);
		Button yes = (Button) layout.findViewById(R.id.positiveButton);
		yes.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) layout.findViewById(R.id.edit_text);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    			// The keyboard is hidden before dismissing, while the edit text still has a window
    			// token.
    			if (imm.isActive()) {
    				imm.hideSoftInputFromWindow(
                            edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			}
				if(prefs!=null){
					SharedPreferences.Editor editor = prefs.edit();
					String textContent = edit.getText().toString();
					if(id==SERVER_ADDRESS_SETTING){
						// The text is stored as typed, with no check of its format, and mirrored
						// into the matching label.
						editor.putString("prefServerKey", textContent==null?"":textContent);
						ipTv.setText(textContent==null?"":textContent);
					}else{
						editor.putString("prefServerPortKey", textContent==null?"":textContent);
						portTv.setText(textContent==null?"":textContent);
					}
					// commit writes synchronously. If prefs is null, nothing is stored and the
					// dialog just closes.
					editor.commit();
				}
				shownDialog.dismiss();
			}
		});
		Button no = (Button) layout.findViewById(R.id.negativeButton);
		no.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Cancel leaves both prefs and labels unchanged.
				shownDialog.dismiss();
				EditText edit = (EditText) layout.findViewById(R.id.edit_text);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    			if (imm.isActive()) {
    				imm.hideSoftInputFromWindow(
                            edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			}
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	@Override	
    public void onDestroy() {
		System.out.println("ServerSettingFragment---onDestroy");
		// Guards the unregister in case onCreate never created the receiver.
		if(broadCastReceiver!=null){
			context.unregisterReceiver(broadCastReceiver);
		}
		super.onDestroy();
	}
	
	
}
