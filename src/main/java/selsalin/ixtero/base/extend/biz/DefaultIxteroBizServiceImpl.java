/*
 * Implements the login-password hook by returning the given password unchanged for every auth
 * type, including a null type.
 */
package selsalin.ixtero.base.extend.biz;

/***
 * 标准的业务扩展类，不需要加解密的时候，可以不修改比对方法
 */
public class DefaultIxteroBizServiceImpl implements IIxteroBizService {

	@Override
	public String getEncryptLoginPassword(String _password, String _authtype) {
		// MD5
		if ("md5".equalsIgnoreCase(_authtype)) {
			return _password;
		}
		//AES
		else if ("aes".equalsIgnoreCase(_authtype)) {
			return _password;
		}
		// DES
		else if ("des".equalsIgnoreCase(_authtype)) {
			// 扩展加密方法
			
		}
		// 其他
		else {

		}
		return _password;
	}

}
