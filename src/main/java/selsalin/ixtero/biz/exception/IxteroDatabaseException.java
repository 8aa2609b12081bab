/*
 * Checked exception that hands its message to Exception's constructor.
 */
package selsalin.ixtero.biz.exception;

/**
 * 数据库获取异常，如 ("1","用户未登录，数据库获取失败")
 */
public class IxteroDatabaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public IxteroDatabaseException(String code, String message) {
		super(message);
	}
}
