/*
 * Parses a server reply listing users into UserItem objects. fromJsonArrayString checks STATUS,
 * moves the Constans server times from TIME, and sends each element of DATA through fromJson.
 * fromJson copies ten string fields, including the relation code and the block flag. Because the
 * Constans times are static and every parser here except UserSearchItem also writes them, their
 * values depend on the order in which replies are parsed.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
	public String username;
	public String userId;
	public String fullName;
	public String gender;
	public String onLine;
	public String avatar;
	public String status;
	public String rel_code;
	public String isBlock;
	public String regId;

	private static String TAG = "UserItem";

	public static List<UserItem> fromJsonArrayString(String jsonArrayString) {
		List<UserItem> result = new ArrayList<UserItem>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// lastCurrentServerTime gets the TIME seen one reply earlier. Only the very first
			// reply sets both values to the same TIME. The shift happens whatever STATUS says.
			if(Constans.currentServerTime == null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}	
			Constans.currentServerTime = lastTime;
			// The status is trimmed and compared without case, so " success " counts as success.
			// Any other value yields an empty list and a log line.
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				String data = jsonResponse.getString("DATA");
				// DATA is read as text and parsed again as an array. An empty array gives an empty
				// list.
				JSONArray users = new JSONArray(data);
				for (int i = 0; i < users.length(); i++) {
					UserItem ui = UserItem.fromJson(users.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS " + status);
			}
		} catch (JSONException e) {
			// The failure is logged and whatever the list holds so far is returned, which may be
			// nothing.
			Log.e(TAG, "JSONException[fromJsonArrayString]:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static UserItem fromJson(JSONObject jsonObject) {
		UserItem result = null;

		try {
			// The object is built before the reads. If a key such as is_blocked is missing, the
			// object is still returned with that field and the ones after it left null.
			result = new UserItem();
			result.username = jsonObject.getString("username");
			result.userId = jsonObject.getString("user_id");
			result.fullName = jsonObject.getString("fullname");
			result.gender = jsonObject.getString("gender");
			result.onLine = jsonObject.getString("online");
			result.avatar = jsonObject.getString("avatar");
			result.status = jsonObject.getString("status");
			result.rel_code = jsonObject.getString("rel_code");
			result.isBlock = jsonObject.getString("is_blocked");
			result.regId = jsonObject.getString("regid");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

}
