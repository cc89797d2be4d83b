/*
 * Parses the BROWSE.CATEGORIES array of a JSON response into GenreItems, each with the category
 * id, name, description, thumbnail and the MOVIES value as strings. fromJsonArrayString unwraps
 * the two levels and calls fromJson for each element. Parse errors are logged and swallowed, so
 * the caller receives a list, possibly empty, rather than an exception.
 */
package com.calvevo.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreItems {
	public String categoryId;
	public String categoryName;
	public String categoryDescription;
	public String categoryThumb;
	public String movies;
	private static String TAG = "FeaturedItems";
	public static List<GenreItems> fromJsonArrayString(String jsonArrayString) {
		List<GenreItems> result = new ArrayList<GenreItems>();

		try {
			JSONObject homeObject = new JSONObject(jsonArrayString);
			JSONObject homeJsonString = new JSONObject(
					homeObject.getString("BROWSE"));

			JSONArray featuredJsonArray = new JSONArray(
					homeJsonString.getString("CATEGORIES"));

			// For {"BROWSE":{"CATEGORIES":[{...},{...}]}} the loop runs twice and returns two
			// items in array order.
			for (int i = 0; i < featuredJsonArray.length(); i++) {
				GenreItems ui = fromJson(featuredJsonArray.getJSONObject(i));
				result.add(ui);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static GenreItems fromJson(JSONObject jsonObject) {
		GenreItems result = null;

		try {
			// A missing key stops filling at that field, and the item is still returned with the
			// later fields left null.
			result = new GenreItems();
			result.categoryId = jsonObject.getString("CATEGORY_ID");
			result.categoryName = jsonObject.getString("CATEGORY_NAME");
			result.categoryDescription = jsonObject.getString("CATEGORY_DESCRIPTION");
			result.categoryThumb = jsonObject.getString("CATEGORY_THUMB");
			result.movies = jsonObject.getString("MOVIES");

		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
