/*
 * Carries one request to a handler, either a broadcast Intent or a binder transaction, along with
 * the service as both its connection-service context and its Context. The key used to pick a
 * handler comes from whichever of the two is present.
 */
package com.ralbenor.ixtero.service.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.tools.IIxteRoConstant;

/**
 * 交给处理者的请求：一个广播Intent，或一次binder请求（请求码、请求和应答Parcel）
 */
public class ServiceIntentUCWrapper {
	private Intent intent;
	/**
	 * Non-null only for binder requests; its presence takes priority when building the handler
	 * key.
	 */
	private TransData trasData;
	private IxteRoConnectionService connServiceContext;
	private Context context;

	public ServiceIntentUCWrapper(Intent intent) {
		this.intent = intent;
	}

	/**
	 * For binder requests: the Parcels are referenced, not copied, so a handler reads from and
	 * writes into the caller's own transaction.
	 */
	public ServiceIntentUCWrapper(int code, Parcel data, Parcel reply, int flags) {
		this.trasData = new TransData(code, data, reply, flags);
	}

	/** 广播的action，或 "trct_"+请求码 */
	String getHandlerKey() {
		// E.g. code 5 gives the binder prefix followed by "5".
		if (trasData != null) {
			return IIxteRoConstant.PREFIX_BINDER_TRANSCAT + trasData.getCode();
		}
		// Broadcast requests are keyed by their action string.
		return intent.getAction();
	}

	public Intent getIntent() {
		return intent;
	}

	public TransData getTrasData() {
		return trasData;
	}

	public IxteRoConnectionService getConnServiceContext() {
		return connServiceContext;
	}

	public void setConnServiceContext(IxteRoConnectionService connServiceContext) {
		this.connServiceContext = connServiceContext;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * binder请求的数据
	 */
	public static class TransData {
		private int code;
		private Parcel data;
		private Parcel reply;
		private int flags;

		public TransData(int code, Parcel data, Parcel reply, int flags) {
			this.code = code;
			this.data = data;
			this.reply = reply;
			this.flags = flags;
		}

		public int getCode() {
			return code;
		}

		public Parcel getData() {
			return data;
		}

		public Parcel getReply() {
			return reply;
		}

		public int getFlags() {
			return flags;
		}
	}
}
