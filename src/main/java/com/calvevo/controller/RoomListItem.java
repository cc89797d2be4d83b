/*
 * Converts a reply listing chat rooms into RoomListItem objects with ten string fields, among them
 * id, MUC id, name, thumbnail, member limit and last activity. fromJsonArrayString reads STATUS
 * and TIME, rolls the server times held in Constans, and on SUCCESS runs each ROOMS entry through
 * fromJson. On any other status it logs the status and returns an empty list.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListItem {
	private static String TAG = "RoomListItem";
	public String id;
	public String mucId;
	public String roomName;
	public String roomDesc;
	public String roomThumbnail;
	public String maxMember;
	public String adminOnly;
	public String lastActivity;
	public String created;
	public String createdBy;
	
	public static List<RoomListItem> fromJsonArrayString(String jsonArrayString) { 
		List<RoomListItem> result = new ArrayList<RoomListItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// Rolled before the status check: first reply sets both times to TIME, each later one
			// shifts current into last. E.g. TIME a, then b, then c ends with last = b and current
			// = c.
			if(Constans.currentServerTime==null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}
			Constans.currentServerTime = lastTime;
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// ROOMS is read as a string and parsed again as an array; a missing key or bad
				// array throws and the list comes back empty.
				JSONArray users = new JSONArray(jsonResponse.getString("ROOMS"));
				for (int i=0; i < users.length(); i++) {
					// Each entry is added even if fromJson caught an error, in which case some of
					// its fields are null.
					RoomListItem ui = RoomListItem.fromJson(users.getJSONObject(i));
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
	
	public static RoomListItem fromJson(JSONObject jsonObject) {
		RoomListItem result = null;
		try {
			// last_activity is read last, so a missing key earlier in the order leaves it null as
			// well.
			result = new RoomListItem();
			result.id = jsonObject.getString("id");
			result.mucId = jsonObject.getString("muc_id");
			result.roomName = jsonObject.getString("room_name");
			result.roomDesc = jsonObject.getString("room_desc");
			result.roomThumbnail = jsonObject.getString("room_thumbnail");
			result.maxMember = jsonObject.getString("max_member");
			result.adminOnly = jsonObject.getString("admin_only");
			result.created = jsonObject.getString("created");
			result.createdBy = jsonObject.getString("created_by");
			result.lastActivity = jsonObject.getString("last_activity");
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;
	}
}
