/*
 * Parses the EVENT array of a JSON response into EventItems, each with an id, name, description,
 * thumbnail and one stream URL. fromJsonArrayString loops over the array and calls fromJson for
 * each element. A JSON error stops the loop, and the items parsed before it are returned.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItems {
	public String eventId;
	public String eventName;
	public String eventDescription;
	public String eventThumb;
	public String streamUrl;
	private static String TAG = "EventItems";
	public static List<EventItems> fromJsonArrayString(
			String jsonArrayString) {
		List<EventItems> result = new ArrayList<EventItems>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			// A response without an EVENT key throws here, so the method returns an empty list.
			JSONArray users = new JSONArray(jsonResponse.getString("EVENT"));			

			for (int i = 0; i < users.length(); i++) {
				EventItems ui = fromJson(users.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static EventItems fromJson(JSONObject jsonObject) {
		EventItems result = null;

		try {
			result = new EventItems();
			result.eventId = jsonObject.getString("EVENT_ID");
			result.eventName = jsonObject.getString("EVENT_NAME");
			result.eventDescription = jsonObject.getString("EVENT_DESCRIPTION");
			result.eventThumb = jsonObject.getString("EVENT_THUMB");
			// Only the first STREAMS entry is read. An empty array makes getJSONObject(0) throw,
			// which leaves streamUrl null while the fields set earlier keep their values.
			JSONArray streams = new JSONArray(jsonObject.getString("STREAMS"));
			result.streamUrl = streams.getJSONObject(0).getString("STREAM_URL_ANDROID");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
