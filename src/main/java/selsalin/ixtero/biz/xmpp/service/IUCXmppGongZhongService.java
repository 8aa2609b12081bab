package selsalin.ixtero.biz.xmpp.service;

/**
 * 
 * 描述:获取公众号相关地址
 */
public interface IUCXmppGongZhongService {
	/**
	 * 根据菜单ID获取菜单访问地址
	 * 
	 * @param menuId
	 *            菜单ID
	 * @return 菜单访问地址
	 */
	public abstract String getMunuAddress(String menuId);

}
