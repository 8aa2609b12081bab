/*
 * Converts directory, presence and vcard data from the biz managers into API model objects. User
 * entries sit in a static cache keyed by username. getUserInfo falls back to the department
 * manager, getUserInfoCache only to the local database, and clearCache empties the cache. The
 * status getters map presence through StatusType.valueOf, so the stored status must name an enum
 * constant exactly.
 */
package selsalin.ixtero.api.service;

import com.ralbenor.ixtero.tools.UcEntryCacheManager;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.enums.StatusType;
import selsalin.ixtero.api.enums.UserSex;
import selsalin.ixtero.api.model.Depart;
import selsalin.ixtero.api.model.UserEntry;
import selsalin.ixtero.api.model.UserStatus;
import selsalin.ixtero.api.utils.IxteRoApiModelUtils;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.manager.IxteroPresenceManager;
import selsalin.ixtero.biz.manager.IxteroVcardManager;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;

public class IxteroUserService
{
  private static Logger log = Logger.getLogger(IxteroUserService.class);
  /**
   * One cache is shared by all callers and instances, keyed by username.
   */
  private static UcEntryCacheManager<UserEntry> userCache = new UcEntryCacheManager<UserEntry>();

  public static void clearCache()
  {
    userCache.clearCache();
  }

  public static UserStatus getUserStatue(String _username)
  {
    IxteroPresence up = IxteroPresenceManager.getInstance().getUserPresence(_username);
    if (up != null)
    {
      UserStatus status = new UserStatus(_username);
      status.setShowstr(up.getShowstr());
      // valueOf throws if the presence status matches no StatusType constant.
      status.setStatue(StatusType.valueOf(up.getStatue()));
      return status;
    }
    // Null means no presence is known for the user.
    return null;
  }

  // 获取用户的最后在线状态
  public static UserStatus getUserLastStatue(String _username)
  {
    // Locks on the interned username, so lookups for the same user run one at a time while
    // different users do not block each other. A missing presence is replaced by a fresh one built
    // from the JID, so the result is never null.
    String userjid = RXMPPClientManager.getInstance().createUserJid(_username);
    int i = 0;
    IxteroPresence up = null;
    synchronized (_username.intern())
    {
      if (i == 0)
      {
        up = UCXmppServiceFactory.getInstance().getPresenceService().getUserPresenct(userjid, true);
        if (up == null)
          up = new IxteroPresence(userjid, _username);
      }
    }
    UserStatus us = new UserStatus(_username);
    us.setShowstr(up.getShowstr());
    us.setStatue(StatusType.valueOf(up.getStatue()));
    return us;
  }

  /**
   * Returns departments and users mixed, in the manager's order, as Depart and UserEntry objects;
   * other object types are dropped, and an empty or null result gives an empty list.
   */
  public List getChild(String _deptid)
  {
    List list = new ArrayList();
    List theRes = IxteroDepartManager.getInstance().getDepartAndUserList(_deptid);
    if (theRes != null && theRes.size() > 0)
    {
      for (Object obj : theRes)
      {
        if (obj instanceof IxteroDepart)
        {
          IxteroDepart objD = (IxteroDepart) obj;
          Depart d = new Depart();
          d.setId(objD.getId());
          d.setName(objD.getName());
          d.setPid(objD.getPid());
          d.setPriority(objD.getPriority());
          d.setType(objD.getType());
          list.add(d);
        }
        else if (obj instanceof IxteroUser)
        {
          IxteroUser objU = (IxteroUser) obj;
          list.add(IxteRoApiModelUtils.ucUserToApiUser(objU));
        }
      }
      return list;
    }
    return list;
  }

  private static UserEntry ucUserToApiUser(IxteroUser objU)
  {
    if (objU == null)
    {
      return null;
    }
    else
    {
      UserEntry u = new UserEntry();
      u.setUsername(objU.getUsername());
      u.setEmail(objU.getEmail());
      u.setLabel(objU.getLabel());
      u.setMobile(objU.getMobile());
      u.setName(objU.getName());
      u.setPhone(objU.getPhone());
      u.setNick(objU.getNick());
      u.setMobile(objU.getMobile());
      u.setSex(UserSex.valueOf(objU.getSex()));
      u.setPriority(objU.getPriority());
      u.setType(objU.getType());
      return u;
    }

  }

  /**
   * On a miss the user is converted twice, so the cached entry and the returned entry are separate
   * objects with the same data.
   */
  public static UserEntry getUserInfo(String _username)
  {
    UserEntry ue = userCache.getCacheEntry(_username);
    if (ue == null)
    {
      IxteroUser ucUser = IxteroDepartManager.getInstance().getUserByUsername(_username);
      userCache.addCacheEntry(_username, IxteRoApiModelUtils.ucUserToApiUser(ucUser));
      ue = IxteRoApiModelUtils.ucUserToApiUser(ucUser);
    }
    return ue;
  }

  /**
   * 只查缓存和本地数据库，没有返回null
   */
  public static UserEntry getUserInfoCache(String _username)
  {
    UserEntry ue = userCache.getCacheEntry(_username);
    if (ue == null)
    {
      // Looks only in the local database and caches whatever the conversion returns.
      ue = IxteRoApiModelUtils.ucUserToApiUser(IxteroDepartManager.getInstance().getUserByUsernameDB(_username));
      userCache.addCacheEntry(_username, ue);
    }
    return ue;
  }

  public boolean updateUser(String _phone, String _mobile, String _email, String _label)
  {
    return IxteroDepartManager.getInstance().updateUser(_phone, _mobile, _email, _label);
  }

  /**
   * The paging arguments pass straight through to the manager; a null result gives an empty list.
   */
  public List<UserEntry> searchUser(String _username, int _start, int _pagesize)
  {
    List<IxteroUser> ucUsers = IxteroDepartManager.getInstance().searchUser(_username, _start, _pagesize);
    List<UserEntry> theUsers = new ArrayList<UserEntry>();
    if (ucUsers != null)
    {
      for (IxteroUser ucUser : ucUsers)
      {
        theUsers.add(IxteRoApiModelUtils.ucUserToApiUser(ucUser));
      }
      return theUsers;
    }
    return theUsers;
  }

  /**
   * Returns the image data from the user's vcard as supplied by the vcard manager.
   */
  public String getUserImageData(String user)
  {
    return IxteroVcardManager.getInstance().getVcardImage(user);
  }

}
