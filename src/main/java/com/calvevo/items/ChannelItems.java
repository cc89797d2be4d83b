/*
 * Parses a JSON response into ChannelItems records that hold the channel id, name, description,
 * thumbnail and the MOVIES value, all as strings. fromJsonArrayString unwraps BROWSE and then
 * CHANNELS, and hands each array element to fromJson. JSON errors are logged and swallowed, so the
 * caller gets a list that may be shorter or empty instead of an exception.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItems {
	public String channelId;
	public String channelName;
	public String channelDescription;
	public String channelThumb;
	/**
	 * Kept as a string, because getString coerces a nested array or object to its JSON text.
	 */
	public String movies;
	
	
	private static String TAG = "FeaturedItems";
	
	
	
	public static List<ChannelItems> fromJsonArrayString(String jsonArrayString) {
		List<ChannelItems> result = new ArrayList<ChannelItems>();

		try {
			JSONObject homeObject = new JSONObject(jsonArrayString);
			// Re-parsing the string form of BROWSE accepts it either as a nested object or as a
			// string holding JSON.
			JSONObject homeJsonString = new JSONObject(
					homeObject.getString("BROWSE"));

			JSONArray featuredJsonArray = new JSONArray(
					homeJsonString.getString("CHANNELS"));

			for (int i = 0; i < featuredJsonArray.length(); i++) {
				ChannelItems ui = fromJson(featuredJsonArray.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static ChannelItems fromJson(JSONObject jsonObject) {
		ChannelItems result = null;

		try {
			result = new ChannelItems();
			result.channelId = jsonObject.getString("CHANNEL_ID");
			result.channelName = jsonObject.getString("CHANNEL_NAME");
			result.channelDescription = jsonObject.getString("CHANNEL_DESCRIPTION");
			result.channelThumb = jsonObject.getString("CHANNEL_THUMB");
			result.movies = jsonObject.getString("MOVIES");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
