/*
 * Shows the user's conversations and forwards the message passed in the fragment arguments to the
 * one they tap. open() puts the message in a bundle under "message" and asks the host to add
 * fragment 40, and onCreateView reads it back. A tap first runs checkGroupExist, then sends the
 * message by its kind as a file, an image (sendImgMessage) or text (sendTextMessage), opens that
 * chat, and 3 seconds later the handler broadcasts an update. The organisation entry sets the
 * static IxteRoHomeActivity.isforwardMsg flag and hands the same message to fragment 25, and
 * onDestroy clears that flag again.
 */
package com.ralbenor.ixtero.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.tools.ChatMananger;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.ui.views.ForwardMembersAdapter;
import com.ralbenor.ixtero.utils.UcStringUtil;
import com.sun.mail.iap.ByteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.GetImageBlockCallback;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.manager.IxteroTimerManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.utils.IxteroGlobals;

public class ForwardMessageFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Set in onCreate, before any view exists, and used later for the broadcast in mHandler and
     * for the toasts in checkGroupExist.
     */
    private Context context;
    private View rootView;
    private ListView mListView;

    private LinearLayout title_back;
    private LinearLayout forward_org;
    private TextView title_titel;
    /**
     * The message being forwarded, shared by every click. The send helpers change its id, sender,
     * target and time in place, so the same object carries the values of the last target picked.
     */
    private selsalin.ixtero.api.model.Message message;
    private Conversation conversation;

    private SharedPreferences prefs;
    private ForwardMembersAdapter fmAdapter;

    /**
     * Only what == 0 is handled. The click listener posts it 3000 ms after each forward, and it
     * then broadcasts the action "com.ralbenor.ixtero.updatemessage".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent("com.ralbenor.ixtero.updatemessage");
                    context.sendBroadcast(intent);
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.forward_fragment_layout, container,
                false);
        // The bundle must hold the message under "message", as open() and the organisation entry's
        // bundle do. The click handlers use this field without a null check.
        message = (selsalin.ixtero.api.model.Message) getArguments().getSerializable("message");
        initView();

        return rootView;
    }

    private void initView() {

        title_back = (LinearLayout) rootView
                .findViewById(R.id.top_head_back_layout);
        title_back.setVisibility(View.VISIBLE);
        title_titel = (TextView) rootView.findViewById(R.id.top_header_title);
        title_titel.setText("转发");
        title_back.setOnClickListener(this);

        // Conversations are read once, when the view is built. Those of type system are left out,
        // and the filtered list is final so the click listener can index it by the same positions
        // the adapter shows.
        List<Conversation> listconversations = IxteRoClient.getConversationList(100,0);
        final List<Conversation> conversations = new ArrayList<Conversation>();
        for (int i = 0; i < listconversations.size(); i++) {
            if(!listconversations.get(i).getType().equals(ConversationType.system)){
                conversations.add(listconversations.get(i));
            }
        }

        fmAdapter = new ForwardMembersAdapter(getActivity(), conversations);
        mListView = (ListView) rootView.findViewById(R.id.forward_list);
        mListView.setAdapter(fmAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position maps straight into conversations because the adapter was given this
                // same list.
                conversation = conversations.get(position);
                // The forward flag is set before the membership check, so it stays set on the
                // shared message even when the check refuses the target.
                message.setForward(true);
                // When this is false, checkGroupExist has already shown a toast, and nothing is
                // sent or opened.
                if (checkGroupExist(conversation)) {

                    boolean isFile = message.isFile();
                    if (isFile) {
                        // File messages are passed on by their stored file path to the message
                        // service, along with the target's id.
                        String fileURl = message.getFile().getFilepath();
                        IxteroBizServiceCenter.getInstance().getMessageService()
                                .sendUcMessageFile(fileURl, false,conversation.getTargetId());
                    } else if (message.isImage()) {
                        String fileURl = message.getFilenpath();
                        // An image with a stored path goes through sendImgMessage. One without a
                        // path is passed on like a file.
                        if (fileURl != null && !fileURl.isEmpty()) {
                            sendImgMessage(conversation);
                        } else {
                            IxteroBizServiceCenter.getInstance().getMessageService()
                                    .sendUcMessageFile(fileURl, false,conversation.getTargetId());
                        }
                    } else {
                        sendTextMessage(conversation);
                    }

                    // The chat with the chosen target is opened after the send call, through the
                    // host callback mCallback.
                    ChatMananger.getInstance().openChatFrame(conversation.getTargetId(),
                            conversation.getType(), conversation.getTitle(),
                            "message", "", mCallback);
                    // The delayed message makes mHandler broadcast the update intent about three
                    // seconds after the forward.
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }

            }

        });

        forward_org = (LinearLayout) rootView.findViewById(R.id.forward_org);
        forward_org.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This static flag stays set until onDestroy of this fragment clears it.
                IxteRoHomeActivity.isforwardMsg = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", message);
                // Fragment 25 gets the same message under the same "message" key that onCreateView
                // reads.
                mCallback.addFragment(25, bundle, "chat");

            }

        });

    }

    /**
     * Stamps the shared message with a new "msg_" id, the logged-in sender, the target and the
     * current time. It then builds a new image message from the file and sends it. If the file
     * does not exist nothing is sent, and any exception here is caught with no further action.
     */
    private void sendImgMessage(Conversation conversation) {
        try{
            message.setId("msg_" + IxteroGlobals.getDefPacketId());
            message.setFromuser(IxteRoClient.getLoginUsername());
            message.setTargetID(conversation.getTargetId());
            message.setTargetType(conversation.getType());
            message.setTime(IxteroTimerManager.getInstance()
                    .getCurrentTime()+"");
            message.setLocalfullpath(message.getFilenpath());
            File file = new File(message.getFilenpath());
            if (file.exists()) {
                UUID uuid = UUID.randomUUID();
                String root = FileService.getIxteroImageSDExternalPath(false);
                // The name is final so the anonymous callback can capture it. A random UUID keeps
                // each forward's thumbnail file separate in the image directory.
                final String shotName = root + File.separator
                        + uuid.toString() + ".jpg";
                // Links the new thumbnail name to the source image path through FileService before
                // the message is built.
                FileService.putShotName(shotName,message.getFilenpath());
                selsalin.ixtero.api.model.Message m = conversation.createSendImageMessage(file);
                GetImageBlockCallback imgBlockCallback = new GetImageBlockCallback() {

                    @Override
                    public void gotResult(int code, String result) {
                    }

                    @Override
                    public String GetImageBlock(String imageFile) {

                        // Decodes the full image with default options. Width and height are needed
                        // for the aspect-ratio scaling below.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile, opts);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        boolean zoom = false;
                        // Scaling is applied only when the file on disk is larger than 30 * 1024 =
                        // 30720 bytes. Smaller files are re-encoded at their own size.
                        if (new File(imageFile).length() > 30 * 1024) {
                            zoom = true;
                        }
                        if (zoom) {
                            int height = 0;
                            // The width becomes 100 * SCREEN_DENSITY, and the height is scaled by
                            // the same factor to keep the aspect ratio. For example, an 800x600
                            // image at density 2 gives width 200 and height 600 * 100 * 2 / 800 =
                            // 150.
                            height = (int) (h * 100 * IxteRoHomeActivity.SCREEN_DENSITY / w);

                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    (int) (100 * IxteRoHomeActivity.SCREEN_DENSITY), height, false);
                        }
                        // Tells the callback whether the bitmap was scaled, before the thumbnail
                        // is written.
                        setImageScaled(zoom);
                        File mFile = new File(shotName);
                        try {
                            mFile.createNewFile();
                            FileOutputStream mFileOutputStream = new FileOutputStream(
                                    mFile);
                            try {
                                // Re-encodes as JPEG at quality 65 into the thumbnail file. The
                                // finally block closes the stream even if compress or flush
                                // throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 65,
                                        mFileOutputStream);
                                mFileOutputStream.flush();
                            } finally {
                                mFileOutputStream.close();
                            }

                            // Reads the written thumbnail back in 1024-byte chunks. Each chunk is
                            // copied to exactly readLen bytes and hex-encoded, so the last,
                            // shorter read adds no stale bytes from buf.
                            byte[] buf = new byte[1024];
                            int readLen = 0;
                            StringBuilder outImageData = new StringBuilder();
                            FileInputStream inputStream = new FileInputStream(
                                    mFile);
                            try {
                                while ((readLen = inputStream.read(buf)) > 0) {
                                    final ByteArray array = new ByteArray(buf, 0,
                                            readLen);
                                    outImageData.append(UcStringUtil.byte2hex(array.getNewBytes()));
                                }
                            } finally {
                                inputStream.close();
                            }
                            // The result is the whole JPEG as one hex string, two characters per
                            // byte. On an IOException the method falls through and returns an
                            // empty string.
                            return outImageData.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                };
                // The callback is attached before sending, so the client can call it to get the
                // image payload.
                m.setGetImageCallback(imgBlockCallback);
                m.setSendStatus(1);
                IxteRoClient.sendMessage(m);
            }
        }catch (Exception e){

        }

    }


    /**
     * The id, sender, target and time are written onto the shared original message. The message
     * actually sent is a new one built by the conversation from the body text alone.
     */
    private void sendTextMessage(Conversation conversation) {
        message.setId("msg_" + IxteroGlobals.getDefPacketId());
        message.setFromuser(IxteRoClient.getLoginUsername());
        message.setTargetID(conversation.getTargetId());
        message.setTargetType(conversation.getType());
        message.setTime(IxteroTimerManager.getInstance()
                .getCurrentTime()+"");
        String body = message.getMessage();
        selsalin.ixtero.api.model.Message m = conversation.createSendTextMessage(body);
        m.setSendStatus(1);
        IxteRoClient.sendMessage(m);
    }

    /** 主界面addFragment中的编号 */
    public static final int FRAGMENT_FORWARD = 40;

    /** 聊天中长按消息选"转发" */
    public static void open(BaseFragment.GetActivityContext callback, selsalin.ixtero.api.model.Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The key "message" matches the one onCreateView reads from getArguments.
        callback.addFragment(FRAGMENT_FORWARD, bundle, "chat");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Captured here so the handler and the toasts have a context that does not depend on the
        // view.
        context = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set by the organisation entry, whichever path was taken.
        IxteRoHomeActivity.isforwardMsg = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_head_back_layout:
                // The header back button goes back through the shared key-back helper rather than
                // closing the fragment here.
                UcStringUtil.keybackDown();

                break;

            default:
                break;
        }

    }

    /**
     * Returns true for any conversation that is not multi or group, so one-to-one chats always
     * pass. A group passes only if the logged-in user is in its bind-group user list. A multi chat
     * passes only if the user is in its room's user list. Each refusal shows a toast first.
     */
    private boolean checkGroupExist(Conversation chatsession) {
        boolean flag = true;
        if (chatsession.isMultiOrGroup()) {
            if (chatsession.isGroup()) {
                String groupId = chatsession.getTargetId();
                // Group members are looked up by the conversation's target id. A null or empty
                // list is reported as not_in_group.
                List<IxteroBindGroupUser> bgusers = UCXmppServiceFactory
                        .getInstance().getBindGroupService()
                        .getBindGroupUserList(groupId);
                boolean isMember = false;
                if (bgusers != null && bgusers.size() > 0) {
                    for (int i = 0; i < bgusers.size(); i++) {
                        // The loop compares every entry with no early exit. One match is enough to
                        // set isMember.
                        if (bgusers.get(i).getUsername()
                                .equals(IxteRoClient.getLoginUsername()))
                            isMember = true;
                    }
                    if (isMember) {
                        flag = true;
                    } else {
                        Toast.makeText(context, R.string.you_not_in_group,
                                Toast.LENGTH_LONG).show();
                        flag = false;
                    }
                } else {
                    Toast.makeText(context, R.string.not_in_group,
                            Toast.LENGTH_LONG).show();
                    flag = false;
                }
            }else if(chatsession.isMulti()){
                // The room is looked up by the conversation's getId(), not by its target id as in
                // the group branch. A missing room and an empty user list both give the
                // not_in_mucroom toast.
                IxteroMucRoom ucroom = IxteroMucRoomManager.getInstance().getMucRoom(chatsession.getId());
                boolean isMember = false;
                if (ucroom != null) {
                    List<String> userlist = ucroom.getUserlist();
                    if (userlist != null && userlist.size() > 0) {
                        for (int i = 0; i < userlist.size(); i++) {
                            if (userlist.get(i).equals(IxteRoClient.getLoginUsername()))
                                isMember = true;
                        }
                        if (isMember) {
                            flag = true;
                        } else {
                            Toast.makeText(context, R.string.you_not_in_multi,
                                    Toast.LENGTH_LONG).show();
                            flag = false;
                        }
                    } else {
                        Toast.makeText(context, R.string.not_in_mucroom,
                                Toast.LENGTH_LONG).show();
                        flag = false;
                    }
                } else {
                    Toast.makeText(context, R.string.not_in_mucroom,
                            Toast.LENGTH_LONG).show();
                    flag = false;
                }
            }


        }

        // Stays true when a conversation is multi or group but neither isGroup nor isMulti
        // matches.
        return flag;
    }

}
