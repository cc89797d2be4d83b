/*
 * Parses a search reply into UserSearchItem objects, one for each element of the USERS array.
 * fromJsonArrayString checks STATUS and then calls fromJson for each element. fromJson copies ten
 * string fields, including is_friend, rel_code and is_blocked. Unlike the other parsers here, it
 * reads no TIME and leaves the Constans server times alone.
 */
package com.calvevo.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchItem {
	public String username;
	public String userId;
	public String fullName;
	public String gender;
	public String avatar;
	public String status;
	public String isFriend;
	public String relCode;
	public String isBlock;
	public String regId;

	private static String TAG = "UserItem";

	public static List<UserSearchItem> fromJsonArrayString(String jsonArrayString) {
		List<UserSearchItem> result = new ArrayList<UserSearchItem>();

		try {			
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			// The status is trimmed and compared without case. Any other status logs and returns
			// an empty list.
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// The users are under USERS, not DATA. The value is read as text and parsed again
				// as an array.
				JSONArray users = new JSONArray(jsonResponse.getString("USERS"));
				for (int i=0;i<users.length();i++) {
					UserSearchItem ui = UserSearchItem.fromJson(users.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS "+status);
			}
		} catch (JSONException e) {
			// The error is logged, and the items added before it stay in the returned list.
			Log.e(TAG, "JSONException[fromJsonArrayString]:"+e.getMessage());
			e.printStackTrace();			
		}

		return result;
	}
	
	public static UserSearchItem fromJson(JSONObject jsonObject){
		UserSearchItem result = null;
		
		try {
			// The object exists before the first read. A missing key such as regid leaves that
			// field null and still returns the object.
			result = new UserSearchItem();
			result.username = jsonObject.getString("username");	
			result.userId = jsonObject.getString("user_id");	
			result.fullName = jsonObject.getString("fullname");	
			result.gender = jsonObject.getString("gender");	
			result.avatar = jsonObject.getString("avatar");	
			result.status = jsonObject.getString("status");	
			result.isFriend = jsonObject.getString("is_friend");	
			result.relCode = jsonObject.getString("rel_code");	
			result.isBlock = jsonObject.getString("is_blocked");
			result.regId = jsonObject.getString("regid");	
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:"+e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}

}
