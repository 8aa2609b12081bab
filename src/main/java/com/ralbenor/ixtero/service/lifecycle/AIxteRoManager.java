/*
 * Base for business managers that follow the core service's lifecycle: construction registers the
 * object, eventConnected hands it the connection, and eventDestroy calls destroy.
 */
package com.ralbenor.ixtero.service.lifecycle;

/**
 * 随核心服务生命周期工作的业务管理类的基类：创建时登记到 IxteroLifecycleManager，
 * 连接成功时得到连接，服务销毁时被销毁
 */
public abstract class AIxteRoManager {
	protected UcConnection connection;

	public AIxteRoManager() {
		// Registration happens in the constructor, so every subclass instance is registered
		// automatically.
		IxteroLifecycleManager.getInstance().addManager(this);
	}

	protected boolean checkConnection() {
		return connection != null && connection.isConnected();
	}

	public void connected(UcConnection connection) {
		this.connection = connection;
	}

	public abstract void destroy();
}
