package selsalin.ixtero.base.extend.database;

/***
 * 数据库服务创建工厂
 */
public class IxteroDatabaseFactory {
	
	/**
	 * volatile makes double-checked locking in getInstance publish only a fully constructed
	 * factory.
	 */
	private static volatile IxteroDatabaseFactory instance = null;

	
	private IIxteroDatabaseService databaseService;
	
	
	/***
	 * 创建单例对象
	 */
	private IxteroDatabaseFactory(){
		_init();
	}
	
	private void _init(){

	}
	
	/***
	 * 获取单例实例
	 * @return
	 */
	public static IxteroDatabaseFactory getInstance(){
		if (instance == null) {
			synchronized (IxteroDatabaseFactory.class) {
				if (instance == null) {
					instance = new IxteroDatabaseFactory();
				}
			}
		}
		return instance;
	}
	

	/***
	 * 获取数据库服务
	 * @return
	 */
	public IIxteroDatabaseService getDatabaseService() {
		// Null until setDatabaseService is called, and IxteroDatabaseManager.getDatabase then
		// returns null.
		return databaseService;
	}

	/***
	 * 设置数据库服务
	 * @param databaseService
	 */
	public void setDatabaseService(IIxteroDatabaseService databaseService) {
		this.databaseService = databaseService;
	}
}
