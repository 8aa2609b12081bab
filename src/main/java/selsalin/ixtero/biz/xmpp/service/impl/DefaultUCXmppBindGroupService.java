/*
 * Manages bound groups and their members over XMPP. Each method builds a request string with
 * DefaultUCXmppProtocolUtils, sends it through the RXMPPClientManager singleton with
 * sendSyncPacket, and parses the reply's XML with a SAX handler passed to XMLUtils. The group
 * queries keep a stack of open bindgroup elements. Each closing tag gets the enclosing group's id
 * as its pid, or a root marker when no group encloses it. Groups are added to the result as their
 * elements close, so children come before their parents. A failed send returns null from the
 * queries and false from addUser and deleteUser.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.xmpp.service.IUCXmppBindGroupService;
import selsalin.ixtero.biz.xmpp.utils.IxteroCommonXmppUtils;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultUCXmppBindGroupService implements IUCXmppBindGroupService {
	private static Logger log = Logger.getLogger(DefaultUCXmppBindGroupService.class);

	/**
	 * 获得群组列表
	 * 
	 * @return 群组列表
	 */
	@Override
	public List<IxteroBindGroup> getBindGroupList() {
		List<IxteroBindGroup> bindGroupList = new ArrayList<IxteroBindGroup>();
		// The logged-in user's jid is the subject of the query.
		String userjid = RXMPPClientManager.getInstance().getUserLoginJid();

		// 获取请求数据包
		String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupGet(IxteroGlobals.getDefPacketId(), "get",
				userjid, null, "0");
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			// On failure the caller gets null, not an empty list, so it must check for null.
			log.error("", e);
			return null;
		}
		log.debug("收到群组返回结果:" + resPac);

		// The final alias lets the anonymous handler add to the same list that is returned.
		final List<IxteroBindGroup> list = bindGroupList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			// A stack of bindgroup elements that are open at the current point of parsing.
			private List<IxteroBindGroup> mybindGroupList = new ArrayList<IxteroBindGroup>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("bindgroup".equalsIgnoreCase(qName)) {
					IxteroBindGroup bg = IxteroCommonXmppUtils.analyseBindGroupEle(attributes);
					mybindGroupList.add(bg);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// The popped group is the one now closing, because SAX reports elements in nested
				// order. Its parent is the new top of the stack, or "0" when the stack is empty.
				// For a reply where group A contains group B, B closes first with A's id as its
				// pid, then A gets "0", so the list is [B, A].
				if ("bindgroup".equalsIgnoreCase(localName) || "bindgroup".equalsIgnoreCase(qName)) {
					IxteroBindGroup bg = mybindGroupList.remove(mybindGroupList.size() - 1);
					String pbgid = "0";
					if (mybindGroupList.size() > 0) {
						pbgid = mybindGroupList.get(mybindGroupList.size() - 1).getId();
					}
					bg.setPid(pbgid);
					list.add(bg);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
			}
		});
		return bindGroupList;
	}

	/**
	 * 获得当前群组的成员列表
	 * 
	 * @param _bgid
	 *            群组ID
	 * @return 成员列表
	 */
	@Override
	public List<IxteroBindGroupUser> getBindGroupUserList(String _bgid) {
		// The result is null for an empty group id or a failed send. Otherwise it is a list, which
		// may be empty.
		List<IxteroBindGroupUser> bindGroupUserList = null;
		// 获取请求数据包
		if (IxteroGlobals.isEmpty(_bgid)) {
			bindGroupUserList = null;
		} else {
			bindGroupUserList = new ArrayList<IxteroBindGroupUser>();
			// Only the group id is sent; no user jid is needed for listing members.
			String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupGet(IxteroGlobals.getDefPacketId(),
					"getuser", null, _bgid, null);

			RXMPPPacket resPac = null;
			try {
				resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
			} catch (IxteroClientException e) {
				log.error("", e);
				return null;
			}
			log.debug("收到群组用户返回结果:" + resPac);
			// The group id is copied to a final local so the handler can tag each member with it.
			final String bgid = _bgid;

			final List<IxteroBindGroupUser> list = bindGroupUserList;
			XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// Each user element at any depth becomes one entry, in document order.
					if ("user".equalsIgnoreCase(qName)) {

						IxteroBindGroupUser bgUser = IxteroCommonXmppUtils.analyseBindGroupUserEle(attributes, bgid);
						list.add(bgUser);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
				}
			});
		}
		return bindGroupUserList;
	}

	/**
	 * 获取我的联系人
	 * 
	 * @return
	 */
	@Override
	public List<IxteroBindGroup> getMybindgroupList() {
		List<IxteroBindGroup> bindGroupList = new ArrayList<IxteroBindGroup>();
		String userjid = RXMPPClientManager.getInstance().getUserLoginJid();
		// 获取请求数据包
		String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupGet(IxteroGlobals.getDefPacketId(), "get",
				userjid, null, "1");
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		log.debug("收到我的联系人返回结果:" + resPac);

		final List<IxteroBindGroup> list = bindGroupList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {

			private List<IxteroBindGroup> mybindGroupList = new ArrayList<IxteroBindGroup>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("bindgroup".equalsIgnoreCase(qName)) {

					IxteroBindGroup bg = IxteroCommonXmppUtils.analyseBindGroupEle(attributes);

					mybindGroupList.add(bg);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if ("bindgroup".equalsIgnoreCase(localName) || "bindgroup".equalsIgnoreCase(qName)) {

					IxteroBindGroup bg = mybindGroupList.remove(mybindGroupList.size() - 1);
					// This query marks top-level groups with "-1", where getBindGroupList uses
					// "0".
					String pbgid = "-1";
					if (mybindGroupList.size() > 0) {
						pbgid = mybindGroupList.get(mybindGroupList.size() - 1).getId();
					}
					// Every group from this query gets type "1", overwriting whatever
					// analyseBindGroupEle set.
					bg.setType("1");
					bg.setPid(pbgid);
					list.add(bg);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
			}
		});
		return bindGroupList;

	}

	/**
	 * 添加用户
	 * 
	 * @param _bgid
	 *            被操作群组ID
	 * @param _username
	 *            被操作的用户名
	 * @return
	 */
	@Override
	public boolean addUser(String _bgid, String _username) {
		// The flag never changes, so true is returned whenever the send succeeds. The reply's
		// content is not checked.
		boolean flag = true;
		String packetid = IxteroGlobals.getDefPacketId();
		// The username is turned into a full jid before it goes into the request.
		String theOpeUserjid = RXMPPClientManager.getInstance().createUserJid(_username);

		String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupUserProfile(packetid, "add", _bgid,
				theOpeUserjid, "0");
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到添加联系人返回结果:" + resPac);
		// The handler records nothing, so parsing the reply has no effect on the result.
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("user".equalsIgnoreCase(qName)) {
					// 目前没有数据返回
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
			}
		});
		return flag;
	}

	/**
	 * 删除某个用户
	 * 
	 * @param _bgid
	 *            被操作群组ID
	 * @param _username
	 *            被操作的用户名
	 * @return
	 */
	@Override
	public boolean deleteUser(String _bgid, String _username) {
		// As in addUser, true means only that the request was sent and answered.
		boolean flag = true;

		String packetid = IxteroGlobals.getDefPacketId();
		String theOpeUserjid = RXMPPClientManager.getInstance().createUserJid(_username);
		// The same request as addUser, with the operation "delete".
		String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupUserProfile(packetid, "delete", _bgid,
				theOpeUserjid, "0");
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到删除联系人返回结果:" + resPac);
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("user".equalsIgnoreCase(qName)) {
					// 目前没有数据返回
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
			}
		});
		return flag;
	}

	@Override
	public IxteroBindGroup getBindgroupInfo(String groupid) {
		// This stays null after a failed send or when the reply contains no bindgroup element.
		IxteroBindGroup group = null;
		List<IxteroBindGroup> bindGroupList = new ArrayList<IxteroBindGroup>();
		RXMPPClientManager.getInstance().getUserLoginJid();

		// 获取请求数据包
		String packetstr = DefaultUCXmppProtocolUtils.generateBindGroupGet(IxteroGlobals.getDefPacketId(), "getgroup",
				null, groupid, "0");
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return group;
		}
		log.debug("收到群组返回结果:" + resPac);

		final List<IxteroBindGroup> list = bindGroupList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			private List<IxteroBindGroup> mybindGroupList = new ArrayList<IxteroBindGroup>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("bindgroup".equalsIgnoreCase(qName)) {
					IxteroBindGroup bg = IxteroCommonXmppUtils.analyseBindGroupEle(attributes);
					mybindGroupList.add(bg);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// The nesting logic is the same as in getBindGroupList, with "0" as the root pid.
				if ("bindgroup".equalsIgnoreCase(localName) || "bindgroup".equalsIgnoreCase(qName)) {
					IxteroBindGroup bg = mybindGroupList.remove(mybindGroupList.size() - 1);
					String pbgid = "0";
					if (mybindGroupList.size() > 0) {
						pbgid = mybindGroupList.get(mybindGroupList.size() - 1).getId();
					}
					bg.setPid(pbgid);
					list.add(bg);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
			}
		});
		// The first element of the list is the first group to close. For a reply where A contains
		// B, the list is [B, A] and B is returned.
		if(list.size()>0){
			group=list.get(0);
		}
		return group;
	}
}
