/*
 * Forwards core-service lifecycle events to every registered AIxteRoManager. Connection and
 * destroy events reach the managers, while create and low-memory events are only logged.
 */
package com.ralbenor.ixtero.service.lifecycle;

import com.ralbenor.ixtero.utils.UcLogCat;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把核心服务的生命周期事件分发给登记的业务管理类
 */
public class IxteroLifecycleManager {
	private static final String TAG = "IxteroLifecycleManager";
	private static IxteroLifecycleManager instance = new IxteroLifecycleManager();
	/**
	 * Copy-on-write, so the loops below can run while managers register from other threads.
	 */
	private final CopyOnWriteArrayList<AIxteRoManager> managers = new CopyOnWriteArrayList<AIxteRoManager>();

	private IxteroLifecycleManager() {
	}

	public static IxteroLifecycleManager getInstance() {
		return instance;
	}

	void addManager(AIxteRoManager manager) {
		// The same instance is added only once.
		managers.addIfAbsent(manager);
	}

	public void eventCreate() {
		UcLogCat.i(TAG, "service created");
	}

	public void eventConnected(UcConnection connection) {
		for (AIxteRoManager manager : managers) {
			manager.connected(connection);
		}
	}

	public void eventLowMemory() {
		UcLogCat.i(TAG, "low memory");
	}

	public void eventDestroy() {
		for (AIxteRoManager manager : managers) {
			manager.destroy();
		}
		// Clearing after destroy means managers created later start a new registration.
		managers.clear();
	}
}
