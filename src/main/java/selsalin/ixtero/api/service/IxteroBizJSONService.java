/*
 * Passes a JSON operation to the IxteroJSONManager singleton and turns its result code into a
 * boolean.
 */
package selsalin.ixtero.api.service;

import org.json.JSONObject;

import selsalin.ixtero.biz.manager.IxteroJSONManager;
import selsalin.ixtero.biz.manager.IxteroJSONManagerBase;

public class IxteroBizJSONService {
    public static boolean processJSON(JSONObject operator) {
        // Any result other than JSON_SUCCESS yields false.
        if(IxteroJSONManager.getInstance().
        		processJSON(operator) ==
        		IxteroJSONManagerBase.JSON_RESULT.JSON_SUCCESS) {
            return true;
        }
        return false;
    }
}
