/*
 * Binder object the core service exposes to its clients. isLoggedIn and connect forward to the
 * IxteRoConnectionManager singleton. Every incoming transaction code is first offered to
 * IxteroIntentHandlerManager, wrapped together with the service. Only when no handler is
 * registered for that code does the normal AIDL dispatch in the superclass run. setConnService has
 * to be called before any transaction, because handlers get the service from the wrapper.
 */
package com.ralbenor.ixtero.service.binder;

import android.os.Parcel;
import android.os.RemoteException;

import com.ralbenor.ixtero.service.ConnectionServiceCall;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerManager;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.utils.UcLogCat;

/**
 * 核心服务的binder：接口方法之外的请求码交给 "trct_"+请求码 的处理者
 */
public class IxteRoConnectionServiceBinder extends ConnectionServiceCall.Stub {
	private static final String TAG = "IxteRoConnectionServiceBinder";
	/**
	 * Service handed to handlers as both the connection-service context and the plain Context;
	 * null until setConnService is called.
	 */
	private IxteRoConnectionService connService;

	public void setConnService(IxteRoConnectionService connService) {
		this.connService = connService;
	}

	@Override
	public boolean isLoggedIn() throws RemoteException {
		return IxteRoConnectionManager.getInstance().isUserLoggedIn();
	}

	@Override
	public void connect(String resource, String status, String statusMessage) throws RemoteException {
		// Credentials and server come from saved preferences, and the resource and status
		// arguments are passed along as they are.
		IxteRoConnectionManager.getInstance().connectToServer(resource, status, statusMessage, connService);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Wraps the raw code and Parcels so that a handler can read the request and write the
		// reply.
		ServiceIntentUCWrapper intentUc = new ServiceIntentUCWrapper(code, data, reply, flags);
		intentUc.setConnServiceContext(connService);
		intentUc.setContext(connService);
		try {
			// A registered handler wins even for a code the AIDL interface defines; returning true
			// tells the binder the transaction was handled.
			IxteroIntentHandlerManager.getInstance().analyseHandler(intentUc);
			return true;
		} catch (IxteroIntentHandlerException e) {
			UcLogCat.d(TAG, e.getMessage());
			// No handler for this code, so the generated stub dispatches it, e.g. to isLoggedIn or
			// connect.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
