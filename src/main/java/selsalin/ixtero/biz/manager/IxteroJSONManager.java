/*
 * Routes JSON operation requests through two stages. A singleton first hands each request to an
 * extension manager loaded by reflection. It handles the request itself only when that manager
 * returns JSON_SKIP or was never loaded. Its own handling needs owner "IxteRo" and maps the
 * "operator" values dissolvegroup, creategroup and quitgroup onto IxteroBindGroupManager calls.
 * Each boolean result becomes JSON_SUCCESS or JSON_FAILURE.
 */
package selsalin.ixtero.biz.manager;

import org.json.JSONObject;

public class IxteroJSONManager extends IxteroJSONManagerBase
{
	private static volatile IxteroJSONManager instance = null;
	private IxteroJSONManagerBase customJSONMgr;

	public IxteroJSONManager()
	{
		_init();
	}

	
	/**
	 * If the class cannot be loaded, built or cast, the stack trace is printed and customJSONMgr
	 * stays null. Every request then falls through to the built-in handling.
	 */
	private void _init()
	{
		try
		{
			customJSONMgr = (IxteroJSONManagerBase) Class.forName("selsalin.ixtero.biz.manager.oem.BizJSONManager").newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static IxteroJSONManager getInstance()
	{
		if (instance == null)
			synchronized (IxteroJSONManager.class)
			{
				if (instance == null)
				{
					instance = new IxteroJSONManager();
				}
			}
		return instance;
	}
	@Override
	public JSON_RESULT processJSON(JSONObject operator)
	{
		JSON_RESULT result = JSON_RESULT.JSON_FAILURE;
		JSON_RESULT proResult;
		if (customJSONMgr != null)
		{
			// Any result other than JSON_SKIP ends processing here, JSON_FAILURE included.
			proResult = customJSONMgr.processJSON(operator);
			if (proResult != JSON_RESULT.JSON_SKIP)
				return proResult;
		}


		// Built-in operations run only for owner "IxteRo"; other owners get JSON_FAILURE. A
		// missing "owner" key makes getString throw JSONException.
		if (operator != null && "IxteRo".equals(operator.getString("owner")))
			result = processJSONImpl(operator);
		
		
		return result;
	}
	@Override
	public JSON_RESULT processJSON(String operator)
	{
		
		// Malformed text makes the JSONObject constructor throw JSONException before any handling
		// runs.
		return this.processJSON(new JSONObject(operator));
	}
	/**
	 * Each branch reads its keys with getString, which throws JSONException if a key is absent,
	 * and an unknown operator yields JSON_FAILURE. For example,
	 * {"owner":"IxteRo","operator":"creategroup","groupid":"g1","groupname":"Team"} calls
	 * createBindGroup("g1","Team").
	 */
	private JSON_RESULT processJSONImpl(JSONObject operator) 
	{
		JSON_RESULT result;
		String strOper = operator.getString("operator");
		if (strOper.equals("dissolvegroup"))
		{
			String _bgid = operator.getString("groupid");
			result = IxteroBindGroupManager.getInstance().deleteMyManagerBindGroup(_bgid)?JSON_RESULT.JSON_SUCCESS:JSON_RESULT.JSON_FAILURE;
		}else if (strOper.equals("creategroup")){
			String _bgid = operator.getString("groupid");
			String _bgname = operator.getString("groupname");
			result = IxteroBindGroupManager.getInstance().createBindGroup(_bgid, _bgname)?JSON_RESULT.JSON_SUCCESS:JSON_RESULT.JSON_FAILURE;
		}
		else if (strOper.equals("quitgroup")){
			String _bgid = operator.getString("groupid");
			String _bgname = operator.getString("groupname");
			result = IxteroBindGroupManager.getInstance().deleteMyJoinBindGroup(_bgid, _bgname)?JSON_RESULT.JSON_SUCCESS:JSON_RESULT.JSON_FAILURE;
		} 
		else
			result = JSON_RESULT.JSON_FAILURE;
		return result;
	}



}
