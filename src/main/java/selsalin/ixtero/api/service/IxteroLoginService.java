/*
 * Logs in over XMPP on a background task and reports the result to the caller. After a successful
 * login it reloads contact groups, starts offline-message sync and starts a ten-second network
 * watchdog. Static fields (current user, retry count, reconnecting flag, last heartbeat time) are
 * shared by the connection listener from registerLoginListener, the relogin threads and the
 * watchdog. registerLoginListener should run before login so that heartbeat timeouts trigger
 * relogin and stream opens reset the counters. Login state changes are delivered by reflection to
 * receivers registered in IxteRoClient.eventReceiversMap.
 */
package selsalin.ixtero.api.service;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.AsyncTaskScheduler;
import selsalin.ixtero.api.SystemPlateformAdapter;
import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.event.EventReceiver;
import selsalin.ixtero.api.event.LoginStateChangeEvent;
import selsalin.ixtero.api.listener.IIxteroConnectListener;
import selsalin.ixtero.api.model.LoginResult;
import selsalin.ixtero.api.utils.IxteRoApiLog;
import selsalin.ixtero.base.extend.biz.IIxteroBizService;
import selsalin.ixtero.base.extend.biz.IxteroBizServiceFactory;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPResponse;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroLoginService
{
  private static Logger log=Logger.getLogger(IxteroLoginService.class);
  /**
   * Set only after a successful login; login compares against it to detect an account switch.
   */
  private static String currentUsername;
  private static String currentUserJid;
  /**
   * Counts relogin attempts since the last reset. relogin increments it; a stream open, a
   * heartbeat-timeout close and the watchdog's timeout reset it to 0.
   */
  static int tryLoginTimes = 0;
  private static boolean reconnecting=false;
  private Thread netWorkCheck;
  /**
   * Starts at 0 and is refreshed on each stream open; isSleepTimeout measures the gap from it.
   */
  private static long latestBeatheatTime=0;
  /**
   * The watchdog checks this flag before and after each sleep.
   */
  private boolean mStop=false;
  public IxteroLoginService()
  {
  }

  public void registerLoginListener()
  {
    // Installs the password service in the biz factory before the connection listener is
    // registered.
    IxteroBizServiceFactory.getInstance().setBizService(new EncryptLoginPasswordService());
    RXMPPClientManager.getInstance().registerConnListener(new IRXMPPListener(){
      @Override
      public void isConnect(RXMPPSocketClient _psc)
      {
      }
      @Override
      public void isClosed(RXMPPSocketClient _psc)
      {
        // A heartbeat-timeout close starts a retry cycle, code 409 is reported as a logout, and
        // any other close, including a null client, is reported as connect_close.
        if (_psc!=null&&_psc.getConnErrorCode()==IxteroConstants.CONN_CODE_HEARTBEAT_TIMEOUT)
        {
          //心跳超时重连
          tryLoginTimes=0;
          IxteroLoginService.onLoginChange(LoginStateChangeEvent.Reason.beatheart_timeout);
          // Retry trace: the counter is reset to 0, and each relogin raises it first. Failures at
          // 1 and 2 retry; a failure at 3 reports reconnect_failure and resets the counter. A 401
          // ends the cycle at once with a password-change event.
          BasicCallback callback = new BasicCallback()
          {    
             @Override
             public void gotResult(int errorcode, String data)
             {
               if(errorcode==401)//密码修改
               {
                 onLoginChange(LoginStateChangeEvent.Reason.user_password_change);
               }
               else if (errorcode != 0 && tryLoginTimes < 3)
               {
                 //没超过重试次数，再次尝试
                 relogin(this);
               }
               else if (errorcode != 0 && tryLoginTimes >= 3)
               {
                 //超过最大次数并且仍然登录失败，通知用户
                 IxteroLoginService.reconnecting=false;
                 tryLoginTimes=0;
                 onLoginChange(LoginStateChangeEvent.Reason.reconnect_failure);
               }
              // Checked after the branches above. The failure branch has already cleared the flag,
              // so only a result of 0 during a reconnect produces reconnect_success.
              if(IxteroLoginService.reconnecting)
              {
                if(errorcode==0)
                {
                  IxteroLoginService.reconnecting=false;
                  onLoginChange(LoginStateChangeEvent.Reason.reconnect_success);
                }
              }
             }
           };
           relogin(callback);
        }
       else if(_psc!=null&&_psc.getConnErrorCode()==409)
       {
          onLoginChange(LoginStateChangeEvent.Reason.user_logout);
       }
       else
       {
         onLoginChange(LoginStateChangeEvent.Reason.connect_close);
       }
      }
      @Override
      public void isStreamOpened(RXMPPSocketClient _psc)
      {
        // Stamping the heartbeat time at stream open keeps the watchdog from treating the time
        // before connection as a sleep timeout.
        tryLoginTimes = 0;
        // 连接建立即视为心跳正常，之后由心跳回应更新
        setLatestBeatheatTime(System.currentTimeMillis());
      }
    });
  }

  public String getUserLoginJid()
  {
    // Prefers the JID cached at login and asks the client manager only when it is empty; the
    // cached path logs at error level.
    if (IxteroGlobals.isEmpty(currentUserJid))
    {
      return RXMPPClientManager.getInstance().getUserLoginFullJid();
    }
    else
    {
      IxteRoApiLog.e("IxteroLoginService","currentUserJid = " + currentUserJid);
      return currentUserJid;
    }
  }

  public String getLoginUsername()
  {
    // Uses the same fallback as the JID: the cached username first, otherwise the client
    // manager's.
    return IxteroGlobals.isEmpty(currentUsername) ? RXMPPClientManager.getInstance().getLoginUsername() : currentUsername;
  }

  /**
   * 登录
   * @param String _username  用户名
   * @param String _password  密码
   * @param String _serverip  服务器ip
   * @param int _port 端口
   * @param BasicCallback _callback 回调 ，返回errorcode 为0表示成功，否则失败
   */
  public void login(final String _username, final String _password, final String _serverip, final int _port, final BasicCallback _callback)
  {
    // The callback must be non-null; its isRunInUIThread decides where onCallback runs, while
    // onCall performs the blocking login away from that thread.
    new AsyncTaskScheduler(_callback.isRunInUIThread())
    {
      LoginResult ret = null;
      @Override
      public void onCall()
      {
        ret = IxteroLoginService.this.login(_username, _password, _serverip, _port);
      }
      @Override
      public void onCallback()
      {
        if (ret != null)
        {
          if (ret.getErrorcode() == 0)
          {
            // The comparison ignores letter case. A different account destroys the conversation
            // and message services before the conversation list is initialised again.
            if (!IxteroGlobals.isEmpty(currentUsername)&&
               !(currentUsername.equalsIgnoreCase(RXMPPClientManager.getInstance().getLoginUsername())))
            {
               //当前登录的账号与上次的不同，需要销毁对话
               IxteroConversationService.destroy();
               IxteroMessageService.destroy();
            }
            IxteroConversationService.initConversationList("");
            currentUsername = RXMPPClientManager.getInstance().getLoginUsername();
            currentUserJid = RXMPPClientManager.getInstance().getUserLoginFullJid();
          }
          // The caller's callback runs before the contact-group reload, the sync and the watchdog
          // start, so those follow the caller's result handling.
          _callback.gotResult(ret.getErrorcode(), ret.getData());
          if(ret.getErrorcode()==0)
          {
            //清除所有好友信息和组信息
            IxteroBindGroupManager.getInstance().deleteAll();
            //获取联系人分组
            IxteroBindGroupManager.getInstance().getBindGroupList("0");
            //获取联系人分组中的用户
            String groupid=IxteRoClient.getLoginUsername()+"_mycontactgroup";
            IxteroBindGroupManager.getInstance().getBindGroupUser(groupid);
            //开始同步离线消息
            IxteRoClient.getSyncMsg();
            //开始检测网络状态
            IxteroLoginService.this.startReconnect();
          }
        }
        else
        {
          // A null result is reported as error code 1 with empty data.
          _callback.gotResult(1, "");
        }
      }
    }.start();
  }


  /**
   * Blocks until the client manager answers. The port is passed as a decimal string, and the
   * listener forwards connect and close events to every connect listener held by
   * IxteroListenerManager.
   */
  private LoginResult login(String _username, String _password, String _serverip, int _port)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("username", _username);
    params.put("password", _password);
    params.put("serverip", _serverip);
    params.put("port", _port + "");
    RXMPPResponse resp = RXMPPClientManager.getInstance().login(params, new IRXMPPListener()
    {
      public void isStreamOpened(RXMPPSocketClient _psc)
      {
        log.info("isStreamOpened");
        
      }
      public void isConnect(RXMPPSocketClient _psc)
      {
        log.info("isConnected");
        List<IIxteroConnectListener> listeners = IxteroListenerManager.getInstance().getConnListenerList();
        if (listeners != null && listeners.size() > 0)
        {
          for (IIxteroConnectListener listener : listeners)
          {
            listener.isConnect();
          }
        }
      }
      @Override
      public void isClosed(RXMPPSocketClient _psc)
      {
        log.info("isClosed");
        List<IIxteroConnectListener> listeners = IxteroListenerManager.getInstance().getConnListenerList();
        if (listeners != null && listeners.size() > 0)
        {
          for (IIxteroConnectListener listener : listeners)
          {
            listener.isClosed();
          }
        }
      }
    }, null);
    LoginResult lr = new LoginResult(resp.getErrorcode(), resp.getData());
    System.out.println("loginresult:"+lr.toString());
    return lr;
  }

  /**
   * Builds a new event for each receiver. A reflective failure is printed and skipped, so the
   * remaining receivers are still notified; a null reason or no receivers does nothing.
   */
  private static void onLoginChange(LoginStateChangeEvent.Reason reason)
  {
    CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(LoginStateChangeEvent.class);
    if(eventReceivers!=null && reason!=null)
    {
       for(EventReceiver receiver:eventReceivers)
       {
         if(receiver.getMethod()!=null)
         {
           LoginStateChangeEvent event = new LoginStateChangeEvent(reason);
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
   * The flag is set before the thread starts, and each call spawns its own thread. The result goes
   * to the UI thread only when the callback asks for it and a platform adapter exists; otherwise
   * it runs on the worker.
   */
  private static void relogin(final BasicCallback _callback)
  {
    reconnecting=true;
    new Thread(new Runnable(){
      @Override
      public void run()
      {
        tryLoginTimes++;
        RXMPPResponse resp= RXMPPClientManager.getInstance().reLogin();
        final LoginResult lr=new LoginResult(resp.getErrorcode(), resp.getData());
        if(_callback.isRunInUIThread()&&IxteRoClient.getPlateformAdapter()!=null)
        {
          IxteRoClient.getPlateformAdapter().runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
              _callback.gotResult(lr.getErrorcode(), lr.getData());
            }
          });
        }
        else
        {
          _callback.gotResult(lr.getErrorcode(), lr.getData());
        }
      }
    }).start();
    
  }
  
  //监听网络状态
   public static void onNetWorkChange(boolean force)
   {
     // Skips everything after a 409 unless force is set. After a sleep timeout on a wide network
     // it logs out and relogs in synchronously on the calling thread; only 401 or 0 produce an
     // event.
     if (RXMPPClientManager.getInstance().getlastErrorCode() != 409 || force)
     {
       if(isSleepTimeout())
       {
         SystemPlateformAdapter platform=IxteRoClient.getPlateformAdapter();
         if(platform!=null&&platform.isWidenet()==true)
         {
           IxteRoApiLog.e("IxteroLoginService", "onNetWorkChange isSleepTimeout reLogin");
           reconnecting = true;
           IxteroConstants.isreconnecting = false;
           RXMPPClientManager.getInstance().logOut();
           RXMPPResponse ret = RXMPPClientManager.getInstance().reLogin();
           if(ret!=null&&ret.getErrorcode()==401)//密码修改
           {
             onLoginChange(LoginStateChangeEvent.Reason.user_password_change);
           }
           else if(ret!=null&&ret.getErrorcode()==0)
           {
             onLoginChange(LoginStateChangeEvent.Reason.reconnect_success);
           }
         }
       }
       else if (!RXMPPClientManager.getInstance().isConnected() && !RXMPPClientManager.getInstance().isLogined() 
           &&IxteroLoginService.tryLoginTimes==0&&!IxteroConstants.isreconnecting)
       {
         reconnecting=true;
         RXMPPResponse ret = RXMPPClientManager.getInstance().reLogin();
         if(ret!=null&&ret.getErrorcode()==401)//密码修改
         {
           onLoginChange(LoginStateChangeEvent.Reason.user_password_change);
         }
         else if(ret!=null&&ret.getErrorcode()==0)
         {
           onLoginChange(LoginStateChangeEvent.Reason.reconnect_success);
         }
       }
     }
  }
  
  /**
   * 登出
   */
  public void logOut(){
    RXMPPClientManager.getInstance().logOut();
  }
  
  /**
   * At most one watchdog exists per service; stopReconnect clears the reference so the watchdog
   * can be started again.
   */
  public void startReconnect()
  {
    if (netWorkCheck == null)
    {
      mStop = false;
      netWorkCheck = new Thread(new Runnable()
      {
        long reconnectTimeout=0L;
        @Override
        public void run()
        {
          while (!mStop)
          {
            try
            {
              Thread.sleep(10000);
            }
            catch (InterruptedException e1)
            {
              e1.printStackTrace();
            }
            if (mStop)
            {
              break;
            }
            // reconnectTimeout counts seconds at 10 per pass: 10, 20, 30, 40. At 40, which is over
            // 30, the global flag is cleared and the retry count is reset; any pass without a
            // reconnect sets it back to 0.
            if (IxteroConstants.isreconnecting)// 重连过程中开启定时器
            {
              reconnectTimeout+=10L;
            }
            else
            {
              reconnectTimeout=0L;
            }

            if (reconnectTimeout > 30)// 半分钟后如果没有重连成功则将状态设为false
            {
              IxteroConstants.isreconnecting = false;
              tryLoginTimes=0;
            }
            SystemPlateformAdapter platform = IxteRoClient.getPlateformAdapter();
            // Runs the network check with force false, and only while the platform reports a wide
            // network.
            if(platform!=null && platform.isWidenet())
            {
              IxteroLoginService.onNetWorkChange(false);
            }
          }
        }
      });
      netWorkCheck.start();
    }
  }

  /**
   * 停止网络检测（登出后不再自动重连）
   */
  public void stopReconnect()
  {
    // The flag is set before the interrupt, so a sleeping watchdog wakes and exits at its
    // post-sleep check.
    mStop = true;
    if (netWorkCheck != null)
    {
      netWorkCheck.interrupt();
      netWorkCheck = null;
    }
  }
  private static boolean isSleepTimeout()
  {
    // True once more than 180000 ms (three minutes) have passed since the last heartbeat time.
    // With the initial 0 it holds until a stream opens, while a negative value turns the check
    // off.
    return(latestBeatheatTime >= 0L && System.currentTimeMillis() - latestBeatheatTime > 180000L);
  }
  public static long getLatestBeatheatTime()
  {
    return latestBeatheatTime;
  }
  public static void setLatestBeatheatTime(long latestBeatheatTime)
  {
    IxteroLoginService.latestBeatheatTime = latestBeatheatTime;
  }
  /**
   * Registered with the biz factory in registerLoginListener; its result is the password argument
   * itself for any auth type.
   */
  private class EncryptLoginPasswordService implements IIxteroBizService
  {
    @Override
    public String getEncryptLoginPassword(String _password, String _authtype)
    {
      if("md5".equalsIgnoreCase(_authtype))
      {
        
      }
      else if("aes".equalsIgnoreCase(_authtype))
      {
        
      }
      else if("des".equalsIgnoreCase(_authtype))
      {
        
      }
      
      return _password;
    }
  }
}
