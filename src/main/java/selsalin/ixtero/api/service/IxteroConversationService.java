package selsalin.ixtero.api.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.utils.IxteRoApiModelUtils;
import selsalin.ixtero.api.utils.IxteRoBizIDUtils;
import selsalin.ixtero.biz.dao.service.IUCDaoConversationService;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroConversation;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 会话服务：会话表之上的内存缓存，键为 targetId
 */
public class IxteroConversationService
{
    private static ConcurrentHashMap<String, Conversation> conversationHash = new ConcurrentHashMap<String, Conversation>();

    /**
     * 已初始化会话列表的账号
     */
    private static String currentInitedAccount = "";

    private static IUCDaoConversationService getDao()
    {
        return UCDaoServiceFactory.getInstance().getConversationService();
    }

    private static IUCDaoMessageService getMessageDao()
    {
        return UCDaoServiceFactory.getInstance().getMessageService();
    }

    public static void destroy()
    {
        conversationHash.clear();
        currentInitedAccount = "";
    }

    public static String getCurrentInitedAccount()
    {
        return currentInitedAccount;
    }

    /**
     * 从数据库重新加载会话列表，账号为空时取当前登录用户
     */
    public static void initConversationList(String account)
    {
        if (IxteroGlobals.isEmpty(account))
        {
            account = RXMPPClientManager.getInstance().getLoginUsername();
        }
        currentInitedAccount = account;
        conversationHash.clear();
        for (IxteroConversation ucconversation : getDao().getAllConversations())
        {
            conversationHash.put(ucconversation.getTargetID(), toApiConversation(ucconversation));
        }
    }

    private static Conversation toApiConversation(IxteroConversation ucconversation)
    {
        Conversation conversation = IxteRoApiModelUtils.ucConversationToApiConversation(ucconversation);
        if (!IxteroGlobals.isEmpty(ucconversation.getLatestMsgID()))
        {
            conversation.setLatestMessage(IxteroMessageService.ucMessageToApiMessage(
                    getMessageDao().getMessageByMsgid(ucconversation.getLatestMsgID())));
        }
        return conversation;
    }

    /**
     * 先查缓存，再查数据库，都没有返回null
     */
    public static Conversation getConversation(String targetId)
    {
        if (IxteroGlobals.isEmpty(targetId))
        {
            return null;
        }
        Conversation conversation = conversationHash.get(targetId);
        if (conversation == null)
        {
            IxteroConversation ucconversation = getDao().getConversation(targetId);
            if (ucconversation != null)
            {
                conversation = toApiConversation(ucconversation);
                conversationHash.put(targetId, conversation);
            }
        }
        return conversation;
    }

    /**
     * 分页获取会话列表，顺序同会话表（未读、最近时间）
     */
    public static List<Conversation> getConversationList(int pagesize, int offset)
    {
        List<Conversation> conversations = new ArrayList<Conversation>();
        for (IxteroConversation ucconversation : getDao().getConversations(pagesize, offset))
        {
            Conversation conversation = conversationHash.get(ucconversation.getTargetID());
            if (conversation == null)
            {
                conversation = toApiConversation(ucconversation);
                conversationHash.put(ucconversation.getTargetID(), conversation);
            }
            conversations.add(conversation);
        }
        return conversations;
    }

    /**
     * 已有的会话，否则新建并入库（打开与新对象的聊天时），标题取本地的用户名、群名或房间名
     */
    public static Conversation justCreateConversation(String targetId, ConversationType type)
    {
        return createConversation(targetId, type, null);
    }

    /**
     * 已有的会话，否则新建并入库；标题为空时取本地的用户名、群名或房间名
     */
    public static synchronized Conversation createConversation(String targetId, ConversationType type, String title)
    {
        Conversation conversation = getConversation(targetId);
        if (conversation == null)
        {
            conversation = newConversation(targetId, type);
            if (IxteroGlobals.isEmpty(title))
            {
                title = getLocalTitle(conversation);
            }
            conversation.setTitle(IxteroGlobals.isEmpty(title) ? targetId : title);
            getDao().insertConversation(IxteRoApiModelUtils.apiConversationToUcConversation(conversation));
            conversationHash.put(targetId, conversation);
        }
        return conversation;
    }

    private static String getLocalTitle(Conversation conversation)
    {
        String title = null;
        if (conversation.getType() == ConversationType.single)
        {
            UserEntry ue = IxteroUserService.getUserInfoCache(conversation.getTargetId());
            title = ue == null ? null : ue.getName();
        }
        else if (conversation.getType() == ConversationType.group)
        {
            IxteroBindGroup bg = IxteroBindGroupManager.getInstance().getBindGroupByCache(conversation.getTargetId());
            title = bg == null ? null : bg.getName();
        }
        else if (conversation.getType() == ConversationType.multi)
        {
            IxteroMucRoom room = IxteroMucRoomManager.getInstance().getMucRoomFromDb(conversation.getId());
            title = room == null ? null : room.getDisplayname();
        }
        return title;
    }

    private static Conversation newConversation(String targetId, ConversationType type)
    {
        Conversation conversation = new Conversation();
        conversation.setTargetId(targetId);
        conversation.setType(type);
        if (type == ConversationType.group)
        {
            conversation.setId(IxteRoBizIDUtils.generatorGroupConversationId(targetId));
        }
        else if (type == ConversationType.multi)
        {
            conversation.setId(IxteRoBizIDUtils.generatorMultiConversationId(targetId));
        }
        else
        {
            conversation.setId(targetId);
        }
        conversation.setCreator(RXMPPClientManager.getInstance().getLoginUsername());
        return conversation;
    }

    /**
     * 收到（或同步到）消息后更新会话：没有则创建，有则更新最后消息和未读数
     */
    public static synchronized void CheckAndUpdateConversation(Message msg, boolean isSync)
    {
        String targetId = msg.getTargetID();
        if (IxteroGlobals.isEmpty(targetId) || msg.getTargetType() == null)
        {
            return;
        }
        Conversation conversation = getConversation(targetId);
        boolean isNew = conversation == null;
        if (isNew)
        {
            conversation = newConversation(targetId, msg.getTargetType());
            conversation.setCreator(msg.getFromuser());
            conversation.setTitle(getTitle(msg));
        }
        // 同步、已读、自己发的、正在查看或免打扰的消息不计未读
        boolean unread = !isSync && !msg.isSync() && msg.getReaded() == Message.MESSAGE_UNREAD && !msg.isSender()
                && !conversation.isCurrent() && !conversation.getIfnodisturb();
        if (unread)
        {
            conversation.setUnread(conversation.getUnread() + 1);
        }
        conversation.setLatestMsgID(msg.getId());
        conversation.setLatestMsgDate(msg.getTime());
        conversation.setLatestMessage(msg);
        if (isNew)
        {
            getDao().insertConversation(IxteRoApiModelUtils.apiConversationToUcConversation(conversation));
            conversationHash.put(targetId, conversation);
        }
        else
        {
            getDao().updateLatestMessage(targetId, msg.getId(), msg.getTime(), conversation.getUnread());
        }
    }

    private static String getTitle(Message msg)
    {
        String title = msg.getTitle();
        if (IxteroGlobals.isEmpty(title))
        {
            if (Conversation.isMultiOrGroup(msg.getTargetType()))
            {
                title = msg.getGroupName();
            }
            else if (!msg.isSender())
            {
                title = msg.getSenderName();
            }
        }
        if (IxteroGlobals.isEmpty(title) && msg.getTargetType() == ConversationType.single)
        {
            UserEntry ue = IxteroUserService.getUserInfo(msg.getTargetID());
            if (ue != null)
            {
                title = ue.getName();
            }
        }
        return IxteroGlobals.isEmpty(title) ? msg.getTargetID() : title;
    }

    /**
     * 删除会话，0 表示成功
     */
    public static int deleteConversation(String targetId)
    {
        conversationHash.remove(targetId);
        return getDao().deleteConversation(targetId);
    }

    /**
     * 保存会话（免打扰、未读数等）
     */
    public static void updateConversation(Conversation conversation)
    {
        getDao().updateConversation(IxteRoApiModelUtils.apiConversationToUcConversation(conversation));
        conversationHash.put(conversation.getTargetId(), conversation);
    }

    /**
     * 文件改名后，重新读取该消息，刷新其会话的最后消息
     */
    public static void updateConversation(String msguri)
    {
        Message msg = IxteroMessageService.ucMessageToApiMessage(getMessageDao().getMessageByMsguri(msguri));
        if (msg != null)
        {
            Conversation conversation = conversationHash.get(String.valueOf(msg.getTargetID()));
            if (conversation != null && msg.getId() != null && msg.getId().equals(conversation.getLatestMsgID()))
            {
                conversation.setLatestMessage(msg);
            }
        }
    }

    /**
     * 消息撤回后，重新读取该消息作为会话的最后消息
     */
    public static void myUpdateConversation(String msgid, String targetId)
    {
        Message msg = IxteroMessageService.ucMessageToApiMessage(getMessageDao().getMessageByMsgid(msgid));
        Conversation conversation = getConversation(targetId);
        if (msg != null && conversation != null)
        {
            conversation.setLatestMessage(msg);
        }
    }
}
