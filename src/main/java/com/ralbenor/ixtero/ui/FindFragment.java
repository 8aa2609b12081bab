/*
 * The discover tab opens the moments screen, the scanner for a result, the app center or a QR
 * dialog. An unattached instance can still show a person's profile through a callback passed in.
 * It can also fetch a missing user in the background and broadcast from.search so the main screen
 * opens them.
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 发现页：朋友圈、扫一扫、应用中心、手机客户端二维码。
 * SearchInfoMation / updateProcess 也被联系人页在一个未附着的实例上调用（扫到用户二维码后打开其个人信息），
 * 故二者不用本实例的界面回调。
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.find_fragment_layout, container, false);
		View headView = rootView.findViewById(R.id.find_head);
		((TextView) headView.findViewById(R.id.top_header_title)).setText(R.string.find);
		rootView.findViewById(R.id.find_layout_friendscircle).setOnClickListener(this);
		rootView.findViewById(R.id.find_layout_qrcode).setOnClickListener(this);
		rootView.findViewById(R.id.appcenter_layout).setOnClickListener(this);
		rootView.findViewById(R.id.mobile_qrcode_layout).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_layout_friendscircle:
			String username = IxteRoClient.getLoginUsername();
			UserEntry me = IxteRoClient.getUserInfoCache(IxteRoClient.getLoginUserJid());
			Intent circle = new Intent(getActivity(), FriendsCircleActivity.class);
			circle.putExtra("username", username);
			// The display name falls back to the login username when no cached profile or name
			// exists.
			circle.putExtra("name", me != null && me.getName() != null ? me.getName() : username);
			startActivity(circle);
			break;
		case R.id.find_layout_qrcode:
			Intent scan = new Intent(getActivity(), CaptureActivity.class);
			scan.putExtra("username", IxteRoClient.getLoginUsername());
			scan.putExtra("name", IxteRoClient.getLoginUsername());
			// The result returns to onActivityResult under CAPTURE_FORRESULT.
			startActivityForResult(scan, Constants.CAPTURE_FORRESULT);
			break;
		case R.id.appcenter_layout:
			startActivity(new Intent(getActivity(), AppCenterActivity.class));
			break;
		case R.id.mobile_qrcode_layout:
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.mobil_qrcode);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 扫描结果：链接和其他文字都交给 InternetActivity（链接打开网页，其他文字直接显示）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner only returns RESULT_OK for non-link text, so in practice this shows scanned
		// plain text.
		if (requestCode == Constants.CAPTURE_FORRESULT && resultCode == Activity.RESULT_OK
				&& data != null) {
			Intent intent = new Intent(getActivity(), InternetActivity.class);
			intent.putExtra("URL", data.getStringExtra("username"));
			startActivity(intent);
		}
	}

	/**
	 * 打开某人的个人信息（addFragment 2）
	 */
	public void SearchInfoMation(String jid, GetActivityContext callback) {
		// Arguments for fragment 2: the person's jid, click=true and "find" as the previous tag.
		Bundle bundle = new Bundle();
		bundle.putString("jid", jid);
		bundle.putBoolean("click", true);
		bundle.putString("prevtag", "find");
		callback.addFragment(2, bundle, "find");
	}

	/**
	 * 本地没有此人时先向服务器取其资料，再请主界面打开个人信息（广播 from.search）
	 */
	public void updateProcess(final String username) {
		// Runs on its own thread. The broadcast carries the server's username as jid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserEntry user = IxteRoClient.getUserInfo(username);
				// An unknown user produces no broadcast and no feedback.
				if (user != null) {
					Intent intent = new Intent("com.ralbenor.ixtero.androidim.from.search");
					intent.putExtra("jid", user.getUsername());
					intent.putExtra("click", true);
					IxteRoClient.getContext().sendBroadcast(intent);
				}
			}
		}).start();
	}
}
