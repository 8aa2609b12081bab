package selsalin.ixtero.biz.manager.oem.hlzj;

/**
 * 相关配置
 */
public class HlzjConfig {
	/**
	 * test1 receives the ixtero_sessionid text from the system config reply; test2 is not set by
	 * HlzjExtendManager.
	 */
	public String test1;
	public String test2;

	public String toString() {
		return test1 + ":" + test2;
	}
}
