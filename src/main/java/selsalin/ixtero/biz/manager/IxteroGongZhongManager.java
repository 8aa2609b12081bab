/*
 * A lazily created singleton whose one working method asks the XMPP gongzhong service for the menu
 * address of a public account name and returns it as given.
 */
package selsalin.ixtero.biz.manager;

import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;

public class IxteroGongZhongManager {
	private static Logger log = Logger.getLogger(IxteroGongZhongManager.class);
	private static volatile IxteroGongZhongManager instance = null;
	private UCXmppServiceFactory xmppServiceFactory;

	private IxteroGongZhongManager() {
		this.xmppServiceFactory = UCXmppServiceFactory.getInstance();
		_init();
	}

	private void _init() {

	}

	/**
	 * The lock taken here is the IxteroFileManager class object, the same monitor that
	 * IxteroFileManager.getInstance uses.
	 */
	public static IxteroGongZhongManager getInstance() {
		if (instance == null)
			synchronized (IxteroFileManager.class) {
				if (instance == null) {
					instance = new IxteroGongZhongManager();
				}
			}
		return instance;
	}
	
	/**
	 * 获取公众号菜单
	 * @param _username  公众账号  accountname
	 * @return
	 */
	public String getGongZhongMenuAddress(String _username){
		// The account name is passed to the service without any checks.
		String menuAddress = xmppServiceFactory.getGongzhongService().getMunuAddress(_username);
		return menuAddress;
	}

}
