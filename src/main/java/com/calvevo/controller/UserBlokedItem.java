/*
 * Turns a server reply listing blocked users into UserBlokedItem objects. fromJsonArrayString
 * reads STATUS and TIME and moves the server times kept in Constans. On success it passes each
 * element of DATA to fromJson, which copies eight string fields. The Constans times are static and
 * shared with the other reply parsers here, so whichever reply was parsed last sets them.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBlokedItem {
	public String username;
	public String userId;
	public String fullName;
	public String gender;
	public String onLine;
	public String avatar;
	public String status;
	public String regId;

	private static String TAG = "UserBlockedItem";

	public static List<UserBlokedItem> fromJsonArrayString(
			String jsonArrayString) {
		List<UserBlokedItem> result = new ArrayList<UserBlokedItem>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// On the first reply, both times take TIME. After that, the old current time moves
			// into last. Example: replies with TIME "A" then "B" give last=A, current=A, then
			// last=A, current=B. This runs before the status check, so a failed reply still moves
			// the times.
			if(Constans.currentServerTime == null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}	
			Constans.currentServerTime = lastTime;
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				JSONArray users = new JSONArray(jsonResponse.getString("DATA"));
				for (int i = 0; i < users.length(); i++) {
					UserBlokedItem ui = UserBlokedItem.fromJson(users
							.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS " + status);
			}
		} catch (JSONException e) {
			// Bad JSON, or a missing STATUS or TIME, leaves the list empty. An error inside the
			// loop keeps the items already added.
			e.printStackTrace();
		}

		return result;
	}

	public static UserBlokedItem fromJson(JSONObject jsonObject) {
		UserBlokedItem result = null;

		try {
			// The object is created before any key is read. A missing key therefore returns it
			// partly filled, with that field and the later ones still null.
			result = new UserBlokedItem();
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
