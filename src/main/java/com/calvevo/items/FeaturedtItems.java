/*
 * Builds FeaturedtItems movie records from the HOME.FEATURED array of a JSON response. Each record
 * holds the display and movie ids, name, description, thumbnail, the watchable and previewable
 * flags and the watch duration, all as strings. fromJsonArrayString unwraps the two levels and
 * passes each element to fromJson. Errors are logged under TAG and swallowed.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedtItems {
	public String displayId;
	public String movieId;
	public String movieName;
	public String movieDescription;
	public String movieThumb;
	public String watchAble;
	public String previewAble;
	public String watchDuration;
	private static String TAG = "FeaturedItems";
	public static List<FeaturedtItems> fromJsonArrayString(
			String jsonArrayString) {
		List<FeaturedtItems> result = new ArrayList<FeaturedtItems>();

		try {
			JSONObject homeObject = new JSONObject(jsonArrayString);
			// HOME is read as text and re-parsed, so it may arrive either as a nested object or as
			// a JSON string. A missing HOME or FEATURED key yields an empty list.
			JSONObject homeJsonString = new JSONObject(
					homeObject.getString("HOME"));

			JSONArray featuredJsonArray = new JSONArray(
					homeJsonString.getString("FEATURED"));

			for (int i = 0; i < featuredJsonArray.length(); i++) {
				FeaturedtItems ui = fromJson(featuredJsonArray.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static FeaturedtItems fromJson(JSONObject jsonObject) {
		FeaturedtItems result = null;

		try {
			// result is created before any key is read, so it is never null. If a key such as
			// WATCHABLE is missing, the item comes back with watchAble, previewAble and
			// watchDuration still null.
			result = new FeaturedtItems();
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
