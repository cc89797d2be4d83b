/*
 * Parses the HOME.NEW array of a JSON response into ComingSoonItems, one per element. Each item
 * holds the display id, movie id, name, description, thumbnail, the watchable and previewable
 * flags and the watch duration, all as strings. fromJsonArrayString walks the array and calls
 * fromJson for each element. A JSON error ends parsing, and whatever was collected up to that
 * point is returned.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComingSoonItems {
	public String displayId;
	public String movieId;
	public String movieName;
	public String movieDescription;
	public String movieThumb;
	public String watchAble;
	public String previewAble;
	public String watchDuration;
	private static String TAG = "FeaturedItems";
	public static List<ComingSoonItems> fromJsonArrayString(
			String jsonArrayString) {
		List<ComingSoonItems> result = new ArrayList<ComingSoonItems>();

		try {
			JSONObject homeObject = new JSONObject(jsonArrayString);
			JSONObject homeJsonString = new JSONObject(
					homeObject.getString("HOME"));

			JSONArray featuredJsonArray = new JSONArray(
					homeJsonString.getString("NEW"));

			// Example: if NEW holds three entries and the second is not an object, the result has
			// one item, because getJSONObject throws at index 1.
			for (int i = 0; i < featuredJsonArray.length(); i++) {
				ComingSoonItems ui = fromJson(featuredJsonArray.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static ComingSoonItems fromJson(JSONObject jsonObject) {
		ComingSoonItems result = null;

		try {
			// The item is created before any key is read, so a missing key returns a partly filled
			// item rather than null.
			result = new ComingSoonItems();
			result.displayId = jsonObject.getString("DISPLAY_ID");
			result.movieId = jsonObject.getString("MOVIE_ID");
			result.movieName = jsonObject.getString("MOVIE_NAME");
			result.movieDescription = jsonObject.getString("MOVIE_DESCRIPTION");
			result.movieThumb = jsonObject.getString("MOVIE_THUMB");
			result.watchAble = jsonObject.getString("WATCHABLE");
			result.previewAble = jsonObject.getString("PREVIEWABLE");
			result.watchDuration = jsonObject.getString("WATCH_DURATION");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
