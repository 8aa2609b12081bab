/*
 * A singleton that keeps multi-user rooms in step between the XMPP room service and the local
 * database. Creating or extending a room acts on the server first. The member, department and
 * bind-group lists are then set on the room object, and the room is written to the database.
 * Lookups by id fetch from the server and store the result locally. At construction it registers a
 * helper whose callbacks store a member's id and name as a user property under the logged-in
 * username.
 */
package selsalin.ixtero.biz.manager;

import java.util.List;

import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMucroomHelper;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroMucRoomManager {
	private static volatile IxteroMucRoomManager instance = null;
	private static Logger log = Logger.getLogger(IxteroMucRoomManager.class);
	private UCXmppServiceFactory xmppServiceFactory;
	private UCDaoServiceFactory daoServiceFactory;

	private IxteroMucRoomManager() {
		this.xmppServiceFactory = UCXmppServiceFactory.getInstance();
		this.daoServiceFactory = UCDaoServiceFactory.getInstance();
		_init();
	}

	/**
	 * Registration runs once, when the singleton is built.
	 */
	private void _init() {
		xmppServiceFactory.getMucroomService().registBingGroupHelper(
				new IxteroMucRoomHelper());
	}

	public static IxteroMucRoomManager getInstance() {
		if (instance == null)
			synchronized (IxteroMucRoomManager.class) {
				if (instance == null) {
					instance = new IxteroMucRoomManager();
				}
			}
		return instance;
	}

	
	public IxteroMucRoom createMucRoom(String _roomid, List<String> userlist,
			List<String> deptlist,List<String> bgList) {
		
		// Passes a null name, so the room keeps whatever display name the server returned.
		return this.createMucRoom(_roomid, null, userlist, deptlist, bgList);
	}

	/**
	 * 创建多人房间
	 * 
	 * @param _roomname
	 * @param userlist  userjid
	 * @param deptlist  pid
	 * @return
	 */
	public IxteroMucRoom createMucRoom(String _roomid,String _roomname, List<String> userlist,
			List<String> deptlist,List<String> bgList) {
		// If the server returns null, no member lists are sent, nothing is written locally, and
		// null is returned.
		IxteroMucRoom room = xmppServiceFactory.getMucroomService().createMucRoom(_roomid);
		
		if(room!=null){
			if (userlist != null && userlist.size() > 0) {
				xmppServiceFactory.getMucroomService().addUser(_roomid, userlist);
				/**
				 * 当当前人为讨论组创建人时，房间人员列表不含自己，     当当前人不是创建人是，房间人员列表包含自己。
				 * 上层要求加上自己
				 */
				if(userlist!=null&&userlist.size()>0&&!userlist.contains(RXMPPClientManager.getInstance().getUserLoginJid())&&
						!userlist.contains(RXMPPClientManager.getInstance().getLoginUsername())&&
						!userlist.contains(RXMPPClientManager.getInstance().getUserLoginFullJid())){
					// The login user is appended only after addUser has run, so it is stored
					// locally but not sent to the server. The three checks cover the bare JID,
					// username and full JID forms. The caller's list is changed in place, so it
					// must be modifiable.
					userlist.add(RXMPPClientManager.getInstance().getUserLoginJid());
				}
				
				room.setUserlist(userlist);
			}
			if (deptlist != null && deptlist.size() > 0) {
				xmppServiceFactory.getMucroomService().addDept(_roomid, deptlist);
				room.setDeptlist(deptlist);
			}
			if (bgList != null && bgList.size() > 0) {
				xmppServiceFactory.getMucroomService().addBindGroup(_roomid, bgList);
				room.setBindgroupList(bgList);
			}
		}else{
			log.error("多人房间创建失败");
		}
		if(room!=null){
			if(_roomname!=null){
				room.setDisplayname(_roomname);
			}
			// The room is written, with its display name if one was given, only when the server
			// returned it.
			this.daoServiceFactory.getMucroomService().createMucRoom(room);
		}
		return room;
	}

	/**
	 * 将新用户邀请进讨论组
	 * @param _roomid
	 * @param userlist
	 * @param deptlist
	 * @return
	 */
	public IxteroMucRoom addRoomJoiner(String _roomid, List<String> userlist,  
			List<String> deptlist,List<String> bgList){
		// Unlike createMucRoom, the room is read from the local database. If it is absent, nothing
		// is sent to the server.
		IxteroMucRoom room = this.daoServiceFactory.getMucroomService().getMucRoom(_roomid);
		
		if(room!=null){
			if (userlist != null && userlist.size() > 0) {
				xmppServiceFactory.getMucroomService().addUser(_roomid, userlist);
				room.setUserlist(userlist);
			}
			if (deptlist != null && deptlist.size() > 0) {
				xmppServiceFactory.getMucroomService().addDept(_roomid, deptlist);
				room.setDeptlist(deptlist);
			}
			if (bgList != null && bgList.size() > 0) {
				xmppServiceFactory.getMucroomService().addBindGroup(_roomid, bgList);
				room.setBindgroupList(bgList);
			}
			// The relations are added with the raw lists, which may be null or empty.
			this.daoServiceFactory.getMucroomService().addMucroomRela(_roomid, userlist, deptlist, bgList);
		}else{
			log.error("多人房间创建失败");
		}
		
		return room;
	}
	public IxteroMucRoom getMucRoom(String _roomid) {
		// The id is reduced with getJidnode first. Each call then queries the server, and a room
		// that is found is written to the database.
		String roomid = IxteroGlobals.getJidnode(_roomid);
		IxteroMucRoom room = null;
		if (room == null) {
			room = xmppServiceFactory.getMucroomService().getMucRoom(roomid);
			if (room != null) {
				this.daoServiceFactory.getMucroomService()
						.createMucRoom(room);
			}
		}
		return room;
	}
	
	public IxteroMucRoom getMucRoomFromDb(String _roomid) {
		return daoServiceFactory.getMucroomService()
				.getMucRoom(_roomid);
	}
	
	/** 
	  * @Title: deleteMucRoomDb 
	  * @Description: 删除本地数据库MUC群组 
	  * @param @param _roomid    房间号  
	  * @return void    返回类型 
	  * @throws 
	  */
	 public void deleteMucRoomDb(String _roomid){
		daoServiceFactory.getMucroomService().deleteMucRoom(_roomid); 
		 
	 }
	

	/**
	 * 更新房间信息
	 * @param _roomid
	 */
	public IxteroMucRoom updateMucRoom(String _roomid){
		// The local copy is deleted before the server fetch. If the server returns null, the room
		// is gone locally and null is returned.
		this.daoServiceFactory.getMucroomService().deleteMucRoom(_roomid);
		
		IxteroMucRoom room = xmppServiceFactory.getMucroomService().getMucRoom(_roomid);
		if (room != null) {
			this.daoServiceFactory.getMucroomService().createMucRoom(room);
		}
		return room;
	}
	
	public void updateMucRoomLocal(IxteroMucRoom _room){
		if(_room!=null){
			this.daoServiceFactory.getMucroomService().updateMucRoom(_room);
		}
	}
	
	/**
	 * check the group isdissmiss is true
	 * @return
	 */
	public boolean isRoomDimiss(String roomid){
		IxteroMucRoom mucroom = getMucRoom(roomid);
		// A room counts as dismissed when its ext2 value is "-1". This goes through getMucRoom, so
		// it queries the server and rewrites the local copy.
		if(mucroom!=null&&"-1".equalsIgnoreCase(mucroom.getExt2()))
			return true;
		return false;
	}

	private class IxteroMucRoomHelper implements IUCXmppMucroomHelper {
		
		@Override
		public void onGroupMemmberCome(String id, String name) {
			// Empty ids are ignored. Both callbacks store the pair the same way, under the
			// logged-in username.
			if(!IxteroGlobals.isEmpty(id)){
				String username = RXMPPClientManager.getInstance().getLoginUsername();
				daoServiceFactory.getUserService().setUserProperty(username, id, name);
			}
		}

		@Override
		public void onDepartMemmberCome(String id, String name) {
			if(!IxteroGlobals.isEmpty(id)){
				String username = RXMPPClientManager.getInstance().getLoginUsername();
				daoServiceFactory.getUserService().setUserProperty(username, id, name);
			}
		}

	}

}
