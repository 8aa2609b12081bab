/*
 * Sends profile updates for the logged-in user and fetches that user's offline messages, both as
 * synchronous IQ requests over RXMPPClientManager. updateUser loads the current user through
 * IxteroDepartManager. After a non-error reply it copies the non-null arguments onto that object
 * and saves it through the user service. getOfflineMessageListNew sends a getmessage request in
 * namespace jabber:iq:mbofflinemessage and turns each item element of the reply into an
 * IxteroMessageOff.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroExtendBizManager
{
  private static Logger  log = Logger.getLogger(IxteroExtendBizManager.class);

  /**
   * A null argument leaves that field out of the packet and unchanged locally, while an empty
   * string is sent and saved. The method returns false on a send exception or an error reply,
   * before anything is changed locally. Any other exception inside the try is only logged, and the
   * local save still happens and returns true.
   */
  public boolean updateUser(String _phone,String _mobile,String _email,String _label)
  {
    boolean res = false;
    String username = RXMPPClientManager.getInstance().getLoginUsername();
    IxteroUser uu = IxteroDepartManager.getInstance().getUserByUsernameDB(username);
    if(uu != null)
    {
      try
      {
        String packetid = IxteroGlobals.getDefPacketId();
        String packetstr = _getUpdateUserProtocol(packetid,_phone,_mobile,_email,_label);
        RXMPPPacket resPac = null;
        try
        {
          resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr,IxteroConstants.timeout_sendsynctime);
        }
        catch(IxteroClientException e)
        {
          log.error("",e);
          // Returning here skips the local update, so the stored user stays as it was when the
          // server could not be reached.
          return res;
        }
        
        if(resPac.isError())
        {
          log.error("更新失败");
          return res;
        }
        else
        {
          // The handler only tracks the current tag and copies nothing out, so success is decided
          // by isError alone.
          XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
            private String currenttag = null;
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
            {
              currenttag = qName;
            }
            public void endElement(String uri, String localName, String qName) throws SAXException
            {
            }
            public void characters(char[] ch, int start, int length) throws SAXException
            {
            }
          });
        }
      }
      catch(Exception e)
      {
        log.error("",e);
      }
      //最新的设置对象
      if(_phone != null)
      {
        uu.setPhone(_phone);
      }
      if(_mobile != null)
      {
        uu.setMobile(_mobile);
      }
      if(_email != null)
      {
        uu.setEmail(_email);
      }
      if(_label != null)
      {
        uu.setLabel(_label);
      }
      // The object from getUserByUsernameDB is changed in place and then saved, so the stored
      // record takes every field that was not null.
      UCDaoServiceFactory.getInstance().getUserService().saveUser(uu);
      res = true;
    }
    else
    {
      log.error("当前登录的用户数据不存在");
    }
    return res;
  }

  private static String _getUpdateUserProtocol(String _pacid,String _phone,String _mobile,String _email,String _label)
  {
    // Example: phone 123 with the other fields null and packet id P gives <iq id="P" type="set"><x
    // xmlns="jabber:iq:getdepartuser"><phone>123</phone></x></iq>. The packet id itself is not
    // escaped.
    String protocolStr = "<iq id=\""+_pacid+"\" type=\"set\"><x xmlns=\"jabber:iq:getdepartuser\">";
    if(_phone != null) protocolStr += "<phone>" + _escapeXml(_phone) +"</phone>";
    if(_mobile != null) protocolStr += "<mobile>" + _escapeXml(_mobile) +"</mobile>";
    if(_email != null) protocolStr += "<email>" + _escapeXml(_email) +"</email>";
    if(_label != null) protocolStr += "<label>" + _escapeXml(_label) +"</label>";
    protocolStr +="</x></iq>";
    return protocolStr;
  }

  /**
   * Replaces each of & < > " ' with its XML entity and copies every other character unchanged; for
   * example, x&y becomes x&amp;y. A null argument would throw, so callers check for null first.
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

  public String nullToEmpty(Object _obj)
  {
    // The offline-message handler uses this for attribute values, so a missing attribute is stored
    // as an empty string, never null.
    return _obj == null ? "" : ""+_obj;
  }
 
  //=====================================================================================
  //离线消息操作  
  //=====================================================================================
	/**
	 * 获取离线消息列表
	 */
	public static String generateGetOfflineListNew(String _pacid) {
		// The request carries no filters; only the packet id changes between calls.
		String xmppstr = "<iq id=\"" + _pacid + "\" type=\"get\">";
	    xmppstr += ("<x xmlns=\"jabber:iq:mbofflinemessage\"");
	    xmppstr += (" action=\"getmessage\"");
	    xmppstr += ">";
	    xmppstr += "</x></iq>";
	    return xmppstr;
	} 

  public List<IxteroMessageOff> getOfflineMessageListNew()
  {
    List<IxteroMessageOff> theList = new ArrayList<IxteroMessageOff>();
    String packetid = IxteroGlobals.getDefPacketId();
    String packetstr = generateGetOfflineListNew(packetid);
    RXMPPPacket resPac = null;
    try
    {
      // This overload takes no timeout argument, unlike the calls elsewhere that pass
      // IxteroConstants.timeout_sendsynctime.
      resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
    }
    catch(IxteroClientException e)
    {
      log.error("",e);
      return theList;
    }

    log.debug("收到获取离线消息列表返回结果:" + resPac);
    //解析返回的离线消息列表
    XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
        private boolean itemstart = false;
        private boolean itemend = false;
        private String qname = "";
        private int index = 0;
        private String currenttag = "";
        private IxteroMessageOff msgOff = null;
        private StringBuilder bodyBuf = new StringBuilder();

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
          currenttag = qName;
          // Matching on either qName or localName accepts item whether or not the parser reports
          // names with a namespace prefix.
          if("item".equalsIgnoreCase(qName) 
             || "item".equalsIgnoreCase(localName))
          {
            itemstart = true;
            itemend = false;

            msgOff = new IxteroMessageOff();
            // The buffer is shared across items, so it must be cleared here or one item's body
            // would carry the text of the item before it.
            bodyBuf.setLength(0);
            msgOff.setMsguri(nullToEmpty(attributes.getValue("msguri")));
            msgOff.setTime(nullToEmpty(attributes.getValue("time")));
            msgOff.setMsgtype(nullToEmpty(attributes.getValue("msgtype")));
            msgOff.setUsername(nullToEmpty(attributes.getValue("username")));
            msgOff.setMsgsize(nullToEmpty(attributes.getValue("msgsize")));
            msgOff.setChattype(nullToEmpty(attributes.getValue("chattype")));
            msgOff.setConfid(nullToEmpty(attributes.getValue("confid")));
            msgOff.setSender(nullToEmpty(attributes.getValue("sender")));
            msgOff.setSendername(nullToEmpty(attributes.getValue("sendername")));
            msgOff.setConfname(nullToEmpty(attributes.getValue("confname")));

            // The message is added as soon as its start tag is read, so an item with no text still
            // appears in the list with an unset body.
            theList.add(msgOff);
            index++;
          }
        } 
              
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
          if("item".equalsIgnoreCase(qName) 
             || "item".equalsIgnoreCase(localName))
          {
            // Clearing the tag stops text after </item> from being added to the body. A child
            // element inside item also changes currenttag, so text inside or after a child is not
            // collected.
            currenttag = "";
          }
        }

        public void characters(char[] ch, int start, int length) throws SAXException
        {
          if("item".equalsIgnoreCase(currenttag))
          {
            bodyBuf.append(ch,start,length);
            // The body is rewritten from the buffer on each chunk, so split text accumulates;
            // chunks he and llo give the body hello.
            if(msgOff!= null) msgOff.setBody(bodyBuf.toString());
          }
        }
      });
    return theList;
  }    
}
