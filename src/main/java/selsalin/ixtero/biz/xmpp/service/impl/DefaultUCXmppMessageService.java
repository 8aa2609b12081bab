/*
 * Sends request packets to an XMPP server through the RXMPPClientManager singleton and turns the
 * XML replies into counts, strings and lists. Most query methods follow one path: take a packet id
 * from IxteroGlobals, build the request string with DefaultUCXmppProtocolUtils, send it with
 * sendSyncPacket, then feed the reply's XML to an anonymous SAX handler that fills a local list or
 * an instance field. The handlers share instance fields (offlineCount, signmsg, invitemsg,
 * currentTag, currentValue, map) that the methods reset and then read, so two calls running at
 * once on one instance on different threads would mix their results. The other methods only send a
 * packet and read no reply. A failed send is logged and gives 0, an empty list, "" or null,
 * depending on the method.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMessageService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.ShequnEntry;
import selsalin.ixtero.utils.ShequnUserEntry;
import selsalin.ixtero.utils.IxteroGlobals;
import selsalin.ixtero.utils.WicketEntry;

/**
 * 消息相关接口
 *
 */
public class DefaultUCXmppMessageService implements IUCXmppMessageService {
	
	private static Logger log = Logger.getLogger(DefaultUCXmppMessageService.class);

	@Override
	public int getOfflineMessageCount() {
		// Reset first so that a reply with no fetch element gives 0 rather than the count left by
		// an earlier call of this method or getOfflineMessageCountNew.
		offlineCount = 0;
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineCount(packetid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return 0;
		}
		log.debug("收到获取离线消息数返回结果:" + resPac);
		// The anonymous handler cannot assign a local variable, because captured locals must be
		// final, so it writes the offlineCount field, which is read once parsing has finished.
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Matches on qName only; if several fetch elements appear, the last one's count is
				// kept, and the count attribute goes through nullToInt.
				if ("fetch".equalsIgnoreCase(qName)) {
					offlineCount = IxteroGlobals.nullToInt(attributes.getValue("count"));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {

			}
		});
		return offlineCount;
	}

	@Override
	public List<IxteroMessageRecent> getOfflineMessageRecent() {
		// Created before sending so that a failed send still returns an empty list, not null.
		final List<IxteroMessageRecent> theList = new ArrayList<IxteroMessageRecent>();
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineList(packetid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return theList;
		}
		log.debug("收到获取离线消息列表返回结果:" + resPac);
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Matches on either the qualified or the local name, so the element is found
				// whether or not the parser reports namespaces.
				if ("confiditem".equalsIgnoreCase(qName) || "confiditem".equalsIgnoreCase(localName)) {
					int thecount = IxteroGlobals.nullToInt(attributes.getValue("count"));
					String type = attributes.getValue("type");
					String confid = attributes.getValue("conid");
					String sender = attributes.getValue("sender");
					String senderName = attributes.getValue("sendername");
					String confname = attributes.getValue("receiver");

					// The target is first the id part of the conid attribute, then overridden by
					// type: "chat" uses the sender's id and sendername, while "broadcast" and
					// "system" use the type string itself as the target, so every system item gets
					// target "system" and keeps the receiver attribute as its name; any other type
					// keeps the conid id and receiver.
					confid = IxteroGlobals.getIDFromJID(confid);
					if ("chat".equalsIgnoreCase(type)) {
						confid = IxteroGlobals.getIDFromJID(sender);
						confname = senderName;
					} else if ("broadcast".equalsIgnoreCase(type)) {
						confid = type;
					} else if ("system".equalsIgnoreCase(type)) {
						confid = type;
					}
					IxteroMessageRecent msgRecent = new IxteroMessageRecent();
					msgRecent.setTarget(confid);
					msgRecent.setUnreaded(thecount);					
					msgRecent.setMsgtype(type);// msgtype
					msgRecent.setTargetName(confname);
					// Marks each entry built here as coming from the offline list.
					msgRecent.setOffline(1);

					theList.add(msgRecent);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {

			}
		});

		return theList;
	}

	@Override
	public void fetchOfflineMessage(String _action, IxteroMessageRecent _recent) {
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = null;
		// The request depends on the message type: a chat target becomes a user JID, a groupchat
		// target becomes a MUC JID, and broadcast or system send the type name; getMsgtype must be
		// non-null here, and for any other type packetstr stays null and is passed on as null.
		if (_recent.getMsgtype().equalsIgnoreCase("chat")) {
			String senderjid = RXMPPClientManager.getInstance().createUserJid(_recent.getTarget());
			packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineMessageByChat(packetid, senderjid);
		} else if (_recent.getMsgtype().equalsIgnoreCase("groupchat")) {
			String senderjid = RXMPPClientManager.getInstance().createMucJid(_recent.getTarget());
			packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineMessageByGroupchat(packetid, senderjid);
		} else if (_recent.getMsgtype().equalsIgnoreCase("broadcast")) {
			packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineMessageByType(packetid, _recent.getMsgtype());
		} else if (_recent.getMsgtype().equalsIgnoreCase("system")) {
			packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineMessageByType(packetid, _recent.getMsgtype());
		}
		try {
			// Sent asynchronously with null as the second argument, so this method returns without
			// waiting for or reading any reply; any exception is logged, not thrown.
			RXMPPClientManager.getInstance().sendAsyncPacket(packetstr, null);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Shared by both count methods and written from inside their SAX handlers.
	 */
	private int offlineCount = 0;

	@Override
	public List<IxteroMessageOff> getOfflineMessageListNew() {
		final List<IxteroMessageOff> theList = new ArrayList<IxteroMessageOff>();
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineListNew(packetid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return theList;
		}
		log.debug("收到获取离线消息列表返回结果:" + resPac.toXmlString());
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			// itemstart is true only between the start and end of an item, so only text inside an
			// item is gathered into a body.
			private boolean itemstart = false;
			private boolean itemend = false;
			private String qname = "";
			// Counts the items added so far, so it always equals theList.size() and index - 1 is
			// the item currently open.
			private int index = 0;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("item".equalsIgnoreCase(qName) || "item".equalsIgnoreCase(localName)) {
					itemstart = true;
					itemend = false;

					IxteroMessageOff msgOff = new IxteroMessageOff();
					msgOff.setMsguri(IxteroGlobals.nullToEmpty(attributes.getValue("msguri")));
					msgOff.setTime(IxteroGlobals.nullToEmpty(attributes.getValue("time")));
					msgOff.setMsgtype(IxteroGlobals.nullToEmpty(attributes.getValue("msgtype")));
					msgOff.setUsername(IxteroGlobals.nullToEmpty(attributes.getValue("username")));
					msgOff.setMsgsize(IxteroGlobals.nullToEmpty(attributes.getValue("msgsize")));
					msgOff.setChattype(IxteroGlobals.nullToEmpty(attributes.getValue("chattype")));

					msgOff.setConfid(IxteroGlobals.nullToEmpty(attributes.getValue("confid")));
					msgOff.setSender(IxteroGlobals.nullToEmpty(attributes.getValue("sender")));
					msgOff.setSendername(IxteroGlobals.nullToEmpty(attributes.getValue("sendername")));
					msgOff.setConfname(IxteroGlobals.nullToEmpty(attributes.getValue("confname")));

					// The body starts empty so that characters can append to it; SAX may deliver
					// one text run in several calls, for example "hello" as "hel" and "lo", which
					// appending joins back into "hello".
					msgOff.setBody("");

					theList.add(msgOff);
					index++;
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if ("item".equalsIgnoreCase(qName) || "item".equalsIgnoreCase(localName)) {
					// Text after the item closes is ignored; text of child elements inside an item
					// is still appended, because itemstart stays true until the item ends.
					itemstart = false;
					itemend = true;
					if (localName != null && localName.length() > 0) {
						qname = localName;
					} else {
						qname = qName;
					}
				}
			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				if (itemstart) {
					// Appends to the most recently added item, which is the one whose start tag
					// set itemstart.
					IxteroMessageOff msgOff = theList.get(index - 1);
					msgOff.setBody(msgOff.getBody() + new String(ch, start, length));
				}
			}
		});
		return theList;
	}

	@Override
	public int getOfflineMessageCountNew() {
		// Same parsing as getOfflineMessageCount, but the request comes from
		// generateGetOfflineCountNew; both write the shared offlineCount field.
		offlineCount = 0;
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateGetOfflineCountNew(packetid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return 0;
		}
		log.debug("收到获取离线消息数返回结果:" + resPac);
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("fetch".equalsIgnoreCase(qName)) {
					offlineCount = IxteroGlobals.nullToInt(attributes.getValue("count"));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {

			}
		});
		return offlineCount;
	}

	@Override
	public boolean getSyncMessage(long time) {
		String packetid = IxteroGlobals.getDefPacketId();
		// The time argument is only passed into the request; sendPacket reads no reply, so true
		// means only that sending did not throw.
		String packetstr = DefaultUCXmppProtocolUtils.generateGetMessageSync(packetid, time);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Result of signusers, written by its SAX handler.
	 */
	private String signmsg = "";
	/**
	 * currentTag and currentValue are scratch state shared by the handlers of signusers,
	 * inviteRegister and getappstate.
	 */
	private String currentTag = "";
	private String currentValue = "";
	@Override
	public String signusers(final String _user,final String _date,final String _add,final String _lat,final String _long,final String _remark) {
		// Cleared so that a reply without a msg text gives "" instead of an earlier result.
		signmsg = "";
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.signusers(packetid,_user,_date,_add,_lat,_long,_remark);

		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return "";
		}
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("msg".equalsIgnoreCase(qName)) {
					currentTag = "msg";
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
		}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				// currentTag is cleared after every characters call, so only the first text chunk
				// after a msg start tag is kept; endElement does not clear it, so for an empty msg
				// element the next text chunk in the reply, even whitespace, is taken instead.
				if (currentTag.equalsIgnoreCase("msg")) {
					currentValue = new String(ch, start, length);
				}
				if (!currentValue.equals("")) {
					signmsg = currentValue;
				}
				currentTag = "";
				currentValue = "";
			}
		});
		return signmsg;
	}

	@Override
	public List<WicketEntry> getServiceWicket(String _groupType,String _userjid) {
		final List<WicketEntry> wicket = new ArrayList<WicketEntry>();
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.getServiceWicket(packetid,_groupType,_userjid);

		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		// Same list object as wicket, so entries added by the handler are what the method returns.
		final List<WicketEntry> list = wicket;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				
				if ("bindgroup".equalsIgnoreCase(qName)) {
					WicketEntry entry = new WicketEntry();
					// Attributes are matched by exact qualified name and unknown ones are skipped;
					// usercount goes through Integer.parseInt, so a non-numeric value throws
					// NumberFormatException inside the handler.
					for (int i = 0; i < attributes.getLength(); i++) {
						String name = attributes.getQName(i);
						String value = attributes.getValue(i);
						if (name.equals("groupid")) {
							entry.setGroupid(value);
						} else if (name.equals("name")) {
							entry.setName(value);
						} else if (name.equals("usercount")) {
							entry.setUsercount(Integer.parseInt(value));
						} else if (name.equals("description")) {
							entry.setDescription(value);
						} else if (name.equals("ismanager")) {
							entry.setIsmanager(value);
						} else if (name.equals("type")) {
							entry.setGroupType(value);
						}
					}
					list.add(entry);
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if ("bindgroup".equalsIgnoreCase(qName)) {
					list.size();
				}
			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				
			}
		});
		return wicket;
	}
	
	private String invitemsg = "";
	@Override
	public String inviteRegister(final String _userjid,final String _invitename,final String _invitephonenumber) {
		// Same msg-text extraction as signusers, with its result in invitemsg; the same
		// first-chunk rule applies.
		invitemsg = "";
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.invite(packetid,_userjid,_invitename,_invitephonenumber);

		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return "";
		}
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("msg".equalsIgnoreCase(qName)) {
					currentTag = "msg";
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
		}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				if (currentTag.equalsIgnoreCase("msg")) {
					currentValue = new String(ch, start, length);
				}
				if (!currentValue.equals("")) {
					invitemsg = currentValue;
				}
				currentTag = "";
				currentValue = "";
			}
		});
		return invitemsg;
	}
	
	/**
	 * The record being built by the getappstate handler; null until the first appid element
	 * starts.
	 */
	private Map<String, String> map = null;
	@Override
	public List<Map<String, String>> getappstate(final String _userjid) {
		final List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
		// Reset so that a record or tag left over from an earlier call cannot collect text from
		// this reply.
		map = null;
		currentTag = "";
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.getappstate(packetid,_userjid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		final List<Map<String, String>> list = maplist;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
				// Cleared at every start tag so each element's text accumulates from empty.
				currentValue = "";
				// An appid start tag begins a new record, so appname or flag elements seen before
				// the first appid are dropped by the null check in characters.
				if ("appid".equalsIgnoreCase(qName)) {
					currentTag="appid";
					map = new HashMap<String, String>();
				}else if("appname".equalsIgnoreCase(qName)){
					currentTag="appname";
				}else if("flag".equalsIgnoreCase(qName)){
					currentTag="flag";
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// A record is added to the list at the end of its flag element once text for the
				// flag has arrived, so each record needs a flag element.
				if ("flag".equalsIgnoreCase(qName) && map != null && map.containsKey("flag")) {
					list.add(map);
				}
				// Cleared at every end tag so that whitespace between elements is not stored under
				// the last tag.
				currentTag = "";
			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				if (map == null || currentTag.equals("")) {
					return;
				}
				if(currentTag.equalsIgnoreCase("appid")){
					currentValue = currentValue + new String(ch, start, length);
				}else if(currentTag.equalsIgnoreCase("appname")){
					currentValue = currentValue + new String(ch, start, length);
				}else if(currentTag.equalsIgnoreCase("flag")){
					currentValue = currentValue + new String(ch, start, length);
				}
					
				// Stored after each chunk with the text gathered so far, so split text ends with
				// the full value; for example, an appname of "ab" delivered as "a" then "b" is put
				// as "a" and then replaced by "ab". Keys are the tag names appid, appname and
				// flag.
				map.put(currentTag, currentValue);
			}
		});
		list.size();
		return maplist;
	}
	@Override
	public List<ShequnEntry> getShequnList(final String _userjid) {
		final List<ShequnEntry> shequnlist = new ArrayList<ShequnEntry>();
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.getShequnList(packetid,_userjid);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		final List<ShequnEntry> list = shequnlist;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
				// Each shequnonline element becomes one entry; only its shequnuri and shequnname
				// attributes are read, and null is returned instead of a list when the send fails.
				if ("shequnonline".equalsIgnoreCase(qName)) {
					ShequnEntry entry = new ShequnEntry();
					for (int i = 0; i < attributes.getLength(); i++) {
						String name = attributes.getQName(i);
						String value = attributes.getValue(i);
						if (name.equals("shequnuri")) {
							entry.setUri(value);
						} else if (name.equals("shequnname")) {
							entry.setName(value);
						}
					}
					list.add(entry);
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				
			}
			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		return shequnlist;
	}
	@Override
	public List<ShequnUserEntry> getShequnListUser(final String _shequnuri) {
		final List<ShequnUserEntry> userlist = new ArrayList<ShequnUserEntry>();
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.getShequnListUser(packetid,_shequnuri);
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		final List<ShequnUserEntry> list = userlist;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
				// Each shequnuser element becomes one entry with its id and name attributes; other
				// attributes are ignored.
				if ("shequnuser".equalsIgnoreCase(qName)) {
					ShequnUserEntry entry = new ShequnUserEntry();
					for (int i = 0; i < attributes.getLength(); i++) {
						String name = attributes.getQName(i);
						String value = attributes.getValue(i);
						if (name.equals("id")) {
							entry.setId(value);
						} else if (name.equals("name")) {
							entry.setName(value);
						} 
					}
					list.add(entry);
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				
			}
			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		return userlist;
	}

	@Override
	public void jiaoJiancheXiaoMessage(String from, String to, String msguri, String sessionkey, String roomtype, String streamid, String msgId) {
		String packetid = IxteroGlobals.getDefPacketId();
		// Sends the seven values in one packet and reads no reply; a send failure is printed to
		// standard error rather than logged, and the caller is not told.
		String packetstr = DefaultUCXmppProtocolUtils.jiaoJianCheXiaoMessage(packetid, from, to, msguri, sessionkey, roomtype, streamid, msgId);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
		} catch (IxteroClientException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void cheXiaoMessage(String from, String to, String msguri, String sessionkey, String roomtype, String streamid) {
		String packetid = IxteroGlobals.getDefPacketId();
		// Like jiaoJiancheXiaoMessage but without a message id and built by
		// generateCheXiaoMessage; no reply is read and a failure is only printed.
		String packetstr = DefaultUCXmppProtocolUtils.generateCheXiaoMessage(packetid, from, to, msguri, sessionkey, roomtype, streamid);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
		} catch (IxteroClientException e) {
			e.printStackTrace();
		}
	}
}
