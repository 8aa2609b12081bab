/*
 * Hand-written Binder interface for the core service with two calls: isLoggedIn and connect. Stub
 * is the service-side base that unpacks Parcels and calls the implementation. Its Proxy packs the
 * same calls into Parcels for a caller in another process. asInterface returns the local object
 * when the binder lives in the same process and a Proxy otherwise. Both sides must use the same
 * descriptor, transaction codes and field order.
 */
package com.ralbenor.ixtero.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 核心服务的调用接口（AIDL 接口的手写形式）
 */
public interface ConnectionServiceCall extends IInterface {

	/** 是否已经登录 */
	boolean isLoggedIn() throws RemoteException;

	/** 用保存的帐号连接服务器 */
	void connect(String resource, String status, String statusMessage) throws RemoteException;

	public static abstract class Stub extends Binder implements ConnectionServiceCall {
		private static final String DESCRIPTOR = "com.ralbenor.ixtero.service.ConnectionServiceCall";
		/**
		 * The transaction codes are shared by Stub and Proxy, so changing one without the other
		 * breaks every remote call.
		 */
		public static final int TRANSACTION_isLoggedIn = IBinder.FIRST_CALL_TRANSACTION + 1000;
		public static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 1001;

		public Stub() {
			// attachInterface is what lets queryLocalInterface return this object, so same-process
			// callers skip Parcel marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, so callers such as the connection callback must handle a
		 * missing service.
		 */
		public static ConnectionServiceCall asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ConnectionServiceCall) {
				return (ConnectionServiceCall) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query so it can check which interface the binder
			// implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isLoggedIn:
				// enforceInterface checks the token the Proxy wrote first, so a Parcel built for
				// another interface is rejected.
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isLoggedIn();
				reply.writeNoException();
				// A boolean travels as an int: 1 for true, 0 for false. The Proxy reads any
				// non-zero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_connect:
				data.enforceInterface(DESCRIPTOR);
				// The strings are read in the order the Proxy writes them: resource, status,
				// statusMessage.
				this.connect(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Remote-side implementation. Each call writes the interface token and its arguments,
		 * makes a blocking transact, rethrows any exception from the reply and recycles both
		 * Parcels in finally.
		 */
		private static class Proxy implements ConnectionServiceCall {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean isLoggedIn() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isLoggedIn, data, reply, 0);
					// readException rethrows an exception written by the service, so it must come
					// before the result is read.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void connect(String resource, String status, String statusMessage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(resource);
					data.writeString(status);
					data.writeString(statusMessage);
					mRemote.transact(TRANSACTION_connect, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
