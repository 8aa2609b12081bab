/*
 * Parses one group object into its name and a list of MyApp entries built in array order.
 */
package com.ralbenor.ixtero.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心的一个应用分组：{"groupname":"..","apps":[MyApp...]}
 */
public class AppGroup {
	private String groupname;
	public ArrayList<MyApp> myApps = new ArrayList<MyApp>();

	public AppGroup(JSONObject jsonObject) throws JSONException {
		// optString gives an empty string when the name is absent, while a missing apps array
		// throws JSONException.
		groupname = jsonObject.optString("groupname");
		JSONArray apps = jsonObject.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			myApps.add(new MyApp(apps.getJSONObject(i)));
		}
	}

	public String getGroupname() {
		return groupname;
	}
}
