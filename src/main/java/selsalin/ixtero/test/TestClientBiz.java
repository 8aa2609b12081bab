/*
 * Manual test driver for the messaging client, run from main. main always calls testMain first,
 * which runs testLogin (configuration init, database service registration, login with
 * property-based settings) and then a local content search; after that each argument names a
 * public no-argument method run by reflection on the same instance. testMessage registers a global
 * listener that stores incoming messages, then sends a chat and a groupchat message, records both
 * locally and queries them back. testBiz queries departments, groups, presence and vcard data,
 * then uploads a file whose completion callback sends file messages to a user and a room.
 */
package selsalin.ixtero.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.base.extend.database.DefaultIxteroDatabaseService;
import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.file.IFileActionListener;
import selsalin.ixtero.base.extend.file.IxteroActionEvent;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.init.JavaInitManager;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroFileManager;
import selsalin.ixtero.biz.manager.IxteroMessageManager;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.manager.IxteroPresenceManager;
import selsalin.ixtero.biz.manager.IxteroVcardManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendBizManager;
import selsalin.ixtero.biz.manager.extend.IxteroLocalSearchManager;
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
 * 测试
 */
public class TestClientBiz {

	public void testLogin() {
		// step 1/配置初始化和数据库
		JavaInitManager.getInstance().init();
		// The database service is registered before any test asks UCDaoServiceFactory for a
		// message service.
		IxteroDatabaseFactory.getInstance().setDatabaseService(new DefaultIxteroDatabaseService());

		// 执行登录
		// 服务器地址和帐号取自设置(系统属性 ixtero.serverip/ixtero.port/ixtero.username/ixtero.password), 默认本机
		String username = System.getProperty("ixtero.username", "test001");
		String password = System.getProperty("ixtero.password", "PASSWORD_PLACEHOLDER");
		String serverip = System.getProperty("ixtero.serverip", "127.0.0.1");
		// Integer.getInteger falls back to 5200 when the property is absent or does not parse as
		// an integer.
		int port = Integer.getInteger("ixtero.port", 5200);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("serverip", serverip);
		// The params map holds only strings, so the port is converted, e.g. 5200 becomes "5200".
		params.put("port", "" + port);

		// login receives a connection listener and a message listener; every callback here only
		// prints the event.
		RXMPPClientManager.getInstance().login(params, new IRXMPPListener() {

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

		}, new IRXMPPMessageListener() {

			@Override
			public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
				System.out.println("message rec:" + _msg);
			}

		});
	}

	/**
	 * 测试离线消息
	 */
	public void testOfflineMessage() {
		System.out.println("*********离线消息测试************");
		// 获取离线消息
		int count = IxteroMessageManager.getInstance().getOfflineMessageCount();
		System.out.println("数量:" + count);
		Collection<IxteroMessageRecent> msgRecentList = IxteroMessageManager.getInstance().getOfflineMessageRecent();
		System.out.println("消息列表:" + msgRecentList);

		// 获取所有离线消息
		List<IxteroMessageOff> offList = new IxteroExtendBizManager().getOfflineMessageListNew();
		System.out.println("获取到所有离线消息:" + offList);
	}

	/**
	 * 测试消息
	 */
	public void testMessage() {
		// 开始监听用户message消息，并写入数据库
		RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener() {

			@Override
			public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
				// Only packets named "message" (any case) are handled; the cast on the next line
				// assumes such packets are XmppMessage instances.
				if ("message".equalsIgnoreCase(_msg.getPacketname())) {
					XmppMessage msg = (XmppMessage) _msg;
					// 格式化消息内容
					String truebody = MessageFormatUtil.getInstance().formatMessage(msg.getBody());

					System.out.println("收到消息：" + truebody + ":" + msg.getUfile());

					// 获取消息插入到数据库
					IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();

					String tousername = IxteroGlobals.getUsernameFromJID(msg.getFrom());// 发送人
					// The title is derived from the formatted body with getStringChild and 8, the
					// same way the sending code below builds its titles.
					String msgtitle = IxteroGlobals.getStringChild(truebody, 8);
					String confid = IxteroGlobals.getConfidFromJID(msg.getTo());// 群组ID
					String currusername = RXMPPClientManager.getInstance().getLoginUsername();
					// 排除自己发送的消息
					if (tousername == null || !tousername.equalsIgnoreCase(currusername)) {
						IxteroMessage ucmsg = new IxteroMessage();
						ucmsg.setMsgid(msg.getPacketid());
						ucmsg.setMsguser(tousername);
						ucmsg.setMsgtype(msg.getType());

						IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
						if (ucuser != null) {
							ucmsg.setMsgusername(ucuser.getName());
						}
						ucmsg.setMsgtitle(msgtitle);
						// The target defaults to the room id from the recipient JID; for "chat" it
						// is replaced by the sender, so a private message is filed under the other
						// party.
						ucmsg.setTargetID(confid);
						if ("chat".equalsIgnoreCase(msg.getType())) {
							ucmsg.setTargetID(tousername);
						}
						ucmsg.setMsgcontent(truebody);
						ucmsg.setSendtime("" + msg.getCreatetime());
						// Received messages are stored with transtype 1, while the records written
						// for sent messages below use 0.
						ucmsg.setTranstype(1);
						// An attached file adds its name and sets mediatype to 1; messages without
						// a file leave both unset.
						if (msg.getUfile() != null) {
							String filename = msg.getUfile().getFilename();
							ucmsg.setFilename(filename);
							ucmsg.setMediatype(1);
						}
						messageService.insertMessage(ucmsg);
					}
				}
			}

		});

		// 新建点对点聊天消息
		System.out.println(">>>>>>>>>>>>>>5-发送消息");
		// The recipient JID is fixed, and the chat record below is filed under the id taken from
		// it.
		XmppMessage msg = XmppMessage.createMessagePacket(null, "test002@chatserver.example", "chat");
		msg.setBody("123456");
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());

		IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
		// The sent record takes the recipient id with getIDFromJID, while the listener takes the
		// sender with getUsernameFromJID.
		String tousername = IxteroGlobals.getIDFromJID(msg.getTo());// 接收人
		String msgtitle = IxteroGlobals.getStringChild(msg.getBody(), 8);
		IxteroMessage ucmsg = new IxteroMessage();
		ucmsg.setMsgid(msg.getPacketid());
		ucmsg.setMsguser(tousername);
		ucmsg.setMsgtype("0");// 单聊类型0, 对方账号存入confid, 与DAO的单聊查询一致
		ucmsg.setTargetID(tousername);

		IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
		if (ucuser != null) {
			ucmsg.setMsgusername(ucuser.getName());
		}
		ucmsg.setMsgtitle(msgtitle);
		ucmsg.setMsgcontent(msg.getBody());
		ucmsg.setSendtime("" + msg.getCreatetime());
		// Transtype 0 distinguishes this locally written outgoing record from the received ones
		// written with 1.
		ucmsg.setTranstype(0);

		messageService.insertMessage(ucmsg);

		// 新建房间并发送
		System.out.println(">>>>>>>>>>>>>>6-创建房间并发送消息");
		String roomid = "mucroom_123456";
		List<String> userlist = new ArrayList<String>();
		userlist.add("test001");
		userlist.add("test002");
		userlist.add("test003");

		// An existing room is reused; otherwise it is created with the three listed users, and its
		// room JID becomes the groupchat destination.
		IxteroMucRoom mucRoom = IxteroMucRoomManager.getInstance().getMucRoom(roomid);
		if (mucRoom == null) {
			mucRoom = IxteroMucRoomManager.getInstance().createMucRoom(roomid, userlist, null, null);
		}
		msg = XmppMessage.createMessagePacket(null, mucRoom.getRoomjid(), "groupchat");
		msg.setBody("123456");
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());

		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		tousername = IxteroGlobals.getIDFromJID(msg.getTo());// 房间ID
		msgtitle = IxteroGlobals.getStringChild(msg.getBody(), 8);
		// Unlike the chat record, the group record gets no display name lookup, and both msguser
		// and targetID hold the room id.
		IxteroMessage ucmsg1 = new IxteroMessage();
		ucmsg1.setMsgid(msg.getPacketid());
		ucmsg1.setTargetID(tousername);
		ucmsg1.setMsguser(tousername);
		ucmsg1.setMsgtype("groupchat");
		ucmsg1.setMsgtitle(msgtitle);
		ucmsg1.setMsgcontent(msg.getBody());
		ucmsg1.setSendtime("" + msg.getCreatetime());
		ucmsg1.setTranstype(0);

		messageService.insertMessage(ucmsg1);

		// 插入完毕后查询数据
		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		// This equals the roomid used above, so the group query can return the record just
		// inserted.
		String confid = "mucroom_123456";
		List<IxteroMessage> msgList = messageService.getMessageListByGroupchat(confid, 4, 0);
		System.out.println("msg test1:" + msgList);
		for (IxteroMessage msgobj : msgList) {
			System.out.println(msgobj);
		}

		// "test002" matches the chat recipient above, whose record was stored with type "0" and
		// its id as target.
		List<IxteroMessage> msgList2 = messageService.getMessageListBySinglechat("test002", 4, 0);
		System.out.println("msg test2:" + msgList2);

		List<IxteroMessageRecent> msgList3 = messageService.getMessageListByRecent(5, 0);
		System.out.println("msg test3:" + msgList3);
		// 设置已读
		messageService.readedMessageById(1);
		messageService.readedMessageById(2);
	}

	/**
	 * 测试业务接口
	 */
	public void testBiz() {
		System.out.println("###测试业务接口###");
		String testdepart = "80ba85ba0f9a00131482";
		// 获取部门和部门用户
		System.out.println(">>>>>>>>>>>>>>1-获取部门和部门用户");
		// The raw List returned for the fixed department id is printed without inspecting its
		// elements.
		List theList = IxteroDepartManager.getInstance().getDepartAndUserList(testdepart);
		System.out.println(theList);

		// 获取群组列表
		System.out.println(">>>>>>>>>>>>>>2-获取群组列表");
		List<IxteroBindGroup> theList1 = IxteroBindGroupManager.getInstance().getBindGroupList("0");
		System.out.println(theList1);

		// 获取群组用户
		System.out.println(">>>>>>>>>>>>>>3-获取群组用户");
		List<IxteroBindGroupUser> theList2 = IxteroBindGroupManager.getInstance().getBindGroupUser("test001_1395303235");
		System.out.println(theList2);

		// 获取状态
		System.out.println(">>>>>>>>>>>>>>4-获取状态");
		IxteroPresence presence = IxteroPresenceManager.getInstance().getUserPresence("test001");
		System.out.println(presence);

		// 获取状态
		System.out.println(">>>>>>>>>>>>>>4-1-获取状态2");
		// test002 is looked up twice in a row with the same call and both results are printed.
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);

		// 获取状态
		System.out.println(">>>>>>>>>>>>>>4-2-获取状态3");
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);

		// 获取头像信息
		System.out.println(">>>>>>>>>>>>>>7-获取vcard的图片信息");
		String imagename = IxteroVcardManager.getInstance().getVcardImage("test002");
		System.out.println(imagename);

		System.out.println(">>>>>>>>>>>>>8-文件上传");
		// The one random stream id is used for both the upload URL and the IxteroFile, tying the
		// upload request to the file record.
		String streamid = IxteroGlobals.getRandomStreamid();
		String filename = "1.rar";
		String url = IxteroFileManager.getInstance().getFileHttpUploadUrl(streamid, filename);
		System.out.println("文件上传地址:" + url);
		// 上传文件
		final IxteroFile uf = new IxteroFile();
		uf.setFilename(filename);
		uf.setStreamid(streamid);
		uf.setUrl(url);
		// The local path comes from the file utils service given only the file name.
		uf.setFilepath(IxteroFileFactory.getInstance().getFileUtilsService().getFilePath(filename));
		// uploadFile takes two listeners; the first sends the file messages and the second does
		// nothing.
		IxteroFileManager.getInstance().uploadFile(uf, new IFileActionListener() {

			@Override
			public void actionPerformed(IxteroActionEvent ucevt) {
				// 发送文件消息
				System.out.println("发送文件消息");
				String tousername = "test002";
				String tousernamejid = RXMPPClientManager.getInstance().createUserJid(tousername);
				// Size, sender and receiver are filled in only inside the callback, just before
				// the file is attached to the chat message.
				uf.setFilesize(IxteroFileManager.getInstance().getFileLength(uf.getFilepath()));
				uf.setSender(RXMPPClientManager.getInstance().getUserLoginJid());
				uf.setReceiver(tousernamejid);

				XmppMessage xmppMsg = XmppMessage.createMessagePacket(null, tousernamejid, "chat");
				xmppMsg.setUfile(uf);
				IxteroMessageManager.getInstance().sendMessage(xmppMsg.toXmlString());
				String roomid = "mucroom_123456";
				// The same IxteroFile is reused for the room message; conid and messagetype are
				// set only after the chat message was serialized by toXmlString, so only the room
				// message carries them.
				XmppMessage mucxmppMsg = XmppMessage.createMessagePacket(null, RXMPPClientManager.getInstance().createMucJid(roomid), "groupchat");
				uf.setConid(RXMPPClientManager.getInstance().createMucJid(roomid));
				uf.setMessagetype(1);
				mucxmppMsg.setUfile(uf);
				IxteroMessageManager.getInstance().sendMessage(mucxmppMsg.toXmlString());
			}
		}, new IFileActionListener() {

			@Override
			public void actionPerformed(IxteroActionEvent ucevt) {
			}
		});
	}

	/**
	 * testLogin runs first, so the local search for "11" happens after configuration, database
	 * setup and the login call.
	 */
	public void testMain() throws Exception {
		// step 1/登录
		this.testLogin();
		List<IxteroMessageRecent> resList = new IxteroLocalSearchManager().getMessageListByContent("11", 20, 0);
		System.out.println("结果:" + resList);
	}

	/**
	 * Login and the local search always run; the other tests run after them when named as
	 * arguments, e.g. testBiz testMessage testOfflineMessage.
	 */
	public static void main(String[] args) throws Exception {
		TestClientBiz tcb = new selsalin.ixtero.test.TestClientBiz();
		tcb.testMain();
		for (String step : args) {
			// getMethod finds only public no-argument methods by exact name; an unknown name
			// throws NoSuchMethodException, a test's own exception arrives wrapped in
			// InvocationTargetException, and a repeated name runs that test again.
			TestClientBiz.class.getMethod(step).invoke(tcb);
		}
	}
}
