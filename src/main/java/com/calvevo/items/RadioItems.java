/*
 * Parses the RADIO array of a JSON response into RadioItems, each with an id, name, description,
 * thumbnail and one stream URL, all as strings. fromJsonArrayString calls fromJson for each array
 * element. On a JSON error it stops and returns the items parsed before it.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioItems {
	public String radioId;
	public String radioName;
	public String radioDescription;
	public String radioThumb;
	public String streamUrl;
	private static String TAG = "TvRadioItems";
	public static List<RadioItems> fromJsonArrayString(
			String jsonArrayString) {
		List<RadioItems> result = new ArrayList<RadioItems>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			JSONArray users = new JSONArray(jsonResponse.getString("RADIO"));			

			for (int i = 0; i < users.length(); i++) {
				RadioItems ui = fromJson(users.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static RadioItems fromJson(JSONObject jsonObject) {
		RadioItems result = null;

		try {
			result = new RadioItems();
			result.radioId = jsonObject.getString("RADIO_ID");
			result.radioName = jsonObject.getString("RADIO_NAME");
			result.radioDescription = jsonObject.getString("RADIO_DESCRIPTION");
			result.radioThumb = jsonObject.getString("RADIO_THUMB");
			// STREAMS is re-parsed from its string form, and only element 0's STREAM_URL_ANDROID
			// is kept. With [{A},{B}], streamUrl takes A's URL.
			JSONArray streams = new JSONArray(jsonObject.getString("STREAMS"));
			result.streamUrl = streams.getJSONObject(0).getString("STREAM_URL_ANDROID");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
