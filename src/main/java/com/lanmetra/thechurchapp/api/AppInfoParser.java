package com.lanmetra.thechurchapp.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an app's setup answer: its structure URL is the "structure_url" constant.
 */
public class AppInfoParser {
	public AppInfo parse(String json) {
		try {
			AppInfo appInfo = new AppInfo();
			appInfo.structureUrl = new JSONObject(json).getJSONObject("constants").optString("structure_url", null);
			return appInfo;
		} catch (JSONException e) {
			Log.e("AppInfoParser", e.toString());
			return null;
		}
	}
}
