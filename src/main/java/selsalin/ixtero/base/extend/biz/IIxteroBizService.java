package selsalin.ixtero.base.extend.biz;

/***
 * 提供业务扩展接口
 */
public interface IIxteroBizService {
	
	/***
	 * 获取扩展的登录密码
	 * @param _password
	 * @param _authtype 密码加密方式（md5/aes/des/other）
	 * @return
	 */
	String getEncryptLoginPassword(String _password, String _authtype);
	
}
