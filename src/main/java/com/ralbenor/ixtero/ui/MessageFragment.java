/*
 * Shows the recent-conversations tab, giving the list view to a `UcConvListController` that fills
 * and handles it. The two public static fields are shared by every instance and by other code that
 * reads them.
 */
package com.ralbenor.ixtero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.controller.UcConvListController;

/**
 * 消息标签：最近会话列表
 */
public class MessageFragment extends BaseFragment {
	/** 每页读取的条数（会话列表、聊天消息） */
	public static int PerPageItemCount = 20;
	/** 最后打开的会话在列表中的位置 */
	public static int currentPostion = 0;

	/**
	 * Created with each view and released in `onDestroyView`, so it never outlives the list it
	 * drives.
	 */
	private UcConvListController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.message_fragment_layout, container, false);
		View header = rootView.findViewById(R.id.chat_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.talk);
		ListView listView = (ListView) rootView.findViewById(R.id.recent_list);
		controller = new UcConvListController(listView, this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Lets the controller release its resources before the view goes away; the null reset
		// stops a second release.
		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}
		super.onDestroyView();
	}
}
