/*
 * Parses a server reply listing visiting users into UserVisitsItem objects. fromJsonArrayString
 * checks STATUS, moves the Constans server times from TIME, and on success calls fromJson for each
 * element of DATA. fromJson copies eight string fields. These are the same fields UserBlokedItem
 * reads, from the same DATA layout. The Constans times are static and shared with the other
 * parsers, so calls that run in sequence overwrite each other's times.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVisitsItem {
	public String username;
	public String userId;
	public String fullName;
	public String gender;
	public String onLine;
	public String avatar;
	public String status;
	public String regId;

	private static String TAG = "UserVisitsItem";

	public static List<UserVisitsItem> fromJsonArrayString(
			String jsonArrayString) {
		List<UserVisitsItem> result = new ArrayList<UserVisitsItem>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// Before any time has been stored, both times take TIME. Afterwards the previous
			// current time is kept as last. This runs before STATUS is checked.
			if(Constans.currentServerTime == null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}	
			Constans.currentServerTime = lastTime;
			// Trimming and a comparison without case accept "SUCCESS" in any case and padding.
			// Other values log and return an empty list.
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				JSONArray users = new JSONArray(jsonResponse.getString("DATA"));
				for (int i = 0; i < users.length(); i++) {
					UserVisitsItem ui = UserVisitsItem.fromJson(users
							.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS " + status);
			}
		} catch (JSONException e) {
			// Parse errors print only a stack trace. Items added before the error remain in the
			// result.
			e.printStackTrace();
		}

		return result;
	}

	public static UserVisitsItem fromJson(JSONObject jsonObject) {
		UserVisitsItem result = null;

		try {
			// Because the object is allocated before the reads, a missing key returns it with the
			// remaining fields null rather than returning null.
			result = new UserVisitsItem();
			result.username = jsonObject.getString("username");
			result.userId = jsonObject.getString("user_id");
			result.fullName = jsonObject.getString("fullname");
			result.gender = jsonObject.getString("gender");
			result.onLine = jsonObject.getString("online");
			result.avatar = jsonObject.getString("avatar");
			result.status = jsonObject.getString("status");
			result.regId = jsonObject.getString("regid");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

}
