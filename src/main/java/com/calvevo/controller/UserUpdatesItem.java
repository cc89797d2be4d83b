/*
 * Turns a server reply of user activity entries into UserUpdatesItem objects. fromJsonArrayString
 * reads STATUS and TIME and moves the Constans server times. On success it passes each element of
 * DATA to fromJson. fromJson copies thirteen string fields: the user's profile data plus
 * activity_id, activity, val, dt and dtts. The Constans times are static state also written by the
 * other list parsers, so the most recent reply of any kind decides their values.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdatesItem {
	public String username;
	public String userId;
	public String fullName;
	public String gender;
	public String onLine;
	public String avatar;
	public String status;
	public String activityId;
	public String activity;
	public String val;
	public String dt;
	public String dtts;
	public String regId;

	private static String TAG = "UserItem";

	public static List<UserUpdatesItem> fromJsonArrayString(
			String jsonArrayString) {
		List<UserUpdatesItem> result = new ArrayList<UserUpdatesItem>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// First reply: last and current both become TIME. Later replies: last takes the
			// previous current and current takes the new TIME. Example: after "A" and then "B",
			// last=A and current=B. This happens even when STATUS is not a success.
			if(Constans.currentServerTime == null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}	
			Constans.currentServerTime = lastTime;
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// DATA is read as text and parsed again as an array. Each element becomes one
				// item, in array order.
				JSONArray users = new JSONArray(jsonResponse.getString("DATA"));
				for (int i = 0; i < users.length(); i++) {
					UserUpdatesItem ui = UserUpdatesItem.fromJson(users
							.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS " + status);
			}
		} catch (JSONException e) {
			// No log line is written here, only a stack trace. The list returned holds whatever
			// was parsed before the error.
			e.printStackTrace();
		}

		return result;
	}

	public static UserUpdatesItem fromJson(JSONObject jsonObject) {
		UserUpdatesItem result = null;

		try {
			// The object is created first, so a missing key returns it partly filled, with the
			// fields after that key still null.
			result = new UserUpdatesItem();
			result.username = jsonObject.getString("username");
			result.userId = jsonObject.getString("user_id");
			result.fullName = jsonObject.getString("fullname");
			result.gender = jsonObject.getString("gender");
			result.onLine = jsonObject.getString("online");
			result.avatar = jsonObject.getString("avatar");
			result.status = jsonObject.getString("status");
			result.activityId = jsonObject.getString("activity_id");
			result.activity = jsonObject.getString("activity");
			result.val = jsonObject.getString("val");
			// dt and dtts are kept as the raw strings from the reply. No date parsing is done
			// here.
			result.dt = jsonObject.getString("dt");
			result.dtts = jsonObject.getString("dtts");
			result.regId = jsonObject.getString("regid");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

}
