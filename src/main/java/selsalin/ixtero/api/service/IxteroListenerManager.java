/*
 * Turns raw XMPP message packets into API Message objects and hands each one to every registered
 * message listener. The manager also holds the connect listeners, which the login service reads
 * through the protected getter. Creating the singleton registers one packet listener with the
 * global XMPP listener manager, so messages reach API listeners only after getInstance has been
 * called at least once. Both lists are copy-on-write, so a listener added while a packet is being
 * dispatched does not disturb the loop in progress.
 */
package selsalin.ixtero.api.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.listener.IIxteroConnectListener;
import selsalin.ixtero.api.listener.IIxteroMessageListener;
import selsalin.ixtero.api.model.Message;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.biz.xmpp.utils.MessageFormatUtil;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroListenerManager
{
  /**
   * Volatile is what makes the double-checked locking in getInstance work: other threads see a
   * fully built manager, not a partly constructed one.
   */
  private   static volatile IxteroListenerManager instance = null;
  private static Logger log=Logger.getLogger(IxteroListenerManager.class);
  private   List<IIxteroConnectListener>  connListenerList=new CopyOnWriteArrayList<IIxteroConnectListener>();
  private   List<IIxteroMessageListener>  msgListenerList=new CopyOnWriteArrayList<IIxteroMessageListener>();
  private SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
  private IxteroListenerManager()
  {
    // Runs once for the singleton, so the global packet listener is registered only once.
    this._init();
  }
  private void _init()
  {
    // 监听收到的消息
    RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener(){
      @Override
      public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg)
      {
        // Only packets named "message", in any letter case, are handled; the cast that follows
        // relies on such packets being XmppMessage instances.
        if ("message".equalsIgnoreCase(_msg.getPacketname()))
        {
          XmppMessage msg =(XmppMessage)_msg;
          String truebody=MessageFormatUtil.getInstance().formatMessage(msg.getBody());          
          log.info("收到消息："+truebody+":"+msg.getUfile());
          // The sender comes from the from-JID and the target id from the to-JID, both through
          // IxteroGlobals.
          String fromusername=IxteroGlobals.getUsernameFromJID(msg.getFrom());
          String confid=IxteroGlobals.getConfidFromJID(msg.getTo());
      	
          Message ucmsg=new Message();
          ucmsg.setId(msg.getPacketid());
          ucmsg.setFromuser(fromusername);
          ucmsg.setTargetID(confid);
          ucmsg.setMessage(truebody);
          ucmsg.setSync(msg.isSync());
          ucmsg.setConfirm(msg.getConfirmmsg());
          // A creation time is copied as a decimal string only when it is positive, so 1000
          // becomes "1000" while 0 leaves the Message time unset.
          if(msg.getCreatetime()>0L)
          {
            ucmsg.setTime(msg.getCreatetime()+"");
          }          
          // An attached file marks the message as file content and copies its name, stream id and
          // size; without one the content type keeps its default.
          if(msg.getUfile()!=null)
          {
            String filename=msg.getUfile().getFilename();
            ucmsg.setFilename(filename);
            ucmsg.setContentType(ContentType.file);
            ucmsg.setStreamid(msg.getUfile().getStreamid());
            ucmsg.setFilesize(msg.getUfile().getFilesize());
          }
          // Listeners run synchronously on the thread that delivered the packet, in registration
          // order, and all of them receive the same Message object.
          if(IxteroListenerManager.this.getMsgListenerList()!=null&&IxteroListenerManager.this.getMsgListenerList().size()>0)
          {
            for(IIxteroMessageListener list:IxteroListenerManager.this.getMsgListenerList())
            {
              list.receiveMessage(ucmsg);
            }
          }
        }
      }
    });
  }
  public static IxteroListenerManager getInstance()
  {
    if (instance == null)
    {
      // Locking on the class ensures that two threads racing on the first call still create only
      // one manager.
      synchronized (IxteroListenerManager.class)
      {
        if (instance == null)
          instance = new IxteroListenerManager();
      }
    }
    return instance;
  }

  /**
   * Null is ignored, but duplicates are not, so a listener added twice is notified twice.
   */
  public void addListener(IIxteroConnectListener _list)
  {
    if(_list!=null)
    {
      this.connListenerList.add(_list);
    }
  }
  public void addMessageListener(IIxteroMessageListener _list)
  {
    if(_list!=null)
    {
      this.msgListenerList.add(_list);
    }
  }

  /**
   * Returns the live list rather than a copy, so the login service in this package iterates the
   * current listeners.
   */
  protected List<IIxteroConnectListener> getConnListenerList()
  {
    return connListenerList;
  }
  protected List<IIxteroMessageListener> getMsgListenerList()
  {
    return msgListenerList;
  }
}
