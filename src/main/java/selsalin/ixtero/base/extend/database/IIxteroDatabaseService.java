package selsalin.ixtero.base.extend.database;

import selsalin.ixtero.biz.exception.IxteroDatabaseException;

/**
 * IxteroDatabaseManager reaches the implementation only through IxteroDatabaseFactory.
 */
public interface IIxteroDatabaseService {
	
	
	/***
	 * 获取数据库实例
	 * @return
	 * @throws IxteroDatabaseException 
	 */
	WrapDatabase getDatabase() throws IxteroDatabaseException;
	
	
	/***
	 * 获取数据库名称
	 * @return
	 */
	String getDbname();

}
