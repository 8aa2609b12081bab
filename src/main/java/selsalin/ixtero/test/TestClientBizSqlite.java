/*
 * Drives a manual client test run: main initialises the client, installs the SQLite database
 * service, logs in over XMPP, registers a global packet listener and looks up a room, then
 * reflectively runs any further test methods named on the command line. Each test calls a
 * singleton manager (department, bind group, presence, message, room, config, file, session) and
 * prints what comes back instead of asserting. The message tests both send packets and insert
 * matching IxteroMessage rows through the DAO message service, and the history queries that follow
 * read those rows back. The login held by RXMPPClientManager is shared state that later calls such
 * as getLoginUsername and sendPacket rely on.
 */
package selsalin.ixtero.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.database.sqlite.SqliteIxteroDatabaseService;
import selsalin.ixtero.base.extend.file.IFileActionListener;
import selsalin.ixtero.base.extend.file.IxteroActionEvent;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.init.JavaInitManager;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroFileManager;
import selsalin.ixtero.biz.manager.IxteroMessageManager;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.manager.IxteroPresenceManager;
import selsalin.ixtero.biz.manager.IxteroVcardManager;
import selsalin.ixtero.biz.manager.IxteroXmppConfigManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendBizManager;
import selsalin.ixtero.biz.manager.extend.IxteroMessageSessionManager;
import selsalin.ixtero.biz.manager.extend.IxteroSyncServerMsgManager;
import selsalin.ixtero.biz.manager.extend.pojo.SessionResult;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.biz.xmpp.utils.MessageFormatUtil;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPListener;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * Has no fields of its own; tests share state only through the singleton managers, so the order in
 * which main calls them is the only coordination between them.
 */
public class TestClientBizSqlite {
	
	/**
	 * 登陆
	 */
	public void testLogin() {
		// 初始化
		JavaInitManager.getInstance().init();
		// Set right after init and before login or any DAO access in the tests below.
		IxteroDatabaseFactory.getInstance().setDatabaseService(new SqliteIxteroDatabaseService());
		// 登陆
		// 服务器地址和帐号取自设置(系统属性 ixtero.serverip/ixtero.port/ixtero.username/ixtero.password), 默认本机
		String username = System.getProperty("ixtero.username", "mptest08");
		// Each default applies only when its system property is absent.
		String password = System.getProperty("ixtero.password", "<password>");
		String serverip = System.getProperty("ixtero.serverip", "127.0.0.1");
		// Integer.getInteger reads a JVM system property, not an environment variable, and returns
		// 5200 when the property is missing or cannot be decoded as an integer.
		int port = Integer.getInteger("ixtero.port", 5200);
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", username);
		params.put("password", password);
		params.put("serverip", serverip);
		// The params map holds only strings, so the port is turned into text, e.g. 5200 becomes
		// "5200".
		params.put("port", ""+port);
		// The first listener gets connection lifecycle callbacks and the second gets packets for
		// this client; every callback here only prints.
		RXMPPClientManager.getInstance().login(params, new IRXMPPListener(){

			@Override
			public void isStreamOpened(RXMPPSocketClient _psc) {
				System.out.println("isStreamOpened");
			}

			@Override
			public void isConnect(RXMPPSocketClient _psc) {
				System.out.println("isConnect");
			}

			@Override
			public void isClosed(RXMPPSocketClient _psc) {
				System.out.println("isClosed");
			}
			
		}, new IRXMPPMessageListener(){

			@Override
			public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
				System.out.println("message rec:"+_msg);
			}
			
		});
	}
	
	/**
	 * 离线消息测试
	 */
	public void testMessageOffline() {
		System.out.println("*********离线消息测试************");
		// The count and the recent list come from two separate calls and are printed side by side
		// without being checked against each other.
		int count = IxteroMessageManager.getInstance().getOfflineMessageCount();
		System.out.println("数量:"+count);
		Collection<IxteroMessageRecent> msgRecentList = IxteroMessageManager.getInstance().getOfflineMessageRecent();
		System.out.println("消息列表:"+msgRecentList);
		// Uses a new IxteroExtendBizManager instance rather than a singleton.
		List<IxteroMessageOff> offList = new IxteroExtendBizManager().getOfflineMessageListNew();
		System.out.println("获取到所有离线消息:"+offList);
	}
	
	/**
	 * 查询用户
	 */
	public void testSearchUser() {
		System.out.println("*********查询用户测试************");
		// Searches for "test" with arguments 0 and 20; the total is fetched by a separate call and
		// printed apart from the list's own size.
		List<IxteroUser> theUserList = IxteroDepartManager.getInstance().searchUser("test", 0, 20);
		int theCount = IxteroDepartManager.getInstance().getSearchCount();
		for (IxteroUser u : theUserList) {
			System.out.println("用户:"+u);
		}
		System.out.println(theCount);
	}
	/**
	 * 部门更新测试
	 */
	public void testDepartUpdate() {
		System.out.println("*********部门更新测试************");
		
		// 查询全部
		List departUserList = IxteroDepartManager.getInstance().getDepartAndUserList("0");
		System.out.println(departUserList);
		// 查询单个部分
		departUserList = IxteroDepartManager.getInstance().getDepartAndUserList("1088cabb7537001211cb");
		System.out.println(departUserList);
	}
	
	/**
	 * 群组测试
	 */
	public void testBindGroup(){
		System.out.println("***********群组测试**********");
		
		// Runs before the list request, so any bind groups the manager already held are cleared
		// before they are fetched again.
		IxteroBindGroupManager.getInstance().deleteAll();
		System.out.println(">>>>>>>>>>>>>>2-获取群组列表");
		List<IxteroBindGroup> theList = IxteroBindGroupManager.getInstance().getBindGroupList("0");
		System.out.println(">>>>>>>>>>>>>>3-获取群组用户");
		// x counts the groups visited and the loop breaks at the third, so at most three
		// getBindGroupUser calls are made; with five groups only the first three are printed.
		int x=0;
		for(IxteroBindGroup bg : theList) {
			x++;
			List<IxteroBindGroupUser> bgUserList = IxteroBindGroupManager.getInstance().getBindGroupUser(bg.getId());
			System.out.println(bgUserList);
			if(x==3) break;
		}
	}
	/**
	 * 消息解析
	 */
	public void testMessageAanalyse(){
		// 添加消息监听器
		RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener(){

			@Override
			public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
				// Dispatches on the packet name, ignoring case: "message" packets are cast to
				// XmppMessage and "iq" packets to XmppIQ; any other packet is ignored.
				if("message".equalsIgnoreCase(_msg.getPacketname())) {
					final XmppMessage msg = (XmppMessage)_msg;
					// The formatted body is used everywhere below: the log line, the
					// end-of-session keyword check, the stored title and the stored content.
					String truebody = MessageFormatUtil.getInstance().formatMessage(msg.getBody());
					
					// 对接收的消息先进行会话消息的拦截处理
					System.out.println("收到消息："+msg.getSessionid() + " " + truebody + ":"+msg.getUfile());
					String sessionid = msg.getSessionid();
					// A reply goes out only for a non-null, non-empty session id; it is a chat
					// packet back to the sender that carries the same session id.
					if(sessionid!=null && sessionid.length()>0) {
						XmppMessage replyMsg = XmppMessage.createMessagePacket(null, msg.getFrom(), "chat");
						replyMsg.setSessionid(sessionid);
						replyMsg.setBody("回送的消息");
						try {
							// A send failure is only printed, and handling goes on to the keyword
							// check and storage.
							RXMPPClientManager.getInstance().sendPacket(replyMsg.toXmlString());
						} catch (IxteroClientException e) {
							e.printStackTrace();
						}
						
						// The keyword may appear anywhere in the body; the session is ended first,
						// then after a one-second pause that blocks this listener thread a second
						// reply is sent on the same session id.
						if(truebody.indexOf("结束会话")>=0) {
							IxteroMessageSessionManager.getInstance().endSessionChat(sessionid);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							replyMsg = XmppMessage.createMessagePacket(null, msg.getFrom(), "chat");
							replyMsg.setSessionid(sessionid);
							replyMsg.setBody("回送的消息2");
							try {
								RXMPPClientManager.getInstance().sendPacket(replyMsg.toXmlString());
							} catch (IxteroClientException e) {
								e.printStackTrace();
							}
						}
					}
					
					IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
					// Despite its name, this is the username of the sender, taken from the from
					// JID.
					String tousername = IxteroGlobals.getUsernameFromJID(msg.getFrom());
					String msgtitle = IxteroGlobals.getStringChild(truebody,8);
					// 处理消息
					String confid = IxteroGlobals.getConfidFromJID(msg.getTo());
					String currusername = RXMPPClientManager.getInstance().getLoginUsername();
					// A message whose sender username equals the login username, compared ignoring
					// case, is not stored; e.g. a packet from MPTEST08 while logged in as mptest08
					// is skipped, while a null sender username is stored.
					if(!(tousername!=null && tousername.equalsIgnoreCase(currusername))){
						
						
						// 消息
						IxteroMessage ucmsg = new IxteroMessage();
						ucmsg.setMsgid(msg.getPacketid());
						ucmsg.setMsguser(tousername);
						ucmsg.setMsgtype(msg.getType());
						IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
						if(ucuser!=null) {
							ucmsg.setMsgusername(ucuser.getName());
						}
						ucmsg.setMsgtitle(msgtitle);
						ucmsg.setTargetID(confid);
						ucmsg.setMsgcontent(truebody);
						// createtime is stored as text by string concatenation.
						ucmsg.setSendtime(msg.getCreatetime() + "");
						// Received messages are stored with transtype 1; testMessage stores its
						// sent copies with 0.
						ucmsg.setTranstype(1);
						
						
						// A message with an attachment also records the file name and mediatype 1.
						if(msg.getUfile()!=null) {
							String filename = msg.getUfile().getFilename();
							ucmsg.setFilename(filename);
							ucmsg.setMediatype(1);
						}
						messageService.insertMessage(ucmsg);
					}
					
				}else if("iq".equalsIgnoreCase(_msg.getPacketname())) {
					XmppIQ iq = (XmppIQ)_msg;
					// Only IQs in the sessionmgr namespace are parsed; other IQs are dropped
					// silently.
					if("jabber:iq:sessionmgr".equalsIgnoreCase(iq.getXmlns())) {
						// StringBuffers let the anonymous SAX handler, which can only capture
						// final locals, hand back what it collects.
						final StringBuffer action = new StringBuffer();
						final StringBuffer sessionid = new StringBuffer();
						
						XMLUtils.anyseXmlByStringUseSax(iq.toXmlString(), new DefaultHandler(){
							private String firsttag = null;
							private String secondtag = null;
							private String currentTag = null;
							@Override
							public void startElement(String uri,
									String localName, String qName,
									Attributes attributes) throws SAXException {
								if(firsttag==null) {
									firsttag = qName;
								}else if(secondtag==null){
									secondtag = qName;
								}
								// currentTag holds the most recently opened element; endElement
								// leaves it unchanged.
								currentTag = qName;
								// The action attribute of every element named x is appended, so
								// several x elements join their values into one string, and a
								// missing attribute appends the text "null".
								if("x".equalsIgnoreCase(currentTag)) {
									action.append(attributes.getValue("action"));
								}
							}

							@Override
							public void endElement(String uri, String localName,
									String qName) throws SAXException {
								
							}
							
							@Override
							public void characters(char[] ch, int start, int length)                                    
					                throws SAXException {  
								// SAX may split one element's text over several characters calls,
								// so the pieces are appended rather than assigned.
								if("sessionid".equalsIgnoreCase(currentTag)) {
									String value = new String(ch,start,length);
									sessionid.append(value);
								}
							}
							
						});
						System.out.println("动作:"+action+" "+sessionid);
						
					}
					
				}
			
			}
			
		});
		
		
	}
	
	/**
	 * 联系人测试
	 */
	public void testMyContacts() {
		System.out.println(">>>>>>>获取我的联系人");
		String username = RXMPPClientManager.getInstance().getLoginUsername();
		// The contacts group is looked up for the logged-in user, and its id keys the member,
		// presence and sub-group calls below.
		IxteroBindGroup myContacts = IxteroBindGroupManager.getInstance().getMycontactsBindGroup(username);
		List<IxteroBindGroupUser> bgUserList = IxteroBindGroupManager.getInstance().getBindGroupUser(myContacts.getId());
		
		// 添加与删除
		IxteroBindGroupManager.getInstance().addBindGroupUser(myContacts.getId(), "test008");
		IxteroBindGroupManager.getInstance().deleteBindGroupUser(myContacts.getId(), "test004");
		bgUserList = IxteroBindGroupManager.getInstance().getBindGroupUser(myContacts.getId());
		List<IxteroPresence> prelist = IxteroPresenceManager.getInstance().getBindGroupPresence(myContacts.getId());
		System.out.println(myContacts);
		System.out.println(bgUserList);
		System.out.println(prelist);
		
		System.out.println(">>>>>>>获取联系人下的群组列表");
		username = RXMPPClientManager.getInstance().getLoginUsername();
		// Username and contacts group are fetched again, and the contacts id is then passed as the
		// parent when listing groups.
		myContacts = IxteroBindGroupManager.getInstance().getMycontactsBindGroup(username);
		List<IxteroBindGroup> bgs = IxteroBindGroupManager.getInstance().getBindGroupList(myContacts.getId());
		System.out.println(bgs);
	}
	
	public void testMucRoom() {
		String roomid = "mucroom_123112341";
		// A fixed room id; a missing room is printed as null.
		IxteroMucRoom room = IxteroMucRoomManager.getInstance().getMucRoom(roomid);
		System.out.println("房间信息:"+room);
	}
	
	public void testConfig() {
		Map<String,String> configData = IxteroXmppConfigManager.getInstance().getConfigMobileMap();
		System.out.println(configData);
		
		// The same id is passed twice in a row before "002"; after the two-second pause only "001"
		// is removed, and no call here removes "002".
		IxteroXmppConfigManager.getInstance().addNoTrouble("001");
		IxteroXmppConfigManager.getInstance().addNoTrouble("001");
		IxteroXmppConfigManager.getInstance().addNoTrouble("002");
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		IxteroXmppConfigManager.getInstance().removeNoTrouble("001");
	}
	
	/**
	 * 测试发送消息
	 */
	public void testMessage() {
		/**
		 * 发单人消息
		 */
		System.out.println(">>>>>>>>>>>>>>5-发送消息");
		// Single chat to a fixed JID, with a null first argument to createMessagePacket.
		XmppMessage msg = XmppMessage.createMessagePacket(null, "test002@im.example", "chat");
		msg.setBody("123456");
		// The packet is serialized once to send it, and a local copy is then stored with transtype
		// 0.
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());
		
		IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
		// The stored id comes from getIDFromJID, unlike the received-message path, which uses
		// getUsernameFromJID.
		String tousername = IxteroGlobals.getIDFromJID(msg.getTo());
		String msgtitle = IxteroGlobals.getStringChild(msg.getBody(),8);
		IxteroMessage ucmsg = new IxteroMessage();
		ucmsg.setMsgid(msg.getPacketid());
		ucmsg.setMsguser(tousername);
		ucmsg.setMsgtype("0");// 单聊类型0, 对方账号存入confid, 与DAO的单聊查询一致
		ucmsg.setTargetID(tousername);
		IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
		if(ucuser!=null) {
			ucmsg.setMsgusername(ucuser.getName());
		}
		ucmsg.setMsgtitle(msgtitle);
		
		ucmsg.setMsgcontent(msg.getBody());
		ucmsg.setSendtime(msg.getCreatetime() + "");
		ucmsg.setTranstype(0);
		messageService.insertMessage(ucmsg);
		
		/**
		 * 发房间消息
		 */
		System.out.println(">>>>>>>>>>>>>>6-创建房间并发送消息");
		String roomid = "mucroom_123456";
		List<String> userlist = new ArrayList<String>();
		userlist.add("test001");
		userlist.add("test002");
		userlist.add("test003");
		// The room is reused when it exists; otherwise it is created with the three users and null
		// for the last two arguments.
		IxteroMucRoom mucRoom = IxteroMucRoomManager.getInstance().getMucRoom(roomid);
		if(mucRoom==null) {
			mucRoom = IxteroMucRoomManager.getInstance().createMucRoom(roomid, userlist, null, null);
		}
		// Addressed to the room JID taken from the room object, as a groupchat packet.
		msg = XmppMessage.createMessagePacket(null, mucRoom.getRoomjid(), "groupchat");
		msg.setBody("123456");
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());
		
		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		tousername = IxteroGlobals.getIDFromJID(msg.getTo());
		msgtitle = IxteroGlobals.getStringChild(msg.getBody(),8);
		IxteroMessage ucmsg1 = new IxteroMessage();
		ucmsg1.setMsgid(msg.getPacketid());
		// For room messages the target and user are both the id taken from the room JID, and
		// msgtype is "groupchat" rather than the "0" used for single chat.
		ucmsg1.setTargetID(tousername);
		ucmsg1.setMsguser(tousername);
		ucmsg1.setMsgtype("groupchat");
		ucmsg1.setMsgtitle(msgtitle);
		ucmsg1.setMsgcontent(msg.getBody());
		ucmsg1.setSendtime(msg.getCreatetime() + "");
		ucmsg1.setTranstype(0);
		messageService.insertMessage(ucmsg1);
		
		/**
		 * 消息测试
		 */
		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		String confid = "mucroom_123456";
		// Queries the same room id used when sending above, passing 4 and 0.
		List<IxteroMessage> msgList = messageService.getMessageListByGroupchat(confid, 4, 0);
		System.out.println("msg test1:"+msgList);
		
		// Reads single-chat history for test002, the account stored as the target id above.
		List<IxteroMessage> msgList2 = messageService.getMessageListBySinglechat("test002", 4, 0);
		System.out.println("msg test2:"+msgList2);
		
		List<IxteroMessageRecent> msgList3 = messageService.getMessageListByRecent(5, 0);
		System.out.println("msg test3:"+msgList3);
		
		// 读取
		messageService.readedMessageById(1);
		messageService.readedMessageById(2);
		
	}
	
	

	public void testBiz() {
		System.out.println("###测试业务接口###");
		// A fixed department id used only by the first lookup.
		String testdepart = "8087c99e62b300111602";
		System.out.println(">>>>>>>>>>>>>>1-获取部门和部门用户");
		List theList = IxteroDepartManager.getInstance().getDepartAndUserList(testdepart);
		System.out.println(theList);
		
		System.out.println(">>>>>>>>>>>>>>2-获取群组列表");
		List<IxteroBindGroup> theList1 = IxteroBindGroupManager.getInstance().getBindGroupList("0");
		System.out.println(theList1);
		
		System.out.println(">>>>>>>>>>>>>>3-获取群组用户");
		List<IxteroBindGroupUser> theList2 = IxteroBindGroupManager.getInstance().getBindGroupUser("test001_1395303235");
		System.out.println(theList2);
		
		System.out.println(">>>>>>>>>>>>>>4-获取状态");
		IxteroPresence presence = IxteroPresenceManager.getInstance().getUserPresence("test001");
		System.out.println(presence);
		
		System.out.println(">>>>>>>>>>>>>>4-1-获取状态2");
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);
		
		System.out.println(">>>>>>>>>>>>>>4-2-获取状态3");
		// Queries test002 a second time with the same call as the step before.
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);
		
		System.out.println(">>>>>>>>>>>>>>7-获取vcard的图片信息");
		String imagename = IxteroVcardManager.getInstance().getVcardImage("test002");
		System.out.println(imagename);
		
		System.out.println(">>>>>>>>>>>>>8-文件上传");
		// A random stream id paired with the file name gives the upload URL, and the same stream
		// id is stored on the file object.
		String streamid = IxteroGlobals.getRandomStreamid();
		String filename = "1.rar";
		String url = IxteroFileManager.getInstance().getFileHttpUploadUrl(streamid,filename);
		System.out.println("文件上传地址:"+url);
		final IxteroFile uf = new IxteroFile();
		uf.setFilename(filename);
		uf.setStreamid(streamid);
		uf.setUrl(url);
		// The local path of "1.rar" comes from the file utils service.
		uf.setFilepath(IxteroFileFactory.getInstance().getFileUtilsService().getFilePath(filename));
		// The first listener sends the file messages and the second does nothing; uf is final so
		// the first listener can capture it.
		IxteroFileManager.getInstance().uploadFile(uf,new IFileActionListener(){

			@Override
			public void actionPerformed(IxteroActionEvent ucevt) {
				System.out.println("发送文件消息");
				String tousername = "test002";
				String tousernamejid = RXMPPClientManager.getInstance().createUserJid(tousername);
				// The file size is read from the local path when the callback runs, not when the
				// upload starts.
				uf.setFilesize(IxteroFileManager.getInstance().getFileLength(uf.getFilepath()));
				uf.setSender(RXMPPClientManager.getInstance().getUserLoginJid());
				uf.setReceiver(tousernamejid);
				XmppMessage xmppMsg = XmppMessage.createMessagePacket(null, tousernamejid, "chat");
				xmppMsg.setUfile(uf);
				IxteroMessageManager.getInstance().sendMessage(xmppMsg.toXmlString());
				
				String roomid = "mucroom_123456";
				// The groupchat message is addressed to the room JID, which the file's conid also
				// carries.
				XmppMessage mucxmppMsg = XmppMessage.createMessagePacket(null, RXMPPClientManager.getInstance().createMucJid(roomid), "groupchat");
				// uf is changed after the chat packet was already serialized, so the conid and
				// messagetype 1 end up only in the groupchat packet.
				uf.setConid(RXMPPClientManager.getInstance().createMucJid(roomid));
				uf.setMessagetype(1);
				mucxmppMsg.setUfile(uf);
				IxteroMessageManager.getInstance().sendMessage(mucxmppMsg.toXmlString());
			}
			
		},new IFileActionListener(){

			@Override
			public void actionPerformed(IxteroActionEvent ucevt) {
				
			}
			
		});
	}
	
	/**
	 * Pairs each element with the one after it; for ["3","2","1"] it prints 比较:2:3, 比较:1:2, then
	 * 比较:null:1, since the last element has no successor.
	 */
	public void testList() {
		List<String> theList = new ArrayList<String>();
		theList.add("3");
		theList.add("2");
		theList.add("1");
		
		int thesize = theList.size();
		for(int i=0;i<thesize;i++){
			String prestr;
			if(i<thesize-1) {
				prestr = theList.get(i+1);
			}else{
				prestr = null;
			}
			System.out.println("比较:"+prestr+":"+theList.get(i));
		}
	}
	
	private void testMessageHistory() {
		IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
		// Reads recent history with arguments 20 and 0.
		List<IxteroMessageRecent> recentHisList = messageService.getMessageListByRecentHistory(20,0);
		System.out.println("结果:"+recentHisList);
	}
	
	private void testProperty() {
		// Writes a property and reads it straight back for the same user and key, so the printed
		// value shows whether the write was kept.
		IxteroDepartManager.getInstance().setUserproperty("mptest08", "duty", "我得职务");
		String value = IxteroDepartManager.getInstance().getUserproperty("mptest08", "duty");
		System.out.println("user property value:"+value);
	}
	
	private void testMessageSync() {
		String receiver = "demouser";
		int limit = 2;
		// endtime is a fixed epoch time in milliseconds, used with a limit of 2 for receiver
		// demouser and null as the last argument.
		long endtime = 1442477600000L;
		List<XmppMessage> resList = new IxteroSyncServerMsgManager().getMessageRoamMsgObj(endtime,limit,receiver,null);
		for(XmppMessage xm : resList) {
			System.out.println(xm.getFrom()+" "+xm.getTo()+" "+xm.getBody());
		}
	}
	
	/**
	 * These three methods always run. The listener is registered after login, and the room lookup
	 * runs after both. The other tests run after them when named as arguments, e.g. testBiz
	 * testSessionRequest.
	 */
	public static void main(String args[]) throws Exception {
		TestClientBizSqlite testBiz = new TestClientBizSqlite();
		testBiz.testLogin();
		testBiz.testMessageAanalyse();
		testBiz.testMucRoom();
		// Each argument must name a no-argument method declared in this class; an unknown name
		// throws NoSuchMethodException out of main, setAccessible lets private tests run, and an
		// exception thrown inside a test reaches main wrapped in InvocationTargetException.
		for (String step : args) {
			java.lang.reflect.Method m = TestClientBizSqlite.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(testBiz);
		}
	}
	
	private void testSessionRequest() {
		final String queueid = "100509a1ef5700131b61";
		// Starts a session on a fixed queue id with "310000", the same value the polling call
		// below passes.
		final SessionResult sessRes = IxteroMessageSessionManager.getInstance().startSessionChat(queueid,"310000");
		System.out.println("返回结果:"+sessRes);
		// A positive beforecount starts a background poller; otherwise only the first result is
		// printed.
		if(sessRes.beforecount>0) {
			System.out.println(">>>开启排队线程......");
			new Thread(new Runnable(){
				
				@Override
				public void run() {
					// Ten polls, each after a 5-second sleep, so polling lasts about 50 seconds;
					// the loop keeps polling after beforecount reaches zero and only changes what
					// it prints.
					int count = 10;
					while(count>0) {
						count--;
						try {
							Thread.sleep(5000);
							// Polls with the queue id and session id returned by the first call;
							// an exception is printed and the next poll still runs.
							SessionResult sessResQueue = IxteroMessageSessionManager.getInstance().getSessionQueue(sessRes.queueid,sessRes.sessionid,"310000");
							if(sessResQueue.beforecount>0) {
								System.out.println("还在排队:"+sessResQueue.beforecount);
							}else{
								System.out.println("排队结束,开始会话:"+sessResQueue.beforecount);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		
	}

}
