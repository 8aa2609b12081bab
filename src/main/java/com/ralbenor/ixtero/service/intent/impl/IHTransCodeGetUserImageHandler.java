/*
 * Returns a user's avatar: it reads the jid from offset 0 of the request parcel, looks up its
 * Bitmap through AndroidCommonManager, and writes it to the reply as a Parcelable from offset 0.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralbenor.ixtero.core.android.AndroidCommonManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.utils.UcStringUtil;

/**
 * 	获取用户头像请求Handler
 *
 */
public class IHTransCodeGetUserImageHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		Parcel data = _intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		data.setDataPosition(0);

		String ajid = data.readString();
		
		// An empty or null jid leaves the reply untouched.
		if (!UcStringUtil.isEmpty(ajid)) {
			Bitmap image = AndroidCommonManager.getInstance().getUserImage(
					ajid);
			// The reply is rewound so the bitmap starts at offset 0; the flag marks the written
			// object as a return value.
			reply.setDataPosition(0);
			//序列化
			reply.writeParcelable(image, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}
	}

}
