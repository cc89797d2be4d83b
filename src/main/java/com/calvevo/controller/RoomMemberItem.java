/*
 * Parses a reply listing a room's members into RoomMemberItem objects holding registration id,
 * user name, user id, gender and avatar. fromJsonArrayString first reads STATUS and TIME and
 * shifts the server times kept in Constans, then, only for SUCCESS, walks ROOM_MEMBER and builds
 * each item with fromJson. Errors are printed, never thrown.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemberItem {
	private static String TAG = "RoomMemberItem";
	public String regId;
	public String userName;
	public String userId;
	public String gender;
	public String avatar;
	
	public static List<RoomMemberItem> fromJsonArrayString(String jsonArrayString) { 
		List<RoomMemberItem> result = new ArrayList<RoomMemberItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// The time shift runs for every reply that has STATUS and TIME, successful or not.
			if(Constans.currentServerTime==null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}
			Constans.currentServerTime = lastTime;
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				JSONArray users = new JSONArray(jsonResponse.getString("ROOM_MEMBER"));
				// Order of the ROOM_MEMBER array is kept in the result; an entry that is not an
				// object ends the loop early.
				for (int i=0; i < users.length(); i++) {
					RoomMemberItem ui = RoomMemberItem.fromJson(users.getJSONObject(i));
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
	
	public static RoomMemberItem fromJson(JSONObject jsonObject) {
		RoomMemberItem result = null;
		// On a missing key the object is still returned, with fields up to the failing one filled
		// and the rest null.
		try {
			result = new RoomMemberItem();
			result.regId = jsonObject.getString("regid");
			result.userName = jsonObject.getString("username");
			result.userId = jsonObject.getString("user_id");
			result.gender = jsonObject.getString("gender");
			result.avatar = jsonObject.getString("avatar");
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;
	}
}
