/*
 * Parses a bare JSON array of movie objects into MovieItems. Each item holds the display and movie
 * ids, name, description, thumbnail, the watchable and previewable flags and the watch duration,
 * all as strings. Unlike the HOME-based parsers, the input string itself must be the array.
 * fromJson reads each element's keys, and parse failures are logged and swallowed.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieItems {
	public String displayId;
	public String movieId;
	public String movieName;
	public String movieDescription;
	public String movieThumb;
	public String watchAble;
	public String previewAble;
	public String watchDuration;
	private static String TAG = "FeaturedItems";
	public static List<MovieItems> fromJsonArrayString(String jsonArrayString) {
		List<MovieItems> result = new ArrayList<MovieItems>();

		try {
			
			// Input such as [{...}] parses, but an object such as {"HOME":...} fails here and
			// returns an empty list.
			JSONArray featuredJsonArray = new JSONArray(jsonArrayString);

			for (int i = 0; i < featuredJsonArray.length(); i++) {
				MovieItems ui = fromJson(featuredJsonArray.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static MovieItems fromJson(JSONObject jsonObject) {
		MovieItems result = null;

		try {
			// A missing key stops filling at that field, and the item is still returned with the
			// remaining fields null.
			result = new MovieItems();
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
