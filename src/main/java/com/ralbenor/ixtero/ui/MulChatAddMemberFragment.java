/*
 * Screen for adding members to an existing multi-person conversation, built on the shared choice
 * screen of its parent class and reusing that parent's selection list, search adapter and layout.
 * open() puts the conversation id into the arguments; onCreateView reads it back to look up the
 * conversation and relabels the header and bottom button. When the bottom button action runs,
 * starMulChat collects the selected jids and passes them to the conversation through doAsync. Its
 * end callback then broadcasts a toast message and, on success, a member-update broadcast before
 * going back.
 */
package com.ralbenor.ixtero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.ui.views.UcTreeAdapter;
import com.ralbenor.ixtero.utils.UcLogCat;
import com.ralbenor.ixtero.utils.UcStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.Conversation;

/**
 * 群组加人界面。
 */
public class MulChatAddMemberFragment extends MulChatChoiceFragment {

    protected static final String TAG = "MulChatAddMemberFragment";
    // 聊天会话
    protected Conversation chatSession;

    /**
     * Result code of the last add request, written by the async task and read by its end callback;
     * only 0 is treated as success, so the initial -1 reports failure if the task never sets it.
     */
    private int addResult = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The parent builds the view first, and its returned view becomes this fragment's view;
        // the header and bottom views changed below belong to that parent layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set by open(); without arguments getArguments() returns null and this line throws.
        String mucJid = getArguments().getString("mucjid");
        // May stay null for an unknown id, in which case the add task skips the call and the user
        // sees the failure message.
        chatSession = IxteRoClient.getConversation(mucJid);

        mSearchAdapter.setFromType(21);

        TextView title = (TextView) mHeader
                .findViewById(R.id.top_header_title);
        title.setText(R.string.request_member);

        // The parent's start button is reused here as a plain confirm button.
        Button button = (Button) bottomView
                .findViewById(R.id.mulchat_start_btn);
        button.setText(R.string.ok);
        return view;
    }

    /** 主界面addFragment中的编号 */
    public static final int FRAGMENT_ADD_MEMBER = 44;

    /** 多人会话设置中的"添加成员"，mucjid 为会话的目标id */
    public static void open(BaseFragment.GetActivityContext callback, String mucjid) {
        // The id travels in the fragment arguments under "mucjid", the same key onCreateView
        // reads.
        Bundle bundle = new Bundle();
        bundle.putString("mucjid", mucjid);
        callback.addFragment(FRAGMENT_ADD_MEMBER, bundle, "chat");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UcLogCat.i(TAG, "MulChatAddMemberFragmentonCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void addMine(String userJid) {
        // 群组加人界面不需要加上自己
    }

    /**
     * 当服务绑定时
     */
    @Override
    protected void onServiceConnected(ConnectionServiceCall service) {
        super.onServiceConnected(service);
    }

    @Override
    public UcTreeAdapter createTreeAdapter() {
        // Tree adapter in "mulchat_add" mode, sharing the parent's element list and mulChatJids.
        return new UcTreeAdapter(getActivity(), "mulchat_add", elementdapter,
                mulChatJids);
    }

    @Override
    protected void starMulChat() {
        // Without a bound service nothing is done and no message is shown.
        if (null == mService) {
            return;
        }
        // keys holds the jids the user picked; an empty selection only shows a hint.
        if (keys == null || keys.size() == 0) {
            Toast.makeText(context, R.string.add_member_none,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (IxteRoConnectionManager.getInstance().isConnect()) {
            // 添加到群组的用户jid列表
            final List<String> userJids = new ArrayList<String>();
            // Empty entries are dropped, so keys ["a", "", "b"] yields userJids ["a", "b"].
            for (int i = 0; i < keys.size(); i++) {
                String jid = keys.get(i);
                if (!UcStringUtil.isEmpty(jid)) {
                    userJids.add(jid);
                }
            }
            if (IxteRoConnectionManager.getInstance().isConnect()) {
                // Runs the add request and stores its result in addResult for the end callback to
                // read.
                Callable<Void> start = new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        if (chatSession != null) {
                            addResult = chatSession
                                    .addMultiConversationMemmber(userJids, null,
                                            null);
                        }
                        return null;
                    }
                };
                com.ralbenor.ixtero.utils.Callback<Void> end = new com.ralbenor.ixtero.utils.Callback<Void>() {
                    @Override
                    public void onCallback(Void pCallbackValue) {
                        try {
                            // Waits half a second before reporting the result.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            UcLogCat.e(TAG, "延时失败");
                        }
                        Intent intent = new Intent(
                                "android.intent.action.fragment.toast");
                        // The member-update broadcast goes out first, then keybackDown, and the
                        // toast broadcast is sent last in both branches.
                        if (addResult == 0) {
                            intent.putExtra("message",
                                    context.getString(R.string.add_seccessful));
                            Intent intent2 = new Intent(
                                    "android.intent.action.updategroupmember");
                            context.sendBroadcast(intent2);
                            UcStringUtil.keybackDown();
                        } else {
                            intent.putExtra("message",
                                    context.getString(R.string.add_failed));
                        }
                        context.sendBroadcast(intent);
                    }
                };
                // Hands the request and its result handler to the parent's doAsync.
                doAsync(start, end);
            } else {
                Toast.makeText(context, R.string.unlinked, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(context, R.string.unlinked, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onResume() {
        UcLogCat.i(TAG, "MulChatAddMemberFragmentonResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        UcLogCat.i(TAG, "MulChatAddMemberFragmentonStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        UcLogCat.i(TAG, "MulChatAddMemberFragmentonDestroy");
        super.onDestroy();
    }
}
