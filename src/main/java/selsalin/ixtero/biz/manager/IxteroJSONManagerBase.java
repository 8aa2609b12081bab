/*
 * Base for handlers that take a JSON command, either as an object or as a string, and report
 * success, failure or skip.
 */
package selsalin.ixtero.biz.manager;

import org.json.JSONObject;

/**
 * JSON 指令处理的基类；JSON_SKIP 表示不处理，交给下一个处理者
 */
public abstract class IxteroJSONManagerBase {
	public static enum JSON_RESULT {
		JSON_SUCCESS, JSON_FAILURE, JSON_SKIP
	}

	public abstract JSON_RESULT processJSON(JSONObject operator);

	public abstract JSON_RESULT processJSON(String operator);
}
