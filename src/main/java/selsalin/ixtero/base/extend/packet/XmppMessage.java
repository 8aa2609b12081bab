/*
 * Represents a chat message packet in both directions. The constructor parses incoming XML with
 * SAX into the text fields, the file attachment and the confirm flag. The static factories build
 * an empty envelope that callers then fill through setters. Every setter raises modified, and
 * toXmlString uses that flag to choose between returning the stored XML and rebuilding the child
 * elements. Helper getters derive the sender, receiver, chat type and sync status from the from,
 * to and type attributes.
 */
package selsalin.ixtero.base.extend.packet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 消息包
 * <message id="msg_{packetid}" from="alice@im.example" to="bob@im.example" type="chat">
 * <body>hi</body><msguri>..</msguri><sendername>..</sendername><senderdptname>..</senderdptname>
 * <groupname>..</groupname><sessionid>..</sessionid><streamid>..</streamid>
 * <x xmlns="jabber:iq:offlinefiletransfer"><file streamid filename filesize sender receiver url conid messagetype mode/></x>
 * </message>
 * 回执包: <message id="原消息id" from="接收人" to="原发送人" type="chat"><confirm/></message>
 */
public class XmppMessage extends ARXMPPPacket {

	public static final String TAG = "message";

	// 消息体(发送时为已转义的xml文本, 原样写入)
	protected String body = null;
	/**
	 * Each of these text fields mirrors a child element of the same name; null means the element
	 * was absent.
	 */
	protected String msguri = null;
	protected String senderName = null;
	protected String senderdptName = null;
	protected String groupName = null;
	protected String sessionid = null;
	protected String streamid = null;
	// 文件消息中的文件
	protected IxteroFile ufile = null;
	// 是否为回执包
	protected boolean confirm = false;

	public XmppMessage(String _xmlstr) {
		super(_xmlstr);
		if (_xmlstr != null && _xmlstr.length() > 0) {
			// values and tags are parallel by index. A slot stays null when its element never
			// appears, so a missing element ends as a null field rather than an empty string.
			final StringBuffer[] values = new StringBuffer[7];
			final String[] tags = { "body", "msguri", "sendername", "senderdptname", "groupname", "sessionid",
					"streamid" };
			XMLUtils.anyseXmlByStringUseSax(_xmlstr, new DefaultHandler() {
				private int current = -1;

				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// Reset on every start tag, so text inside any other element, such as file or
					// x, is not appended to the previous field.
					current = -1;
					for (int i = 0; i < tags.length; i++) {
						if (tags[i].equalsIgnoreCase(qName)) {
							current = i;
							// A repeated tag starts a fresh buffer, so the last occurrence wins.
							values[i] = new StringBuffer();
						}
					}
					if ("file".equalsIgnoreCase(qName)) {
						ufile = new IxteroFile();
						ufile.setStreamid(attributes.getValue("streamid"));
						ufile.setFilename(attributes.getValue("filename"));
						ufile.setFilesize(IxteroGlobals.nullToLong(attributes.getValue("filesize")));
						ufile.setSender(attributes.getValue("sender"));
						ufile.setReceiver(attributes.getValue("receiver"));
						ufile.setUrl(attributes.getValue("url"));
						ufile.setConid(attributes.getValue("conid"));
						ufile.setMessagetype(IxteroGlobals.nullToInt(attributes.getValue("messagetype")));
						ufile.setMode(attributes.getValue("mode"));
					} else if ("confirm".equalsIgnoreCase(qName)) {
						// A confirm element anywhere in the message marks it as a receipt.
						confirm = true;
					}
				}

				public void endElement(String uri, String localName, String qName) throws SAXException {
					// Cleared on every end tag, so text that follows a nested child inside a
					// captured element is dropped.
					current = -1;
				}

				// 实体前后的文本会分多次到达, 需要拼接
				public void characters(char[] ch, int start, int length) throws SAXException {
					if (current >= 0) {
						values[current].append(ch, start, length);
					}
				}
			});
			// The index order here must match the tags array above.
			body = _value(values[0]);
			msguri = _value(values[1]);
			senderName = _value(values[2]);
			senderdptName = _value(values[3]);
			groupName = _value(values[4]);
			sessionid = _value(values[5]);
			streamid = _value(values[6]);
		}
	}

	private static String _value(StringBuffer _buf) {
		return _buf == null ? null : _buf.toString();
	}

	public static XmppMessage createMessagePacket(String _from, String _to, String _type) {
		// The default id is msg_ followed by the shared default packet id.
		return createMessagePacket(_from, _to, _type, "msg_" + IxteroGlobals.getDefPacketId());
	}

	/**
	 * 生成消息包, from 为空时不写(由服务器填写)
	 */
	public static XmppMessage createMessagePacket(String _from, String _to, String _type, String _id) {
		// Each attribute is written only when it is non-null, and it is escaped. The element is
		// built empty and parsed again through the constructor, so every text field starts null.
		String str = "<" + TAG;
		if (_id != null) {
			str += " id=\"" + escapeAttr(_id) + "\"";
		}
		if (_from != null) {
			str += " from=\"" + escapeAttr(_from) + "\"";
		}
		if (_to != null) {
			str += " to=\"" + escapeAttr(_to) + "\"";
		}
		if (_type != null) {
			str += " type=\"" + escapeAttr(_type) + "\"";
		}
		str += "></" + TAG + ">";
		return new XmppMessage(str);
	}

	/**
	 * 生成收到消息的回执包, id 与原消息相同, 发回给原发送人
	 */
	public XmppMessage createConfirmPacket() {
		// The receipt's sender is the logged-in jid; when no login jid is known, this message's to
		// is used instead.
		String myjid = RXMPPClientManager.getInstance().getUserLoginJid();
		if (myjid == null) {
			myjid = this.to;
		}
		// Reuses the original packetid so the receipt carries the same id as the message it
		// answers. The type is always the single-chat constant, even for group messages.
		XmppMessage res = createMessagePacket(myjid, _getSenderJid(), IxteroConstants.XMPP_MESSAGE_SINGLE,
				this.packetid);
		res.confirm = true;
		// Marks the packet modified so toXmlString rebuilds it and emits the confirm element
		// instead of returning the bare envelope.
		res.modified = true;
		return res;
	}

	// 发送人的jid: 群消息为 from 的资源部分@域名, 单聊为 from 去掉资源
	private String _getSenderJid() {
		if (from == null) {
			return null;
		}
		// A from that contains @ plus the conference name, at a position past the start, is a room
		// jid, and the sender is rebuilt from its username part and server. Otherwise the resource
		// after / is cut, e.g. a@s/phone becomes a@s.
		if (from.indexOf("@" + IxteroConstants.XMPP_MUCROOM_CONFNAME) > 0) {
			return IxteroGlobals.getUsernameFromJID(from) + "@" + IxteroGlobals.getServerFromJID(from);
		}
		return from.indexOf("/") > 0 ? from.substring(0, from.indexOf("/")) : from;
	}

	public boolean isConfirmPacket() {
		return confirm;
	}

	/**
	 * 1 为回执包, 0 为普通消息
	 */
	public int getConfirmmsg() {
		return confirm ? 1 : 0;
	}

	/**
	 * 是否为自己在其它终端发出的消息(同步过来的)
	 */
	public boolean isSync() {
		String me = RXMPPClientManager.getInstance().getLoginUsername();
		String fromuser = getFromuser();
		// Compared case-insensitively; the result is false whenever either name is unknown.
		return me != null && fromuser != null && me.equalsIgnoreCase(fromuser);
	}

	/**
	 * 会话类型的数字值: 0 单聊, 1 绑定组群(group_), 2 多人会话(mucroom_), 3 广播, 4 系统
	 */
	public String getChattype() {
		// A missing or empty type counts as single chat.
		if (type == null || type.length() == 0 || IxteroConstants.XMPP_MESSAGE_SINGLE.equalsIgnoreCase(type)) {
			return "0";
		} else if (IxteroConstants.XMPP_MESSAGE_MULTI.equalsIgnoreCase(type)) {
			// The room id comes from to, or from from when to yields none, and its prefix selects
			// bind group (1) or multi-user session (2). A multi type whose room matches neither
			// prefix falls through to the empty string, as does any unknown type.
			String room = IxteroGlobals.getConfidFromJID(to);
			if (room == null) {
				room = IxteroGlobals.getConfidFromJID(from);
			}
			if (room != null && room.startsWith(IxteroConstants.XMPP_MUCROOM_BINDGROUPPRE)) {
				return "1";
			} else if (room != null && room.startsWith(IxteroConstants.XMPP_MUCROOM_MULTIPRE)) {
				return "2";
			}
		} else if (IxteroConstants.XMPP_MESSAGE_BROADCAST.equalsIgnoreCase(type)) {
			return "3";
		} else if (IxteroConstants.XMPP_MESSAGE_SYSTEM.equalsIgnoreCase(type)) {
			return "4";
		}
		return "";
	}

	/**
	 * 发送人的用户名(群消息取 from 的资源部分)
	 */
	public String getFromuser() {
		return from == null ? null : IxteroGlobals.getUsernameFromJID(from);
	}

	/**
	 * 接收人的用户名
	 */
	public String getTousername() {
		return IxteroGlobals.getIDFromJID(to);
	}

	public String getId() {
		return packetid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
		// Every setter raises modified, and that flag is what makes toXmlString rebuild the
		// packet.
		this.modified = true;
	}

	public void setMsguri(String msguri) {
		this.msguri = msguri;
		this.modified = true;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
		this.modified = true;
	}

	public void setSenderdptName(String senderdptName) {
		this.senderdptName = senderdptName;
		this.modified = true;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
		this.modified = true;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
		this.modified = true;
	}

	public void setStreamid(String streamid) {
		this.streamid = streamid;
		this.modified = true;
	}

	public IxteroFile getUfile() {
		return ufile;
	}

	public void setUfile(IxteroFile ufile) {
		this.ufile = ufile;
		this.modified = true;
	}

	@Override
	public String toXmlString() {
		// An unmodified packet skips rebuilding and returns originxml as stored.
		if (!modified) {
			return originxml;
		}
		String bodystr = "";
		if (body != null) {
			bodystr += "<body>" + body + "</body>";
		}
		// A null field produces no element at all; a non-null value, even an empty one, produces
		// an escaped element.
		bodystr += _textElement("msguri", msguri);
		bodystr += _textElement("sendername", senderName);
		bodystr += _textElement("senderdptname", senderdptName);
		bodystr += _textElement("groupname", groupName);
		bodystr += _textElement("sessionid", sessionid);
		bodystr += _textElement("streamid", streamid);
		if (ufile != null) {
			bodystr += "<x xmlns=\"" + IxteroConstants.XMPP_TAG_OFFLINEFILE + "\"><file";
			bodystr += _attr("streamid", ufile.getStreamid());
			bodystr += _attr("filename", ufile.getFilename());
			// filesize and messagetype are primitives, so they are always written, as 0 when never
			// set.
			bodystr += _attr("filesize", "" + ufile.getFilesize());
			bodystr += _attr("sender", ufile.getSender());
			bodystr += _attr("receiver", ufile.getReceiver());
			bodystr += _attr("url", ufile.getUrl());
			bodystr += _attr("conid", ufile.getConid());
			bodystr += _attr("messagetype", "" + ufile.getMessagetype());
			bodystr += _attr("mode", ufile.getMode());
			bodystr += "/></x>";
		}
		if (confirm) {
			bodystr += "<confirm/>";
		}
		return _toXmlString(bodystr);
	}

	private static String _textElement(String _tag, String _value) {
		return _value == null ? "" : "<" + _tag + ">" + escapeAttr(_value) + "</" + _tag + ">";
	}

	private static String _attr(String _name, String _value) {
		return _value == null ? "" : " " + _name + "=\"" + escapeAttr(_value) + "\"";
	}
}
