/*
 * Keeps a local store of departments and users in step with a server, and sends the logged-in
 * user's profile edits. Reads go through the DAO factory's department and user services. When a
 * branch has nothing stored locally, it is fetched through the XMPP factory's department service
 * and inserted. Otherwise the stored branch is patched with add, update and delete records and
 * then read back. Each server update call is followed by getTargetDepartUpdateTime, and that time
 * is stored in the department's ext1 so the next call can pass it back. The profile methods build
 * an iq packet, send it synchronously over the logged-in session and save the changed fields
 * locally.
 */
package selsalin.ixtero.biz.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 部门管理类
 */
public class IxteroDepartManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile IxteroDepartManager instance = null;
    /**
     * Both factories are fetched once when the class loads and are shared by every method and
     * every caller of the single instance.
     */
    private static UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
    private static UCDaoServiceFactory daoServiceFactory = UCDaoServiceFactory.getInstance();
    private static Logger log = Logger.getLogger(IxteroDepartManager.class);

    /**
     * Private, so getInstance is the only way to build the object and _init runs once.
     */
    private IxteroDepartManager() {
        this._init();
    }

    /**
     * 初始化
     */
    private void _init() {

    }

    /**
     * 单点实例
     *
     * @return 单点实例
     */
    public static IxteroDepartManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (IxteroDepartManager.class) {
                if (instance == null) {
                    instance = new IxteroDepartManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads only the local store and makes no server call, so a branch that was never fetched
     * yields whatever the DAO returns for it.
     */
    public List<IxteroDepart> getDepartListByCache(String _pid) {
        List<IxteroDepart> departList = daoServiceFactory.getDepartService().getDepartList(_pid);
        return departList;
    }

    /**
     * 获得用户相关的部门列表
     */
    public List<IxteroDepart> getDepartListByUser(String username){
        return daoServiceFactory.getDepartService().getDepartListByUser(username);
    }

    /**
     * Counts users stored locally under this department; nothing is fetched from the server.
     */
    public int getDepartUserCount(String _departID) {
        return daoServiceFactory.getUserService().getUserCountByPid(_departID);
    }

    public int getDepartCount(String _pid) {
        return daoServiceFactory.getDepartService().getDepartCount(_pid);
    }

    /**
     * Returns a raw list mixing IxteroDepart and IxteroUser children of _pid. For the root it
     * first reconciles the root row. If neither users nor departments are stored under _pid, the
     * branch is fetched from the server and stored. Otherwise the branch is patched through
     * departUpdate and read back locally. The result is null when the server fetch returns null.
     */
    public List getDepartAndUserList(String _pid) {
        List departUserList = null;

        // "0" is the root id, compared ignoring case. Any other id skips root reconciliation.
        if ("0".equalsIgnoreCase(_pid)) {
            //若为根节点，获取其节点信息
            IxteroDepart rootDept = daoServiceFactory.getDepartService().getDepart(_pid);
            // With no root row the org is cleared and the server is asked with an empty time. The
            // root row (id "0", name "root", pid "-1") is stored only if a non-empty time comes
            // back; otherwise it stays absent and the next call takes this branch again.
            if (rootDept == null) {
                //若不存在，则进行完全更新清空操作
                daoServiceFactory.getDepartService().deleteOrg();
                //更新根节点信息
                xmppServiceFactory.getDepartService().getRootDepartUpdate("");
                String roottime = xmppServiceFactory.getDepartService().getTargetDepartUpdateTime();
                if(roottime!=null&&!"".equalsIgnoreCase(roottime)){
                    rootDept = new IxteroDepart();
                    rootDept.setId("0");
                    rootDept.setName("root");
                    rootDept.setPid("-1");
                    rootDept.setExt1(roottime);
                    daoServiceFactory.getDepartService().insertIntoDepart(rootDept);
                }else{
                    log.error(">>>>>>>>>获取部门更新初始化错误");
                }
            }else{
                //若重大更新，则进行完全更新清空操作
                int majorUpdate = xmppServiceFactory.getDepartService().getRootDepartUpdate(rootDept.getExt1());
                if(majorUpdate==1){
                    log.info("完全更新组织架构");
                    daoServiceFactory.getDepartService().deleteOrg();
                }
                String uptime = xmppServiceFactory.getDepartService().getTargetDepartUpdateTime();
                if(uptime!=null){
                    rootDept.setExt1(uptime);
                    daoServiceFactory.getDepartService().saveDepartObj(rootDept);
                }
            }
        }

        // Counted after root reconciliation, so a branch just cleared by deleteOrg counts zero and
        // goes to the full fetch below.
        int userCount = daoServiceFactory.getUserService().getUserCountByPid(_pid);
        int deptCount = daoServiceFactory.getDepartService().getDepartCount(_pid);

        if (userCount == 0 && deptCount == 0) {
            // intern returns one String object per distinct text, so callers passing equal ids
            // lock the same monitor and fetch a branch one at a time. Different ids proceed in
            // parallel.
            synchronized (_pid.intern()) {
                // count is set to 0 just above, so the test below always passes and the fetch
                // always runs once the lock is held.
                int count = 0;
                if (!(count > 0)) {
                    departUserList = xmppServiceFactory.getDepartService().getDepartAndUserList(_pid);
                    if (departUserList != null) {
                        List<IxteroDepart> deptList = new ArrayList<IxteroDepart>();
                        List<IxteroUser> userList = new ArrayList<IxteroUser>();
                        // Objects of any other type are left out of both stored lists but stay in
                        // the returned list.
                        for (Object obj : departUserList) {
                            if (obj instanceof IxteroDepart) {
                                deptList.add((IxteroDepart) obj);
                            }
                            if (obj instanceof IxteroUser) {
                                userList.add((IxteroUser) obj);
                            }
                        }
                        // Departments are rechecked inside the lock and inserted only if none are
                        // stored yet. Users and their links to _pid are inserted every time this
                        // block runs.
                        if (daoServiceFactory.getDepartService().getDepartCount(_pid) == 0) {
                            daoServiceFactory.getDepartService().insertIntoDeparts(deptList);
                        }
                        daoServiceFactory.getUserService().insertIntoUsers(userList);
                        daoServiceFactory.getDepartService().insertIntoDepartUserObjs(_pid, userList);
                    } else {
                        departUserList = null;
                    }
                }
            }
        } else {
            //此处启动增量更新部门
            this.departUpdate(_pid);

            // The answer comes from the local store after patching, not from the server.
            departUserList = daoServiceFactory.getDepartService().getDepartAndUserList(_pid);
        }
        return departUserList;
    }
    
    /**
     * Calls deleteOrg on every call, then takes the same path as getDepartAndUserList: root
     * reconciliation, count check, then fetch or patch. Only the full fetch differs, using the
     * server's getecontactDepartAndUserList.
     */
    public List getecontactDepartAndUserList(String _pid) {
        List departUserList = null;
       
        //每次都先全部删除表中数据，重新获取
        daoServiceFactory.getDepartService().deleteOrg();
        

            // Same root handling as getDepartAndUserList, including the "-1" pid and the time
            // stored in ext1.
            if ("0".equalsIgnoreCase(_pid)) {
                //若为根节点，获取其节点信息
                IxteroDepart rootDept = daoServiceFactory.getDepartService().getDepart(_pid);
                if (rootDept == null) {
                    //若不存在，则进行完全更新清空操作
                    daoServiceFactory.getDepartService().deleteOrg();
                    //更新根节点信息
                    xmppServiceFactory.getDepartService().getRootDepartUpdate("");
                    String roottime = xmppServiceFactory.getDepartService().getTargetDepartUpdateTime();
                    if(roottime!=null&&!"".equalsIgnoreCase(roottime)){
                        rootDept = new IxteroDepart();
                        rootDept.setId("0");
                        rootDept.setName("root");
                        rootDept.setPid("-1");
                        rootDept.setExt1(roottime);
                        daoServiceFactory.getDepartService().insertIntoDepart(rootDept);
                    }else{
                        log.error(">>>>>>>>>获取部门更新初始化错误");
                    }
                }else{
                    //若重大更新，则进行完全更新清空操作
                    int majorUpdate = xmppServiceFactory.getDepartService().getRootDepartUpdate(rootDept.getExt1());
                    if(majorUpdate==1){
                        log.info("完全更新组织架构");
                        daoServiceFactory.getDepartService().deleteOrg();
                    }
                    String uptime = xmppServiceFactory.getDepartService().getTargetDepartUpdateTime();
                    if(uptime!=null){
                        rootDept.setExt1(uptime);
                        daoServiceFactory.getDepartService().saveDepartObj(rootDept);
                    }
                }
            }

            int userCount = daoServiceFactory.getUserService().getUserCountByPid(_pid);
            int deptCount = daoServiceFactory.getDepartService().getDepartCount(_pid);

            if (userCount == 0 && deptCount == 0) {
                synchronized (_pid.intern()) {
                    int count = 0;
                    if (!(count > 0)) {
                        // A different server call, but its list is split by type and stored
                        // exactly like the one in getDepartAndUserList.
                        departUserList = xmppServiceFactory.getDepartService().getecontactDepartAndUserList(_pid);
                        if (departUserList != null) {
                            List<IxteroDepart> deptList = new ArrayList<IxteroDepart>();
                            List<IxteroUser> userList = new ArrayList<IxteroUser>();
                            for (Object obj : departUserList) {
                                if (obj instanceof IxteroDepart) {
                                    deptList.add((IxteroDepart) obj);
                                }
                                if (obj instanceof IxteroUser) {
                                    userList.add((IxteroUser) obj);
                                }
                            }
                            if (daoServiceFactory.getDepartService().getDepartCount(_pid) == 0) {
                                daoServiceFactory.getDepartService().insertIntoDeparts(deptList);
                            }
                            daoServiceFactory.getUserService().insertIntoUsers(userList);
                            daoServiceFactory.getDepartService().insertIntoDepartUserObjs(_pid, userList);
                        } else {
                            departUserList = null;
                        }
                    }
                }
            } else {
                //此处启动增量更新部门
                this.departUpdate(_pid);

                // The patch path reads back with the plain local getDepartAndUserList, the same as
                // the other method.
                departUserList = daoServiceFactory.getDepartService().getDepartAndUserList(_pid);
            }
        return departUserList;
    }

    /**
     * Applies server changes to one non-root department. The stored ext1 is sent as the time to
     * diff from. Each record is applied by its action, ignoring case: "update" saves, "delete"
     * removes by id or username, "add" inserts. Other actions and other types are skipped.
     * Example: an IxteroUser with action "DELETE" leads to deleteUser on its username.
     */
    private void departUpdate(String _pid) {
        if (!"0".equalsIgnoreCase(_pid)) {
            //若获得的目标部门为空，则直接返回
            IxteroDepart theTargetDept = daoServiceFactory.getDepartService().getDepart(_pid);
            // A department with no local row is never patched, and the server is not contacted.
            if(theTargetDept==null)return;

            List theUpdateList = xmppServiceFactory.getDepartService().getDepartUpdate(_pid, theTargetDept.getExt1());
            if (theUpdateList != null) {
                for (Object theObj : theUpdateList) {
                    if (theObj instanceof IxteroDepart) {
                        IxteroDepart deptObj = (IxteroDepart) theObj;
                        if ("update".equalsIgnoreCase(deptObj.getAction())) {
                            daoServiceFactory.getDepartService().saveDepartObj(deptObj);
                        } else if ("delete".equalsIgnoreCase(deptObj.getAction())) {
                            daoServiceFactory.getDepartService().deleteDepart(deptObj.getId());
                        } else if ("add".equalsIgnoreCase(deptObj.getAction())) {
                            daoServiceFactory.getDepartService().insertIntoDepart(deptObj);
                        }
                    } else if (theObj instanceof IxteroUser) {
                        IxteroUser userObj = (IxteroUser) theObj;
                        if ("update".equalsIgnoreCase(userObj.getAction())) {
                            daoServiceFactory.getUserService().saveUser(userObj);
                        } else if ("delete".equalsIgnoreCase(userObj.getAction())) {
                            daoServiceFactory.getUserService().deleteUser(userObj.getUsername());
                        } else if ("add".equalsIgnoreCase(userObj.getAction())) {
                            daoServiceFactory.getUserService().insertIntoUser(userObj);
                        }
                    }
                }
            }
            // Read after the change list and stored in the department's ext1, so the next call
            // asks only for later changes. A null time keeps the old one, and the same changes are
            // requested again.
            String uptime = xmppServiceFactory.getDepartService().getTargetDepartUpdateTime();
            if(uptime!=null){
                theTargetDept.setExt1(uptime);
                daoServiceFactory.getDepartService().saveDepartObj(theTargetDept);
            }
        }
    }

    /**
     * Returns null for an empty name. Otherwise the jid node is looked up locally first; on a miss
     * the server is asked and any user found is inserted locally, so later lookups stay local.
     */
    public IxteroUser getUserByUsername(String _username) {
        IxteroUser user = null;

        if (IxteroGlobals.isEmpty(_username)) {
            user = null;
        } else {
            String jidnode = IxteroGlobals.getJidnode(_username);
            user = daoServiceFactory.getUserService().getUserByUsername(jidnode);
            // Both operands are the same test, so only a local miss reaches the server. A stored
            // row is returned as it is.
            if (user == null && user == null) {
                user = xmppServiceFactory.getDepartService().getUserByUsername(jidnode);
                if (user != null) {
                    daoServiceFactory.getUserService().insertIntoUser(user);
                }
            }
        }
        return user;
    }

    /**
     * Always asks the server and overwrites the local row with saveUser. If the server returns
     * null, null is returned even when a local row exists, and that row is left alone.
     */
    public IxteroUser getUserByUsernameAndUpdate(String _username) {
        IxteroUser user = null;

        if (IxteroGlobals.isEmpty(_username)) {
            user = null;
        } else {
            String jidnode = IxteroGlobals.getJidnode(_username);
            user = xmppServiceFactory.getDepartService().getUserByUsername(jidnode);
            if (user != null) {
                daoServiceFactory.getUserService().saveUser(user);
            }
        }
        return user;
    }

    /**
     * Local store only, with no server fallback and no insert.
     */
    public IxteroUser getUserByUsernameDB(String _username) {
        IxteroUser user = null;

        if (IxteroGlobals.isEmpty(_username)) {
            user = null;
        } else {
            String jidnode = IxteroGlobals.getJidnode(_username);
            user = daoServiceFactory.getUserService().getUserByUsername(jidnode);
        }
        return user;
    }
    

    /**
     * null when the id is empty or no row is stored. The root row built in this class yields "-1".
     */
    public String getDepartPidById(String _id) {
        String s = null;
        if (!IxteroGlobals.isEmpty(_id)) {
            IxteroDepart dept = daoServiceFactory.getDepartService().getDepart(_id);
            if (dept != null) {
                s = dept.getPid();
            }
        }
        return s;
    }

    /**
     * An empty id gives null without a query.
     */
    public IxteroDepart getDepartObjById(String _id) {
        return IxteroGlobals.isEmpty(_id) ? null : daoServiceFactory.getDepartService().getDepart(_id);
    }

    /**
     * An empty id gives null rather than an empty list.
     */
    public List<IxteroUser> getUsersByCache(String _pid) {
        return IxteroGlobals.isEmpty(_pid) ? null : daoServiceFactory.getUserService().getUserListByPid(_pid);
    }

    /**
     * Builds the path from the department up to the root by following pid links in the local
     * store. Example: 12 "Sales" with pid 5, and 5 "East" with pid "0", gives "/" then "/Sales/"
     * then "/East/Sales/". The root's own name is never added. The walk stops at a null id, at "0"
     * or at a missing row, so an empty start gives "/".
     */
    public String getDepartPathName(String _id) {
        String path = "/";
        String theid = _id;
        // At most 20 lookups, which bounds the loop even if pids form a cycle. A deeper chain
        // keeps only the 20 names nearest the start.
        for(int i=0;i<20;i++){
            if(theid!=null&&!"0".equalsIgnoreCase(theid)){
                IxteroDepart dept = daoServiceFactory.getDepartService().getDepart(theid);
                if(dept==null){
                    break;
                }

                path = "/"+dept.getName()+path;
                theid = dept.getPid();
            }else{
                break;
            }
        }
        return path;
    }

    /**
     * The search runs on the server, and its results are not cached locally.
     */
    public List<IxteroUser> searchUser(String _username, int _start, int _pagesize) {
        return xmppServiceFactory.getDepartService().searchUser(_username, _start, _pagesize);
    }

    /**
     * Passed straight to the server; nothing is stored locally.
     */
    public String baogangRequestAddFriend(String _fromcount, String _toaccount) {
        return xmppServiceFactory.getDepartService().baogangRequestAddFriend(_fromcount, _toaccount);
    }

    /**
     * Passed straight to the server like the method above, with no local effect.
     */
    public String baogangRequestGetFriend(String _fromcount, String _toaccount) {
        return xmppServiceFactory.getDepartService().baogangRequestGetFriend(_fromcount, _toaccount);
    }
    
    /**
     * 获取搜索总条数
     * @return 可搜索的条数
     */
    public int getSearchCount(){
        return xmppServiceFactory.getDepartService().getSearchCount();
    }

    /**
     * 删除除根节点外的所有节点（包括自己）
     */
    public void deleteOrg(){
        daoServiceFactory.getDepartService().deleteOrg();
    }
    
    /**
     * 删除所有组织结构包括根节点
     */
    public void deleteOrgAll(){
    	daoServiceFactory.getDepartService().deleteOrgAll();
    }

    /**
     * Returns null without a query when the username or key is null.
     */
    public String getUserproperty(String _username,String _key){
       return (_username!=null&&_key!=null)?daoServiceFactory.getUserService().getUserProperty(_username,_key):null;
    }

    /**
     * Any null argument means nothing is written, so a property can't be cleared by passing null.
     */
    public void setUserproperty(String _username,String _key,String _value){
        if(_username!=null&&_key!=null&&_value!=null){
            daoServiceFactory.getUserService().setUserProperty(_username,_key,_value);
       }
    }
    
    /**
     * Sends the changed fields for the logged-in user to the server. A failed send or an error
     * reply returns false and leaves the local row untouched. Otherwise only the non-null fields
     * are copied into the local row, which is then saved and true is returned. An exception during
     * the exchange is logged, and the local save still runs.
     */
    public boolean updateUser(String _phone, String _mobile, String _email,  String _label) {
    	boolean ifsuccess = false;
    	// The user is the session's logged-in one, looked up only in the local store. A user never
    	// cached locally gets false without anything being sent.
    	String username = RXMPPClientManager.getInstance().getLoginUsername();
    	IxteroUser uu = getInstance().getUserByUsernameDB(username);
    	if(uu != null){
    		try{
    			String packetid = IxteroGlobals.getDefPacketId();
    			String packetstr = _getUpdateUserProtocol(packetid, _phone, _mobile, _email,  _label);
    			RXMPPPacket resPac = null;
			    try {
					resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
				} catch (IxteroClientException e) {
					log.error("", e);
				}
			    if (resPac == null || resPac.isError()){
			    	log.error("更新失败");
			    	return ifsuccess;
			    }
    			XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			    	private String currenttag = null;
    	
    				public void startElement(String uri, String localName, String qName, Attributes attributes)
    						throws SAXException {
    					currenttag = qName;
    				};
    	
    				public void endElement(String uri, String localName, String qName) throws SAXException {
    								
    				};
    	
    				public void characters(char[] ch, int start, int length) throws SAXException {
    	
    				}
    			});
    		}catch(Exception e){
    			log.error("", e);
    		}
    		if (_phone != null)
    			uu.setPhone(_phone);
    		if (_mobile != null)
    			uu.setMobile(_mobile);
    		if (_email != null)
    			uu.setEmail(_email);
    		if (_label != null)
    			uu.setLabel(_label);
    		UCDaoServiceFactory.getInstance().getUserService().saveUser(uu);
    		ifsuccess = true;
    	}else{
    		log.error("当前登录的用户数据不存在");
    	}
     return ifsuccess;
    	

    }

    /**
     * Returns a map with the reply's mobileExists and emailExists attributes from its user
     * element. It returns null when the local user is missing, the send throws or the reply is an
     * error. Unlike updateUser, the local row is never changed. A reply with no user element gives
     * an empty map.
     */
    public Map<String,String> updateUserNum(String _phone, String _mobile, String _email, String _label) {
    	String username = RXMPPClientManager.getInstance().getLoginUsername();
    	IxteroUser uu = getInstance().getUserByUsernameDB(username);
    	Map<String,String> resData = new HashMap<String,String>();
    	if(uu != null){
    		try{
    			String packetid = IxteroGlobals.getDefPacketId();
    			String packetstr = _getUpdateUserProtocol(packetid, _phone, _mobile, _email, _label);
    			RXMPPPacket resPac = null;
			    try {
					resPac =  RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
				} catch (IxteroClientException e) {
					log.error("", e);
				}
			    if (resPac == null || resPac.isError()){
			    	log.error("更新失败");
			    	resData = null;
			    }else{
			    	// The anonymous handler can capture only an effectively final local, and
			    	// resData is reassigned, so the map is passed through this copy.
			    	final Map<String,String> map = resData;
	    			XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
				    	private String currenttag = null;
	    	
	    				public void startElement(String uri, String localName, String qName, Attributes attributes)
	    						throws SAXException {
	    					currenttag = qName;
	    					// The match is exact and case-sensitive. SAX getValue returns null for
	    					// a missing attribute, so the key is still put, with a null value.
	    					if(currenttag.equals("user")){
	    						map.put("mobileExists", attributes.getValue("mobileExists"));
	    						map.put("emailExists", attributes.getValue("emailExists"));
	    					}
	    				};
	    	
	    				public void endElement(String uri, String localName, String qName) throws SAXException {
	    								
	    				};
	    	
	    				public void characters(char[] ch, int start, int length) throws SAXException {
	    	
	    				}
	    			});
			    }
    			
    		}catch(Exception e){
    			// A parse exception is logged and the partly filled map is still returned.
    			log.error("", e);
    		}
    	}else{
    		log.error("当前登录的用户数据不存在");
    		resData = null;
    	}
     return resData;
    	

    }
    
    
  //修改用户信息
  	public String updateUserInfo(String _phone, String _mobile, String _email, String _label, String _nick) {
  		// Returns the text of the reply's <namerror> element, or "" when there is none; null when
  		// the send fails or the local user is missing. nameResult is reset first so a previous
  		// call's value is not returned.
  		String ifsuccess = "";
  		String username = RXMPPClientManager.getInstance().getLoginUsername();
  		IxteroUser uu = getInstance().getUserByUsernameDB(username);
  		nameResult = "";
  		if (uu != null) {
  			try {
  				String packetid = IxteroGlobals.getDefPacketId();
  				// The packet differs from updateUser's only by the optional nick element.
  				String packetstr = _getUpdateUserInfoProtocol(packetid, _phone, _mobile, _email, _label, _nick);
  				RXMPPPacket resPac = null;
  				try {
  					resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr,
  							IxteroConstants.timeout_sendsynctime);
  				} catch (IxteroClientException e) {
  					log.error("", e);
  				}
  				if (resPac == null || resPac.isError()) {
  					log.error("更新失败");
  					return null;
  				}
  				XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
  					private String currenttag = null;
  					private String currentvalue = null;

					public void startElement(String uri, String localName, String qName, Attributes attributes)
  							throws SAXException {
  						currenttag = qName;
  					};

  					public void endElement(String uri, String localName, String qName) throws SAXException {

  					};

  					public void characters(char[] ch, int start, int length) throws SAXException {
  						// SAX may split one element's text over several characters calls, so the
  						// pieces are appended rather than assigned.
  						if(currenttag.equalsIgnoreCase("namerror")){
  							nameResult += new String(ch, start, length);
  						}
  					}
  				});
  			} catch (Exception e) {
  				log.error("", e);
  			}
  			// As in updateUser, fields are copied only after a non-error reply, and null fields
  			// keep their stored values.
  			if (_phone != null)
  				uu.setPhone(_phone);
  			if (_mobile != null)
  				uu.setMobile(_mobile);
  			if (_email != null)
  				uu.setEmail(_email);
  			if (_label != null)
  				uu.setLabel(_label);
  			if (_nick != null)
  				uu.setNick(_nick);
  			UCDaoServiceFactory.getInstance().getUserService().saveUser(uu);
  			// The reply text is returned after the local save, so an empty result still means the
  			// fields were saved.
  			ifsuccess = nameResult;
  		} else {
  			log.error("当前登录的用户数据不存在");
  			ifsuccess = null;
  		}
  		return ifsuccess;

  	}
  	/**
  	 * An anonymous handler can't assign a method local, so the reply text is collected in this
  	 * field on the single shared instance.
  	 */
  	private String nameResult = "";

    /**
     * Null fields are left out of the packet, so only the given fields are sent. Each value is
     * escaped; for example, phone "A&B" becomes <phone>A&amp;B</phone>.
     */
    private static String _getUpdateUserProtocol(String _pacid, String _phone, String _mobile, String _email, String _label){
    	// With every field null the packet still goes out as an empty x element, e.g. <iq id="p1"
    	// type="set"><x xmlns="jabber:iq:getdepartuser"></x></iq>.
    	String  protocolStr= "<iq id=\""+_pacid+"\" type=\"set\">";
    	protocolStr += "<x xmlns=\"jabber:iq:getdepartuser\">";
    	if (_phone != null)
    		protocolStr +="<phone>"+_escapeXml(_phone)+"</phone>";
    	if (_mobile != null)
    		protocolStr +="<mobile>"+_escapeXml(_mobile)+"</mobile>";
    	if (_email != null)
    		protocolStr +="<email>"+_escapeXml(_email)+"</email>";
        if (_label != null)
        		protocolStr +="<label>"+_escapeXml(_label)+"</label>";
    	protocolStr +="</x></iq>";
    	return protocolStr;
    }
    //修改用户信息xml组装
    private static String _getUpdateUserInfoProtocol(String _pacid, String _phone, String _mobile, String _email, String _label, String _nick) {
		// Same layout and namespace as _getUpdateUserProtocol, plus an optional nick. Example:
		// only nick "Bo" gives <iq id="p1" type="set"><x
		// xmlns="jabber:iq:getdepartuser"><nick>Bo</nick></x></iq>.
		String protocolStr = "<iq id=\"" + _pacid + "\" type=\"set\">";
		protocolStr += "<x xmlns=\"jabber:iq:getdepartuser\">";
		if (_phone != null)
			protocolStr += "<phone>" + _escapeXml(_phone) + "</phone>";
		if (_mobile != null)
	   		protocolStr +="<mobile>"+_escapeXml(_mobile)+"</mobile>";
		if (_email != null)
			protocolStr += "<email>" + _escapeXml(_email) + "</email>";
		if (_label != null)
			protocolStr += "<label>" + _escapeXml(_label) + "</label>";
		if (_nick != null)
			protocolStr += "<nick>" + _escapeXml(_nick) + "</nick>";
		protocolStr += "</x></iq>";
		return protocolStr;
	}

    //转义XML特殊字符，防止用户输入破坏报文结构
    private static String _escapeXml(String _text) {
    	// Replaces the five characters XML predefines with entities, one character at a time, so
    	// order does not matter: "a<b" becomes "a&lt;b". A null argument throws, which is why
    	// every caller checks for null first.
    	StringBuilder sb = new StringBuilder(_text.length());
    	// The quote entities are needed only inside attributes, but they are valid in element text
    	// too, so one routine serves every field.
    	for (char c : _text.toCharArray()) {
    		switch (c) {
    		case '&':
    			sb.append("&amp;");
    			break;
    		case '<':
    			sb.append("&lt;");
    			break;
    		case '>':
    			sb.append("&gt;");
    			break;
    		case '"':
    			sb.append("&quot;");
    			break;
    		case '\'':
    			sb.append("&apos;");
    			break;
    		default:
    			sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
}
