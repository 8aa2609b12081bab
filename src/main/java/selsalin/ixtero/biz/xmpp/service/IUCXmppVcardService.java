package selsalin.ixtero.biz.xmpp.service;

/**
 * 
 * 描述:vCard相关接口
 */
public interface IUCXmppVcardService {
	/**
	 * 获取默认头像访问地址
	 * 
	 * @param username
	 * @return
	 */
	public String getVcardCreateImage(String username);
}
