/*
 * Converts the business-layer user, department, bound-group and conversation objects to and from
 * their API models, and normalizes a message that arrived by sync or offline delivery. The user,
 * department and group converters return null for null input; the two conversation converters do
 * no null check. dealWithSyncAndOffMessage edits the message in place. It first derives the
 * conversation type from the full addresses and then shortens them to names. It then sets the
 * read, sync and offline flags, the target ID, the content type, the file fields, the title and
 * the time. Only after that does it update the conversation list through IxteroConversationService
 * and apply the image and system rewrites.
 */
package selsalin.ixtero.api.utils;

import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.enums.PermissionType;
import selsalin.ixtero.api.enums.UserSex;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.model.GroupEntry;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.service.IxteroConversationService;
import selsalin.ixtero.api.service.IxteroMessageService;
import selsalin.ixtero.api.service.IxteroUserService;
import selsalin.ixtero.biz.manager.IxteroTimerManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroConversation;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.utils.UcStringUtils;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * @Description  对象转换工具
 */
public class IxteRoApiModelUtils {

    /**
     * IxteroUser对象转为UserEntry对象
     */
    public static UserEntry ucUserToApiUser(IxteroUser objU) {
        // A null input returns null rather than an empty UserEntry, so callers must check the
        // result.
        UserEntry u = null;
        if (objU == null) {
            return u;
        }
        u = new UserEntry();
        u.setUsername(objU.getUsername());
        u.setEmail(objU.getEmail());
        u.setLabel(objU.getLabel());
        u.setMobile(objU.getMobile());
        u.setName(objU.getName());
        u.setPhone(objU.getPhone());
        u.setNick(objU.getNick());
        u.setMobile(objU.getMobile());
        u.setSex(UserSex.valueOf(objU.getSex()));
        u.setPriority(objU.getPriority());
        u.setType(objU.getType());
        // Path, duty and duty level come from the pojo's generic ext3, ext2 and ext4 columns, so
        // changing what those columns hold changes these API fields.
        u.setPath(objU.getExt3());
        u.setLabel(objU.getLabel());
        u.setDuty(objU.getExt2());
        u.setDutylevel(objU.getExt4());
        return u;
    }


    /**
     * IxteRo IxteroDepart 对象转为Depart对象
     */
    public static Depart ucDepartToApiDepart(IxteroDepart objDep) {
        // A null input returns null; only the id, name, parent id, type and priority are carried
        // over.
        Depart dep = null;
        if (objDep == null) {
            return dep;
        }
        dep = new Depart();
        dep.setId(objDep.getId());
        dep.setName(objDep.getName());
        dep.setPid(objDep.getPid());
        dep.setType(objDep.getType());
        dep.setPriority(objDep.getPriority());
        return dep;
    }

    /**
     * IxteRo IxteroBindGroup 对象转为GroupEntry对象
     */
    public static GroupEntry ucGroupToApiGroup(IxteroBindGroup objbg) {
        GroupEntry bg = null;
        if (objbg == null) {
            return bg;
        }
        bg = new GroupEntry();
        bg.setGroupid(objbg.getId());
        bg.setName(objbg.getName());
        bg.setpGroupid(objbg.getPid());
        // The manager flag goes through PermissionType.valueOf, desc becomes the description, and
        // pid becomes the parent group id.
        bg.setIsmanager(PermissionType.valueOf(objbg.getIsmanager()));
        bg.setDescription(objbg.getDesc());
        bg.setType(objbg.getType());
        return bg;
    }


    /**
     * Conversation对象转UcstarConversation对象
     */
    public static IxteroConversation apiConversationToUcConversation(Conversation conversation) {
        // There is no null check, so a null conversation or a null conversation type throws a
        // NullPointerException here.
        IxteroConversation ucconversation = new IxteroConversation();
        ucconversation.setId(conversation.getId());
        ucconversation.setTargetID(conversation.getTargetId());
        ucconversation.setTargetType(conversation.getType().getValue());
        ucconversation.setCreator(conversation.getCreator());
        ucconversation.setTitle(conversation.getTitle());
        ucconversation.setLatestMsgID(conversation.getLatestMsgID());
        ucconversation.setLatestMsgDate(conversation.getLatestMsgDate());
        ucconversation.setUnread(conversation.getUnread());
        // Do-not-disturb is stored as the text "true" or "false" in ext1, and
        // ucConversationToApiConversation reads it back from there.
        if (conversation.getIfnodisturb()) {
            ucconversation.setExt1("true");
        } else {
            ucconversation.setExt1("false");
        }

        return ucconversation;
    }

    /**
     * IxteroConversation对象转Conversation对象
     */
    public static Conversation ucConversationToApiConversation(IxteroConversation ucconversation) {
        Conversation conversation = new Conversation();
        conversation.setId(ucconversation.getId());
        conversation.setTargetId(ucconversation.getTargetID());
        conversation.setType(ConversationType.valueOf(ucconversation.getTargetType()));
        conversation.setCreator(ucconversation.getCreator());
        conversation.setTitle(ucconversation.getTitle());
        conversation.setLatestMsgID(ucconversation.getLatestMsgID());
        conversation.setLatestMsgDate(ucconversation.getLatestMsgDate());
        conversation.setUnread(ucconversation.getUnread());
        // When ext1 is empty, the do-not-disturb flag keeps Conversation's default value; any
        // non-empty value other than "true" becomes false.
        if (!IxteroGlobals.isEmpty(ucconversation.getExt1())) {
            if ("true".equals(ucconversation.getExt1())) {
                conversation.setIfnodisturb(true);
            } else {
                conversation.setIfnodisturb(false);
            }
        }
        return conversation;
    }

    public static Message dealWithSyncAndOffMessage(Message message, int flag) {
        String getto = "";
        String getfrom = "";
        boolean isSelfSync = false;
        boolean isImageRawData = false;

        // The type has to be derived from the full from and to addresses before the next lines
        // shorten them, which is why the raw addresses are kept in getto and getfrom.
        message.setTargetType(ConversationType.valueOfString(message.getType(), message.getFromuser(), message.getTouser()));
        getto = message.getTouser();
        getfrom = message.getFromuser();
        String fromusername = IxteroGlobals.getUsernameFromJID(message.getFromuser());
        message.setTouser(UcStringUtils.parseName(message.getTouser()));
        message.setFromuser(fromusername);
        message.setSendStatus(1);
        // Read state mapping: a read message that the user sent is marked read and synced. Any
        // unread message is marked unread, not synced and offline. A read message from someone
        // else is marked read and synced.
        if (message.readstatue == Message.MESSAGE_READED && message.isSender()) {
            message.setReaded(Message.MESSAGE_READED);
            message.setSync(true);
        } else if (message.readstatue == Message.MESSAGE_UNREAD) {
            message.setReaded(Message.MESSAGE_UNREAD);
            message.setSync(false);
            message.setOffline(true);
        }

        if (message.readstatue == Message.MESSAGE_UNREAD && !message.isSender()) {
            message.setReaded(Message.MESSAGE_UNREAD);
            message.setSync(false);
            message.setOffline(true);
        }

        if (message.readstatue == Message.MESSAGE_READED && !message.isSender()) {
            message.setReaded(Message.MESSAGE_READED);
            message.setSync(true);
        }

        // Text is the default content type; the image check and the file check below may replace
        // it, and the file check runs last, so it wins.
        message.setContentType(ContentType.text);
        if (message.isSender()) {
            isSelfSync = true;
        }

        // For group and multi chats the target comes from both raw addresses, and for broadcasts
        // from the sender name plus the resource. In other chats, a message from a peer targets
        // the sender, so alice to me gives target alice, while one's own synced message targets
        // its recipient.
        if (message.getTargetType() == ConversationType.group || message.getTargetType() == ConversationType.multi) {
            message.setTargetID(UcStringUtils.parseTargetID(getfrom, getto));
        } else if (message.getTargetType() == ConversationType.broadcast) {
            message.setTargetID(IxteRoBizIDUtils.generatorBroadcastTargetId(UcStringUtils.parseName(getfrom), message.getResource()));
        } else {

            if (!isSelfSync) {
                getto = getfrom;
            }
            message.setTargetID(UcStringUtils.parseName(getto));
        }


        // The image is only flagged here; parsing waits until the conversation list has been
        // updated.
        if (IxteroMessageService.isImageBody(message.getMessage())) {
            isImageRawData = true;
            message.setContentType(ContentType.image);
        }

        FileObj file = null;
        // Entries that are null or have no file object are skipped, and each later file overwrites
        // the earlier one, so the last valid file is the one used.
        if (message.getXfile() != null) {
            for (int i = 0; i < message.getXfile().size(); i++) {
                if (message.getXfile().get(i) == null || message.getXfile().get(i).getFileObj() == null) {
                    continue;
                }
                file = message.getXfile().get(i).getFileObj();
            }
        }

        if (file != null) {
            file.setFilestatus(FileObj.FileStatus.waiting);
            // The filename is passed through Placeholders2SpecialChars before use; a name ending
            // in ".amr", such as "note.amr", makes the message voice, and any other name makes it
            // a file.
            String filename = UcStringUtils.Placeholders2SpecialChars(file.getFilename());
            message.setFilename(filename);
            message.setStreamid(file.getFileStreamId());
            message.setFile(file);
            message.setFilesize(file.getFilesize());
            if (filename.endsWith(".amr")) {
                message.setContentType(ContentType.voice);
            } else {
                message.setContentType(ContentType.file);
            }
            // The mode is compared with "1" ignoring case, and only that mode starts the download
            // during this call.
            if ("1".equalsIgnoreCase(file.getMode())) {
                IxteroMessageService.downloadFile(message);
            }
        }


        // The title is filled only when it is empty. For single chats a missing sender name is
        // looked up by username, and one's own synced messages get an empty title.
        if (IxteroGlobals.isEmpty(message.getTitle())) {
            if (message.getTargetType() == ConversationType.group || message.getTargetType() == ConversationType.multi) {

                if (!IxteroGlobals.isEmpty(message.getGroupName())) {
                    message.setGroupName(message.getGroupName());
                }
            } else if (message.getTargetType() == ConversationType.single) {

                if (IxteroGlobals.isEmpty(message.getSenderName())) {
                    UserEntry ue = IxteroUserService.getUserInfo(message.getFromuser());
                    if (ue != null)
                        message.setSenderName(ue.getName());
                }
                message.setTitle(isSelfSync ? "" : message.getSenderName());
            }

        }

        // The time is parsed from its text form; a result of zero or less is replaced by the timer
        // manager's current time, and the value is stored back as text.
        long time = IxteroGlobals.parseLongNoException(String.valueOf(message.getTime()));
        if (time <= 0L) {
            time = IxteroTimerManager.getInstance().getCurrentTime();
        }
        message.setTime(time + "");
        //为会话列表更新会话
        IxteroConversationService.CheckAndUpdateConversation(message, message.isSync());
        message.setSendStatus(1);
        if (isImageRawData) {
            IxteroMessageService.parseAndUpdateImageMessage(message);
        }

        // System messages are rewritten only after the conversation update, so the update saw the
        // target ID from before this rewrite.
        if (message.getTargetType() == ConversationType.system) {
            message.setTargetID("system");
            message.setFromuser("system");
            message.setSenderName("system");
        }
        return message;
    }

}
