/*
 * Prepares an outgoing picture message: it gives the message a fresh random .jpg name under the
 * app's external image folder, records that path against the picture's source path through
 * FileService, and broadcasts an update_message intent with update set to true.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;
import android.widget.Toast;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.tools.FileService;

import java.io.File;
import java.util.UUID;

import selsalin.ixtero.api.model.Message;

/**
 * 消息发送Handler
 *
 */
public class IHSendPictureHandler implements IServiceIntentHandler {

	private Toast toast = null;
	private IxteroBizServiceCenter bizCenter;
	
	public IHSendPictureHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		 Intent intent = _intent.getIntent();
		 IxteRoConnectionManager.getInstance().getConn();
		 Message message = (Message)intent.getSerializableExtra("message");
		 String picturePath = intent.getStringExtra("path");
		 // Without a message extra, nothing is recorded and no broadcast is sent.
		 if(message != null){
			 boolean value = true;
			 // One UUID feeds both names: for a UUID u, the full path is the image folder plus the
			 // separator plus u.jpg, and the file name is just u.jpg.
			 UUID uid = UUID.randomUUID();
			 String dictory = FileService.getIxteroImageSDExternalPath(false);
			  dictory += File.separator + uid.toString()+".jpg";
			  // The generated path is paired with the path given in the path extra.
			  FileService.putShotName(dictory,picturePath);
			  message.setLocalfullpath(dictory);
			  message.setFilename(uid.toString() + ".jpg");
			 Intent bintent = new Intent("com.ralbenor.ixtero.androidim.update_message");
			   // The extra is always true on this path.
			   bintent.putExtra("update", value);
			 _intent.getConnServiceContext().sendBroadcast(bintent);
		 }
	}

}
