/*
 * Handles JSON operator commands: when owner is "wxj" and operator is "dissolvegroup" with a
 * non-empty groupid, it removes that bound group through WjxBizManager and reports success or
 * failure. Any other input returns JSON_SKIP.
 */
package selsalin.ixtero.biz.manager.oem;

import org.json.JSONObject;

import selsalin.ixtero.biz.manager.IxteroJSONManagerBase;
import selsalin.ixtero.biz.manager.oem.wjx.WjxBizManager;
import selsalin.ixtero.utils.IxteroGlobals;

public class BizJSONManager extends IxteroJSONManagerBase {

	public JSON_RESULT processJSON(JSONObject operator){
		if(operator!=null){
			// org.json getString throws when owner or operator is missing or not a string, so such
			// input raises an exception instead of returning JSON_SKIP.
			String owner=operator.getString("owner");
			if("wxj".equals(owner)){
				if(operator.getString("operator").equals("dissolvegroup")){
					String groupid = operator.getString("groupid");
					if(!IxteroGlobals.isEmpty(groupid)){
						boolean sucess=WjxBizManager.getInstance().deleteMyManagerBindGroup(groupid);
						if(sucess){
							return JSON_RESULT.JSON_SUCCESS;
						}else{
							return JSON_RESULT.JSON_FAILURE;
						}
					}
				}
			}
		}
		return JSON_RESULT.JSON_SKIP;
	}
	
	public JSON_RESULT processJSON(String operator){
		// Malformed JSON text makes the JSONObject constructor throw before any processing.
		JSONObject jobj=new JSONObject(operator);
		return processJSON(jobj);
	}
}
