/*
 * A manual driver that runs the client business layer against a SQLite store and prints the
 * results to the console. main first runs testLogin, which initializes the library, switches the
 * database service to SQLite and logs in with listeners that only print. It then registers the
 * global packet listener in testMessageAanalyse and prints offline message data. Further steps are
 * named on the command line and invoked by reflection on the same instance. Several steps read the
 * login username or send packets, so they depend on that earlier login.
 */
package selsalin.ixtero.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.base.extend.database.IxteroDatabaseFactory;
import selsalin.ixtero.base.extend.database.sqlite.SqliteIxteroDatabaseService;
import selsalin.ixtero.base.extend.file.IFileActionListener;
import selsalin.ixtero.base.extend.file.IxteroActionEvent;
import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.packet.XmppIQ;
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
import selsalin.ixtero.biz.manager.IxteroXmppConfigManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendBizManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendP2PManager;
import selsalin.ixtero.biz.manager.extend.IxteroExtendReceiveIQManager;
import selsalin.ixtero.biz.manager.extend.IxteroSyncServerMsgManager;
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
 * 测试数据库的serviceTest
 *
 */
public class CopyOfTestClientBizSqlite {

	public void testLogin()
	{
		
		// The SQLite service is set after init and before login, so every step that follows runs
		// with it in place.
		JavaInitManager.getInstance().init();
		//更换为sqlite
		IxteroDatabaseFactory.getInstance().setDatabaseService(new SqliteIxteroDatabaseService());
		
		// 服务器地址和帐号取自设置(系统属性 ixtero.serverip/ixtero.port/ixtero.username/ixtero.password), 默认本机
		String username = System.getProperty("ixtero.username", "100000001");
		String password = System.getProperty("ixtero.password", "<password>");
		String serverip = System.getProperty("ixtero.serverip", "127.0.0.1");
		// Each setting falls back to its default when the system property is absent.
		// Integer.getInteger also returns the default when the property is not a valid integer.
		int port = Integer.getInteger("ixtero.port", 5200);

		Map<String,String> params = new HashMap<String,String>();
		params.put("username", username);
		params.put("password", password);
		params.put("serverip", serverip);
		// The port is stored as text because the params map holds only strings, so 5200 becomes
		// "5200".
		params.put("port", port+"");

		// The first listener reports connection state changes and the second prints each packet
		// received. Neither listener changes any state.
		RXMPPClientManager.getInstance().login(params,
				new IRXMPPListener(){
					@Override
					public void isStreamOpened(RXMPPSocketClient client) {
						System.out.println("isStreamOpened");
					}

					@Override
					public void isConnect(RXMPPSocketClient client) {
						System.out.println("isConnect");
					}

					@Override
					public void isClosed(RXMPPSocketClient client) {
						System.out.println("isClosed");
					}

				},
				new IRXMPPMessageListener(){
					@Override
					public void messageReceived(RXMPPSocketClient client,
							RXMPPPacket packet) {
						System.out.println("message rec:"+packet);
					}
				});
		
	}
	
	
	public void testMessageOffline()
	{
		System.out.println("*********离线消息测试************");
		// This shows three views of offline data: the count, the recent summaries from
		// IxteroMessageManager, and the full list from a newly created IxteroExtendBizManager.
		int count = IxteroMessageManager.getInstance().getOfflineMessageCount();
		System.out.println("数量:"+count);
		
		Collection<IxteroMessageRecent> msgRecentList = IxteroMessageManager.getInstance().getOfflineMessageRecent();
		System.out.println("消息列表:"+msgRecentList);
		
		List<IxteroMessageOff> offList = new IxteroExtendBizManager().getOfflineMessageListNew();
		System.out.println("获取到所有离线消息:"+offList);
	}
	
	
	public void testSearchUser()
	{
		System.out.println("*********查询用户测试************");
		// Searches for "test" with the arguments 0 and 20, then reads the count from the same
		// manager afterwards.
		List<IxteroUser> theUserList = IxteroDepartManager.getInstance().searchUser("test", 0, 20);
		int theCount = IxteroDepartManager.getInstance().getSearchCount();
		for(IxteroUser u:theUserList)
		{
			System.out.println("用户:"+u);
		}
		System.out.println(theCount);
	}
	
	
	public void testDepartUpdate()
	{
		System.out.println("*********部门更新测试************");
		// Fetches department and user data for the id "0" and then for one fixed department id,
		// printing each untyped list as it is returned.
		List departUserList = IxteroDepartManager.getInstance().getDepartAndUserList("0");
		System.out.println(departUserList);
		departUserList = IxteroDepartManager.getInstance().getDepartAndUserList("1088cabb7537001211cb");
		System.out.println(departUserList);
	}

	
	
	/**
	 * 测试bindgroup
	 */
	public void testBindGroup()
	{
		
		System.out.println("***********群组测试**********");
		IxteroBindGroupManager.getInstance().deleteAll();
		
		//获取群组列表
		System.out.println(">>>>>>>>>>>>>>2-获取群组列表");
		List<IxteroBindGroup> theList = IxteroBindGroupManager.getInstance().getBindGroupList("0");
		System.out.println(">>>>>>>>>>>>>>3-获取群组用户");
		// x is incremented before the check, so users are printed for at most the first three
		// groups. With fewer groups the loop ends on its own.
		int x = 0;
		for(IxteroBindGroup bg:theList)
		{
			x++;
			List<IxteroBindGroupUser> bgUserList = IxteroBindGroupManager.getInstance().getBindGroupUser(bg.getId());
			System.out.println(bgUserList);
			if(x==3)
			{
				break;
			}
		}
	}

	
	
	
	
	
	
	public void testMessageAanalyse()
	{
		// Registers one global listener that sorts packets by name, ignoring case. "message"
		// packets are stored as received messages and "iq" packets are handled by namespace. Any
		// other packet is ignored.
		RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener(){

			@Override
			public void messageReceived(RXMPPSocketClient client,
					RXMPPPacket packet) {
				if ("message".equalsIgnoreCase(packet.getPacketname())){
					// The cast relies on a packet named "message" being an XmppMessage.
					XmppMessage msg = (XmppMessage)packet;
					
					String truebody = MessageFormatUtil.getInstance().formatMessage(msg.getBody());
					System.out.println("收到消息："+truebody+":"+msg.getUfile());

					IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
					// Despite its name, tousername holds the sender's username taken from the From
					// JID, while confid comes from the To JID.
					String tousername = IxteroGlobals.getUsernameFromJID(msg.getFrom())	;
					String msgtitle = IxteroGlobals.getStringChild(truebody,8);
					String confid = IxteroGlobals.getConfidFromJID(msg.getTo());
					String currusername = RXMPPClientManager.getInstance().getLoginUsername();
					// Messages whose sender matches the logged-in user, compared without case, are
					// not stored. A null sender is stored.
					if(tousername==null || !tousername.equalsIgnoreCase(currusername))
					{
						IxteroMessage ucmsg =  new IxteroMessage();
						ucmsg.setMsgid(msg.getPacketid());
						ucmsg.setMsguser(tousername);
						ucmsg.setMsgtype(msg.getType());
						//msguser表
						IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
						if(ucuser!=null)
						{
							ucmsg.setMsgusername(ucuser.getName());
						}
						ucmsg.setMsgtitle(msgtitle);
						ucmsg.setTargetID(confid);
						ucmsg.setMsgcontent(truebody);
						// The creation time is stored as its decimal string.
						ucmsg.setSendtime(msg.getCreatetime()+"");
						//默认设置为接收
						ucmsg.setTranstype(1);
						//是否文件消息
						if(msg.getUfile()!=null)
						{
							String filename = msg.getUfile().getFilename();
							ucmsg.setFilename(filename);
							// Mediatype is set to 1 only for messages with a file attached.
							// Otherwise it keeps whatever IxteroMessage starts with.
							ucmsg.setMediatype(1);
						}

						// A message that passes the sender check is inserted through the DAO
						// message service each time it arrives.
						messageService.insertMessage(ucmsg);
					}
				}
				else if ("iq".equalsIgnoreCase(packet.getPacketname())){
					XmppIQ iq = (XmppIQ)packet; 
					
					// Both namespace checks compare the same xmlns against different constants, so
					// an iq matches at most one of them.
					if("jabber:iq:mucroom".equalsIgnoreCase(iq.getXmlns()))
					{
						Map<String,String> resData = new IxteroExtendReceiveIQManager().analyseIQ(iq);
						//解散房间
						if("dismiss".equalsIgnoreCase(resData.get("action")))
						{
							// A dismissed room stays in the local store but is marked with ext2
							// set to "-1". The printout then reads back isRoomDimiss for the same
							// confid. When the room isn't stored locally, only the check is
							// printed.
							String confid = IxteroGlobals.getConfidFromJID(resData.get("roomid"));
							IxteroMucRoom room = IxteroMucRoomManager.getInstance().getMucRoom(confid);
							if(room!=null)
							{
								room.setExt2("-1");
								IxteroMucRoomManager.getInstance().updateMucRoomLocal(room);
							}
							
							System.out.println("是否解散:"+IxteroMucRoomManager.getInstance().isRoomDimiss(confid));
						}
						// The parsed map is printed for every mucroom iq, whether or not it is a
						// dismissal.
						System.out.println(resData);
					}
					
					if("jabber:iq:video".equalsIgnoreCase(iq.getXmlns()))
					{
						Map<String,String> resData = new IxteroExtendP2PManager().analyseIQ(iq);
						System.out.println("点对点音视频:"+resData);
					}
					
				}
			}
			
		});
	}
	
	
	
	/**
	 * 测试 我的联系人
	 */
	public void testMyContacts()
	{
		System.out.println(">>>>>>>获取我的联系人");
		String username = RXMPPClientManager.getInstance().getLoginUsername();
		// This step expects getMycontactsBindGroup to return a group, because getId is called on
		// the result straight away. The result of the first getBindGroupUser call is discarded.
		IxteroBindGroup myContacts = IxteroBindGroupManager.getInstance().getMycontactsBindGroup(username);
		//显示绑定群组用户
		IxteroBindGroupManager.getInstance().getBindGroupUser(myContacts.getId());
		
		//测试绑定新用户/谢绝联系人
		IxteroBindGroupManager.getInstance().addBindGroupUser(myContacts.getId(), "test008");
		// The add of test008 and the removal of test004 both happen before the re-read, so the
		// printed users show the effect of both calls.
		IxteroBindGroupManager.getInstance().deleteBindGroupUser(myContacts.getId(), "test004");
		
		
		//显示绑定群组用户
		List<IxteroBindGroupUser> bgUserList = IxteroBindGroupManager.getInstance().getBindGroupUser(myContacts.getId());
		//显示用户状态
		List<IxteroPresence> prelist = IxteroPresenceManager.getInstance().getBindGroupPresence(myContacts.getId());
		System.out.println(myContacts);
		System.out.println(bgUserList);
		System.out.println(prelist);
		System.out.println(">>>>>>>获取联系人下的群组列表");
		username = RXMPPClientManager.getInstance().getLoginUsername();
		// The contacts group is looked up again, and its id is used as the parent when listing its
		// bind groups.
		myContacts = IxteroBindGroupManager.getInstance().getMycontactsBindGroup(username);
		List<IxteroBindGroup> bgs = IxteroBindGroupManager.getInstance().getBindGroupList(myContacts.getId());
		System.out.println(bgs);
	}
	
	
	/**
	 * 测试房间信息,本地库
	 */
	public void testMucRoom()
	{
		String roomid = "mucroom_123456";
		// Reads the room from the local store. The result can be null, which is the case
		// testMessage checks for before it creates this room.
		IxteroMucRoom room = IxteroMucRoomManager.getInstance().getMucRoom(roomid);
		
		System.out.println("房间信息:"+room);
	}

	
	
	/**
	 * 测试配置信息
	 */
	public void testConfig()
	{
		Map<String,String>  configData = IxteroXmppConfigManager.getInstance().getConfigMobileMap();
		System.out.println(configData);
		
		// "001" is added twice and "002" once. After the two-second pause only "001" is removed,
		// so "002" stays.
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
	 * 发送消息
	 */
	public void testMessage()
	{
		//1 - 发送消息
		System.out.println(">>>>>>>>>>>>>>5-发送消息");
		// null is passed as the first argument. The packet id and creation time read below come
		// from the packet built here.
		XmppMessage msg = XmppMessage.createMessagePacket(null, "test002@im.example", "chat");
		msg.setBody("123456");
		// The packet is sent as its XML string and then stored locally with transtype 0, meaning
		// sent, as the note further down gives.
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());
		
		
		//2 - 本地数据入库
		IUCDaoMessageService messageService = UCDaoServiceFactory.getInstance().getMessageService();
		// The id taken from the recipient JID is stored as both msguser and targetID.
		String tousername = IxteroGlobals.getIDFromJID(msg.getTo());
		String msgtitle = IxteroGlobals.getStringChild(msg.getBody(),8);
		IxteroMessage ucmsg =  new IxteroMessage();
		ucmsg.setMsgid(msg.getPacketid());
		ucmsg.setMsguser(tousername);
		ucmsg.setMsgtype("0");// 单聊类型0, 对方账号存入confid, 与DAO的单聊查询一致
		ucmsg.setTargetID(tousername);
		//msguser表
		IxteroUser ucuser = IxteroDepartManager.getInstance().getUserByUsername(tousername);
		if(ucuser!=null)
		{
			ucmsg.setMsgusername(ucuser.getName());
		}
		ucmsg.setMsgtitle(msgtitle);
		ucmsg.setMsgcontent(msg.getBody());
		ucmsg.setSendtime(msg.getCreatetime()+"");
		ucmsg.setTranstype(0);
		messageService.insertMessage(ucmsg);
		
		System.out.println(">>>>>>>>>>>>>>6-创建房间并发送消息");
		//2 - 房间消息
		String roomid = "mucroom_123456";
		List<String> userlist = new ArrayList<String>();
		userlist.add("test001");
		userlist.add("test002");
		userlist.add("test003");
		// The room is reused when it is already stored locally and created with three members
		// otherwise, so repeated runs don't create it again.
		IxteroMucRoom mucRoom = IxteroMucRoomManager.getInstance().getMucRoom(roomid);
		if(mucRoom==null)
		{
			mucRoom = IxteroMucRoomManager.getInstance().createMucRoom(roomid, userlist, null, null);
		}
		// Group messages go to the room JID and are stored with msgtype "groupchat", unlike the
		// chat record above, which uses "0".
		msg = XmppMessage.createMessagePacket(null, mucRoom.getRoomjid(), "groupchat");
		msg.setBody("123456");
		IxteroMessageManager.getInstance().sendMessage(msg.toXmlString());
		
		//2 - 本地数据入库
		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		tousername = IxteroGlobals.getIDFromJID(msg.getTo());
		msgtitle = IxteroGlobals.getStringChild(msg.getBody(),8);
		IxteroMessage ucmsg1 =  new IxteroMessage();
		ucmsg1.setMsgid(msg.getPacketid());
		ucmsg1.setTargetID(tousername);
		ucmsg1.setMsguser(tousername);
		ucmsg1.setMsgtype("groupchat");
		ucmsg1.setMsgtitle(msgtitle);
		ucmsg1.setMsgcontent(msg.getBody());
		ucmsg1.setSendtime(msg.getCreatetime()+"");
		//0：发送；1：接收；2：通知
		ucmsg1.setTranstype(0);
		messageService.insertMessage(ucmsg1);
		
		

		//2 - 测试读取数据,群聊和单聊
		messageService = UCDaoServiceFactory.getInstance().getMessageService();
		String confid = "mucroom_123456";
		// Group messages are read back for the room id and single-chat messages for test002, both
		// with the arguments 4 and 0. The recent list follows with 5 and 0.
		List<IxteroMessage> msgList = messageService.getMessageListByGroupchat(confid, 4, 0);
		System.out.println("msg test1:"+msgList);

		List<IxteroMessage> msgList2 = messageService.getMessageListBySinglechat("test002", 4, 0);
		System.out.println("msg test2:"+msgList2);
		
		
		//3 - 测试读取数据最近消息
		List<IxteroMessageRecent> msgList3 = messageService.getMessageListByRecent(5, 0);
		System.out.println("msg test3:"+msgList3);
		
		//4 - 标记消息已读
		messageService.readedMessageById(1);
		// The ids 1 and 2 are fixed values, not taken from the inserts above.
		messageService.readedMessageById(2);
		
	}
	
	public void testBiz()
	{
		System.out.println("###测试业务接口###");
		String testdepart = "8087c99e62b300111602";
		System.out.println(">>>>>>>>>>>>>>1-获取部门和部门用户");
		List theList = IxteroDepartManager.getInstance().getDepartAndUserList(testdepart);
		System.out.println(theList);
		
		
		System.out.println(">>>>>>>>>>>>>>2-获取群组列表");
		List<IxteroBindGroup> theList1 = IxteroBindGroupManager.getInstance().getBindGroupList("0");
		System.out.println(theList1);
		
		System.out.println(">>>>>>>>>>>>>>3-获取群组用户");
		// Reads the users of a fixed bind group id rather than one from the list printed just
		// before.
		List<IxteroBindGroupUser> theList2 = IxteroBindGroupManager.getInstance().getBindGroupUser("test001_1395303235");
		System.out.println(theList2);
		
		System.out.println(">>>>>>>>>>>>>>4-获取状态");
		IxteroPresence presence = IxteroPresenceManager.getInstance().getUserPresence("test001");
		System.out.println(presence);
		

		
		System.out.println(">>>>>>>>>>>>>>4-1-获取状态2");
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);
		
		System.out.println(">>>>>>>>>>>>>>4-2-获取状态3");
		// test002's presence is requested twice in a row, so the two printouts can be compared.
		presence = IxteroPresenceManager.getInstance().getUserPresence("test002");
		System.out.println(presence);
		
		System.out.println(">>>>>>>>>>>>>>7-获取vcard的图片信息");
		String imagename = IxteroVcardManager.getInstance().getVcardImage("test002");
		System.out.println(imagename);
		
		
		System.out.println(">>>>>>>>>>>>>8-文件上传");

		//1、获取上传地址，得到streamid和filename
		final String streamid = IxteroGlobals.getRandomStreamid();
		// The random stream id and the file name go both into the upload URL request and into the
		// IxteroFile built below.
		String filename = "1.rar";
		String url = IxteroFileManager.getInstance().getFileHttpUploadUrl(streamid, filename);
		System.out.println("文件上传地址:"+url);
		
		//2、上传
		final IxteroFile uf = new IxteroFile();
		// uf is final because the anonymous success listener reads and updates it.
		uf.setFilename(filename);
		uf.setStreamid(streamid);
		uf.setUrl(url);
		// The local path is resolved from the file name alone through the file utils service.
		uf.setFilepath(IxteroFileFactory.getInstance().getFileUtilsService().getFilePath(filename));
		
		
		IxteroFileManager.getInstance().uploadFile(uf,
				//上传成功
				new IFileActionListener(){
					@Override
					public void actionPerformed(IxteroActionEvent ucevt) {
						
						System.out.println("发送文件消息");
						String tousername = "test002";
						String tousernamejid = RXMPPClientManager.getInstance().createUserJid(tousername);
						// Size, sender and receiver are set only after a successful upload, just
						// before the chat file message is built.
						uf.setFilesize(IxteroFileManager.getInstance().getFileLength(uf.getFilepath()));
						uf.setSender(RXMPPClientManager.getInstance().getUserLoginJid());
						uf.setReceiver(tousernamejid);
						XmppMessage xmppMsg = XmppMessage.createMessagePacket(null, tousernamejid, "chat");
						xmppMsg.setUfile(uf);

						IxteroMessageManager.getInstance().sendMessage(xmppMsg.toXmlString());
						
						String roomid = "mucroom_123456";
						// The same uf is reused for the group message. Setting conid and
						// messagetype after the chat packet was turned into XML leaves the chat
						// string that was already sent unchanged.
						XmppMessage mucxmppMsg = XmppMessage.createMessagePacket(null, RXMPPClientManager.getInstance().createMucJid(roomid), "groupchat");
						uf.setConid(RXMPPClientManager.getInstance().createMucJid(roomid));
						uf.setMessagetype(1);
						mucxmppMsg.setUfile(uf);
						
						IxteroMessageManager.getInstance().sendMessage(mucxmppMsg.toXmlString());
					}
				},
				//上传失败
				new IFileActionListener(){
					// The failure listener is empty, so a failed upload sends and prints nothing.
					@Override
					public void actionPerformed(IxteroActionEvent ucevt) {
					}
				});
	
		
	}

	
	
	
	/**
	 * 测试list是否正确的循环顺序
	 */
	public void testList()
	{		
		List<String> theList = new ArrayList<String>();
		theList.add("3");
		theList.add("2");
		theList.add("1");
		int thesize = theList.size();
		String prestr,nextstr;
		// Pairs each element with the one after it, using null past the end. For "3","2","1" it
		// prints 比较:2:3, then 比较:1:2, then 比较:null:1.
		for(int i=0;i<thesize;i++)
		{
			if(i<thesize-1)
			{
				nextstr = theList.get(i+1);
			}
			else
			{
				nextstr = null;
			}
			prestr = theList.get(i);
			System.out.println("比较:"+nextstr+":"+prestr);
		}
	}
	
	/**
	 * Because it is private, main can run it only through the reflective lookup, which is why
	 * setAccessible is called there.
	 */
	private void testMessageHistory()
	{
		List<IxteroMessageRecent> recentHisList = UCDaoServiceFactory.getInstance().getMessageService().getMessageListByRecentHistory(20, 0);
		System.out.println("结果:"+recentHisList);
	}
	
	private void testProperty()
	{
		// Writes the duty property for mptest08, then reads it back with the same key and prints
		// what the store returned.
		IxteroDepartManager.getInstance().setUserproperty("mptest08", "duty", "我得职务");
		String value = IxteroDepartManager.getInstance().getUserproperty("mptest08", "duty");
		System.out.println("user property value:"+value);
		
	}
	
	private void testMessageSync()
	{
		String receiver = "testuser";
		int limit = 2;
		// The end time is a millisecond value written with a long suffix. With limit 2 and a null
		// last argument, the roamed messages for testuser are fetched and printed as from, to and
		// body.
		long endtime = 1442477600000l;
		List<XmppMessage> resList = new IxteroSyncServerMsgManager().getMessageRoamMsgObj(endtime, limit, receiver, null);
		
		for(XmppMessage xm:resList)
		{
			System.out.println(xm.getFrom()+" "+xm.getTo()+" "+xm.getBody());
		}
	}
	/**
	 * 测试主方法
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		
		// Login runs first and the global listener is registered before any named step, so packets
		// that arrive during those steps are handled by it.
		CopyOfTestClientBizSqlite testBiz = new CopyOfTestClientBizSqlite();
		testBiz.testLogin();
		testBiz.testMessageAanalyse();
		testBiz.testMessageOffline();
		// 其余测试按参数名依次执行, 例如 testMessage testBiz
		for (String step : args) {
			// getDeclaredMethod also finds private no-argument methods such as testMessageSync. An
			// unknown name throws NoSuchMethodException out of main, and an exception inside a
			// step arrives wrapped in InvocationTargetException. Either one stops the remaining
			// steps.
			java.lang.reflect.Method m = CopyOfTestClientBizSqlite.class.getDeclaredMethod(step);
			// This is required for the private steps; without it, invoke throws
			// IllegalAccessException.
			m.setAccessible(true);
			m.invoke(testBiz);
		}
	}

}
