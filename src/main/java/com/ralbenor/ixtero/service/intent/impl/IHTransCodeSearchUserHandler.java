/*
 * Serves a user search: it reads a search name and a start index from the request parcel, writes
 * connected or disconnected at the head of the reply, and, with a logged-in connection and a name,
 * appends the search results as a list. Callers read the status string first and expect a list
 * only after connected.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 	通过企业序列、组织机构、用户帐号或名称搜索用户请求Handler
 *
 */
public class IHTransCodeSearchUserHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHTransCodeSearchUserHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {

		UcConnection conn = IxteRoConnectionManager.getInstance().getConn();
		_intent.getConnServiceContext().getPrefs();
		
		//BEGIN 合作定制化
		
		String searchname = _intent.getTrasData().getData().readString();
		// Read right after the name from the parcel's current position, so the caller must write
		// the string first and then the int.
		int startIndex = _intent.getTrasData().getData().readInt();
		
		//END 合作定制化
		
		_intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
		 // Rewinds the reply so the status string lands at offset 0.
		 _intent.getTrasData().getReply().setDataPosition(0);

		if(conn != null && IxteRoConnectionManager.getInstance().isConnect()){
			
			reply.writeString("connected");
		}else{
			
			reply.writeString("disconnected");
		}
		
		// A connection without a user, or a null name, yields a reply holding only the status
		// string.
		if (conn == null || !IxteRoConnectionManager.getInstance().isConnect() ||conn.getUser() == null || searchname == null)
			return;
		
		// Example: the name zhang with start index 20 becomes {"name":"zhang","startIndex":20}.
		JSONObject params = new JSONObject();
		try {
			params.put("name", searchname);
			params.put("startIndex", startIndex);
		} catch (JSONException e1) {
			// A JSON error only prints the trace; the search still runs with the keys already set.
			e1.printStackTrace();
		}
		reply.writeList(IxteRoClient.searchUsers(params));
		
	}

	private List<UserEntry> sendSearchName(String searchname) {
		return null;
	}

}
