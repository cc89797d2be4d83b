/*
 * Parses a reply listing a group's members into GroupMemberItem objects: user id, name, avatar,
 * admin flag, registration id and join date. fromJsonArrayString checks STATUS, rolls the server
 * times shared through Constans, and on SUCCESS maps each GROUP_MEMBER entry through fromJson. All
 * values stay strings, including the admin flag and the join date.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberItem {
	private static String TAG = "GroupMemberItem";
	public String userId;
	public String userName;
	public String avatar;
	public String isAdmin;
	public String regId;
	public String joinDate;
	
	public static List<GroupMemberItem> fromJsonArrayString(String jsonArrayString) { 
		List<GroupMemberItem> result = new ArrayList<GroupMemberItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// Whatever the status, TIME becomes the current server time; the time it replaces, or
			// TIME on the first reply, becomes the last.
			if(Constans.currentServerTime==null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}
			Constans.currentServerTime = lastTime;
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// GROUP_MEMBER is fetched as a string and parsed again, so both an array and a
				// JSON text form are read.
				JSONArray users = new JSONArray(jsonResponse.getString("GROUP_MEMBER"));
				for (int i=0; i < users.length(); i++) {
					GroupMemberItem ui = GroupMemberItem.fromJson(users.getJSONObject(i));
			        result.add(ui);
				}
			}else{
				Log.e(TAG, "STATUS "+ status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;	    
	}
	
	public static GroupMemberItem fromJson(JSONObject jsonObject) {
		GroupMemberItem result = null;
		// Fields are copied in order, so a missing key such as join_date leaves join date and
		// avatar null while the earlier ones are set.
		try {
			result = new GroupMemberItem();
			result.userName = jsonObject.getString("username");
			result.userId = jsonObject.getString("user_id");
			result.regId = jsonObject.getString("regid");
			result.isAdmin = jsonObject.getString("admin");
			result.joinDate = jsonObject.getString("join_date");
			result.avatar = jsonObject.getString("avatar");
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}	    
	    return result;
	}
}
