/*
 * Static entry point to the client library. init installs services and listeners once, login and
 * logout drive the connection, and most other methods delegate to services and managers. The async
 * queries run their lookups through AsyncTaskScheduler and report 0 for a non-null result and 1
 * otherwise. Event receivers are found by reflection and kept per event class in
 * eventReceiversMap. Address getters read extra data stored by RXMPPClientManager under fixed
 * keys.
 */
package selsalin.ixtero.api;

import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.callback.GetDepartmentsAndUsersCallback;
import selsalin.ixtero.api.callback.GetGroupMembersCallback;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.event.EventReceiver;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.model.UserStatus;
import selsalin.ixtero.api.service.IxteroAudioVideoService;
import selsalin.ixtero.api.service.IxteroConversationService;
import selsalin.ixtero.api.service.IxteroListenerManager;
import selsalin.ixtero.api.service.IxteroLoginService;
import selsalin.ixtero.api.service.IxteroMessageService;
import selsalin.ixtero.api.service.IxteroUserService;
import selsalin.ixtero.api.utils.IxteRoApiModelUtils;
import selsalin.ixtero.biz.init.JavaInitManager;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroFileManager;
import selsalin.ixtero.biz.manager.IxteroMessageManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendP2PManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 客户端入口：初始化、登录、用户、部门、群组、会话、消息、文件及登录返回的地址
 */
public final class IxteRoClient
{
    /**
     * 事件接收者，按事件类分组
     */
    public static Map<Class<?>, CopyOnWriteArrayList<EventReceiver>> eventReceiversMap = new ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<EventReceiver>>();

    /**
     * Replaced on every init call, even after the first.
     */
    private static Context context;

    private static SystemPlateformAdapter plateformAdapter;

    /**
     * Shared instance used by init, login, logout and the login-name getters.
     */
    private static IxteroLoginService loginService = new IxteroLoginService();

    private static IxteroUserService userService = new IxteroUserService();

    /**
     * Guarded by the synchronized init, so service setup runs only once per process.
     */
    private static boolean inited = false;

    /**
     * 搜索用户每页条数
     */
    private static final int SEARCH_PAGESIZE = 20;

    private IxteRoClient()
    {
    }

    /**
     * 初始化：安装库的服务实现，注册登录和消息监听（只做一次）
     */
    public static synchronized void init(Context _context)
    {
        context = _context;
        if (!inited)
        {
            JavaInitManager.getInstance().init();
            loginService.registerLoginListener();
            IxteroMessageService.registerMessageListener();
            IxteroAudioVideoService.registerAudioVideoListener();
            IxteroListenerManager.getInstance();
            inited = true;
        }
    }

    public static void registerPlateformAdapter(SystemPlateformAdapter adapter)
    {
        plateformAdapter = adapter;
    }

    public static SystemPlateformAdapter getPlateformAdapter()
    {
        return plateformAdapter;
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * 注册接收者的每个只有一个参数的 public onEvent 方法，参数类型即事件类
     */
    public static void registerEventReceiver(Object receiver)
    {
        // getMethods lists public methods, including inherited ones. A receiver with onEvent(A)
        // and onEvent(B) gets one entry in each of the two lists.
        for (Method method : receiver.getClass().getMethods())
        {
            if ("onEvent".equals(method.getName()) && method.getParameterTypes().length == 1)
            {
                Class<?> eventClass = method.getParameterTypes()[0];
                CopyOnWriteArrayList<EventReceiver> receivers = eventReceiversMap.get(eventClass);
                if (receivers == null)
                {
                    // The list is read back from the map after put, so the local always refers to
                    // the stored instance.
                    eventReceiversMap.put(eventClass, new CopyOnWriteArrayList<EventReceiver>());
                    receivers = eventReceiversMap.get(eventClass);
                }
                boolean exists = false;
                for (EventReceiver er : receivers)
                {
                    // Duplicates are checked by identity: registering the same object twice adds
                    // nothing.
                    exists = exists || er.getReceiver() == receiver;
                }
                if (!exists)
                {
                    // Needed so the method can be invoked reflectively when the receiver's class
                    // is not public, such as an anonymous class.
                    method.setAccessible(true);
                    receivers.add(new EventReceiver(receiver, method));
                }
            }
        }
    }

    public static void unRegisterEventReceiver(Object receiver)
    {
        // Removing while iterating is allowed because CopyOnWriteArrayList iterators walk a
        // snapshot. Lists left empty stay in the map.
        for (CopyOnWriteArrayList<EventReceiver> receivers : eventReceiversMap.values())
        {
            for (EventReceiver er : receivers)
            {
                if (er.getReceiver() == receiver)
                {
                    receivers.remove(er);
                }
            }
        }
    }

    /**
     * 登录，回调 errorcode 0 表示成功
     */
    public static void login(String username, String password, String serverip, int port, BasicCallback callback)
    {
        loginService.login(username, password, serverip, port, callback);
    }

    /**
     * 登出：断开连接，停止自动重连，清除缓存
     */
    public static void logout()
    {
        // Reconnection is stopped first, then the connection is dropped, then the conversation,
        // message and user caches are cleared.
        loginService.stopReconnect();
        loginService.logOut();
        IxteroConversationService.destroy();
        IxteroMessageService.destroy();
        IxteroUserService.clearCache();
    }

    /**
     * 网络变化时重新登录（阻塞的网络操作，放在工作线程）
     */
    public static void reLogin(final boolean force)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                IxteroLoginService.onNetWorkChange(force);
            }
        }).start();
    }

    public static boolean isLogined()
    {
        return RXMPPClientManager.getInstance().isLogined();
    }

    public static String getLoginUsername()
    {
        return loginService.getLoginUsername();
    }

    public static String getLoginUserJid()
    {
        return loginService.getUserLoginJid();
    }

    public static String getServerDomain()
    {
        return RXMPPClientManager.getInstance().getServerdomain();
    }

    /**
     * 开始与服务器同步消息
     */
    public static void getSyncMsg()
    {
        IxteroMessageService.getSyncMessage();
    }

    public static String getPersonCycle()
    {
        // This and the next getters return whatever RXMPPClientManager holds under the key, and
        // may be null. Only getAppCenterUrl passes its value through IxteroGlobals.nullToEmpty.
        return RXMPPClientManager.getInstance().getExtData("urlpersoncycle");
    }

    public static String getV1register()
    {
        return RXMPPClientManager.getInstance().getExtData("v1register");
    }

    public static String getUpdateUrl()
    {
        return RXMPPClientManager.getInstance().getExtData("mobileupdate");
    }

    public static String getAppCenterUrl()
    {
        return IxteroGlobals.nullToEmpty(RXMPPClientManager.getInstance().getExtData("url"));
    }

    public static String getSessionKey()
    {
        return RXMPPClientManager.getInstance().getExtData("streamid");
    }

    public static UserEntry getUserInfo(String username)
    {
        // The user lookups below all pass the name through IxteroGlobals.getJidnode first.
        return IxteroUserService.getUserInfo(IxteroGlobals.getJidnode(username));
    }

    public static UserEntry getUserInfoCache(String username)
    {
        return IxteroUserService.getUserInfoCache(IxteroGlobals.getJidnode(username));
    }

    public static boolean isExistUserCache(String username)
    {
        // Checks the cache only; it never triggers a fetch.
        return getUserInfoCache(username) != null;
    }

    public static UserStatus getUserStatue(String username)
    {
        return IxteroUserService.getUserLastStatue(IxteroGlobals.getJidnode(username));
    }

    /**
     * 参数 name（关键字）、startIndex（起始位置）
     */
    public static List<UserEntry> searchUsers(JSONObject params)
    {
        // Missing keys read as "" and 0 through optString and optInt. The page size is fixed at 20
        // per call, and a null params throws.
        return userService.searchUser(params.optString("name"), params.optInt("startIndex"), SEARCH_PAGESIZE);
    }

    /**
     * 修改自己的电话、手机、邮箱、签名；返回 mobileExists、emailExists
     */
    public static Map<String, String> updateUser(String phone, String mobile, String email, String signature)
    {
        return IxteroDepartManager.getInstance().updateUserNum(phone, mobile, email, signature);
    }

    public static Depart getDepartByCache(String departId)
    {
        return IxteRoApiModelUtils.ucDepartToApiDepart(IxteroDepartManager.getInstance().getDepartObjById(departId));
    }

    public static void getDepartmentsAndUsers(String pid, GetDepartmentsAndUsersCallback callback)
    {
        getDepartmentsAndUsers(pid, false, callback);
    }

    public static void getecontactDepartmentsAndUsers(String pid, GetDepartmentsAndUsersCallback callback)
    {
        getDepartmentsAndUsers(pid, true, callback);
    }

    private static void getDepartmentsAndUsers(final String pid, final boolean econtact, final GetDepartmentsAndUsersCallback callback)
    {
        // A null callback throws here, on the caller's thread, before any thread starts.
        new AsyncTaskScheduler(callback.isRunInUIThread())
        {
            List result;

            @Override
            public void onCall()
            {
                // Only the raw list is fetched on the worker; conversion happens in onCallback, so
                // it runs on the UI thread when the callback asks for that.
                result = econtact ? IxteroDepartManager.getInstance().getecontactDepartAndUserList(pid)
                        : IxteroDepartManager.getInstance().getDepartAndUserList(pid);
            }

            @Override
            public void onCallback()
            {
                List<Depart> departs = new ArrayList<Depart>();
                List<UserEntry> users = new ArrayList<UserEntry>();
                if (result != null)
                {
                    // Entries that are neither IxteroDepart nor IxteroUser are dropped.
                    for (Object obj : result)
                    {
                        if (obj instanceof IxteroDepart)
                        {
                            departs.add(IxteRoApiModelUtils.ucDepartToApiDepart((IxteroDepart) obj));
                        }
                        else if (obj instanceof IxteroUser)
                        {
                            users.add(IxteRoApiModelUtils.ucUserToApiUser((IxteroUser) obj));
                        }
                    }
                }
                // Code 0 means the manager returned a list, even an empty one. The message is
                // always empty.
                callback.gotResult(result != null ? 0 : 1, "", pid, departs, users);
            }
        }.start();
    }

    /**
     * 群组成员，如 getLoginUsername()+"_mycontactgroup" 为我的联系人
     */
    public static void getGroupMembers(final String groupId, final GetGroupMembersCallback callback)
    {
        new AsyncTaskScheduler(callback.isRunInUIThread())
        {
            List<IxteroBindGroupUser> result;

            List<UserEntry> members = new ArrayList<UserEntry>();

            @Override
            public void onCall()
            {
                result = IxteroBindGroupManager.getInstance().getBindGroupUser(groupId);
                if (result != null)
                {
                    for (IxteroBindGroupUser bgUser : result)
                    {
                        // A bound entry without a user object is resolved by username through
                        // IxteroUserService, on the worker thread. Users that stay null are
                        // skipped, so members can be shorter than result.
                        UserEntry user = bgUser.getUser() != null ? IxteRoApiModelUtils.ucUserToApiUser(bgUser.getUser())
                                : IxteroUserService.getUserInfo(bgUser.getUsername());
                        if (user != null)
                        {
                            members.add(user);
                        }
                    }
                }
            }

            @Override
            public void onCallback()
            {
                callback.gotResult(result != null ? 0 : 1, "", groupId, members);
            }
        }.start();
    }

    public static void deleteGroupUser(final String groupId, final String userJid, final BasicCallback callback)
    {
        new AsyncTaskScheduler(callback.isRunInUIThread())
        {
            boolean ok;

            @Override
            public void onCall()
            {
                // The JID is reduced with getJidnode before deletion; the code is 0 only when the
                // manager reports success.
                ok = IxteroBindGroupManager.getInstance().deleteBindGroupUser(groupId, IxteroGlobals.getJidnode(userJid));
            }

            @Override
            public void onCallback()
            {
                callback.gotResult(ok ? 0 : 1, "");
            }
        }.start();
    }

    public static Conversation getConversation(String targetId)
    {
        return IxteroConversationService.getConversation(targetId);
    }

    /**
     * 已有的会话，否则新建（打开聊天窗口时）
     */
    public static Conversation createConversation(String targetId, ConversationType type, String title)
    {
        return IxteroConversationService.createConversation(targetId, type, title);
    }

    public static List<Conversation> getConversationList(int pagesize, int offset)
    {
        return IxteroConversationService.getConversationList(pagesize, offset);
    }

    public static void updateConversation(Conversation conversation)
    {
        IxteroConversationService.updateConversation(conversation);
    }

    public static Message sendMessage(Message msg)
    {
        return IxteroMessageService.sendMessage(msg, true);
    }

    public static String getFileHttpDownloadUrl(String filekey, String filename)
    {
        return IxteroFileManager.getInstance().getFileHttpDownloadUrl(filekey, filename);
    }

    public static int getUnreadMessageCount()
    {
        return IxteroMessageManager.getInstance().getUnreadMessageCount();
    }

    public static void sendWebrtcNegotiation(String fromJid, String toJid, String cmd, String json)
    {
        // A new manager is created for each call.
        new IxteroExtendP2PManager().sendWebrtcRequest(fromJid, toJid, cmd, json);
    }
}
