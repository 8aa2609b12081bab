/*
 * Collects the codes, tags, prefixes and timeouts used by the XMPP client code, plus a few public
 * static non-final fields that hold program-wide connection state. Codes fall into bands: the 100s
 * for connection results, the 200s for client-side and business-layer errors, HTTP-like 400 and
 * 500 values, the 600s for server-specific errors, and zero or negatives for packet results.
 * Several names share one value, so a received code maps back to a group of names rather than to a
 * single one.
 */
package selsalin.ixtero.utils;

/**
 * UC静态常量信息
 * 
 */
public class IxteroConstants
{

	/** IxteRo Socket管道已关闭 */
	public static final int IXTERO_CODE_ERROR_SOCKETCLOSED = 202;
	/** IxteRo Socket正在重连 */
	public static final int IXTERO_CODE_ERROR_SOCKETRECONNECTING = 203;
	/** UcStar已登录,连接错误、无网络情况下强制退出 */
	public static final int UCBIZ_CODE_ERROR_CONNERROR_LOGOUT = 252;

	/** 再循环的过程中，超过最大时间后，异常通知 */
	public static final String EVENT_NAME_THREADSYNCTIMEERROR = "synctime_errorcount";
	/** socket通道开始读消息异常 */
	public static final String EVENT_NAME_SOCKETREADEXCEPTION = "socket_read_exception";
	/** 第一次发送SYNCTIME超时后通知 */
	public static final String EVENT_NAME_SENDSYNCTIMEOUT = "send_sync_timeout";
	/** 发送SYNCTIME成功 */
	public static final String EVENT_NAME_SENDSYNCSUCC = "send_sync_succ";

	/** 调试信息 */
	public static final int EVENT_DEBUG = 2;

	/**
	 * Event levels are ordered by severity: larger values are less severe, from debug (2) down to
	 * error (-1).
	 */
	public static final int EVENT_INFO = 1;
	public static final int EVENT_WARN = 0;
	public static final int EVENT_ERROR = -1;

	/**
	 * Presence type value that XMPP uses for an entity going offline.
	 */
	public static final String PRESENCE_UNAVALIABLE = "unavailable";

	/**
	 * Shares 400 with SERVER_CODE_BADREQUEST, so the two cannot be told apart by value.
	 */
	public final static int SERVER_CODE_JIDMALFORMED = 400;
	/** 错误的请求 */
	public final static int SERVER_CODE_BADREQUEST = 400;
	/** 错误,好象服务端也不知道，是什么错误 */
	public final static int SERVER_CODE_ERROR = 401;
	/** 未授权 */
	public static final int SERVER_CODE_FORBID = 403;
	/** APP的其他应用不允许访问 */
	public static final int SERVER_CODE_NOAALLOWED = 405;
	/** 未接收 */
	public final static int SERVER_CODE_NOTACCEPT = 406;

	/** 接收方不可用 */
	public static final int SERVER_CODE_RECIPIENTUNAVA = 404;

	/**
	 * Standard XML declaration text; it begins with XMPP_TAG_FILTERXML_PREFIX.
	 */
	public static final String XMPP_XML_HEAD = "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * Root element names of the three XMPP stanza kinds.
	 */
	public static final String XMPP_MESSAGE_TAG = "message";
	public static final String XMPP_PRESENCE_TAG = "presence";
	public static final String XMPP_IQ_TAG = "iq";

	/**
	 * Opening text of a stream header, left without its closing bracket so that attributes can
	 * follow.
	 */
	public static final String XMPP_TAT_STREAM_PREFIX = "<stream:stream";
	public static final String XMPP_TAG_FILTERXML_PREFIX = "<?xml";

	/** 单人消息 */
	public final static String XMPP_MESSAGE_SINGLE = IxteroConstants.SHOW_CHAT;
	/**
	 * Message type used for multi-user room messages.
	 */
	public final static String XMPP_MESSAGE_MULTI = "groupchat";
	/** 系统消息 */
	public final static String XMPP_MESSAGE_SYSTEM = "system";
	/** 广播消息 */
	public final static String XMPP_MESSAGE_BROADCAST = "broadcast";
	/** IQ认证 */
	public static final String XMPP_IQ_AUTH = "jabber:iq:mobileauth";
	/** 离线文件 */
	public static final String XMPP_TAG_OFFLINEFILE = "jabber:iq:offlinefiletransfer";
	/** 离线群文件标识 */
	public static final String XMPP_TAG_OFFLINEFILEMUC = "http://jabber.org/protocol/muc#filetransfer";
	
	/** TAG: 自己的属性组ID */
	public final static String XMPP_TAG_NAME_DEPART = "depart";
	/** TAG: 属性组下的用户 */
	public final static String XMPP_TAG_NAME_USER = "user";
	/** TAG: 多人和绑定组 */
	public final static String XMPP_TAG_NAME_GROUP = "g";
	/** TAG: PRESENCE下的ROSTERITEM */
	public static final String XMPP_TAG_NAME_ITEM = "item";
	/** TAG: ITEM下的PRESENCENAME */
	public static final String XMPP_TAG_NAME_PRESENCE = "presence";

	/** 时间戳参数 */
	public static final String XMPP_IQ_MOBILESYNCTIME = "m01";

	/** 多人群组前缀信息 */
	public static final String XMPP_MUCROOM_MULTIPRE = "mucroom_";
	/** 绑定组群组前缀信息 */
	public static final String XMPP_MUCROOM_BINDGROUPPRE = "group_";
	/** 群组服务名 */
	public static final String XMPP_MUCROOM_CONFNAME = "conference";

	/**
	 * Connection result codes: 100 means success, and each of 101 to 104 names a failure.
	 */
	public static final int CONN_CODE_SUCCESS = 100; // 成功
	public static final int CONN_CODE_ERROR_EXCEPTION = 101; // EXCEPTION
	public static final int CONN_CODE_ERROR_STREAMTIMEOUT = 102; // STREAM超时
	public static final int CONN_CODE_ERROR_NOPACKET = 103; // 未读取到数据信息
	public static final int CONN_CODE_HEARTBEAT_TIMEOUT = 104; // 心跳超时

	/** UCBIZ 还没有登陆，获取群组时初始化 */
	public final static int UCBIZ_CODE_ERROR_ISCLIENTINIT = 251;

	/** IxteRo Client为空 */
	public static final int IXTERO_CODE_ERROR_CLIENTNULL = 200;
	/** IxteRo Client Socket管道为空 */
	public static final int IXTERO_CODE_ERROR_SOCKETNULL = 201;

	/** 服务器内部错误报错 */
	public static final int SERVER_CODE_NOTDEFINED = 500;
	/** 服务不可用 */
	public static final int SERVER_CODE_SERVICEUNAVA = 503;

	/** 远程服务连接异常 */
	public static final int SERVER_CODE_REMOTESERVERNOTFOUND = 404;
	/** 远程服务连接超时 */
	public static final int SERVER_CODE_REMOTESERVERTIMEOUT = 504;

	/** 服务内部错误 */
	public static final int SERVER_CODE_INTERNALSERVERERROR = 500;

	/** 不支持特性 */
	public static final int SERVER_CODE_FEATURENOTIMP = 501;

	/** 存在相同作用的另一个组 */
	public static final int SERVER_CODE_CONFLICK = 409;
	/** 找不到用户 */
	public static final int SERVER_CODE_ITEMNOTFOUND = 404;

	/** 绑定组没有成员 */
	public static final int SERVER_CODE_BINDGROUPNOTFOUND = 603;
	
	
	/** 文件传输:文件太大 */
	public static final int SERVER_CODE_FILELIMITED = 600;
	/** 文件传输:没有权限 */
	public static final int SERVER_CODE_NOTPERMISS = 601;
	/** 文件传输:文件不存在 */
	public static final int SERVER_CODE_FILENOTFOUND = 602;

	/** 开会超过人数限制 */
	public static final int SERVER_CODE_MEETUSERLIMIT = 606;
	/** 开会纯语音人数超限 */
	public static final int SERVER_CODE_MEETAUDIOUSERLIMIT = 607;

	/** 开会发送短信超限 */
	public static final int SERVER_CODE_SENDSMSLIMIT = 608;
	/** 群组全员禁言 */
	public static final int SERVER_CODE_MUCROOMCHATFORBID = 609;
	/** licence过期 */
	public static final int SERVER_CODE_LICENSEEXPIRED = 610;

	/** 会议包过滤异常 */
	public final static int SERVER_CODE_PACKETFILTER = 605;

	/** 多人群组人数超限 */
	public final static int SERVER_CODE_MUCROOMUSERLIMIT = 620;

	public final static int SERVER_CODE_VERSION_ERROR = 621;


	/**
	 * Packet result codes: zero is the normal result and every other code is negative.
	 */
	public final static int PACK_CODE_NORMAL = 0;
	public final static int PACK_CODE_TIMEOUT = -1;
	public final static int PACK_CODE_OTHER = -2;
	public final static int PACK_CODE_NORES = -3;

	/**
	 * XMPP_MESSAGE_SINGLE copies this value; both are compile-time constants, so the earlier
	 * reference already sees "chat".
	 */
	public final static String SHOW_CHAT = "chat";
	public final static String STATUE_ONLINE = "online";
	public final static String STATUE_AWAY = "away";
	public final static String STATUE_BUSY = "onbusy";
	/**
	 * Status strings must match exactly; busy is spelled "onbusy".
	 */
	public final static String STATUE_OFFLINE = "offline";

	/**
	 * <pre>
	 * 时间戳取值：
	 * ucsynctime_update：上次接收数据包的时间（SYNCTIME中需要）
	 * ucsynctime_updateserver：服务器上次的发包时间
	 * ucsynctime_septime：获取时时间戳的间隔值
	 * </pre>
	 */
	public static long ucsynctime_update = System.currentTimeMillis();
	/**
	 * These fields are non-final, so any class can overwrite them at runtime; the two timestamps
	 * start as epoch milliseconds taken when this class loads.
	 */
	public static long ucsynctime_updateserver = System.currentTimeMillis();
	public static long ucsynctime_septime = 0;
	
	/**
	 * 登录使用的终端标识
	 */
	public static String LOGIN_RESOURCE = "android";

	/** SOCKET读取信息时，等待的时长  */
	public static long timeout_senddefault = 5000;
	/** SOCKET发送SendSyncTime时，等待的时长  */
	public static long timeout_sendsynctime = 5000;
	/** 心跳线程循环发送心跳的间隔时间  */
	public static long ucconnstream_sleep = 5000;

	/** 已经登陆 */
	public static boolean isstartLogined = false;
	/**
	 * Like isstartLogined, these flags are plain public statics with one copy for the whole
	 * program.
	 */
	public static boolean isreconnecting = false;
	public static boolean isreconnected = false;

	/** 发送SYNC超时次数 */
	public static int ucsendsync_timeout_times = 0;
	/** 发送SYNC超时次数最大数，达到这个数后不再发送SYNCTIME */
	public static final int ucsendsync_timeout_times_max = 5;

	/** 同步信息,上传文件,进度信息的上下文 */
	public static String HTTP_CONTEXT_SYNCMSG = "/syncmsg";
	/** 用户头像显示的上下文 */
	public static String HTTP_CONTEXT_USERHEAD = "/ucstarftp/ftp-imgshow.jsp?imgfile=";
}
