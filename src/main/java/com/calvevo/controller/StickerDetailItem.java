/*
 * Builds StickerDetailItem objects, each a sticker id and URL, from a bare JSON array. Unlike the
 * other parsers here, the input has no STATUS or TIME wrapper, and no shared state is touched.
 * Each element goes through fromJson.
 */
package com.calvevo.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetailItem {
	private static String TAG = "StickerDetailItem";
	public String id;
	public String url;
	
	public static List<StickerDetailItem> fromJsonArrayString(String jsonArrayString) { 
		List<StickerDetailItem> result = new ArrayList<StickerDetailItem>();
		try {
			// The whole input must be a JSON array; text that is not one throws at once and an
			// empty list is returned.
			JSONArray users = new JSONArray(jsonArrayString);
			for (int i=0; i < users.length(); i++) {
				StickerDetailItem ui = StickerDetailItem.fromJson(users.getJSONObject(i));
		        result.add(ui);
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJsonArrayString]:" + e.getMessage());
			e.printStackTrace();
		}	    
	    return result;	    
	}
	
	public static StickerDetailItem fromJson(JSONObject jsonObject) {
		StickerDetailItem result = null;
		// A missing sticker_url leaves url null but keeps the id; a missing sticker_id leaves both
		// null.
		try {
			result = new StickerDetailItem();
			result.id = jsonObject.getString("sticker_id");
			result.url = jsonObject.getString("sticker_url");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}	    
	    return result;
	}
}
