/*
 * Parses the TV array of a JSON response into TvItems, each with an id, name, description,
 * thumbnail and one stream URL, all as strings. fromJsonArrayString calls fromJson for each
 * element. On a JSON error it stops and returns the items gathered so far.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvItems {
	public String tvId;
	public String tvName;
	public String tvDescription;
	public String tvThumb;
	public String streamUrl;
	private static String TAG = "TvItems";
	public static List<TvItems> fromJsonArrayString(
			String jsonArrayString) {
		List<TvItems> result = new ArrayList<TvItems>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			// A response without a TV key throws here, so the method returns an empty list.
			JSONArray users = new JSONArray(jsonResponse.getString("TV"));			

			for (int i = 0; i < users.length(); i++) {
				TvItems ui = fromJson(users.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static TvItems fromJson(JSONObject jsonObject) {
		TvItems result = null;

		try {
			result = new TvItems();
			result.tvId = jsonObject.getString("TV_ID");
			result.tvName = jsonObject.getString("TV_NAME");
			result.tvDescription = jsonObject.getString("TV_DESCRIPTION");
			result.tvThumb = jsonObject.getString("TV_THUMB");
			// Only the first stream's Android URL is kept. An empty STREAMS array leaves streamUrl
			// null while the other fields stay set.
			JSONArray streams = new JSONArray(jsonObject.getString("STREAMS"));
			result.streamUrl = streams.getJSONObject(0).getString("STREAM_URL_ANDROID");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
