/*
 * Builds and sends session-manager IQ packets (namespace jabber:iq:sessionmgr) over the shared
 * RXMPPClientManager connection and turns each reply into a SessionResult. Three static builders
 * produce the XML for the actions getqueue, sessionquery and sessionend. The instance methods send
 * those strings with sendSyncPacket, except endSessionChat, which uses sendPacket and reads no
 * reply. They parse a reply with a SAX handler that copies element text into SessionResult fields.
 * startSessionChat and getSessionQueue share _getQueue. Building the single instance through
 * getInstance also registers a global listener that parses unsolicited sessionmgr IQs and prints
 * their action and session id.
 */
package selsalin.ixtero.biz.manager.extend;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.manager.extend.pojo.SessionResult;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class CopyOfIxteroMessageSessionManager
{
  private static Logger  log = Logger.getLogger(CopyOfIxteroMessageSessionManager.class);

  /**
   * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
   * non-null value also sees a fully constructed object.
   */
  private static volatile CopyOfIxteroMessageSessionManager instance = null;
 
  private CopyOfIxteroMessageSessionManager()
  {
    // The constructor runs only inside getInstance under the class lock, so the global listener is
    // added once for the life of the singleton.
    this._init();
  }

  private void _init()
  {
    //注册一个监听
    RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener(){
      public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg)
      {
        // The cast to XmppIQ assumes every packet named iq is an XmppIQ; any other type would
        // throw ClassCastException inside the listener.
        if("iq".equalsIgnoreCase(_msg.getPacketname()))
        {
          XmppIQ iq = (XmppIQ)_msg;
          if("jabber:iq:sessionmgr".equalsIgnoreCase(iq.getXmlns()))
          {
            // Both buffers are final so the anonymous handler can append to them. Each x element
            // appends its action, so two x elements give both values joined, and a missing action
            // attribute appends the text null.
            final StringBuffer action = new StringBuffer();
            final StringBuffer sessionid = new StringBuffer();

            XMLUtils.anyseXmlByStringUseSax(iq.toXmlString(), new DefaultHandler(){
              private  String firsttag = null;
              private  String secondtag = null;
              private  String currentTag = null;
              public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
              {
                if(firsttag == null)
                  firsttag = qName;
                else if(secondtag == null)
                  secondtag = qName; 

                // endElement does nothing, so currentTag stays set after a closing tag: text
                // between </sessionid> and the next start tag still counts as session id text.
                currentTag = qName;

                if("x".equalsIgnoreCase(currentTag))
                {
                  action.append(attributes.getValue("action"));
                }
              }
              public void endElement(String uri, String localName, String qName) throws SAXException
              {
              }
              public void characters(char[] ch, int start, int length) throws SAXException
              {
                if("sessionid".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  // SAX may deliver one text node in several characters calls; appending joins the
                  // pieces into the full id.
                  sessionid.append(value);
                }
              }
            });
            System.out.println("动作:"+ action + " " + sessionid);
          }
        }
      }
    });
  }

  public static CopyOfIxteroMessageSessionManager getInstance()
  {
    // The first unsynchronized check avoids taking the lock once the instance exists; the second
    // check, inside the lock, stops two racing threads from both constructing it.
    if(instance == null)
    {
      synchronized(CopyOfIxteroMessageSessionManager.class)
      {
        if(instance == null)
        {
          instance = new CopyOfIxteroMessageSessionManager();
        }
      }
    }
    return instance;
  }    

  public static String genSessionRequest(String _queueid,String _sessionid)
  {
    // Null and empty arguments both omit their element. For example, queue q1 with no session id
    // gives <iq id="…" type="get"><x xmlns="jabber:iq:sessionmgr"
    // action="getqueue"><queueid>q1</queueid></x></iq>.
    String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId() + "\" type=\"get\">";
    loginstr += "<x xmlns=\"jabber:iq:sessionmgr\" action=\"getqueue\">";
    if(_queueid != null && _queueid.length() > 0) loginstr += "<queueid>" + _escapeXml(_queueid) + "</queueid>";
    if(_sessionid != null && _sessionid.length() > 0) loginstr += "<sessionid>" + _escapeXml(_sessionid) + "</sessionid>";
    loginstr += "</x></iq>";
    return loginstr;
  }

  public static String genSessionQueueRequest(String _userjid,String _sessionid)
  {
    String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId() + "\" type=\"get\">";
    loginstr += "<x xmlns=\"jabber:iq:sessionmgr\" action=\"sessionquery\">";
    if(_userjid != null && _userjid.length() > 0) loginstr += "<userjid>" + _escapeXml(_userjid) + "</userjid>";
    if(_sessionid != null && _sessionid.length() > 0) loginstr += "<sessionid>" + _escapeXml(_sessionid) + "</sessionid>";
    loginstr += "</x></iq>";
    return loginstr;
  }

  public static String genSessionEndRequest(String _sessionid)
  {
    // Unlike the two query builders, this request uses type set; with no session id it is sent
    // with an empty x element.
    String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId() + "\" type=\"set\">";
    loginstr += "<x xmlns=\"jabber:iq:sessionmgr\" action=\"sessionend\">";
    if(_sessionid != null && _sessionid.length() > 0) loginstr += "<sessionid>" + _escapeXml(_sessionid) + "</sessionid>";
    loginstr += "</x></iq>";
    return loginstr;
  }

  /**
   * Escapes the five XML special characters so that a value cannot break the surrounding markup.
   * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. The argument must not be null; every
   * caller checks for null first.
   */
  private static String _escapeXml(String _s)
  {
    StringBuilder sb = new StringBuilder(_s.length());
    for(int i = 0; i < _s.length(); i++)
    {
      char c = _s.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public SessionResult startSessionChat(String _queueid)
  {
    SessionResult sess = this._getQueue(_queueid,null);
    // A positive beforecount replaces any tip the server sent with the queue position; for
    // example, beforecount 3 gives the tip 正在排队:3. A count of 0 keeps the server tip.
    if(sess.beforecount > 0)
    {
      sess.tip = "正在排队:" + sess.beforecount;
    }
    return sess;
  }

  public void endSessionChat(String _sessionid)
  {
    // When not logged in, nothing is sent and the caller gets no signal beyond the log entry.
    if(!RXMPPClientManager.getInstance().isLogined())
    {
      log.error("用户没有登录");
      return ;
    }
    try
    {
      String packetstr = genSessionEndRequest(_sessionid);
      {
        try
        {
          // sendPacket is used without a timeout and its result is not read, so the end request is
          // sent without waiting for a confirmation.
          RXMPPClientManager.getInstance().sendPacket(packetstr);
        }
        catch(IxteroClientException e)
        {
          log.error("",e);
        }
      }
    }
    catch(Exception e)
    {
      log.error("",e);
    }
  }

  public SessionResult getSessionQueue(String _queueid,String _sessionid)
  {
    return this._getQueue(_queueid,_sessionid);
  }
  
  public SessionResult getSessionStatue(String _username,String _sessionid)
  {
    SessionResult sessionRes = new SessionResult();
    // Unlike _getQueue, this path checks the login first and reports a refusal in tip instead of
    // trying to send.
    if(!RXMPPClientManager.getInstance().isLogined())
    {
      log.error("用户没有登录");
      sessionRes.tip = "用户没有登录，拒绝请求!";
      return sessionRes;
    }
    try
    {
      String packetstr = genSessionQueueRequest(_username,_sessionid);
      {
        RXMPPPacket resPac = null;
        try
        {
          // A IxteroClientException leaves resPac null, which leads to the empty-result tip below.
          resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr,IxteroConstants.timeout_sendsynctime);
        }
        catch(IxteroClientException e)
        {
          log.error("",e);
        }

        if(resPac == null)
        {
          sessionRes.tip = "返回结果为空!";
        }
        else
        {
          if(resPac.isError())
          {
            sessionRes.tip = "错误结果:" + resPac.getErrorCode();
          }
          else
          {
            XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
              private  String firsttag = null;
              private  String secondtag = null;
              private  String currentTag = null;
              public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
              {
                if(firsttag == null)
                  firsttag = qName;
                else if(secondtag == null)
                  secondtag = qName; 
                currentTag = qName;
              }
              public void endElement(String uri, String localName, String qName) throws SAXException
              {
              }
              public void characters(char[] ch, int start, int length) throws SAXException
              {
                if("sessionid".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  // Each characters call overwrites the field, so if the parser splits a value,
                  // only the last piece remains.
                  sessionRes.sessionid = value;
                }
                else if("openchatwin".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  // openchatwin is stored as a number through IxteroGlobals.nullToInt, not as
                  // text.
                  sessionRes.openchatwin = IxteroGlobals.nullToInt(value);
                }
                else if("result".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  sessionRes.result = value;
                }
              }
            });
          }
        }
      }
    }
    catch(Exception e)
    {
      log.error("",e);
    }
    return sessionRes;
  }

  /**
   * No login check is made here. A send failure, error reply or empty reply each produce a result
   * whose tip says why, with queueid already filled in.
   */
  private SessionResult _getQueue(String _queueid,String _sessionid)
  {
    SessionResult sessionRes = new SessionResult();
    try
    {
      // Set before sending, so every return path carries the requested queue id.
      sessionRes.queueid = _queueid;
      String packetstr = genSessionRequest(_queueid,_sessionid);
      {
        RXMPPPacket resPac = null;
        try
        {
          resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr,IxteroConstants.timeout_sendsynctime);
        }
        catch(IxteroClientException e)
        {
          log.error("",e);
        }
        if(resPac == null)
        {
          sessionRes.tip = "返回结果为空!";
        }
        else
        {
          if(resPac.isError())
          {
            sessionRes.tip ="错误结果:" + resPac.getErrorCode();
          }
          else
          {
            XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
              private  String firsttag = null;
              private  String secondtag = null;
              private  String currentTag = null;
              public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
              {
                if(firsttag == null)
                  firsttag = qName;
                else if(secondtag == null)
                  secondtag = qName; 
                currentTag = qName;
              }
              public void endElement(String uri, String localName, String qName) throws SAXException
              {
              }
              public void characters(char[] ch, int start, int length) throws SAXException
              {
                if("sessionid".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  sessionRes.sessionid = value;
                }
                else if("tip".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  sessionRes.tip = value;
                }else if("beforecount".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  sessionRes.beforecount = IxteroGlobals.nullToInt(value);
                }else if("startchat".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  sessionRes.startchat = IxteroGlobals.nullToInt(value);
                }
                else if("service".equalsIgnoreCase(currentTag))
                {
                  String value = new String(ch,start,length);
                  // service stores the reply text after it passes through
                  // IxteroGlobals.getUsernameFromJID, not the raw text.
                  sessionRes.service = IxteroGlobals.getUsernameFromJID(value);
                }
              }
            });
            // A non-empty service overrides any startchat value from the reply and forces
            // startchat to 1.
            if(sessionRes.service != null && sessionRes.service.length() > 0)
            {
              sessionRes.startchat = 1;
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any other exception, for example from parsing, is logged, and the result is returned with
      // whatever fields were set before it.
      log.error("",e);
    }
    return sessionRes;
  }
}
