/*
 * Shows one user's profile, looked up by the account in the "jid" argument, with optional buttons
 * to send a message or add the user to my contacts. The arguments are read without a null check,
 * so this fragment must be created with arguments. Adding a contact goes through `doAsync`. On
 * success it broadcasts the new member, hides the add button and shows a toast, and a null result
 * shows a failure toast.
 */
package com.ralbenor.ixtero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.ui.views.ContactsUtils;
import com.ralbenor.ixtero.utils.Callback;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.concurrent.Callable;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.utils.UcStringUtils;

/**
 * 个人信息（addFragment 2）：参数 jid、click（从联系人点击进入，可发消息）、myinfo（我的信息）、prevtag
 */
public class PersonInfoFragment extends BaseFragment implements View.OnClickListener
{
	private View rootView;
	private UserEntry user;
	private String username;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.person_info_fragment_layout, container, false);
		Bundle args = getArguments();
		username = UcStringUtils.parseName(args.getString("jid"));
		boolean click = args.getBoolean("click", false);
		boolean myinfo = args.getBoolean("myinfo", false);
		// A null result means the user is unknown; the screen then shows only a "no info" line.
		user = IxteRoClient.getUserInfo(username);

		View header = rootView.findViewById(R.id.chat_header);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.personInfo);
		LinearLayout backLayout = (LinearLayout) header.findViewById(R.id.top_head_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);

		Button sendButton = (Button) rootView.findViewById(R.id.personal_send_message);
		Button addButton = (Button) rootView.findViewById(R.id.personal_add_contact);
		sendButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Both buttons are hidden here because their handlers use `user`.
		if (user == null) {
			((TextView) rootView.findViewById(R.id.personal_name)).setText(R.string.person_noinfo);
			sendButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			return rootView;
		}
		((TextView) rootView.findViewById(R.id.personal_name)).setText(user.getName());
		((TextView) rootView.findViewById(R.id.personal_id_name)).setText(user.getUsername());
		((TextView) rootView.findViewById(R.id.personal_duty)).setText(user.getDuty());
		((TextView) rootView.findViewById(R.id.mobile_number)).setText(user.getMobile());
		((TextView) rootView.findViewById(R.id.phone_number)).setText(user.getPhone());
		((TextView) rootView.findViewById(R.id.email_number)).setText(user.getEmail());
		// Either the "myinfo" flag or a matching login username marks the profile as the current
		// user's own.
		boolean isMe = myinfo || user.getUsername().equals(IxteRoClient.getLoginUsername());
		// Messaging is offered only when opened from a contact click and the profile is someone
		// else's.
		sendButton.setVisibility(click && !isMe ? View.VISIBLE : View.GONE);
		// Adding is offered only for another user who is not already in the contact cache.
		addButton.setVisibility(isMe || ContactsUtils.isContact(user.getUsername()) ? View.GONE : View.VISIBLE);
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.personal_send_message:
			ChatMananger.getInstance().openChatFrame(user.getUsername(), ConversationType.single, user.getName(),
					"personinfo", "", mCallback);
			break;
		case R.id.personal_add_contact:
			addContact();
			break;
		case R.id.top_head_back_layout:
			UcStringUtil.keybackDown();
			break;
		default:
			break;
		}
	}

	/** 加入我的联系人分组；成功后通知联系人界面 */
	private void addContact()
	{
		// The group id is the login username followed by "_mycontactgroup".
		final String groupid = IxteRoClient.getLoginUsername() + "_mycontactgroup";
		Callable<IxteroUser> start = new Callable<IxteroUser>() {
			@Override
			public IxteroUser call() throws Exception
			{
				return IxteroBindGroupManager.getInstance().addBindGroupUser(groupid, user.getUsername());
			}
		};
		Callback<IxteroUser> end = new Callback<IxteroUser>() {
			@Override
			public void onCallback(IxteroUser added)
			{
				// A null result is treated as a failed add.
				if (added == null) {
					Toast.makeText(getActivity(), R.string.add_contect_faild, Toast.LENGTH_SHORT).show();
					return;
				}
				// Tells the contacts screens that this one user joined the group, as a one-element
				// array.
				Intent intent = new Intent("com.ralbenor.ixtero.androidim.group.addusers");
				intent.putExtra("groupid", groupid);
				intent.putExtra("users", new String[] { user.getUsername() });
				getActivity().sendBroadcast(intent);
				rootView.findViewById(R.id.personal_add_contact).setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.add_contect_seccessful, Toast.LENGTH_SHORT).show();
			}
		};
		// The `start` task's result is handed to `end`.
		doAsync(start, end);
	}
}
