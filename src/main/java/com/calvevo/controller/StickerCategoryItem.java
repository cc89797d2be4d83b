/*
 * Parses a reply listing sticker packages into StickerCategoryItem objects with id, name, price,
 * thumbnail and an allow-use flag. Unlike the group and room parsers, it ignores TIME and leaves
 * the Constans server times unchanged. On SUCCESS it maps each DATA entry through fromJson;
 * otherwise it logs the status and returns an empty list.
 */
package com.calvevo.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCategoryItem {
	private static String TAG = "StickerCategoryItem";
	public String id;
	public String name;
	public String price;
	public String thumbnail;
	public String allowUse;
	
	public static List<StickerCategoryItem> fromJsonArrayString(String jsonArrayString) { 
		List<StickerCategoryItem> result = new ArrayList<StickerCategoryItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");			
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// DATA is read as a string and parsed again, so an array or a JSON text form both
				// work.
				JSONArray users = new JSONArray(jsonResponse.getString("DATA"));
				for (int i=0; i < users.length(); i++) {
					StickerCategoryItem ui = StickerCategoryItem.fromJson(users.getJSONObject(i));
			        result.add(ui);
				}
			}else{
				Log.e(TAG, "STATUS "+ status);
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJsonArrayString]:" + e.getMessage());
			e.printStackTrace();
		}	    
	    return result;	    
	}
	
	public static StickerCategoryItem fromJson(JSONObject jsonObject) {
		StickerCategoryItem result = null;
		// The package_ keys map onto shorter field names: package_id to id, package_name to name,
		// and so on.
		try {
			result = new StickerCategoryItem();
			result.id = jsonObject.getString("package_id");
			result.name = jsonObject.getString("package_name");
			result.price = jsonObject.getString("package_price");
			result.thumbnail = jsonObject.getString("package_thumbnail");
			result.allowUse = jsonObject.getString("allow_use");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}	    
	    return result;
	}
}
