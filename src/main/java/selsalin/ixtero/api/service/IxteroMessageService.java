/*
 * Connects the app's message objects, the local message database and the XMPP transport. Incoming
 * packets reach a global listener, which builds a Message, stores it, updates its conversation and
 * passes it reflectively to every MessageEvent receiver before sending a confirm packet back.
 * Outgoing sends branch on content type: text is sent at once, images are encoded on a worker
 * thread, and files are uploaded over HTTP and then announced by a packet that carries the file
 * details. A shared MessageConfirmWorker thread resends tracked messages until their confirm
 * packet arrives. Offline messages are fetched per conversation and buffered in OfflineMsgHelper
 * instances until the expected count arrives, then written in one batch. destroy() resets the
 * shared static state: the helper map, the latest message time and the confirm map.
 */
package selsalin.ixtero.api.service;

import android.content.Intent;
import android.util.Log;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import selsalin.ixtero.api.AsyncTaskScheduler;
import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.event.EventReceiver;
import selsalin.ixtero.api.event.FileStatusUpdateEvent;
import selsalin.ixtero.api.event.MessageEvent;
import selsalin.ixtero.api.event.OfflineMessageUpdateEvent;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.model.MessageOff;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.utils.IxteRoBizIDUtils;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.biz.dao.service.IUCDaoConversationService;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroFileManager;
import selsalin.ixtero.biz.manager.IxteroMessageManager;
import selsalin.ixtero.biz.manager.IxteroTimerManager;
import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.utils.UcStringUtils;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * UcSTAR系统消息相关服务类
 */

public class IxteroMessageService
{

    static Logger log = Logger.getLogger(IxteroMessageService.class);
    /**
     * 临时缓存各会话的离线消息接收辅助器
     */
    static ConcurrentHashMap<String, OfflineMsgHelper> offlineMsgHelperHash = new ConcurrentHashMap<String, OfflineMsgHelper>();

    /**
     * 最后一条消息时间
     */
    static  long lastestMessageTime = 0;

    /**
     * Drops all offline helpers without saving their buffered messages and resets the in-memory
     * latest time to 0. After that, getSyncMessage relies on the stored user property, or on 0 if
     * the property is empty. The confirm map is emptied, but the worker thread is not touched.
     */
    public static void destroy()
    {
        offlineMsgHelperHash.clear();
        lastestMessageTime = 0;
        clearMessageConfirmCache();
    }

    /**
     * 转换API消息到SQL消息，在各种后台信息返回数据库，显示中使用。
     */
    public static IxteroMessage apiMessageToUcMessage(Message apimsg)
    {
        IxteroMessage ucmsg = null;
        // A null input gives null, so callers such as getMessage pass a null through.
        if (apimsg == null) return ucmsg;
        ucmsg = new IxteroMessage();
        ucmsg.setMsgid(apimsg.getId());
        ucmsg.setMsguser(apimsg.getFromuser());
        ucmsg.setMsgusername(apimsg.getSenderName());
        ucmsg.setTargetID(apimsg.getTargetID());
        // The conversation type is stored as the decimal string of its int value, for example 2
        // becomes "2". ucMessageToApiMessage reads it back with ConversationType.fromIntString.
        ucmsg.setMsgtype(String.valueOf(apimsg.getTargetType().getValue()));
        ucmsg.setMediatype(apimsg.getContentType().getValue());
        ucmsg.setReadstatue(apimsg.getReaded());
        ucmsg.setMsgcontent(apimsg.getMessage());
        ucmsg.setMsgurl(apimsg.getMsgurl());
        ucmsg.setFilename(apimsg.getFilename());
        ucmsg.setFilenpath(apimsg.getFilenpath());
        // The file size goes into Ext1 as a decimal string and the stream id into Ext2.
        // ucMessageToApiMessage restores the size and stream id from exactly these two columns.
        ucmsg.setExt1(String.valueOf(apimsg.getFilesize()));
        ucmsg.setExt2(apimsg.getStreamid());
        ucmsg.setMsguri(apimsg.getMsguri());
        ucmsg.setStreamId(apimsg.getStreamid());

        // The transfer status is copied only when a FileObj is attached; otherwise transtype keeps
        // the IxteroMessage default.
        if (apimsg.getFile() != null)
        {
            ucmsg.setTranstype(apimsg.getFile().getFilestatus().getValue());
        }
        // The send time prefers currsendtime and falls back to time when that is null or empty.
        // String.valueOf turns a null fallback into the text "null".
        String curTimeStr = apimsg.getCurrsendtime();
        if (curTimeStr == null || curTimeStr.length() == 0)
        {
            curTimeStr = apimsg.getTime();
        }
        ucmsg.setSendtime(String.valueOf(curTimeStr));
        return ucmsg;
    }

    /**
     * 转换SQL消息表到API消息列表，在各种后台信息返回数据库，显示中使用。
     */
    public static List<Message> ucMessageListToApiMessageList(List<IxteroMessage> uclist)
    {
        List<Message> msgList = null;
        if (uclist == null) return msgList;
        msgList = new ArrayList<Message>();
        for (IxteroMessage ucmessage : uclist)
        {
            msgList.add(ucMessageToApiMessage(ucmessage));
        }
        return msgList;
    }

    /**
     * 转换SQL消息到API消息，在各种后台信息返回数据库，显示中使用。
     */
    public static Message ucMessageToApiMessage(IxteroMessage ucmsg)
    {
        Message msg = null;
        // Mirror of apiMessageToUcMessage: a null row gives a null Message.
        if (ucmsg == null) return msg;
        msg = new Message();
        msg.setId(ucmsg.getMsgid());
        msg.setFromuser(ucmsg.getMsguser());
        msg.setSenderName(ucmsg.getMsgusername());
        msg.setTargetID(ucmsg.getTargetID());
        msg.setTargetType(ConversationType.fromIntString(ucmsg.getMsgtype()));
        msg.setContentType(ContentType.valueOf(ucmsg.getMediatype()));
        msg.setReaded(ucmsg.getReadstatue());
        msg.setMessage(ucmsg.getMsgcontent());
        msg.setMsgurl(ucmsg.getMsgurl());
        msg.setFilename(ucmsg.getFilename());
        msg.setFilenpath(ucmsg.getFilenpath());
        // Ext1 must hold a decimal number, as apiMessageToUcMessage writes it; Long.valueOf throws
        // NumberFormatException on null or non-numeric text.
        msg.setFilesize(Long.valueOf(ucmsg.getExt1()));
        msg.setStreamid(ucmsg.getExt2());
        msg.setMsguri(ucmsg.getMsguri());
        // Only file and voice messages get a FileObj rebuilt from the converted fields, with its
        // status taken from the stored transtype. Other content types are returned without a file
        // object.
        if (msg.isFile() || msg.isVoice())
        {
            FileObj fo = new FileObj();
            fo.setMsgid(msg.getId());
            fo.setFilekey(msg.getStreamid());
            fo.setFilename(msg.getFilename());
            fo.setFilepath(msg.getFilenpath());
            fo.setFilesize(msg.getFilesize());
            fo.setFilestatus(FileObj.FileStatus.valueOf(ucmsg.getTranstype()));
            msg.setFile(fo);
        }
        // The stored send time becomes the message time; currsendtime is not restored.
        msg.setTime(ucmsg.getSendtime());
        return msg;
    }


    /**
     * Matches a closing image or imageblock tag in either raw or HTML-escaped form. For example
     * "a</image>" and "a&lt;/imageblock&gt;" both give true, while "hello" and null give false.
     */
    public static boolean isImageBody(String body)
    {
        return body != null && (body.contains("&lt;/image&gt;") || body.contains("&lt;/imageblock&gt;")
                || body.contains("</image>") || body.contains("</imageblock>"));
    }

    /**
     * 注册消息监听器，监听消息相关的XMPP数据接收
     */
    public static void registerMessageListener()
    {
        // Starts the single shared confirm thread. A Thread can be started only once, so a second
        // call on the same worker throws IllegalThreadStateException.
        msgConfimWorker.start();
        Log.e("TAG","IxteroMessageTHreadid-----"+Thread.currentThread().getId());
        // One listener handles every message packet delivered by the global listener manager. It
        // turns the packet into a Message and hands it to insertAndDispatchMsg.
        RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new MessageListener()
        {
            /**
             * 原始消息处理函数，接收到的消息会首先进入该函数，在该函数内进行基本转换和插入数据库操作
             */
            public void processMessage(Chat chat, XmppMessage msg)
            {
                // 跳过消息确认的包
                if (msg.isConfirmPacket())
                {
                    // Confirm packets only clear the pending entry for that id in the confirm
                    // worker; they are never stored or dispatched.
                    msgConfimWorker.removeConfirmingMsg(msg.getId());
                    return;
                }

                // A message counts as sync only in single chat with a non-empty sender and the
                // packet's sync flag set.
                boolean isSync = false;
                String theFromID = msg.getFromuser();
                ConversationType chatType = ConversationType.fromIntString(msg.getChattype());

                // 单聊中发送者为当前登录用户时，为其他终端同步过来的消息
                if(chatType == ConversationType.single && theFromID != null && theFromID.length() >0){
                    if(msg.isSync()){
                        isSync = true;
                    }
                }

                Message ucmsg = new Message();
                ucmsg.setId(msg.getId());
                ucmsg.setFromuser(theFromID);
                ucmsg.setTargetType(chatType);
                // For a sync message the conversation target is the recipient (tousername), so it
                // files under the chat with the other party. Otherwise the target is the sender.
                // For example, a copy of u1's message to u2 from another device gets targetID u2.
                ucmsg.setTargetID(isSync ? msg.getTousername() : theFromID);
                // Group and multi chats replace that target with the room id parsed from the
                // packet's from and to addresses.
                if (chatType == ConversationType.group || chatType == ConversationType.multi)
                {
                    // 群消息的目标为群ID（group_ID@conference... 中的 ID）
                    ucmsg.setTargetID(UcStringUtils.parseTargetID(msg.getFrom(), msg.getTo()));
                }
                ucmsg.setSync(isSync);
                ucmsg.setMessage(msg.getBody());
                // The time is the local receive time from the timer manager, not a time carried in
                // the packet.
                ucmsg.setTime(String.valueOf(IxteroTimerManager.getInstance().getCurrentTime()));
                UserEntry sender = IxteroUserService.getUserInfo(theFromID);
                // When no user info is found, the raw sender id is used as the display name.
                ucmsg.setSenderName(sender != null ? sender.getName() : theFromID);
                // The body markup chooses image or text here; the file branch below overrides this
                // whenever the packet carries a file.
                ucmsg.setContentType(isImageBody(msg.getBody()) ? ContentType.image : ContentType.text);
                if (msg.getUfile() != null)
                {
                    // 文件消息：记下文件，等待下载
                    String filename = UcStringUtils.Placeholders2SpecialChars(msg.getUfile().getFilename());
                    // A file name ending in ".amr" marks a voice message; any other name, or a
                    // null name, marks a file.
                    ucmsg.setContentType(filename != null && filename.endsWith(".amr") ? ContentType.voice : ContentType.file);
                    ucmsg.setFilename(filename);
                    ucmsg.setStreamid(msg.getUfile().getStreamid());
                    ucmsg.setFilesize(msg.getUfile().getFilesize());
                    FileObj fo = new FileObj();
                    fo.setMsgid(ucmsg.getId());
                    fo.setFilekey(ucmsg.getStreamid());
                    fo.setFilename(filename);
                    fo.setFilesize(ucmsg.getFilesize());
                    fo.setMode(msg.getUfile().getMode());
                    ucmsg.setFile(fo);
                }

                //通知给application，消息到达广播。
                insertAndDispatchMsg(msg, ucmsg, isImageBody(msg.getBody()), !isSync);
            }
        });

    }

    /**
     * 插入并分发消息，本函数中进行图文消息的单独处理，插入消息，更新会话表，发送消息被接收了的回执返回
     */
    static void insertAndDispatchMsg(XmppMessage msg, Message ucmsg, boolean isImageRawData, boolean bInsert)
    {
        // With bInsert false, nothing is stored and the method goes straight to dispatch and
        // confirmation.
        if (bInsert)
        {
            //跳过对方已接收到的推到通知消息。
            if (ucmsg.getMessage() != null && ucmsg.getMessage().contains("对方已经成功接收")) {
                return ;
            }

            // Creates or updates the conversation first, so the lookup on the next line can find
            // it.
            IxteroConversationService.CheckAndUpdateConversation(ucmsg, false);
            Conversation conversation = IxteroConversationService.getConversation(ucmsg.getTargetID());
            // System messages always resolve to the "admin" conversation, whatever their targetID
            // holds.
            if(ucmsg.getTargetType()==ConversationType.system){//冗余，防止targetID不规范或者没有！！
                 conversation = IxteroConversationService.getConversation("admin");
            }
            
            // The message is stored as already read when its conversation is the current one, when
            // it is a sync copy, or when the conversation is set to no-disturb.
            if ((conversation != null && conversation.isCurrent()) || ucmsg.isSync() || (conversation != null && conversation.getIfnodisturb()))
            {
                ucmsg.setReaded(Message.MESSAGE_READED);
            }

            //存入数据库中
            IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
            // When a row with this id already exists, the method returns here. No event and no
            // confirm packet go out for that duplicate.
            IxteroMessage sqlMsg = msgService.getMessageByMsgid(ucmsg.getId());
            if (sqlMsg != null) {
                return;
            }
            if(ucmsg.isSync()){
                IxteroMessage oldMsg = msgService.getMessageByMsgid(ucmsg.getId());
                if(oldMsg==null){
                    msgService.insertMessage(apiMessageToUcMessage(ucmsg));
                }
            }
            else {
                msgService.insertMessage(apiMessageToUcMessage(ucmsg));
                // UI notification is raised only for messages the current user did not send.
                if(ucmsg.isSender()==false){
                    IxteroBizServiceCenter bizCenter = IxteroBizServiceCenter.getInstance();
                    bizCenter.getMessageService().checkNotifyUI(ucmsg);
                }
            }
            // Image parsing runs on its own thread after the insert, so the row it updates by
            // message id already exists.
            if (isImageRawData)
            {
                parseAndUpdateImageMessage(ucmsg);
            }

        }
        //分发消息到配置的事件处理器。
        dispatchMessage(ucmsg, msg);
    }


    /**
     * Each receiver registered for MessageEvent gets its own event (code 0, empty text) through
     * reflection. Reflection errors and exceptions thrown by a receiver are printed and do not
     * stop the remaining receivers.
     */
    private static void dispatchMessage(Message ucmsg, XmppMessage msg)
    {
        CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(MessageEvent.class);
        if (eventReceivers != null)
        {
            for (EventReceiver receiver : eventReceivers)
            {
                if(receiver.getMethod()!=null)
                {
                    MessageEvent event = new MessageEvent(0, "", ucmsg);
                    try
                    {
                        receiver.getMethod().invoke(receiver.getReceiver(), event);
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch (InvocationTargetException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            // The confirm packet goes out only after all receivers have run. The else branch sends
            // it too, so a confirm is sent whether or not any receivers are registered.
            XmppMessage confirmPacket = msg.createConfirmPacket();
            IxteroMessageManager.getInstance().sendMessage(confirmPacket.toXmlString());

        }
        else
        {
            XmppMessage confirmPacket = msg.createConfirmPacket();
            IxteroMessageManager.getInstance().sendMessage(confirmPacket.toXmlString());
        }
    }


    /**
     * 立即获取服务器同步信息
     */
    public static void getSyncMessage()
    {
        // A non-empty stored property replaces the in-memory time. Otherwise the current
        // lastestMessageTime, possibly 0, is sent as the sync start.
        String value = IxteroDepartManager.getInstance().getUserproperty(IxteRoClient.getLoginUsername(), "lastestmessagetime");
        if (!IxteroGlobals.isEmpty(value))
        {
            lastestMessageTime = IxteroGlobals.parseLongNoException(value);
        }
        IxteroMessageManager.getInstance().getSyncMessage(lastestMessageTime);
    }

    /**
     * 获取所有离线消息的会话
     */
    public static List<Conversation> getOffMsgConversations()
    {
        // Always returns a list, empty when there are no offline entries. It builds one
        // conversation per entry, using the same target-id rules as readOfflineMessage, so the ids
        // match that method's helper keys.
        List<Conversation> conversations = new ArrayList<Conversation>();
        UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
        List<IxteroMessageRecent> recentList = xmppServiceFactory.getMessageService().getOfflineMessageRecent();
        if (recentList != null && recentList.size() > 0)
        {
            for (IxteroMessageRecent rec : recentList)
            {
                // Group and multi entries use the parsed room id. Broadcast entries use a
                // generated broadcast id made from the bare name and an empty second part. Every
                // other type uses the bare user name.
                ConversationType targetType = ConversationType.valueOfString(rec.getMsgtype(), rec.getTarget());
                String targetID;
                if(targetType == ConversationType.group || targetType == ConversationType.multi){
                    targetID = UcStringUtils.parseTargetID(rec.getTarget());
                }
                else if (targetType == ConversationType.broadcast)
                {
                    targetID = IxteRoBizIDUtils.generatorBroadcastTargetId(UcStringUtils.parseName(rec.getTarget()), "");
                }
                else
                {
                    targetID = UcStringUtils.parseName(rec.getTarget());
                }
                Conversation conversation = IxteroConversationService.justCreateConversation(targetID, targetType);
                conversations.add(conversation);
            }
            return conversations;
        }
        else
        {
            return conversations;
        }
    }

    /**
     * 立即开始拉取所有离线的消息
     */
    public static void readOfflineMessage()
    {
        // Buffered messages from any previous round are saved first, then the map is emptied, so
        // old helpers cannot receive new results.
        initOfflineMsgHelper();
        offlineMsgHelperHash.clear();
        new AsyncTaskScheduler(false)
        {
            @Override
            public void onCall()
            {
                try
                {
                    // The worker waits 2000 ms before asking for the offline summary; an interrupt
                    // only prints its trace and the work continues.
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
                List<IxteroMessageRecent> recentList = xmppServiceFactory.getMessageService().getOfflineMessageRecent();
                if (recentList != null && recentList.size() > 0)
                {
                    for (IxteroMessageRecent rec : recentList)
                    {
                        ConversationType targetType = ConversationType.valueOfString(rec.getMsgtype(), rec.getTarget());
                        String targetID;
                        if(targetType == ConversationType.group || targetType == ConversationType.multi){
                            targetID = UcStringUtils.parseTargetID(rec.getTarget());
                        }
                        else if (targetType == ConversationType.broadcast)
                        {
                            targetID = IxteRoBizIDUtils.generatorBroadcastTargetId(UcStringUtils.parseName(rec.getTarget()), "");
                        }
                        else
                        {
                            targetID = UcStringUtils.parseName(rec.getTarget());
                        }
                        // The helper is registered, with the entry's unread count as its target
                        // total, before that conversation's fetch is requested. put replaces any
                        // helper already held for the same id.
                        offlineMsgHelperHash.put(targetID, new OfflineMsgHelper(targetID, rec.getUnreaded()));

                        IxteroMessageManager.getInstance().fetchOfflineMessage(rec);
                    }
                }
                else
                {
                    return;
                }
            }

            @Override
            public void onCallback()
            {
            }
        }.start();
    }

    /**
     * 离线消息接收辅助器，批量存存储消息到数据库
     */
    public static class OfflineMsgHelper
    {
        String targetID;

        /**
         * Number of offline messages expected for this target, taken from the unread count.
         */
        int allCount;

        /**
         * Number of messages accepted so far; when it equals allCount, the batch is saved.
         */
        int currentCount = 0;

        /**
         * Converted messages waiting for the batch insert; they are copied out and cleared when
         * saved.
         */
        private ArrayList<IxteroMessage> penddingMsg = new ArrayList<IxteroMessage>();

        private int currentCopyIndex = 0;

        public OfflineMsgHelper(String targetid, int count)
        {
            this.targetID = targetid;
            this.allCount = count;
        }

        public String getTargetID()
        {
            return targetID;
        }

        public void setTargetID(String targetID)
        {
            this.targetID = targetID;
        }

        public int getAllCount()
        {
            return allCount;
        }

        public void setAllCount(int count)
        {
            this.allCount = count;
        }

        public int getCurrentCount()
        {
            return currentCount;
        }

        public void setCurrentCount(int currentCount)
        {
            this.currentCount = currentCount;
        }

        private void increaseCurrentCount()
        {
            this.currentCount = this.currentCount + 1;
        }

        /**
         * Tells each OfflineMessageUpdateEvent receiver, through reflection, that this target's
         * offline batch has been written. Receiver errors are printed and skipped.
         */
        public void notifyUpdate()
        {
            CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(OfflineMessageUpdateEvent.class);
            if (eventReceivers != null)
            {
                for (EventReceiver receiver : eventReceivers)
                {
                    if(receiver.getMethod()!=null)
                    {
                        OfflineMessageUpdateEvent event = new OfflineMessageUpdateEvent(targetID);
                        try
                        {
                            receiver.getMethod().invoke(receiver.getReceiver(), event);
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InvocationTargetException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }

        /**
         * The helper removes itself from the shared map first, so after any call it is no longer
         * found there, even when nothing gets saved.
         */
        public void saveMessage()
        {
            IxteroMessageService.offlineMsgHelperHash.remove(this.targetID);

            // beginSave is cleared only when a non-empty batch is written, so at most one batch
            // per helper is saved. Calls that find the buffer empty leave the flag set.
            if (!beginSave)
            {
                return;
            }

            if (penddingMsg.size() > 0)
            {
                beginSave = false;
                // The pending list is copied and cleared before the thread starts, so the insert
                // works on a snapshot and later additions do not change it.
                List<IxteroMessage> msglist = new ArrayList<IxteroMessage>();
                msglist.addAll(penddingMsg);
                penddingMsg.clear();
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Insert and notification run off the caller's thread; receivers hear
                        // about the batch only after the insert returns.
                        UCDaoServiceFactory.getInstance().getMessageService().inertOfflineMessages(msglist);
                        notifyUpdate();
                    }
                }).start();
            }
            else
            {
                return;
            }
        }

        /**
         * One-shot flag guarding saveMessage.
         */
        boolean beginSave = true;

        public void processOfflineMsg(Message msg)
        {
            // Messages that convert to null are ignored and not counted.
            IxteroMessage ucmsg = apiMessageToUcMessage(msg);
            if (ucmsg == null)
            {
                return;
            }
            penddingMsg.add(ucmsg);
            increaseCurrentCount();

            // The batch is saved when the accepted count reaches the expected total exactly. For
            // example, with allCount 3, the third accepted message triggers saveMessage.
            if (allCount == currentCount)
            {
                if (currentCount > 0)
                {
                    saveMessage();
                }
            }
        }

    }

    /**
     * Flushes every helper that is still waiting for messages. saveMessage removes entries during
     * this loop; ConcurrentHashMap iterators allow that without ConcurrentModificationException.
     */
    private static void initOfflineMsgHelper()
    {
        if (offlineMsgHelperHash.size() > 0)
        {
            Iterator<OfflineMsgHelper> itor = offlineMsgHelperHash.values().iterator();
            while (itor.hasNext())
            {
                OfflineMsgHelper msghelper = itor.next();
                if (msghelper != null)
                {
                    msghelper.saveMessage();
                }
            }
        }
    }

    /**
     * A user JID is the default. Group targets map to the room JID built from "group_" plus the
     * id, and multi targets to the one built from "mucroom_" plus the id. For example, group
     * target 42 gives createMucJid("group_42").
     */
    private static String generatorMessageToJID(Message _msg)
    {
        String tojid = RXMPPClientManager.getInstance().createUserJid(_msg.getTargetID());
        if (_msg.getTargetType() == ConversationType.group)
        {
            tojid = RXMPPClientManager.getInstance().createMucJid("group_" + _msg.getTargetID());
        }
        else if (_msg.getTargetType() == ConversationType.multi)
        {
            String fullID = "mucroom_" + _msg.getTargetID();
            tojid = RXMPPClientManager.getInstance().createMucJid(fullID);
        }
        return tojid;
    }

    /**
     * For rooms, the sender address is the room JID with the sender id appended as resource. For
     * example, u1 in group 42 gives the JID for "group_42" followed by "/u1".
     */
    private static String generatorMessageFromJID(Message _msg)
    {
        String fromjid = RXMPPClientManager.getInstance().createUserJid(_msg.getFromuser());
        if (_msg.getTargetType() == ConversationType.group)
        {
            fromjid = RXMPPClientManager.getInstance().createMucJid("group_" + _msg.getTargetID()) + "/" + _msg.getFromuser();
        }
        else if (_msg.getTargetType() == ConversationType.multi)
        {
            String fullID = "mucroom_" + _msg.getTargetID();
            fromjid = RXMPPClientManager.getInstance().createMucJid(fullID) + "/" + _msg.getFromuser();
        }
        return fromjid;
    }

    /**
     * Requires a non-null body. When an opening imageblock tag is present, a closing one must
     * follow it, or substring throws StringIndexOutOfBoundsException.
     */
    private static String processMessageBody(String _msg)
    {
        String msgBody = _msg;
        int startIndex = msgBody.indexOf("<imageblock>");
        if (startIndex != -1)
        {
            // Only the text before the opening tag is converted to decimal Unicode; the block and
            // everything from the closing tag on are kept as they are. For
            // "hi<imageblock>X</imageblock>bye", only "hi" is converted.
            int endIndex = msgBody.indexOf("</imageblock>");
            String ignoreString = msgBody.substring(startIndex, endIndex);
            msgBody.substring(0, startIndex);
            // 图片块内容保持原样，只对其前后的文本做Unicode转换
            msgBody = IxteroGlobals.toDecimalUnicode(msgBody.substring(0, startIndex)) + ignoreString + msgBody.substring(endIndex);
        }
        else
        {
            msgBody = IxteroGlobals.toDecimalUnicode(msgBody);
        }
        return msgBody;
    }

    /**
     * 删除消息，并删除对应的会话
     */
    public static int deleteMessage(String targetID, ConversationType type)
    {
        // A DAO result of 0 is treated as success, and the conversation delete then supplies the
        // return value. Any other result returns -1 and leaves the conversation in place.
        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
        int ret = msgService.deleteMessage(targetID, String.valueOf(type.getValue()));
        if (0 == ret)
        {
            return IxteroConversationService.deleteConversation(targetID);
        }
        else
        {
            return -1;
        }
    }

    /**
     * 发送一条通用消息，一个包含所有发送消息的基本操作的函数
     */
    public static Message sendMessage(Message _msg, boolean confirm)
    {
        // Every call resets the send status and builds a new msguri, including resends from the
        // confirm worker. The uri is the millisecond time without its first three digits, prefixed
        // by five random characters. For example, 1234567890123 becomes five random characters
        // followed by "4567890123".
        _msg.setSendStatus(0);
        String time = System.currentTimeMillis() + "";
        time = time.substring(3, time.length());
        time = UcStringUtils.getRandomString(5) + time;
        _msg.setMsguri(time);
        // Only text is tracked for confirmation here, and only when confirm is true. Images are
        // tracked in sendImageMsg, and files once their upload succeeds. Any other content type is
        // returned without being sent.
        if (_msg.isText())
        {
            if (confirm)
            {
                msgConfimWorker.appendConfirmingMsg(_msg);
            }
            sendTextMessage(_msg);
        }
        else if (_msg.isImage())
        {
            sendImageMsg(_msg);
        }
        else if (_msg.isFile() || _msg.isVoice())
        {
            sendFileMsg(_msg);
        }
        return _msg;
    }

    /**
     * 发送文本消息
     */
    private static Message sendTextMessage(Message _msg)
    {
        // Special characters become placeholders first, and processMessageBody then converts the
        // result to Unicode. The group name is set only when present.
        String tojid = generatorMessageToJID(_msg);
        String fromjid = generatorMessageFromJID(_msg);
        XmppMessage msg = XmppMessage.createMessagePacket(fromjid, tojid, _msg.getTargetType().toString(), _msg.getId());
        msg.setBody(processMessageBody(UcStringUtils.SpecialChars2Placeholders(_msg.getMessage())));
        msg.setMsguri(_msg.getMsguri());
        msg.setSenderdptName(_msg.getSenderdptName());
        msg.setSenderName(_msg.getSenderName());
        if(_msg.getGroupName()!= null){
            msg.setGroupName(_msg.getGroupName());
        }
        log.info("发送消息:" + _msg);

        sendAndInsertMessage(_msg, msg, true);
        return _msg;
    }


    // 标准xmpp消息通道，发送消息，插入到数据库
    private static boolean sendAndInsertMessage(Message _msg, XmppMessage xmppMsg, boolean bInsert)
    {
        // A resend is sent but never stored again, and no callback runs, so the message table
        // keeps a single row.
        boolean sendRet = IxteroMessageManager.getInstance().sendMessage(xmppMsg.toXmlString());
        if (_msg.isResend())
        {
            return sendRet;
        }
        // Storage, conversation update and the success callback happen only when the send reports
        // success and bInsert is set.
        if (sendRet && bInsert)
        {
            // 插入消息表
            IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
            msgService.insertMessage(apiMessageToUcMessage(_msg));

            // 更新会话表
            IUCDaoConversationService conversationService = UCDaoServiceFactory.getInstance().getConversationService();
            conversationService.updateLatestMessage(_msg.getTargetID(), _msg.getId(),
                    String.valueOf(_msg.getTime()), 0);
            Conversation conversation = IxteroConversationService.getConversation(_msg.getTargetID());
            if (conversation != null)
            {
                conversation.setLatestMessage(_msg);
                conversation.setLatestMsgDate(String.valueOf(_msg.getTime()));
            }

            // File messages are skipped here because the upload callback reports their result.
            if (!_msg.isFile() && _msg.getSendCompleteCallback() != null)
            {
                _msg.getSendCompleteCallback().gotResult(0, "send success");
            }

            // The message time must be a numeric string, or parseLong throws. The stored property
            // is that time plus 3000 ms; for example, time 1000 stores "4000".
            lastestMessageTime = Long.parseLong(_msg.getTime());
            // 记录最后发送、接收消息时间（包括系统消息通道）
            IxteroDepartManager.getInstance().setUserproperty(IxteRoClient.getLoginUsername(), "lastestmessagetime",
                    String.valueOf(lastestMessageTime + 3000));
        }
        else
        {
            if (!_msg.isFile() && _msg.getSendCompleteCallback() != null)
            {
                _msg.getSendCompleteCallback().gotResult(1, "send failure");
            }
        }
        return sendRet;
    }


    /**
     * Used for file messages right after their upload has started, so the row exists when the
     * upload callback updates its transfer status by message id. Resends return early to avoid a
     * second row.
     */
    private static void insertMessage(Message _msg)
    {
        if (_msg.isResend())
        {
            return;
        }
        // 插入消息表
        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
        msgService.insertMessage(apiMessageToUcMessage(_msg));

        // 更新会话表
 
        IUCDaoConversationService conversationService = UCDaoServiceFactory.getInstance().getConversationService();
        conversationService.updateLatestMessage(_msg.getTargetID(), _msg.getId(),
                String.valueOf(_msg.getTime()), 0);
        Conversation conversation = IxteroConversationService.getConversation(_msg.getTargetID());
        if (conversation != null)
        {
            conversation.setLatestMessage(_msg);
            conversation.setLatestMsgDate(String.valueOf(_msg.getTime()));
        }
        // Same time bookkeeping as sendAndInsertMessage: a numeric time is required, and 3000 is
        // added to the stored value.
        lastestMessageTime = Long.parseLong(_msg.getTime());
        // 记录最后发送、接收消息时间（包括系统消息通道）
        IxteroDepartManager.getInstance().setUserproperty(
                IxteRoClient.getLoginUsername(), "lastestmessagetime",
                String.valueOf(lastestMessageTime + 3000));
    }

    /**
     * 发送图片消息，图片数据编码后放入消息体发送
     */
    private static void sendImageMsg(final Message _message)
    {
        // A forwarded image starts with send status 1.
        if (_message.isForward())
        {
            // 图片转发
            _message.setSendStatus(1);
        }
        // Without a GetImageCallback nothing is sent and no result is reported.
        if (_message.getGetImageCallback() != null)
        {
            final Message message = _message;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 耗时操作
                    String imgBlock = message.getGetImageCallback().GetImageBlock(message.getLocalfullpath());
                    // The block is loaded and encoded on a new thread. An empty block reports
                    // result 1 to the callback and sends nothing.
                    String bodyData = UcMessageRichText.encodeImageBody(message.getFilename(), imgBlock, message.getGetImageCallback().isImageScaled());
                    if (IxteroGlobals.isEmpty(imgBlock))
                    {
                        message.getGetImageCallback().gotResult(1, "");
                    }
                    else
                    {
                        message.getGetImageCallback().gotResult(0, "");
                        message.setMessage(bodyData);
                        String tojid = generatorMessageToJID(message);
                        String fromjid = generatorMessageFromJID(message);
                        XmppMessage msg = XmppMessage.createMessagePacket(fromjid, tojid, message.getTargetType().toString(), message.getId());
                        // For images, the Unicode conversion runs first, then "&" is escaped, then
                        // placeholders are applied. This order differs from sendTextMessage.
                        msg.setBody(UcStringUtils.SpecialChars2Placeholders(processMessageBody(message.getMessage()).replaceAll("&", "&amp;")));
                        msg.setSenderdptName(message.getSenderdptName());
                        msg.setSenderName(message.getSenderName());
                        if(message.getGroupName() != null){
                            msg.setGroupName(message.getGroupName());
                        }
                        // Tracking is registered before the send, so a resend can happen even if
                        // the first send fails.
                        msgConfimWorker.appendConfirmingMsg(message);
                        msg.setMsguri(message.getMsguri());
                        sendAndInsertMessage(message, msg, true);

                    }
                }
            }).start();
        }
    }

    /**
     * 发送文件消息，利用Http upload上传服务器
     */
    private static void sendFileMsg(Message _message)
    {
        // The upload starts asynchronously and the row is inserted immediately, before any upload
        // result.
        uploadFile(_message);
        insertMessage(_message);
    }

    /**
     * Uploads the file over HTTP, then announces it with an XMPP packet carrying the file
     * metadata. For file and voice messages the result is recorded as the stored transfer status.
     * When a resend from the confirm worker comes back through sendMessage, the file is uploaded
     * again.
     */
    public static void uploadFile(final Message _msg)
    {
        final ProgressUpdateCallback grogressCallback = _msg.getProgressUpdateCallback();
        log.info("文件上传:" + _msg.getFilename() + "|" + _msg.getFilenpath() + "|" + _msg);
        String streamid = _msg.getStreamid();
        // A missing stream id is replaced by "jsi_" plus 15 random characters. That new id is
        // written back to the message only after a successful upload.
        if (IxteroGlobals.isEmpty(streamid))
        {
            streamid = "jsi_" + UcStringUtils.getRandomString(15);
        }
        String url = IxteroFileManager.getInstance().getFileHttpUploadUrl(streamid, _msg.getFilename());
        log.info("文件上传地址:" + url);
        final IxteroFile uf = new IxteroFile();
        uf.setFilename(UcStringUtils.SpecialChars2Placeholders(_msg.getFilename()));
        uf.setStreamid(streamid);
        uf.setUserjid(IxteRoClient.getLoginUserJid());
        uf.setSender(IxteRoClient.getLoginUserJid());
        uf.setUrl(url);
        uf.setFilepath(_msg.getFilenpath());
        uf.setFilesize(_msg.getFilesize());
        if (_msg.isImage())
        {
            // Mode "1" marks an image; downloadFile sends mode-"1" files to the image folder.
            uf.setMode("1");
        }
        // The system offline receiver is the default. Single-chat file and voice uploads replace
        // it with the peer's JID before sending.
        uf.setReceiver(IxteroFileManager.getInstance().getSystemOfflineReceiver());
        final Message msg = _msg;
        new HttpReqTask(url, streamid, _msg.getFilenpath(), new ProgressUpdateCallback()
        {
            @Override
            public void onProgressStar(String keyString)
            {
                if (grogressCallback != null)
                {
                    grogressCallback.onProgressStar(keyString);
                }
            }

            @Override
            public void onProgressUpdate(String keyString, double percent)
            {
                if (grogressCallback != null)
                {
                    grogressCallback.onProgressUpdate(keyString, percent);
                }
            }

            @Override
            public void gotResult(int resultCode, String resultText)
            {
                // The caller's progress callback sees every event first, and the announcement
                // packet follows after it.
                if (grogressCallback != null)
                {
                    grogressCallback.gotResult(resultCode, resultText);
                }
                if (resultCode==0)
                {
                    if(msg.isFile() || msg.isVoice()){
                        // File and voice messages are tracked for confirmation only once the
                        // upload has succeeded.
                        msgConfimWorker.appendConfirmingMsg(msg);
                    }
                    if (msg.getTargetType() == ConversationType.single)
                    {
                        String tousernamejid = generatorMessageToJID(msg);
                        String fromjid = generatorMessageFromJID(msg);
                        uf.setSender(RXMPPClientManager.getInstance().getUserLoginJid());
                        if(msg.isFile() || msg.isVoice()){
                            uf.setReceiver(tousernamejid);
                        }
                        XmppMessage xmppMsg = XmppMessage.createMessagePacket(fromjid, tousernamejid,
                                msg.getTargetType().toString(), msg.getId());
                        xmppMsg.setUfile(uf);
                        xmppMsg.setStreamid(uf.getStreamid());
                        xmppMsg.setMsguri(msg.getMsguri());
                        xmppMsg.setSenderName(msg.getSenderName());
                        xmppMsg.setSenderdptName(msg.getSenderdptName());
                        if(msg.getGroupName()!= null){
                            xmppMsg.setGroupName(msg.getGroupName());
                        }
                        IxteroMessageManager.getInstance().sendMessage(xmppMsg.toXmlString());
                    }
                    if (msg.getTargetType() == ConversationType.group || msg.getTargetType() == ConversationType.multi)
                    {
                        String tojid = generatorMessageToJID(msg);
                        String fromjid = generatorMessageFromJID(msg);
                        XmppMessage mucxmppMsg = XmppMessage.createMessagePacket(fromjid, tojid,
                                msg.getTargetType().toString(), msg.getId());
                        // Room uploads record the room JID as conid and set messagetype 1 on the
                        // file details.
                        uf.setConid(tojid);
                        uf.setMessagetype(1);
                        mucxmppMsg.setUfile(uf);
                        mucxmppMsg.setStreamid(uf.getStreamid());
                        mucxmppMsg.setMsguri(msg.getMsguri());
                        mucxmppMsg.setSenderName(msg.getSenderName());
                        mucxmppMsg.setSenderdptName(msg.getSenderdptName());
                        if(msg.getGroupName()!= null){
                            mucxmppMsg.setGroupName(msg.getGroupName());
                        }
                        IxteroMessageManager.getInstance().sendMessage(mucxmppMsg.toXmlString());
                    }
                    msg.setStreamid(uf.getStreamid());
                    // Only file and voice messages report the send result and store a transfer
                    // status; image uploads leave the status unchanged here.
                    if(msg.isFile() || msg.isVoice()) {
                        if (msg.getSendCompleteCallback() != null) {
                            msg.getSendCompleteCallback().gotResult(resultCode, "");
                        }
                        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
                        if(resultCode == 0){
                            msg.getFile().setFilestatus(FileObj.FileStatus.complite);
                            msgService.updateFileTransferStatus(msg.getId(), FileObj.FileStatus.complite.getValue());
                        }
                        else {
                            msg.getFile().setFilestatus(FileObj.FileStatus.error);
                            msgService.updateFileTransferStatus(msg.getId(), FileObj.FileStatus.error.getValue());
                        }
                    }
                }
                else
                {
                    Log.e("TAG", "文件上传失败");
                    // On a failed upload, file and voice messages report the result code and store
                    // the error status. msg.getFile() must be non-null for them.
                    if(msg.isFile() || msg.isVoice()) {
                        if (msg.getSendCompleteCallback() != null) {
                            msg.getSendCompleteCallback().gotResult(resultCode, "");
                        }
                        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
                        msg.getFile().setFilestatus(FileObj.FileStatus.error);
                        msgService.updateFileTransferStatus(msg.getId(), FileObj.FileStatus.error.getValue());
                    }
                }
            }
        }).start();

    }

    /**
     * Builds a packet addressed like an outgoing message with the same id and sends only its
     * confirm packet.
     */
    public void sendConfirmMessage(Message _msg)
    {
        String tojid = generatorMessageToJID(_msg);
        String fromjid = generatorMessageFromJID(_msg);
        XmppMessage msg = XmppMessage.createMessagePacket(fromjid, tojid, _msg.getTargetType().toString(), _msg.getId());
        XmppMessage msg2 = msg.createConfirmPacket();
        IxteroMessageManager.getInstance().sendMessage(msg2.toXmlString());
    }


    /**
     * 获取所有离线消息对象
     */
    public List<MessageOff> getOfflineMesageList()
    {
        // Always returns a list, empty when nothing is held. Each entry's id is taken from msguri,
        // and its time is epoch milliseconds formatted as "yyyy-MM-dd HH:mm:ss" in the device's
        // default time zone. A null or empty time leaves the entry's time unset.
        List<MessageOff> theMsgList = new ArrayList<MessageOff>();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<IxteroMessageOff> theOffList = IxteroMessageManager.getInstance().getAllOfflineMessage();

        if (theOffList != null && theOffList.size() > 0)
        {
            for (IxteroMessageOff theOffObj : theOffList)
            {

                MessageOff mo = new MessageOff();

                mo.setChattype(theOffObj.getChattype());

                mo.setBody(theOffObj.getBody());

                mo.setConfid(theOffObj.getConfid());

                mo.setConfname(theOffObj.getConfname());

                mo.setId(theOffObj.getMsguri());

                if (theOffObj.getTime() != null && theOffObj.getTime().length() > 0)
                {
                    long thetime = IxteroGlobals.parseLongNoException(theOffObj.getTime());
                    mo.setTime(sf.format(new Date(thetime)));
                }

                mo.setSender(theOffObj.getSender());

                mo.setSendername(theOffObj.getSendername());

                theMsgList.add(mo);
            }

            return theMsgList;
        }
        else
        {
            return theMsgList;
        }
    }

    /**
     * Downloads the message's file on a new thread into a folder chosen by type. Voice goes to the
     * audio folder. Images and mode-"1" files go to the image folder. Other files go to the
     * download folder unless their name ends in .png, .jpeg or .jpg; that check is case-sensitive.
     */
    public static  void downloadFile(Message msg) {
        final Message ucmsg = msg;
        final String filekey = msg.getStreamid();
        String url = IxteroFileManager.getInstance().getFileHttpDownloadUrl(filekey, UcStringUtils.SpecialChars2Placeholders(msg.getFilename()));
        String _path = "";
        String _base = "";
        if(msg.isVoice()){
            _base = FileService.getIxteRoAudioPath();
            _path = _base + "/" + msg.getFilename();
        }else if(msg.isImage() || (msg.getFile() != null && "1".equalsIgnoreCase(msg.getFile().getMode()))){
            _base = FileService.getIxteroImagePath();
            _path = _base + "/" + msg.getFilename();
        }else {
            _base = FileService.getIxteroImagePath();
            _path = _base + "/" + msg.getFilename();
            // 非图片文件保存到下载目录，重名时在文件名后追加序号
            if(!msg.getFilename().endsWith(".png")&&!msg.getFilename().endsWith(".jpeg")&&!msg.getFilename().endsWith(".jpg")){
                 _base = com.ralbenor.ixtero.tools.FileService.getIxteRoDownLoadSDExternalPah(true);
                 _path = _base + File.separator+ "/" + msg.getFilename();
                 // A name that resolves outside the download folder, such as one containing "../",
                 // stops the whole download.
                 if (!isInsideFolder(_base, _path))
                 {
                     return;
                 }
                 File file = new File(_path);
                 int copyIndex = 0;
                 String origname = msg.getFilename();
                 int dotIndex = origname.lastIndexOf(".");
                 String newfilename = dotIndex >= 0 ? origname.substring(0, dotIndex) : origname;
                 String format = dotIndex >= 0 ? origname.substring(dotIndex) : "";
                 // Existing names get a numbered suffix before the extension until a free name is
                 // found. For example, when "a.txt" exists, the name becomes "a(1).txt", then
                 // "a(2).txt"; a name without a dot gets "a(1)".
                 while (file.exists()){
                       copyIndex++;
                       _path = com.ralbenor.ixtero.tools.FileService.getIxteRoDownLoadSDExternalPah(true) + File.separator + "/"+  newfilename+
                                                   "("+copyIndex+")"+ format;
                       file = new File(_path);
                       msg.getFile().setFilename(newfilename+"("+copyIndex+")"+ format);
                       msg.setFilename(newfilename+"("+copyIndex+")"+ format);
                   }

                // The possibly renamed file name is saved to the row and the conversation, then a
                // refresh broadcast goes out, all before the download begins.
                IxteroMessage sqlmsg = apiMessageToUcMessage(msg);
                UCDaoServiceFactory.getInstance().getMessageService().updateMessage(sqlmsg);
                IxteroConversationService.updateConversation(msg.getMsguri());
                IxteRoClient.getContext().sendBroadcast(new Intent("com.ralbenor.ixtero.refresh.message"));
            }
        }
        // Downloads only when a name and path are set and the path stays inside the chosen base
        // folder. The message must also carry a FileObj, checked on the next step.
        if(!IxteroGlobals.isEmpty(msg.getFilename()) && !IxteroGlobals.isEmpty(_path) && isInsideFolder(_base, _path)){
            final String path = _path;
            if(msg.getFile()!= null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        FileOutputStream fileOut = null;
                        InputStream input = null;
                        try
                        {
                            // An existing image file is deleted so the new download replaces it.
                            if(ucmsg.isImage()){
                                File file = new File(path);
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                            URL connectUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
                            input = conn.getInputStream();
                            if (ucmsg.getProgressUpdateCallback() != null)
                            {
                                ucmsg.getProgressUpdateCallback().onProgressStar(filekey);
                            }
                            File file = new File(path);
                            fileOut = new FileOutputStream(file);
                            byte[] buffer = new byte[2048];
                            int count = 0;
                            int readed = 0;
                            int total = conn.getContentLength();
                            while ((count = input.read(buffer)) != -1)
                            {
                                fileOut.write(buffer, 0, count);
                                readed += count;
                                // Percent is bytes read times 100 over the reported content
                                // length. For example, 1024 of 4096 bytes gives 25.
                                int p = (int) (readed * 100.0f / total);
                                //设置当前下载进度
                                if (ucmsg.getProgressUpdateCallback() != null)
                                {
                                    ucmsg.getProgressUpdateCallback().onProgressUpdate(filekey, p);
                                }
                            }
                            fileOut.flush();

                            // On success, the complete status and the final path are stored before
                            // the callback reports result 0.
                            FileObj fileEntry = ucmsg.getFile();
                            fileEntry.setFilestatus(FileObj.FileStatus.complite);
                            fileEntry.setFilepath(path);
                            updateFileStatus(fileEntry);
                            if (ucmsg.getProgressUpdateCallback() != null)
                            {
                                ucmsg.getProgressUpdateCallback().gotResult(0, filekey);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception, network or file, stores the error status and reports
                            // result 1.
                            FileObj fileEntry = ucmsg.getFile();
                            updateFileStatus(fileEntry.getMsgid(), FileObj.FileStatus.error);
                            if (ucmsg.getProgressUpdateCallback() != null)
                            {
                                ucmsg.getProgressUpdateCallback().gotResult(1, filekey);
                            }
                        }
                        finally
                        {
                            if (fileOut != null)
                            {
                                try
                                {
                                    fileOut.close();
                                }
                                catch (IOException e)
                                {
                                }
                            }
                            if (input != null)
                            {
                                try
                                {
                                    input.close();
                                }
                                catch (IOException e)
                                {
                                }
                            }
                        }
                        // The list-refresh broadcast goes out after both success and failure.
                        Intent i = new Intent("refresh_list_now");
                        IxteRoClient.getContext().sendBroadcast(i);
                    }
                }).start();
            }
        }


    }

    /**
     * Both paths are canonicalised, and the base gets a trailing separator so a sibling such as
     * "/dl2/x" does not match base "/dl". Any IOException gives false.
     */
    private static boolean isInsideFolder(String base, String path)
    {
        try
        {
            String baseDir = new File(String.valueOf(base)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Does nothing without a platform adapter. Otherwise the body is parsed on a new thread. When
     * a local path comes back, the row's status is set to 0 with that path, and
     * FileStatusUpdateEvent receivers are notified.
     */
    public static void parseAndUpdateImageMessage(final Message _msg) {
        if(IxteRoClient.getPlateformAdapter() != null){
            final Message msg = _msg;
            new Thread(new Runnable(){
                @Override
                public void run(){
                    Message parsedMsg = IxteRoClient.getPlateformAdapter().parseImageMsgBody(msg);
                    if(IxteroGlobals.isEmpty(parsedMsg.getFilenpath()) == false)
                    {
                        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
                        msgService.updateFileTransferStatus(parsedMsg.getId(), 0, parsedMsg.getFilenpath());
                        notifyFileChange(parsedMsg);
                    }
                }
            }).start();

        }
    }

    /**
     * Writes both status and path, and only when the FileObj and its message id are present.
     */
    public static void updateFileStatus(FileObj file) {
        if(file != null && IxteroGlobals.isEmpty(file.getMsgid()) ==false){
            IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
            msgService.updateFileTransferStatus(file.getMsgid(), file.getFilestatus().getValue(), file.getFilepath());
        }
    }

    /**
     * Writes the status only; a null status or an empty id does nothing.
     */
    public static void updateFileStatus(String msgid, FileObj.FileStatus status) {
        if(status != null && IxteroGlobals.isEmpty(msgid) ==false){
            IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
            msgService.updateFileTransferStatus(msgid, status.getValue());
        }
    }

    /**
     * Stores status 0 with the given path on a new thread; no event is raised.
     */
    public static void updateImagePath(final String msgid, final String path) {
        if(IxteroGlobals.isEmpty(msgid) == false && IxteroGlobals.isEmpty(path) == false){
           new Thread(new Runnable(){
               @Override
               public void run()
               {
                   IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
                   msgService.updateFileTransferStatus(msgid, 0, path);
               }
           }).start();
        }
    }

    /**
     * Builds a FileObj from the message fields when none is attached, so every receiver gets an
     * event with a file; that new object has no status set.
     */
    public static void notifyFileChange(Message msg) {
        if(msg.getFile()== null) {
            FileObj fileobj = new FileObj();
            fileobj.setMsgid(msg.getId());
            fileobj.setFilekey(msg.getStreamid());
            fileobj.setFilename(msg.getFilename());
            fileobj.setFilepath(msg.getFilenpath());
            fileobj.setFilesize(msg.getFilesize());
            msg.setFile(fileobj);
        }
        CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(FileStatusUpdateEvent.class);
        if (eventReceivers != null)
        {
            for (EventReceiver receiver : eventReceivers)
            {
                if(receiver.getMethod()!=null)
                {
                    FileStatusUpdateEvent event = new FileStatusUpdateEvent(msg);
                    try
                    {
                        receiver.getMethod().invoke(receiver.getReceiver(), event);
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch (InvocationTargetException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /*
    * 根据msgid获取具体的消息信息
    * */
    public static Message getMessage(String msgid){
        // Returns null when no row has this id.
        IUCDaoMessageService msgService = UCDaoServiceFactory.getInstance().getMessageService();
        return ucMessageToApiMessage(msgService.getMessageByMsgid(msgid));
    }

    /**
     * Single shared worker, started by registerMessageListener and used by every send path.
     */
    static MessageConfirmWorker msgConfimWorker = new MessageConfirmWorker();

    /**
     * Background loop that resends messages whose confirmation has not arrived. It checks whenever
     * a message is appended and otherwise at least every 60000 ms.
     */
    static class MessageConfirmWorker extends Thread
    {

        private static AtomicInteger mWiatCounter = new AtomicInteger();

        /**
         * Age in ms after which a tracked message is resent.
         */
        private static int confimSnapTime = 30000;

        /**
         * Keyed by message id; appending the same id again replaces the entry and resets its start
         * time.
         */
        private ConcurrentHashMap<String, Message> confirmingMsgHash = new ConcurrentHashMap<String, Message>();

        private Object notifyProcess = new Object();

        private boolean mStop = false;

        public MessageConfirmWorker()
        {
        }

        /**
         * The start time is set before the entry goes in, so the worker never sees an entry
         * without a time. notify runs inside the lock, as Object.notify requires, to wake the
         * worker early.
         */
        public void appendConfirmingMsg(Message msg)
        {
            msg.setConfirmStartTime(IxteroTimerManager.getInstance().getCurrentTime());
            confirmingMsgHash.put(msg.getId(), msg);
            synchronized (notifyProcess)
            {
                notifyProcess.notify();
            }
        }

        public void removeConfirmingMsg(String msgid)
        {
            confirmingMsgHash.remove(msgid);
        }

        public void clear(){
            confirmingMsgHash.clear();
        }

        @Override
        public void run()
        {
            while (mStop == false)
            {
                // While not logged in, entries are kept but not checked.
                if (RXMPPClientManager.getInstance().isLogined())
                {
                    Iterator<Message> itor = confirmingMsgHash.values().iterator();
                    while (itor.hasNext())
                    {
                        long currentTime = IxteroTimerManager.getInstance().getCurrentTime();
                        Message msg = itor.next();
                        // An entry older than 30000 ms is flagged and resent through sendMessage
                        // with confirm false. Text entries keep their original start time and are
                        // resent on every pass until a confirm removes them. Image resends append
                        // again, which resets the time.
                        if (currentTime - msg.getConfirmStartTime() > confimSnapTime)
                        {
                            msg.setResend(true);
                            sendMessage(msg, false);
                        }
                    }
                }
                synchronized (notifyProcess)
                {
                    try
                    {
                        // Waits twice the snap time, 60000 ms, or until appendConfirmingMsg
                        // notifies.
                        notifyProcess.wait(confimSnapTime * 2);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void clearMessageConfirmCache(){
        msgConfimWorker.clear();
    }

    /**
     * The target type must be single, multi or group; these map to room types "1", "2" and "3".
     * sessionkey is always the outgoing to-JID computed before any room override.
     */
    public static void CheXiaoMessage(Message message) {
        String _from = generatorMessageFromJID(message);
        String _to = generatorMessageToJID(message);
        String _msguri = message.getMsguri();
        String _streamid = "";
        String sessionkey = generatorMessageToJID(message);
        if(IxteroGlobals.isEmpty(message.getStreamid()) == false ){
            _streamid = message.getStreamid();
        }
        String _roomtype = null;
        if(message.getTargetType().equals(ConversationType.single)){
             _roomtype = "1";
        }else if(message.getTargetType().equals(ConversationType.multi)){
             _roomtype = "2";

        } else if(message.getTargetType().equals(ConversationType.group)){
             _roomtype = "3";
        }
        // For rooms, the sender is the login JID without its resource and the receiver is the
        // connection's service name. For example, "u1@host/android" becomes "u1@host".
        if (_roomtype.equals("2") || _roomtype.equals("3")) {
            _from = IxteRoClient.getLoginUserJid();
            if (_from.contains("/"))
                _from = _from.substring(0, _from.indexOf("/"));
            _to = IxteRoConnectionManager.getInstance().getConn().getServiceName();
        }
        String _msgId = message.getId();
        UCXmppServiceFactory.getInstance().getMessageService().jiaoJiancheXiaoMessage(_from,_to,_msguri,sessionkey,_roomtype,_streamid,_msgId);
        // After the server call, the local row is rewritten through ChexiaoMesageToSQL.
        IxteroMessage ucmsg = apiMessageToUcMessage(message);
        ChexiaoMesageToSQL(ucmsg);
    }

/**
 * Replaces the row's content with a fixed notice text, marks it read (1) with media type 4,
 * updates its conversation and sends two refresh broadcasts.
 */
public static void ChexiaoMesageToSQL(IxteroMessage ucmsg){
    ucmsg.setMsgcontent("撤回了一条消息");
    ucmsg.setReadstatue(1);
    ucmsg.setMediatype(4);
    UCDaoServiceFactory.getInstance().getMessageService().updateMessage(ucmsg);
    IxteroConversationService.myUpdateConversation(ucmsg.getMsgid(),ucmsg.getTargetID());
    IxteRoClient.getContext().sendBroadcast(new Intent("com.ralbenor.ixtero.refresh.message"));
    IxteRoClient.getContext().sendBroadcast(new Intent(
            "com.ralbenor.ixtero.androidim.canload_recentcontacts"));
}
    /**
     * A missing stored time, or the literal text "null", becomes "0". Parameters are concatenated
     * as given without URL encoding. For example, user u1, time 4000, end 9000 and key k give
     * "?cmd=getsyncmsg&s=u1&bt=4000&et=9000&si=k&ia=1" after the base url.
     */
    public static  String getSyncMsgUrl(String url,String enddate,String sessionKey) {
        String stime = IxteroDepartManager.getInstance().getUserproperty(IxteRoClient.getLoginUsername(), "lastestmessagetime");
        if(stime == null|| stime.equals("null")){
            stime = "0";
        }
        String syncurl = url +"?cmd=getsyncmsg&s="+IxteRoClient.getLoginUsername()+"&bt="+stime+"&et="+enddate+"&si="+sessionKey+"&ia=1";
        return syncurl;
    }

    /**
     * s (the sender with the server domain appended) and ci are added only when non-empty; ct,
     * res=android and fm are always added. For example, with only a room id r1 and type 2, the
     * result is "?cmd=getofflinemsg&ci=r1&ct=2&res=android&fm=" plus the login name.
     */
    public static String getOffMsgUrl(String url,String fromuser,String roomid,String messagetype){
        String offurl = url + "?cmd=getofflinemsg";
        if(!IxteroGlobals.isEmpty(fromuser)){
            offurl += "&s="+fromuser+"@"+ IxteRoClient.getServerDomain();
        }
        if(!IxteroGlobals.isEmpty(roomid)){
            offurl += "&ci="+roomid;
        }
        offurl = offurl+"&ct="+messagetype+"&res=android&fm="+IxteRoClient.getLoginUsername();
        return offurl;
    }


    /**
     * Returns null when no platform adapter is set; otherwise the adapter's result is returned
     * unchanged.
     */
    public static HashMap<Integer,HashMap<String,String>> parseImgTextMsgNum(Message message){
        if(IxteRoClient.getPlateformAdapter() == null){
            return null;
        }
        return IxteRoClient.getPlateformAdapter().parseImageTextMsgNum(message);


    }
}
