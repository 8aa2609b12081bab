/*
 * Holds one process-wide slot for the business extension service. Callers fetch the lazily built
 * singleton, register an implementation with setBizService and read it back with getBizService,
 * which yields null until something is set.
 */
package selsalin.ixtero.base.extend.biz;

/***
 * 业务扩展Service创建工厂类
 */
public class IxteroBizServiceFactory {

	private static volatile IxteroBizServiceFactory instance = null;
	
	private IIxteroBizService bizService = null;
	
	
	/***
	 * 创建单例对象
	 */
	private IxteroBizServiceFactory(){
		_init();
	}
	
	
	private void _init(){
	}
	
	
	/***
	 * 获取单例实例
	 * @return
	 */
	public static IxteroBizServiceFactory getInstance(){
		if (instance == null) {
			synchronized (IxteroBizServiceFactory.class) {
				// The second check under the class lock stops two racing threads from each
				// building an instance.
				if (instance == null) {
					instance = new IxteroBizServiceFactory();
				}
			}
		}
		return instance;
	}

	/***
	 * 获取业务扩展类
	 * @return
	 */
	public IIxteroBizService getBizService() {
		return bizService;
	}

	/***
	 * 设置业务扩展类
	 * @param bizService
	 */
	public void setBizService(IIxteroBizService bizService) {
		this.bizService = bizService;
	}
}
