/*
 * Holds the client's shared constants, plus a few mutable static flags and small string helpers.
 * The constants are broadcast Intent action strings, preference key names, XMPP namespace strings,
 * numeric transaction and callback codes, and Intent extra keys. The helpers build server URLs by
 * plain string concatenation, or choose between a configured URL and a fallback host. isMIUI reads
 * device system properties through BuildProperties. The only call order that matters is the closed
 * flag, which moves one way: executeClosed sets it and isexecuteClosed reports it. Every static
 * final primitive or String here is a compile-time constant, so callers get the value inlined and
 * must be rebuilt when it changes.
 */
package com.ralbenor.ixtero.tools;

import com.ralbenor.ixtero.utils.BuildProperties;

import java.io.IOException;

/**
 * 常量类
 */
public class IIxteRoConstant {
    /**
     * Two distinct integer codes, 1201 and 1202. Any code that switches on them must keep them
     * apart from other codes handled in the same place.
     */
    public static final int UPDATEAPKHAND = 1201;
    public static final int UPDATEERRORHAND = 1202;

    /**
     * Action strings are matched by their exact full text when an Intent is routed. A sender or
     * receiver that writes the literal instead of using this constant breaks if the string is
     * edited. The prefixes differ (app package versus android.intent.action), but only the whole
     * string counts.
     */
    public static final String ACTION_CONNECTION_FAILED = "com.ralbenor.ixtero.androidim.CONNECTION_FAILED";
    public static final String ACTION_RECONNECTION_COUNTDOWN = "com.ralbenor.ixtero.androidim.RECONNECTION_COUNTDOWN";
    public static final String ACTION_LOGIN_FAILED = "com.ralbenor.ixtero.androidim.LOGIN_FAILED";
    public static final String ACTION_NETCON_FAILED = "com.ralbenor.ixtero.androidim.NETCON_FAILED";
    public static final String ACTION_RESTART_LOGIN = "com.ralbenor.ixtero.androidim.restart.login";
    public static final String ACTION_CONFLICT_DIALOG = "com.ralbenor.ixtero.androidim.restart.dialog";
    public static final String ACTION_CONNECTION_CLOSED = "com.ralbenor.ixtero.androidim.CONNECTION_CLOSED";
    public static final String ACTION_CONNECTION_CONFLICT_CLOSED = "com.ralbenor.ixtero.androidim.CONNECTION_CONFLICT_CLOSED";
    public static final String ACTION_CONNECTION_ERROR_CLOSED = "com.ralbenor.ixtero.androidim.CONNECTION_ERROR_CLOSED";
    public static final String ACTION_AUTOLOGIN_FAILED = "com.ralbenor.ixtero.androidim.autologin.failed";
    public static final String ACTION_LOGGED_IN = "com.ralbenor.ixtero.androidim.LOGGED_IN";
    public static final String ACTION_RECONNECTION_FAILED = "com.ralbenor.ixtero.androidim.RECONNECTION_FAILED";
    public static final String ACTION_RECONNECTION_SUCCESSFUL = "com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL";
    /**
     * Has no ACTION_ prefix in its name, yet holds an action string of the same form as its
     * neighbours.
     */
    public static final String OUT_OF_SERVICE = "com.ralbenor.ixtero.androidim.OUT_OF_SERVICE";
    /**
     * This string and ACTION_NEWMESSAGE_FROMSERVICE differ only by a suffix, so a receiver
     * filtering on one of them does not get the other.
     */
    public static final String ACTION_NEWMESSAGE = "com.ralbenor.ixtero.androidim.NEW_UCMESSAGE";
    public static final String ACTION_NEWMESSAGE_FROMSERVICE = "com.ralbenor.ixtero.androidim.NEW_UCMESSAGE_FROM_SERVICE";
    public static final String ACTION_READEDMESSAGE = "com.ralbenor.ixtero.androidim.READED_MESSAGE";
    public static final String ACTION_NOTIFY_DOWNLOADING = "android.intent.action.notify.downloading";
    public static final String ACTION_NOTIFY_UNREAD = "com.ralbenor.ixtero.androidim.notify.unread"; // 收到聊天消息通知
    public static final String PERMISSION_MESSAGE = "com.ralbenor.ixtero.androidim.UCMESSAGE"; // 系统权限问题
    public static final String ACTION_REFRESH_LISTVIEW = "com.ralbenor.ixtero.androidim.refresh.listview";// 刷新登陆用户列表
    public static final String ACTION_CHANGEIAMGE_SUCCESS = "com.ralbenor.ixtero.androidim.changeimage_success";// 刷新登陆用户头像
    public static final String ACTION_IXTERO_CLOSED = "android.intent.action.ixtero.closed";
    public static final String ACTION_CHOOSE_GROUPMEMBER = "android.intent.action.choose.groupmember";
    public static final String ACTION_CHOOSE_ADDGROUPMEMBER = "android.intent.action.choose.addgroupmember";
    public static final String ACTION_CHOOSE_MULCHAT = "android.intent.action.choose.mulchat";
    public static final String ACTION_RECENTCONTACTS_UPDATE = "com.ralbenor.ixtero.androidim.recentcontacts.update";
    public static final String ACTION_BXADD_FRIEND = "android.intent.action.bxadd.friend";
    public static final String ACTION_ADDFRIEND_RESULT = "android.intent.action.addfriend.result";
    public static final String ACTION_EXTERNAL_CONTACT = "android.intent.action.external.contact";
    public static final String ACTION_GETRESULT_ADDCONTACT = "android.intent.action.getresult.addcontact";
    public static final String ACTION_FROM_SEARCH = "com.ralbenor.ixtero.androidim.from.search";
    public static final String ACTION_FROM_SEARCHADD = "com.ralbenor.ixtero.androidim.from.searchadd";
    public static final String ACTION_HOME_ACTIVITY = "com.ralbenor.ixtero.action.home.activity";
    public static final String ACTION_LOGIN_ACTIVITY = "com.ralbenor.ixtero.activity.login";
    public static final String ACTION_MAIN_ACTIVITY = "com.ralbenor.ixtero.activity.mainui";
    public static final String ACTION_HIDE_BACKGROUD = "android.intent.action.hide.backgroud";
    public static final String ACTION_HIDE_SEARCH = "android.intent.action.hide.search";
    public static final String ACTION_HIDE_TAB = "android.intent.action.hide.tab";
    public static final String ACTION_HIDE_UI = "android.intent.action.hide.ui";

    /**
     * Names under which settings are stored. Each string is the actual stored key, so changing one
     * leaves data saved under the old name unreachable.
     */
    public static final String PREFERENCE_SETTING_KEY = "ixtero_setting";
    public static final String PREFERENCE_KEY_USERNAME = "prefUsernameKey";
    public static final String PREFERENCE_KEY_PASSWORD = "prefPasswordKey";
    public static final String PREFERENCE_KEY_SERVE = "prefServerKey";
    public static final String PREFERENCE_KEY_SERVERPORT = "prefServerPortKey";
    public static final String PREFERENCE_KEY_RESOURCE = "prefResourceKey";
    public static final String PREFERENCE_KEY_ENCTRYPT = "prefencryptKey";
    /**
     * Differs from PREFERENCE_KEY_ENCTRYPT only by the Login suffix, so the two keys address
     * separate stored values.
     */
    public static final String PREFERENCE_LOGIN_ENCTRYPT = "prefencryptKeyLogin";
    public static final String PREFERENCE_KEY_WAKE_LOCK = "prefWakeLockKey";
    public static final String PREFERENCE_KEY_FIRSTLOGIN = "preffirstlogin";
    public static final String PREFERENCE_KEY_SERVERNAME = "prefservername";
    public static final String PREFERENCE_KEY_AUTOSTART = "prefAutoStartKey";
    public static final String PREFERENCE_KEY_RING_TONE = "prefringtone";
    public static final String PREFERENCE_KEY_MESSAGESOUND = "prefmessagesound";
    public static final String PREFERENCE_KEY_MESSAGEVIBRATOR = "prefmessagevibrator";
    public static final String AES_KEY = "YOUR_AES_KEY_16B"; // AES密钥
    public static final String processName = "com.ralbenor.ixtero";
    /**
     * 30 * 1000 is an int product, 30000, widened to long. ALARMTIME (10000) and
     * ALARMBACKGROUNDTIME (30000) are built the same way.
     */
    public static final long subStatusTime = 30 * 1000; // 订阅状态的有效期
    public static final String resource = "android";
    public static final String SYSTEM = "system";
    public static final String PREFIX_BINDER_TRANSCAT = "trct_";
    public static final long ALARMTIME = 10 * 1000;
    public static final long ALARMBACKGROUNDTIME = 30 * 1000;
    /**
     * These four flags and isreconnect are public, static and non-final, so they are process-wide
     * state any class can read or overwrite. The first four start false and isreconnect starts
     * true. No method in this class changes them.
     */
    public static boolean BACK_GROUP = false;// 是否在弹出框返回
    public static boolean ISQRBACK = false; // 是否获取了二维码的名字
    public static boolean ISADDCONTACT = false; // 是否在添加联系人
    public static boolean ISGROUPMEMBER = false; // 是否对群成员有操作
    public static boolean isreconnect = true;
    /**
     * 全局变量
     */
    private static boolean EXECUTE_CLOSED = false;

    /**
     * 标识Intent类型
     */
    public static final String I_ACTION_TYPE = "iactiontype";
    /**
     * Values carried under the I_ACTION_TYPE extra key: 0 for a new message, 1 for a file receive
     * and 2 for this case. The three must stay distinct so a reader can tell them apart.
     */
    public static final int I_ACTION_TYPE_ = 2;
    public final static int I_ACTION_TYPE_FILERECIEVE = 1;
    public final static int I_ACTION_TYPE_NEWMESSAGE = 0;

    /**
     * Sets the private EXECUTE_CLOSED flag, which only this method and isexecuteClosed touch.
     * Nothing in the class sets it back to false, so after the first call it stays true for as
     * long as the class is loaded in the process, and later calls change nothing.
     */
    public static void executeClosed() {
        EXECUTE_CLOSED = true;
    }

    /**
     * Returns false until executeClosed has run at least once in this process.
     */
    public static boolean isexecuteClosed() {
        return EXECUTE_CLOSED;
    }

    /**
     * 5000 + 1 folds to the constant 5001 when the class is built.
     */
    public static final int NEW_MESSAGE_NOTIFICATION = 5000 + 1;// 消息通知ID

    /**
     * 1900 - 85 evaluates to 1815 at build time.
     */
    public static final int GROUP_TAG_HAND = 1900 - 85;
    public static final int PRESENCESUB_TYPE = 0x1;
    /**
     * Transaction codes take the values 2 through 22, then 24 to 27, and 32. Each value appears
     * once, so a dispatcher switching on them maps every code to one operation. A new code must
     * use a value not already listed here.
     */
    public static final int TRANSACT_CODE_SEARCHUSER = 2;
    public static final int TRANSACT_CODE_GETPRESENCE = 3; // 获取在线状态
    public static final int TRANSACT_CODE_DOWNURL = 4;
    public static final int TRANSACT_CODE_RECONNECT = 5;
    public static final int TRANSACT_CODE_DISCONNECT = 6;
    public static final int TRANSACT_CODE_SENDUCMESSAGE = 7;
    public static final int TRANSACT_CODE_GETUSERIMAGE = 8;
    public static final int TRANSACT_CODE_CONNECTIONSTATUS = 9;
    public static final int TRANSACT_CODE_FETCHGROUPS = 10;
    public static final int TRANSACT_CODE_FETCHGROUPUSERS = 11;
    public static final int TRANSACT_CODE_FETCHMYCONTACTS = 12;
    public static final int TRANSACT_CODE_READMESSAGE = 13;
    public static final int TRANSACT_CODE_READMESSAGEBYID = 14;// 更新消息为已读
    public static final int TRANSACT_CODE_GETUPDATEVERSION = 15;// 版本更新
    public static final int TRANSACT_CODE_SENDMULCHAT = 16; // 多人发消息
    public static final int TRANSACT_CODE_GETUSERINFO = 17; // 放回登录后的userinfo对象
    public static final int TRANSACT_CODE_GETNEWS = 18; // 这才服务新闻
    // 群组相关
    public static final int TRANSACT_CODE_GROUPMANAGER = 19; // 群组管理
    public static final int TRANSACT_CODE_GROUPQUITMANAGER = 20; // 退出群组管理
    public static final int TRANSACT_CODE_GROUPDISSOLVEMANAGER = 21; // 解散群组管理
    public static final int TRANSACT_CODE_GETPHONEDETAIL = 22; // 返回联系人的详细信息
    public static final int TRANSACT_CODE_RETURN_USERINFO = 24;
    public static final int TRANSACT_CODE_REPAIR_USERINFO = 25; // 对联系人的信息操作
    public static final int TRANSACT_CODE_GET_SIPIP = 26; // 返回sip的地址
    public static final int TRANSACT_CODE_GET_VOIPNAME = 27; // 返回uc的voip号码
    public static final int TRANSACT_CODE_REPAIR_USERINFOFACE = 32; // 对联系人的信息操作
    /**
     * 解析包
     */
    public static final String NAMESPACE_CLIENT = "jabber:client";
    /**
     * Namespace strings compared with the namespace of XMPP packets. jabber:client above is the
     * standard client stream namespace; most of the rest take the form jabber:iq:name or a
     * protocol URI.
     */
    public static final String NAMESPACE_TIME = "jabber:iq:time";
    public static final String NAMESPACE_DATA = "jabber:x:data";
    public static final String NAMESPACE_PRESENCE_DEF = "jabber:iq:getpresence";
    // 电话本刷新头像的接口
    public static final String NAMESPACE_PRESENCE_MOBILE_HEADIMAGE = "jabber:iq:mbsystemconfig";
    /**
     * NAMESPACE_BINDGROUP and NAMESPACE_SYSTEMCONFIG are separate from the
     * jabber:iq:mbsystemconfig string above. A match on one never hits the others, even though the
     * names look alike.
     */
    public static final String NAMESPACE_BINDGROUP = "jabber:iq:bindgroup";
    public static final String NAMESPACE_SYSTEMCONFIG = "jabber:iq:systemconfig";
    /**
     * 获取手机状态
     */
    public static final String NAMESPACE_PRESENCE = "jabber:iq:mbgetpresence";
    /**
     * Holds the same text as NAMESPACE_PRESENCE, so any packet matched by one constant is matched
     * by the other, and the two cannot be told apart at runtime.
     */
    public static final String NAMESPACE_PRESENCE_MOBILE = "jabber:iq:mbgetpresence";
    public static final String NAMESPACE_PHONE = "jabber:iq:isfriend";
    public static final String NAMESPACE_LASTMESSAGE_TIME = "jabber:iq:msgsync";
    public static final String NAMESPACE_WEBRTC = "jabber:iq:webrtc";
    /**
     * 获取服务器离线信息
     */
    public static final String NAMESPACE_OFFLINE = "http://jabber.org/protocol/offline";
    // 管理员操作包
    public static final String NAMESPACE_MUCOWNER = "http://jabber.org/protocol/muc#owner";
    /**
     * Spelled searchcontract; a matching packet must carry exactly this text.
     */
    public static final String NAMESPACE_SEARCHCONTRACT = "jabber:iq:searchcontract";

    /**
     * 个人设置
     */
    public static final String NAMESPACE_GEPERSONALSETTING = "jabber:iq:getpersonalsetting";
    public static final String NAMESPACE_ADDFRIEND = "jabber:iq:adduseroftenmobile";
    public static final String NAMESPACE_MUC = "http://jabber.org/protocol/muc";
    public static final String NAMESPACE_MUC_ROOMINFO = "http://jabber.org/protocol/muc#roominfo";
    public static final String NAMESPACE_CLUSTER = "jabber:iq:cluster";
    public static final String NAMESPACE_MUC_FILETRANSFER = "http://jabber.org/protocol/muc#filetransfer";
    public static final String NAMESPACE_OFFLINEFILETRANSFER = "jabber:iq:offlinefiletransfer";
    /**
     * 服务新闻
     */
    public static final String NAMESPACE_NEWS = "jabber:iq:mbaffiche";
    public static final String NAMESPACE_MUCROOM = "jabber:iq:mucroom";
    public static final String ACTION_MUCROOM_OCCUPANT = "com.ralbenor.ixtero.androidim.mucroom.occupants";
    public static final String ACTION_RECEIVE_OTHERAPP = "com.ralbenor.ixtero.androidim.receive.otherapp";
    public static final String NAMESPACE_VIDEO = "jabber:iq:video";
    public static final String NAMESPACE_GETDEPART = "jabber:iq:getdepart";
    public static final String NAMESPACE_DEPARTUPDATE = "jabber:iq:departupdate";
    public static final String NAMESPACE_SIPIP = "jabber:iq:sipserverinfo";
    public static final String NAMESPACE_VOIPNAME = "jabber:iq:voipinfo";
    public static final String NAMESPACE_GETDEPARTNAME = "jabber:iq:mbgetdepart";
    /**
     * 获取联系人的全信息
     */
    public static final String NAMESPACE_GEDEPARTUSERALL = "jabber:iq:getdepartuserinfo";
    /**
     * 获取联系人的头像
     */
    public static final String NAMESPACE_GEDEPARTUSERFACE = "vcard-temp"; // vCard
    /**
     * 获取联系人信息
     */
    public static final String NAMESPACE_GEDEPARTUSER = "jabber:iq:getdepartuser";
    /**
     * Mixes app-prefixed and android.intent.action-prefixed strings like the earlier action block.
     * Sender and receiver must agree on the full text either way.
     */
    public static final String ACTION_ALARM_TIME = "com.ralbenor.ixtero.action.alarm.time";
    public static final String ACTION_SEND_ALARM = "android.intent.action.send.alarm";
    public static final String ACTION_REFRESH_CHATHISTORY = "com.ralbenor.ixtero.androidim.refresh.chathistory";
    public static final String ACTION_RELOAD_CHATMESSAGE_FROMSQLITE = "android.intent.action.reload.chatmessage.fromsqlite";
    /**
     * 广播的动作
     * */
    public static final String ACTION_UPDATE_MESSAGEADAPTER = "com.ralbenor.ixtero.updatemessage";
    /**
     * This string, ACTION_UPDATE_MESSAGEADAPTER and ACTION_UPDATE_CHATMESSAGE are three different
     * texts, so a receiver registered for one gets none of the others.
     */
    public static final String ACTION_UPDATE_MESSAGE = "com.ralbenor.ixtero.androidim.update_message";
    public static final String ACTION_UPDATE_CHATMESSAGE = "com.ralbenor.ixtero.refresh.message";
    public static final String ACTION_INSERT_CHATMESSAGE = "com.ralbenor.ixtero.androidim.insert.chatmessage";
    public static final String ACTION_TO_FRONT = "android.intent.action.to.front";
    // AUDIOVIDEO
    public static final String ACTION_AUDIOVIDEO = "com.ralbenor.ixtero.androidim.video";
    // AUDIOVIDEO的接收
    public static final String ACTION_AUDIOVIDEO_RECV = "com.ralbenor.ixtero.androidim.video.recv";
    /**
     * Callback result codes: 0 means success and -1 means error. Code comparing a result must use
     * these exact values.
     */
    public static final int CB_RESULT_SUCCESS = 0;
    public static final int CB_RESULT_ERROR = -1;
    public static final String ACTION_DELIVER_IMGFILE = "com.ralbenor.ixtero.androidim.deliver.imgfile";
    public static final String ACTION_START_CONNECTIONSERVICE = "com.ralbenor.ixtero.service.ConnectionServiceCall";
    /**
     * Intent extra keys. A sender and a receiver must use the same constant. Several are short
     * common words (progress, result, users, queue), so they only stay unambiguous within a single
     * Intent.
     */
    public static final String EXTRA_DEPART_DEPARTID = "departid";
    public static final String EXTRA_DEPART_DEPARTS = "departs";
    public static final String EXTRA_DEPART_OVERLOAD = "overload";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "progress";
    public static final String EXTRA_DOWNLOAD_RESULT = "result";
    public static final String EXTRA_DOWNLOAD_FILEPATH = "filepath";
    public static final String EXTRA_DOWNLOAD_QUEUE = "queue";
    public static final String EXTRA_DEPART_PDEPARTID = "pdepartid";
    public static final String EXTRA_DEPART_USERS = "users";
    public static final String ACTION_SUB_USER = "com.ralbenor.ixtero.androidim.sub.user";
    public static final String ACTION_CREATE_MULCHAT = "android.intent.action.create.mulchat";
    public static final String ACTION_ADD_MULCHAT = "android.intent.action.add.mulchat";
    public static final String ACTION_CHOOSE_ADDMULMEMBER = "android.intent.action.choose.addmulmember";
    public static final String ACTION_SHOW_LOGINFRAG = "android.intent.action.show.loginfrag";
    public static final String ACTION_NETWORK_UNLINKED = "android.intent.action.network.unlinked";
    public static final String ACTION_NETWORK_LINKED = "android.intent.action.network.linked";
    public static final String ACTION_SHOW_NETSTATUS = "android.intent.action.show.netstatus";// 服务器状态
    public static final String ACTION_CALL_RECONNECT = "android.intent.action.call.reconnect";
    public static final String ACTION_SHOW_TOAST = "android.intent.action.show.toast";
    /**
     * 联系人管理
     */
    public static final String ACTION_ADD_DEPART = "android.intent.action.add.depart";// 添加部门
    /**
     * Actions for department and contact changes. Each must be registered by its receiver under
     * exactly this string.
     */
    public static final String ACTION_UPDATE_DEPARTNAME = "com.ralbenor.ixtero.androidim.update.departname";
    public static final String ACTION_START_PERSONINFO = "com.ralbenor.ixtero.androidim.start.personinfo";
    public static final String ACTION_REPAIR_INFO = "com.ralbenor.ixtero.androidim.REPAIR_INFO";
    public static final String ACTION_GET_USERINFO = "com.ralbenor.ixtero.androidim.get.userinfo";
    public static final String ACTION_UPDATE_VERSION = "com.ralbenor.ixtero.androidim.update.version";
    public static final String ACTION_UPDATE_RESULT = "com.ralbenor.ixtero.androidim.update.result";
    /**
     * Like the other actions, only the string value is shared with receivers. Nothing in this
     * class acts on it.
     */
    public static final String ACTION_kILL_PROCCESS = "com.ralbenor.ixtero.kill.process";
    public static final String ACTION_SEND_PICTURE = "com.ralbenor.ixtero.androidim.send.picture";
    public static final String ACTION_COPY_CONTENT = "com.ralbenor.ixtero.androidim.copy.content";
    public static final String ACTION_STOP_DOWNLOADSERVICE = "android.intent.action.stop.downloadservice";
    public static final String ACTION_RELOAD_CHATMESSAGE = "android.intent.action.reload.chatmessage";
    public static final String ACTION_CHECK_MULCHAT = "com.ralbenor.ixtero.androidim.check.mulchat"; // 检查自己存在于此对话
    public static final String ACTION_UPDATE_GROUPMEMBER = "android.intent.action.updategroupmember";
    public static final String ACTION_IMAGE_UPDATE = "android.intent.action.image.update";
    public static final String ACTION_SEND_MULCHAT = "com.ralbenor.ixtero.androidim.send.mulchat";
    public static final String ACTION_SEND_PROUPDATE = "com.ralbenor.ixtero.androidim.send.proupdate";
    // 删除群内聊天内容
    public static final String ACTION_DELETE_CHATHISTRY = "com.ralbenor.ixtero.androidim.delete.chathistory";
    public static final String ACTION_DELETE_MULCHAT = "android.intent.action.delete.mulchat";
    public static final String ACTION_GET_NEWSCONTENT = "android.intent.action.get.newscontent";
    public static final String ACTION_SEND_SIPINFO = "com.ralbenor.ixtero.androidim.send.sipinfo";
    public static final String ACTION_UPDATE_GROUP = "android.intent.action.update.group";
    /**
     * 广播的动作
     * */
    public static final String ACTION_DEPART_USERSCOME = "com.ralbenor.ixtero.androidim.depart.userscome";
    /**
     * Department broadcasts come in pairs of add, delete and update for departments and users,
     * plus an overload action. Each string is separate, so a listener must register for every
     * variant it handles.
     */
    public static final String ACTION_DEPART_DELETEUSERS = "com.ralbenor.ixtero.androidim.depart.deleteusers";
    public static final String ACTION_DEPART_DELETEDEPARTS = "com.ralbenor.ixtero.androidim.depart.deldeparts";
    public static final String ACTION_DEPART_ADDDEPARTS = "com.ralbenor.ixtero.androidim.depart.adddeparts";
    public static final String ACTION_DEPART_ADDUSERS = "com.ralbenor.ixtero.androidim.depart.addusers";
    public static final String ACTION_DEPART_UPDATEDEPARTS = "com.ralbenor.ixtero.androidim.depart.updatedeparts";
    public static final String ACTION_DEPART_OVERLOAD = "com.ralbenor.ixtero.androidim.depart.overload";
    public static final String ACTION_USERENTERING = "com.ralbenor.ixtero.androidim.USERENTERING";
    /**
     * Extra keys paired with ACTION_USERENTERING: jid and entering. Any sender of that action must
     * fill them under these names.
     */
    public static final String EXTRA_MESSAGE_JID = "jid";
    public static final String EXTRA_MESSAGE_ENTERING = "entering";
    public static final String ACTION_ADD_GROUPTABLE = "com.ralbenor.ixtero.androidim.add.grouptable";
    public static final String ACTION_MESSAGETAB_UPDATE = "com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE";
    public static final String ACTION_SEND_PARA = "com.ralbenor.ixtero.androidim.receive.parameters";
    /**
     * Generic extra keys seconds and error, shared by several broadcasts. Their meaning depends on
     * the action they travel with.
     */
    public static final String EXTRA_GLOBAL_SECONDS = "seconds";
    public static final String EXTRA_GLOBAL_ERROR = "error";
    public static final String ACTION_FRAGMENT_TOAST = "android.intent.action.fragment.toast";
    public static final String ACTION_STAR_CHATFRAGMENT = "android.intent.action.start.chatfragment";
    public static final String ACTION_DOWNLOAD_FINISHED = "com.ralbenor.ixtero.androidim.download.finished";
    public static final String ACTION_SEND_FILE_DOWNFINISH = "com.ralbenor.ixtero.androidim.send.downfinish";
    public static final String ACTION_FILE_UPLOAD = "com.ralbenor.ixtero.androidim.upload.file";
    public static final String ACTION_FILE_REFRESH = "com.ralbenor.ixtero.androidim.file.refresh";
    public static final String ACTION_STOP_UPLOAD = "android.intent.action.stop.upload";
    public static final String ACTION_UPLOAD_START = "com.ralbenor.ixtero.androidim.upload.start";
    public static final String ACTION_UPLOAD_FINISHED = "com.ralbenor.ixtero.androidim.upload.finished";
    public static final String ACTION_UPLOAD_PROGRESSUPDATE = "com.ralbenor.ixtero.androidim.upload.progressupdate";

    // 下载相关
    public static final String ACTION_DOWNLOAD_AUDIO = "android.intent.action.download.audio";
    /**
     * Download actions split by media kind (audio, file, image). A receiver registered for one
     * kind does not see the others.
     */
    public static final String ACTION_DOWNLOAD_FILE = "android.intent.action.download.file";
    public static final String ACTION_DOWNLOAD_IMAGE = "android.intent.action.download.image";
    public static final String ACTION_GET_FILE_URL = "com.ralbenor.ixtero.androidim.get.file_url";
    public static final String ACTION_DOWNLOAD_REFRESH = "com.ralbenor.ixtero.androidim.download.refresh";
    public static final String ACTION_DOWNLOAD_PROGRESSUPDATE = "com.ralbenor.ixtero.androidim.download.progressupdate";
    public static final String ACTION_WEBRTC = "com.ralbenor.ixtero.androidim.webrtc";
    public static final String ACTION_WEBRTC_CALLER_START = "com.ralbenor.ixtero.androidim.webrtc.caller.start";
    public static final String ACTION_RECEIVE_START = "com.ralbenor.ixtero.androidim.receive.start";
    public static final String ACTION_SEND_VOIPNUM = "com.ralbenor.ixtero.androidim.send.voipnum";
    public static final String ACTION_SEND_VERPARA = "com.ralbenor.ixtero.androidim.send.verpara";
    public static final String ACTION_WEBRTC_READYOK = "com.ralbenor.ixtero.androidim.webrtc.readyok";
    public static final String ACTION_WEBRTC_REFAUSE_VIDEO = "com.ralbenor.ixtero.androidim.webrtc.refause.video";
    public static final String ACTION_CAN_LOAD_RECENTCONTACTS = "com.ralbenor.ixtero.androidim.canload_recentcontacts";
    /**
     * Group broadcasts mirror the department set above, with add, delete and update for groups and
     * users. Each needs its own receiver registration.
     */
    public static final String ACTION_GROUP_OVERLOAD = "com.ralbenor.ixtero.androidim.group.overload";
    public static final String ACTION_GROUP_NOUSERS = "com.ralbenor.ixtero.androidim.group.nouser";
    public static final String ACTION_GROUP_ADDGROUPS = "com.ralbenor.ixtero.androidim.group.addgroups";
    public static final String ACTION_GROUP_ADDUSERS = "com.ralbenor.ixtero.androidim.group.addusers";
    public static final String ACTION_GROUP_DELETE = "com.ralbenor.ixtero.androidim.group.delete";
    public static final String ACTION_GROUP_DELETEUSERS = "com.ralbenor.ixtero.androidim.group.deleteusers";
    public static final String ACTION_GROUP_UPDATEGROUPS = "com.ralbenor.ixtero.androidim.group.updategroups";
    public static final String ACTION_GROUP_UPDATEUSERS = "com.ralbenor.ixtero.androidim.group.updateusers";
    public static final String ACTION_CRASH_HANDLE = "com.ralbenor.ixtero.androidim.CRASHHANDLE";
    public static final int IconWithCount = 80;
    /**
     * Android read-only system property names read by isMIUI. The presence of any one of the three
     * is taken as a MIUI device.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    /**
     * Fixed to false at build time. Code elsewhere that tests it sees the inlined value and must
     * be recompiled if this changes.
     */
    public static final boolean ISPADVERSION = false;
    public static final String ACTION_FILE_AUTORECIEVE = "com.ralbenor.ixtero.androidim.FILE_AUTO_RECIEVE";
    public static final String ACTION_FILE_AUTORECIEVE_END = "com.ralbenor.ixtero.androidim.FILE_AUTO_RECIEVE_END";
    public static final String EXTRA_CRASH_HANDLER_ISSEND = "isSend";
    /**
     * 30*24*60*60 = 2,592,000 fits in an int. Multiplying by 1000L then promotes to long, giving
     * 2,592,000,000. Without the L suffix the product would pass Integer.MAX_VALUE (2,147,483,647)
     * and wrap to a negative number.
     */
    public static final long FILE_EXPIREDATE = 30 * 24 * 60 * 60 * 1000L;// 文件到期时间
    // URL更新
    public static String URLSYNCHEAD = "";
    /**
     * URLSYNCHEAD and URLSYNCMSG are mutable and start empty. An empty value passed as strhead to
     * headUrl or MsgUrl makes those methods return their host argument instead.
     */
    public static String URLSYNCMSG = "";

    // 判断是否为MIUI系统
    public static boolean isMIUI() {
        // Starts false, so a device with none of the three properties, or whose properties cannot
        // be read, is reported as non-MIUI.
        boolean isMIUI = false;
        try {
            // BuildProperties.newInstance runs anew on every call, so the result is not cached.
            // Its IOException is turned into false by the catch below.
            BuildProperties prop = BuildProperties.newInstance();
            // Each lookup passes null as the default, so a missing key compares equal to null. The
            // || chain stops at the first key found. Example: a device with only
            // ro.miui.internal.storage still yields true, after two null lookups.
            isMIUI = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            isMIUI = false;
        }
        return isMIUI;
    }

    // 根据IP获取链接
    public static String updateLink(String IP) {
        // The empty initial value is replaced straight away by the concatenation below.
        String result = "";
        result = "http://" + IP + ":9090" + "/" + "ixtero_plugins/ucstarmobile" + "/" + "resource" + "/" + "ver_uc"
                + ".json";

        return result;
    }

    /**
     * 获取网络图片的链接-----附件下载
     * 
     * @param localip 和URL前缀
     * @param imgname 所含的图片
     */

    public static final String IMAGEPATH(String localip, String imgname) {
        // Adds the image name as a query parameter with a fixed .jpeg extension. Example: localip
        // "srv/img" and imgname "a1" give srv/img?imgfile=a1.jpeg. No URL encoding is applied, so
        // names go in character for character.
        String imagepath = localip + "?imgfile=" + imgname + ".jpeg";

        return imagepath;

    }

    /**
     * 获取获取每张图片的最后更新时间
     */

    public static final String ImageLastTime(String imagepath, String imgpath_, String time) {
        // Embeds a one-entry JSON object in the query; the escaped quotes in the literal become
        // the JSON quotes. Example: imagepath "p", imgpath_ "a.jpeg" and time "123" give
        // p?action=check&jsondata={"a.jpeg":"123"}.
        String imagelist = imagepath + "?action=check&jsondata={\"" + imgpath_ + "\":\"" + time + "\"}";
        return imagelist;

    }

    /**
     * 同步认证服务器的消息记录
     */
    public static final String ASYNCMESSAGE(String rootpath, String sessionid, String pcname) {
        // pcname fills parameter s and sessionid fills si, the reverse of their order in the
        // signature. Example: rootpath "r", sessionid "42" and pcname "pc" give
        // r?action=post&s=pc&si=42.
        String historypath = rootpath + "?action=post&s=" + pcname + "&si=" + sessionid;
        return historypath;
    }

    /**
     * 获取服务器二维码扫出名字
     * 
     * @param imagepath 文件地址
     * @param qrcode 二维码
     */

    public static final String QRCODENAME(String imagepath, String qrcode) {
        // The query is built by plain concatenation. Example: imagepath "q" and qrcode "x9" give
        // q?cmd=getuser&r=x9.
        String result = imagepath + "?cmd=getuser&" + "r=" + qrcode;
        return result;
    }

    // 服务器头像图片和数据接口链接
    public static String headUrl(String strhead, String host) {
        String result = "";
        // Returns host when strhead is null, empty or only whitespace; for example "  " yields
        // host. The null check comes first, so trim is never called on null.
        if (strhead == null || strhead.trim().length() <= 0 || strhead.equals(null)) {
            result = host;
        } else {
            // A usable strhead is returned as given, without trimming, so " u " keeps its spaces.
            result = strhead;
        }
        return result;
    }

    // 服务器消息接口链接
    public static String MsgUrl(String strhead, String host) {
        String result = "";
        // Uses the same selection as headUrl: a null, empty or blank strhead gives host, and
        // anything else gives strhead unchanged. The two methods differ only in name, so a change
        // to one must be copied to the other to keep them alike.
        if (strhead == null || strhead.trim().length() <= 0 || strhead.equals(null)) {
            result = host;
        } else {
            result = strhead;
        }
        return result;
    }
}
